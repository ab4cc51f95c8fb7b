package com.fendebex.pulse.ui.videos

import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.R
import java.util.Locale

/**
 * Holds the data for one video list. titles, youtubeIds, durations and getThumbnailIds() are
 * parallel arrays read by the same position, so entry i of each must describe the same video. For
 * 47 each holds nine entries; for 59, six.
 */
class HowToVideosInfo(userChosenLanguage: String,
                      val titles: Array<String>?,
                      val fragmentId: Int) {
    /**
     * These codes are compared both with the chosen language and with the language code of the
     * device default locale.
     */
    private val SPANISH_LANGUAGE = "es"
    private val JAPANESE_LANGUAGE = "ja"

    /**
     * Assigned only by the build functions, which run only for 47 or 59. For any other id both
     * stay unset, and reading them throws UninitializedPropertyAccessException.
     */
    lateinit var youtubeIds : Array<String>
    lateinit var durations : Array<String>

    init {

        // Must stay below the language constants. Kotlin runs property initializers and init
        // blocks in declaration order, so moving this above them would compare against null.
        buildVideoInfoBasedOnPreferredOrSetLanguage(userChosenLanguage)
    }

    // 47: Pulse videos, 59: Core videos
    private fun buildVideoInfoBasedOnPreferredOrSetLanguage(userChosenLanguage: String) {
        SbLog.log("fragmentId: $fragmentId")
        // Ids other than 47 and 59 build nothing, leaving both lateinit arrays unset.
        when(fragmentId){
             47 -> {
                // Spanish wins if either the chosen language or the device language is "es", even
                // when the other one is "ja". For example, a chosen "ja" on an "es" device gives
                // the Spanish videos.
                if (userChosenLanguage != SPANISH_LANGUAGE &&
                        Locale.getDefault().language != SPANISH_LANGUAGE) {
                    // Japanese is used when either side is "ja". Every other language falls back
                    // to English.
                    if (userChosenLanguage != JAPANESE_LANGUAGE &&
                            Locale.getDefault().language != JAPANESE_LANGUAGE) {
                        buildPulseInfoForEnglish()
                    } else {
                        buildPulseInfoForJapanese()
                    }
                } else {
                    buildPulseInfoForSpanish()
                }
            }
            // Core has a single English set, so the language is ignored here.
            59 -> {
                 buildCoreInfoForEnglish()
            }
        }
    }

    /**
     * Builds a new array on every call, and the adapter calls it once per bound card. The order
     * must match youtubeIds and durations for the same id.
     */
    fun getThumbnailIds(): Array<Int> {

        return when (fragmentId) {
            47 -> {
                arrayOf(
                    R.drawable.video_thumbnail_getting_started,
                    R.drawable.video_thumbnail_multiplayer_sync,
                    R.drawable.video_thumbnail_using_body_strap,
                    R.drawable.video_thumbnail_how_feel_beat,
                    R.drawable.video_thumbnail_power_on_off,
                    R.drawable.video_thumbnail_power_interactions,
                    R.drawable.video_thumbnail_troubleshooting,
                    R.drawable.video_thumbnail_customization,
                    R.drawable.video_thumbnail_connect_to_mobile_device
                )
            }
            59 -> {
                arrayOf(
                    R.drawable.video_thumbnail_core_started,
                    R.drawable.video_thumbnail_core_navigation,
                    R.drawable.video_thumbnail_core_metronome,
                    R.drawable.video_thumbnail_core_tuner,
                    R.drawable.video_thumbnail_core_db_meter,
                    R.drawable.video_thumbnail_core_troubleshoot
                )
            }
            else -> {
                // Any other id gets no thumbnails, which matches the empty titles the fragment
                // passes for it.
                emptyArray()
            }
        }
    }

    private fun buildCoreInfoForEnglish() {
        // Six ids, in the same order as the Core thumbnails. Adding a video means adding it to the
        // titles, ids, durations and thumbnails in the same slot.
        youtubeIds = arrayOf(

                ////Ids of youtube videos for first video in the list: Getting Started with Core
                "HwhA5nioqL0",

                ////Ids of youtube videos for second video in the list: Core Navigation
                "Gm_UHX9jLwQ",

                ////Ids of youtube videos for 3rd video in the list: Core Metronome
                "6eUIafNnQs4",

                ////Ids of youtube videos for 4th video in the list: Core Tuner
                "PeXlarWjgSM",

                ////Ids of youtube videos for 5th video in the list: Core DB Meter
                "tEQ5tv7AZHY",

                ////Ids of youtube videos for 6th video in the list: Core Troubleshoot
                "qeMPJ8XxWNE"
        )

        // Duration strings are shown as text and never parsed.
        durations = arrayOf(

                ////Video duration for first video in the list: Getting Started with Core
                YoutubeCoreVideoDurations.CoreGettingStarted,

                ////Video duration for second video in the list: Core Navigation
                YoutubeCoreVideoDurations.CoreNavigation,

                ////Video duration for 3rd video in the list: Core Metronome
                YoutubeCoreVideoDurations.CoreMetronome,

                ////Video duration for 4th video in the list: Core Tuner
                YoutubeCoreVideoDurations.CoreTuner,

                ////Video duration for 5th video in the list: Core DB Meter
                YoutubeCoreVideoDurations.CoreDbMeter,

                ////Video duration for 6th video in the list: Core Troubleshoot
                YoutubeCoreVideoDurations.CoreTroubleshoot
        )
    }

    private fun buildPulseInfoForEnglish() {
        // Nine ids in the Pulse thumbnail order. The Spanish and Japanese builders keep this same
        // slot order, so the shared thumbnails still match.
        youtubeIds = arrayOf(

                ////Ids of youtube videos for first video in the list: Getting Started with the Pulse
                "W9asMcBXotc",

                ////Ids of youtube videos for second video in the list: Multiplayer Synchronization
                "Kqt8ZRCf_xk",

                ////Ids of youtube videos for third video in the list: Using the Body Strap
                "7uzKvHQ2Lvs",

                ////Ids of youtube videos for 4th video in the list: How to feel the beat
                "EBdmgw61HxI",

                ////Ids of youtube videos for 5th video in the list: Power On/Off
                "XTlJaIdhor0",

                ////Ids of youtube videos for 6th video in the list: Power Interactions
                "KKBHW9k90wY",

                ////Ids of youtube videos for 7th video in the list: Troubleshooting
                "5w9JYt72Y-o",

                ////Ids of youtube videos for 8th video in the list: Customization
                "qxFqROwYj4Q",

                ////Ids of youtube videos for 9th video in the list: Connecting to a mobile device
                "8NnGMzPwfxE"
        )

        // Slot for slot with the ids above. Each entry is display text only.
        durations = arrayOf(

                ////Duration of youtube videos for first video in the list: Getting Started with the Pulse
                YoutubePulseVideoDurations.GettingStarted,

                ////Duration of youtube videos for second video in the list: Multiplayer Synchronization
                YoutubePulseVideoDurations.MultiplayerSynchronization,

                ////Duration of youtube videos for third video in the list: Using the Body Strap
                YoutubePulseVideoDurations.UsingBodyStrap,

                ////Duration of youtube videos for 4th video in the list: How to feel the beat
                YoutubePulseVideoDurations.FeelTheBeat,

                ////Duration of youtube videos for 5th video in the list: Power On/Off
                YoutubePulseVideoDurations.PowerOnOff,

                ////Duration of youtube videos for 6th video in the list: Power Interactions
                YoutubePulseVideoDurations.Interactions,

                ////Duration of youtube videos for 7th video in the list: Troubleshooting
                YoutubePulseVideoDurations.TroubleShooting,

                ////Duration of youtube videos for 8th video in the list: Customization
                YoutubePulseVideoDurations.Customization,

                ////Duration of youtube videos for 9th video in the list: Connecting to a mobile device
                YoutubePulseVideoDurations.Connection
        )
    }

    private fun buildPulseInfoForJapanese() {
        // Same slot order as the English Pulse list, because the thumbnails are shared across
        // languages.
        youtubeIds = arrayOf(

                ////Ids of youtube videos for first video in the list: Getting Started with the Pulse
                YoutubePulseJapaneseVideoIds.GettingStarted,

                ////Ids of youtube videos for second video in the list: Multiplayer Synchronization
                YoutubePulseJapaneseVideoIds.MultiplayerSynchronization,

                ////Ids of youtube videos for third video in the list: Using the Body Strap
                YoutubePulseJapaneseVideoIds.UsingBodyStrap,

                ////Ids of youtube videos for 4th video in the list: How to feel the beat
                YoutubePulseJapaneseVideoIds.FeelTheBeat,

                ////Ids of youtube videos for 5th video in the list: Power On/Off
                YoutubePulseJapaneseVideoIds.PowerOnOff,

                ////Ids of youtube videos for 6th video in the list: Power Interactions
                YoutubePulseJapaneseVideoIds.Interactions,

                ////Ids of youtube videos for 7th video in the list: Troubleshooting
                YoutubePulseJapaneseVideoIds.TroubleShooting,

                ////Ids of youtube videos for 8th video in the list: Customization
                YoutubePulseJapaneseVideoIds.Customization,

                ////Ids of youtube videos for 9th video in the list: Connecting to a mobile device
                YoutubePulseJapaneseVideoIds.Connection
        )
        // Taken from the Japanese duration table, slot for slot with the Japanese ids above.
        durations = arrayOf(

                ////Duration of youtube videos for first video in the list: Getting Started with the Pulse
                YoutubePulseJapaneseVideoDurations.GettingStarted,

                ////Duration of youtube videos for second video in the list: Multiplayer Synchronization
                YoutubePulseJapaneseVideoDurations.MultiplayerSynchronization,

                ////Duration of youtube videos for third video in the list: Using the Body Strap
                YoutubePulseJapaneseVideoDurations.UsingBodyStrap,

                ////Duration of youtube videos for 4th video in the list: How to feel the beat
                YoutubePulseJapaneseVideoDurations.FeelTheBeat,

                ////Duration of youtube videos for 5th video in the list: Power On/Off
                YoutubePulseJapaneseVideoDurations.PowerOnOff,

                ////Duration of youtube videos for 6th video in the list: Power Interactions
                YoutubePulseJapaneseVideoDurations.Interactions,

                ////Duration of youtube videos for 7th video in the list: Troubleshooting
                YoutubePulseJapaneseVideoDurations.TroubleShooting,

                ////Duration of youtube videos for 8th video in the list: Customization
                YoutubePulseJapaneseVideoDurations.Customization,

                ////Duration of youtube videos for 9th video in the list: Connecting to a mobile device
                YoutubePulseJapaneseVideoDurations.Connection
        )

    }

    private fun buildPulseInfoForSpanish() {
        // Same slot order as the English Pulse list, because the thumbnails are shared across
        // languages.
        youtubeIds = arrayOf(

                ////Ids of youtube videos for first video in the list: Getting Started with the Pulse
                YoutubePulseSpanishVideoIds.GettingStarted,

                ////Ids of youtube videos for second video in the list: Multiplayer Synchronization
                YoutubePulseSpanishVideoIds.MultiplayerSynchronization,

                ////Ids of youtube videos for third video in the list: Using the Body Strap
                YoutubePulseSpanishVideoIds.UsingBodyStrap,

                ////Ids of youtube videos for 4th video in the list: How to feel the beat
                YoutubePulseSpanishVideoIds.FeelTheBeat,

                ////Ids of youtube videos for 5th video in the list: Power On/Off
                YoutubePulseSpanishVideoIds.PowerOnOff,

                ////Ids of youtube videos for 6th video in the list: Power Interactions
                YoutubePulseSpanishVideoIds.Interactions,

                ////Ids of youtube videos for 7th video in the list: Troubleshooting
                YoutubePulseSpanishVideoIds.TroubleShooting,

                ////Ids of youtube videos for 8th video in the list: Customization
                YoutubePulseSpanishVideoIds.Customization,

                ////Ids of youtube videos for 9th video in the list: Connecting to a mobile device
                YoutubePulseSpanishVideoIds.Connection
        )

        // Slot for slot with the Spanish ids above. "04:25" keeps a leading zero that the other
        // tables omit, and it is shown as written.
        durations = arrayOf(

                ////Duration of youtube videos for first video in the list: Getting Started with the Pulse
                YoutubePulseSpanishDurations.GettingStarted,

                ////Duration of youtube videos for second video in the list: Multiplayer Synchronization
                YoutubePulseSpanishDurations.MultiplayerSynchronization,

                ////Duration of youtube videos for third video in the list: Using the Body Strap
                YoutubePulseSpanishDurations.UsingBodyStrap,

                ////Duration of youtube videos for 4th video in the list: How to feel the beat
                YoutubePulseSpanishDurations.FeelTheBeat,

                ////Duration of youtube videos for 5th video in the list: Power On/Off
                YoutubePulseSpanishDurations.PowerOnOff,

                ////Duration of youtube videos for 6th video in the list: Power Interactions
                YoutubePulseSpanishDurations.Interactions,

                ////Duration of youtube videos for 7th video in the list: Troubleshooting
                YoutubePulseSpanishDurations.TroubleShooting,

                ////Duration of youtube videos for 8th video in the list: Customization
                YoutubePulseSpanishDurations.Customization,

                ////Duration of youtube videos for 9th video in the list: Connecting to a mobile device
                YoutubePulseSpanishDurations.Connection
        )
    }


    /**
     * Constant tables read by the build functions above. Each table is ordered to match the list
     * slots.
     */
    companion object {

        /**
         * Display durations for the six Core videos, in list order.
         */
        object YoutubeCoreVideoDurations {

            ////Duration for first video: Getting Started with Core
            const val CoreGettingStarted: String = "4:26"

            ////Duration for second video: Core Navigation
            const val CoreNavigation: String = "1:27"

            ////Duration for 3rd video: Core Metronome
            const val CoreMetronome: String = "2:32"

            ////Duration for 4th video: Core Tuner
            const val CoreTuner: String = "1:16"

            ////Duration for 5th video: Core Db Meter
            const val CoreDbMeter: String = "1:14"

            ////Duration for 6th video: Core Troubleshoot
            const val CoreTroubleshoot: String = "3:14"

        }

        /**
         * English Pulse durations. The nine listed first fill durations in list order.
         */
        object YoutubePulseVideoDurations {

            /**
             * Duration for the English videos
             */
            ////Duration for first video: Getting Started with the Pulse
            const val GettingStarted: String = "4:07"

            ////Duration for second video: Multiplayer Synchronization
            const val MultiplayerSynchronization: String = "1:45"

            ////Duration for third video: Using the Body Strap
            const val UsingBodyStrap: String = "1:43"

            ////Duration for 4th video: How to feel the beat
            const val FeelTheBeat: String = "1:59"

            ////Duration for 5th video: Power On/Off
            const val PowerOnOff: String = "1:15"

            ////Duration for 6th video: Power Interactions
            const val Interactions: String = "1:20"

            ////Duration for 7th video: Troubleshooting
            const val TroubleShooting: String = "1:40"

            ////Duration for 8th video: Customization
            const val Customization: String = "2:41"

            ////Duration for 9th video: Connecting to a mobile device
            const val Connection: String = "1:20"

            const val PoweringOn: String = "1:15"

            const val FirmwareUpdate: String = "0:41"

            const val InstallingTheBands: String = "0:17"

            const val UsingThePulse: String = "0:31"

            const val LightsMeaning: String = "0:38"

            const val Bands: String = "1:09"

            const val Reset: String = "0:34"

            const val AppUpdateWhatsNew: String = "10:36"

        }

        /**
         * The TroubleShooting id here equals the English one, so that slot opens the same video in
         * every language.
         */
        object YoutubePulseSpanishVideoIds {

            ////Ids of youtube videos for first video in the list: Getting Started with the Pulse
            const val GettingStarted: String = "P13bRE8NN2Q"

            ////Ids of youtube videos for second video in the list: Multiplayer Synchronization
            const val MultiplayerSynchronization: String = "KWf6dKcqoVQ"

            ////Ids of youtube videos for third video in the list: Using the Body Strap
            const val UsingBodyStrap: String = "7aj50Rit8bY"

            ////Ids of youtube videos for 4th video in the list: How to feel the beat
            const val FeelTheBeat: String = "MIPt6Fltqhs"

            ////Ids of youtube videos for 5th video in the list: Power On/Off
            const val PowerOnOff: String = "B1FZAYAIMhk"

            ////Ids of youtube videos for 6th video in the list: Power Interactions
            const val Interactions: String = "XNND0iS5xd4"

            ////Ids of youtube videos for 7th video in the list: Troubleshooting
            const val TroubleShooting: String = "5w9JYt72Y-o"

            ////Ids of youtube videos for 8th video in the list: Customization
            const val Customization: String = "EULEmpleP0A"

            ////Ids of youtube videos for 9th video in the list: Connecting to a mobile device
            const val Connection: String = "pwY8GIru55w"

        }

        /**
         * Read by buildPulseInfoForSpanish in the same order as the Spanish ids.
         */
        object YoutubePulseSpanishDurations {

            ////Duration of youtube videos for first video in the list: Getting Started with the Pulse
            const val GettingStarted: String = "04:25"

            ////Duration of youtube videos for second video in the list: Multiplayer Synchronization
            const val MultiplayerSynchronization: String = "1:51"

            ////Duration of youtube videos for third video in the list: Using the Body Strap
            const val UsingBodyStrap: String = "1:46"

            ////Duration of youtube videos for 4th video in the list: How to feel the beat
            const val FeelTheBeat: String = "2:08"

            ////Duration of youtube videos for 5th video in the list: Power On/Off
            const val PowerOnOff: String = "1:23"

            ////Duration of youtube videos for 6th video in the list: Power Interactions
            const val Interactions: String = "1:26"

            ////Duration of youtube videos for 7th video in the list: Troubleshooting
            const val TroubleShooting: String = "1:40"

            ////Duration of youtube videos for 8th video in the list: Customization
            const val Customization: String = "2:42"

            ////Duration of youtube videos for 9th video in the list: Connecting to a mobile device
            const val Connection: String = "1:32"

        }

        /**
         * TroubleShooting again repeats the English id. The other eight slots have their own ids.
         */
        object YoutubePulseJapaneseVideoIds {

            ////Ids of youtube videos for first video in the list: Getting Started with the Pulse
            const val GettingStarted: String = "Yo-ZGT5BSYY"

            ////Ids of youtube videos for second video in the list: Multiplayer Synchronization
            const val MultiplayerSynchronization: String = "pJlyGdRRYCs"

            ////Ids of youtube videos for third video in the list: Using the Body Strap
            const val UsingBodyStrap: String = "yc5xycaCKu0"

            ////Ids of youtube videos for 4th video in the list: How to feel the beat
            const val FeelTheBeat: String = "VnrkM-5Xx1E"

            ////Ids of youtube videos for 5th video in the list: Power On/Off
            const val PowerOnOff: String = "6YakcLCE_90"

            ////Ids of youtube videos for 6th video in the list: Power Interactions
            const val Interactions: String = "-XpWQi8-HL4"

            ////Ids of youtube videos for 7th video in the list: Troubleshooting
            const val TroubleShooting: String = "5w9JYt72Y-o"

            ////Ids of youtube videos for 8th video in the list: Customization
            const val Customization: String = "0Yi4fb2tmNc"

            ////Ids of youtube videos for 9th video in the list: Connecting to a mobile device
            const val Connection: String = "j_zAFQARwgM"

        }

        /**
         * Read by buildPulseInfoForJapanese, slot for slot with the Japanese ids.
         */
        object YoutubePulseJapaneseVideoDurations {

            ////Duration of youtube videos for first video in the list: Getting Started with the Pulse
            const val GettingStarted: String = "4:24"

            ////Duration of youtube videos for second video in the list: Multiplayer Synchronization
            const val MultiplayerSynchronization: String = "1:47"

            ////Duration of youtube videos for third video in the list: Using the Body Strap
            const val UsingBodyStrap: String = "1:45"

            ////Duration of youtube videos for 4th video in the list: How to feel the beat
            const val FeelTheBeat: String = "2:06"

            ////Duration of youtube videos for 5th video in the list: Power On/Off
            const val PowerOnOff: String = "1:21"

            ////Duration of youtube videos for 6th video in the list: Power Interactions
            const val Interactions: String = "1:26"

            ////Duration of youtube videos for 7th video in the list: Troubleshooting
            const val TroubleShooting: String = "1:40"

            ////Duration of youtube videos for 8th video in the list: Customization
            const val Customization: String = "2:41"

            ////Duration of youtube videos for 9th video in the list: Connecting to a mobile device
            const val Connection: String = "1:31"

        }
    }

}
