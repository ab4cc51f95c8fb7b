/*
 * Builds the home feed of discover cards on the device from string and drawable resources, with no
 * network query, and hands them to a DiscoverParseResultListener. Creating an instance immediately
 * starts an asynchronous unpin of this installation's card impressions from the Parse local
 * datastore. loadData picks which cards to build from userType, the subscription flags captured at
 * construction, the first-connection checks in ParseUtils and the active marketing campaign,
 * shuffles most of them, and passes only the DiscoverCard of each impression to the listener.
 * fetchData and fetchDataWithId both go through loadData, the second keeping only one id, while
 * saveData stores nothing and reports success.
 */
package com.fendebex.discover.repository.datasource

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import android.content.Context
import com.parse.ParseException
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.LanguageUtils
import com.fendebex.commons.util.getStringRes
import com.fendebex.commons.util.log
import com.fendebex.discover.R
import com.fendebex.home.repository.model.DiscoverCard
import com.fendebex.home.repository.model.DiscoverCardContent
import com.fendebex.home.repository.model.DiscoverCardContentVideo
import com.fendebex.home.repository.model.DiscoverCardContentVideoLocalizedData
import com.fendebex.home.repository.model.DiscoverCardImpression
import com.fendebex.home.repository.model.UserType
import com.fendebex.home.repository.model.products.DiscoverCardContentApp
import com.fendebex.home.repository.model.products.DiscoverCardContentWearable
import com.fendebex.home.repository.model.products.DiscoverCardContentWearableLocalizedData
import com.fendebex.discover.utils.Utils
import java.time.LocalDate
import java.util.Date

/**
 * context may be null; every string lookup then falls back to an empty string or an empty list, so
 * cards are still built but carry no text. A null userType selects the fallback card set in
 * loadData, and isCampaignAvailable is the first gate for the discount card.
 */
class DiscoverAsHomeDataSource constructor(
    val context: Context?,
    val userType: UserType? = null,
    val isCampaignAvailable: Boolean) : DiscoverDataSource() {

    /**
     * Read from Utils once, when the instance is created; later changes in Utils are not seen
     * here, so loadData keeps using the value captured at construction.
     */
    val isSubscription = Utils.isSubscription
    /**
     * Also captured once. loadData uses it only together with isSubscription: both must be true
     * for the subscription card to be left out.
     */
    val isAutoRenewalOn = Utils.isAutoRenewalOn
    /**
     * Log tag taken from the runtime simple class name, used by the unpin callback.
     */
    val TAG = javaClass.simpleName

    companion object {
        val POSITION_FACTOR = -1
        enum class DummyCardOrder {
            TEAM_MESSAGE,
            COVID_COUPON,
            MINUENDO,
            CORE,
            PULSE,
            PLUS,
            SUBSCRIPTION,
            WAVE_IN_EAR
        }
    }

    init {
        // Runs on every construction, so each new instance starts another unpin. It returns before
        // the query finishes, and loadData does not wait for it.
        unpinAllSavedData()
    }

    /**
     * Accessories card: a video section, the same four wearable sections as the core, minuendo and
     * wave cards (metronome, tuner, decibel meter, smartwatch), then an app section with the fine
     * print shown. Each call builds new objects, and the four copies of these sections are written
     * out separately, so a change here does not reach the other cards and must be repeated in
     * each.
     */
    private fun buildAccessoriesCard() =
        buildDummyDiscoverCardImpression(
            uniqueId = "dummy_accessories_home",
            cardSections = arrayListOf(
                buildDummyVideoCard(
                    context = context,
                    imageResId = R.drawable.sb_core_home,
                    titleResId = com.fendebex.commons.R.string.HOME_CARD_WEARABLE_ACCESSORIES,
                    videoUrl = "accessories_video"),
                buildDummyWearableCard(
                    context = context,
                    topImageResId = R.drawable.sb_core_metronome,
                    subImageResIds = arrayOf(R.drawable.sb_core_wear_it_anywhere),
                    titleResId = com.fendebex.commons.R.string.HOME_PRODUCT_CORE_VIBRATING_METRONOME,
                    subtitlesResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_FREE_YOUR_EARS, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_CREATE_ANY_RHYTHM, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_MULTI_PLAYER_SYNC),
                    subTextsResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_POWERFUL_VIBRATIONS, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_SET_YOUR_BPM, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_PLAY_WITH_YOUR_BAND),
                    footerTitleResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_WEAR_IT_ANYWHERE)),
                buildDummyWearableCard(
                    context = context,
                    topImageResId = R.drawable.sb_core_tuner,
                    subImageResIds = arrayOf(R.drawable.sb_core_tune_environment),
                    titleResId = com.fendebex.commons.R.string.HOME_PRODUCT_CORE_CONTACT_TUNER,
                    subtitlesResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_A_TUNER_ON_YOUR_WRIST, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_MULTI_INSTRUMENTAL),
                    subTextsResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_BE_READY, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_USE_TUNNER_MOUNT),
                    footerTitleResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_TUNE_IN)),
                buildDummyWearableCard(
                    context = context,
                    topImageResId = R.drawable.sb_core_sound_levels,
                    subImageResIds = arrayOf(R.drawable.sb_earplugs),
                    titleResId = com.fendebex.commons.R.string.HOME_PRODUCT_CORE_DECIBEL_METER,
                    subtitlesResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_KNOW_YOUR_SOUND_LEVELS),
                    subTextsResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_CHECK_DB),
                    footerTitleResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_PROTECT_YOUR_EARS)),
                buildDummyWearableCard(
                    context = context,
                    topImageResId = R.drawable.sb_core_watch,
                    subImageResIds = arrayOf(R.drawable.sb_core_lifestyle),
                    titleResId = com.fendebex.commons.R.string.HOME_PRODUCT_CORE_SMARTWATCH,
                    subtitlesResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_STAY_UP_TO_DATE, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_GREAT_BATTERY_LIFE, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_WATER_RESISTANT),
                    subTextsResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_RECEIVE_NOTIFICATIONS, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_4_DAYS_IN_WATCH_MODE, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_SPLASH_RESISTANCE),
                    footerTitleResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_FOR_ALL_MUSICIANS),
                    showSubIcons = true),
                buildDummyAppCard(true)
            )
        )

    /**
     * Core card with id "dummy_core_two_home"; it differs from the accessories card only in id,
     * title resource and video id. loadData includes it in every branch except the CORE user ones,
     * where it is added only when the first-core-connection check in ParseUtils returns true.
     */
    private fun buildCoreCard() =
        buildDummyDiscoverCardImpression(
            uniqueId = "dummy_core_two_home",
            cardSections = arrayListOf(
                buildDummyVideoCard(
                    context = context,
                    imageResId = R.drawable.sb_core_home,
                    titleResId = com.fendebex.commons.R.string.FENDEBEX_CORE,
                    videoUrl = "5iHyR6jyyh8"),
                buildDummyWearableCard(
                    context = context,
                    topImageResId = R.drawable.sb_core_metronome,
                    subImageResIds = arrayOf(R.drawable.sb_core_wear_it_anywhere),
                    titleResId = com.fendebex.commons.R.string.HOME_PRODUCT_CORE_VIBRATING_METRONOME,
                    subtitlesResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_FREE_YOUR_EARS, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_CREATE_ANY_RHYTHM, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_MULTI_PLAYER_SYNC),
                    subTextsResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_POWERFUL_VIBRATIONS, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_SET_YOUR_BPM, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_PLAY_WITH_YOUR_BAND),
                    footerTitleResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_WEAR_IT_ANYWHERE)),
                buildDummyWearableCard(
                    context = context,
                    topImageResId = R.drawable.sb_core_tuner,
                    subImageResIds = arrayOf(R.drawable.sb_core_tune_environment),
                    titleResId = com.fendebex.commons.R.string.HOME_PRODUCT_CORE_CONTACT_TUNER,
                    subtitlesResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_A_TUNER_ON_YOUR_WRIST, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_MULTI_INSTRUMENTAL),
                    subTextsResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_BE_READY, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_USE_TUNNER_MOUNT),
                    footerTitleResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_TUNE_IN)),
                buildDummyWearableCard(
                    context = context,
                    topImageResId = R.drawable.sb_core_sound_levels,
                    subImageResIds = arrayOf(R.drawable.sb_earplugs),
                    titleResId = com.fendebex.commons.R.string.HOME_PRODUCT_CORE_DECIBEL_METER,
                    subtitlesResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_KNOW_YOUR_SOUND_LEVELS),
                    subTextsResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_CHECK_DB),
                    footerTitleResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_PROTECT_YOUR_EARS)),
                buildDummyWearableCard(
                    context = context,
                    topImageResId = R.drawable.sb_core_watch,
                    subImageResIds = arrayOf(R.drawable.sb_core_lifestyle),
                    titleResId = com.fendebex.commons.R.string.HOME_PRODUCT_CORE_SMARTWATCH,
                    subtitlesResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_STAY_UP_TO_DATE, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_GREAT_BATTERY_LIFE, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_WATER_RESISTANT),
                    subTextsResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_RECEIVE_NOTIFICATIONS, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_4_DAYS_IN_WATCH_MODE, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_SPLASH_RESISTANCE),
                    footerTitleResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_FOR_ALL_MUSICIANS),
                    showSubIcons = true),
                buildDummyAppCard(true)
            )
        )

    /**
     * Core variant built only in the branch where userType is null. Its video section gets no
     * thumbnail and its first wearable section gets neither a top image nor footer images, so
     * those fields keep the model classes' defaults.
     */
    private fun buildCoreTwoIndiegogoCard() =
        buildDummyDiscoverCardImpression(
            uniqueId = "core_two_indiegogo",
            cardSections = arrayListOf(
                buildDummyVideoCard(
                    context = context,
                    imageResId = null,
                    titleResId = com.fendebex.commons.R.string.FENDEBEX_CORE,
                    videoUrl = "5iHyR6jyyh8"),
                buildDummyWearableCard(
                    context = context,
                    topImageResId = null,
                    subImageResIds = null,
                    titleResId = com.fendebex.commons.R.string.HOME_PRODUCT_CORE_VIBRATING_METRONOME,
                    subtitlesResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_FREE_YOUR_EARS, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_CREATE_ANY_RHYTHM, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_MULTI_PLAYER_SYNC),
                    subTextsResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_POWERFUL_VIBRATIONS, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_SET_YOUR_BPM, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_PLAY_WITH_YOUR_BAND),
                    footerTitleResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_WEAR_IT_ANYWHERE)),
                buildDummyWearableCard(
                    context = context,
                    topImageResId = R.drawable.sb_core_tuner,
                    subImageResIds = arrayOf(R.drawable.sb_core_tune_environment),
                    titleResId = com.fendebex.commons.R.string.HOME_PRODUCT_CORE_CONTACT_TUNER,
                    subtitlesResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_A_TUNER_ON_YOUR_WRIST, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_MULTI_INSTRUMENTAL),
                    subTextsResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_BE_READY, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_USE_TUNNER_MOUNT),
                    footerTitleResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_TUNE_IN)),
                buildDummyWearableCard(
                    context = context,
                    topImageResId = R.drawable.sb_core_sound_levels,
                    subImageResIds = arrayOf(R.drawable.sb_earplugs),
                    titleResId = com.fendebex.commons.R.string.HOME_PRODUCT_CORE_DECIBEL_METER,
                    subtitlesResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_KNOW_YOUR_SOUND_LEVELS),
                    subTextsResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_CHECK_DB),
                    footerTitleResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_PROTECT_YOUR_EARS)),
                buildDummyWearableCard(
                    context = context,
                    topImageResId = R.drawable.sb_core_watch,
                    subImageResIds = arrayOf(R.drawable.sb_core_lifestyle),
                    titleResId = com.fendebex.commons.R.string.HOME_PRODUCT_CORE_SMARTWATCH,
                    subtitlesResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_STAY_UP_TO_DATE, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_GREAT_BATTERY_LIFE, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_WATER_RESISTANT),
                    subTextsResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_RECEIVE_NOTIFICATIONS, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_4_DAYS_IN_WATCH_MODE, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_SPLASH_RESISTANCE),
                    footerTitleResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_FOR_ALL_MUSICIANS),
                    showSubIcons = true),
                buildDummyAppCard(true)
            )
        )

    /**
     * A single default wearable section with no localized data. loadData inserts it at index 0,
     * and only when all of the campaign checks pass.
     */
    private fun buildDiscountCard() =
        buildDummyDiscoverCardImpression(
            uniqueId = "dummy_covid_discount",
            cardSections = arrayListOf(DiscoverCardContentWearable())
        )

    /**
     * Defaults to false; the pulse card passes false and every other caller passes true. The app
     * section gets no localized data, only this flag.
     */
    private fun buildDummyAppCard(showFinePrint: Boolean = false): DiscoverCardContent {
        val cardContentApp = DiscoverCardContentApp()
        cardContentApp.showUnlockFinePrint = showFinePrint
        return cardContentApp
    }

    /**
     * Wraps the sections in an active DiscoverCard and an unviewed impression tied to the current
     * installation. uniqueId becomes the card id that fetchDataWithId matches on; every id used by
     * loadData is different, so one result holds at most one card for any id.
     */
    private fun buildDummyDiscoverCardImpression(uniqueId: String, cardSections: ArrayList<DiscoverCardContent>): DiscoverCardImpression {
        val localDiscoverCard = DiscoverCard()
        localDiscoverCard.id = uniqueId
        localDiscoverCard.active = true
        // Set to the moment of building, so each loadData call gives the cards a new date.
        localDiscoverCard.deactivationDate = Date()
        localDiscoverCard.sections = cardSections

        val localDiscoverCardImpression = DiscoverCardImpression()
        // The impression is not saved or pinned in this class; loadData keeps only its
        // discoverCard, so this installation pointer and the viewed flag never reach the listener.
        localDiscoverCardImpression.installation = ParseInstallation.getCurrentInstallation()
        localDiscoverCardImpression.viewed = false
        localDiscoverCardImpression.discoverCard = localDiscoverCard
        return localDiscoverCardImpression
    }

    /**
     * Builds one video section. A null titleResId or subtitleResId leaves that field unset, while
     * a non-null id with a null context stores an empty string. videoUrl is stored exactly as
     * passed.
     */
    private fun buildDummyVideoCard(context: Context?, @DrawableRes imageResId: Int?, @StringRes titleResId: Int?, @StringRes subtitleResId: Int? = null, videoUrl: String): DiscoverCardContent {
        val videoLocalizedData = DiscoverCardContentVideoLocalizedData()
        // The locale comes from LanguageUtils, not from the context, so it is set even when
        // context is null.
        videoLocalizedData.locale = LanguageUtils.getDefaultLanguageCode()
        titleResId?.let {
            videoLocalizedData.title = context?.getStringRes(it) ?: ""
        }
        subtitleResId?.let {
            videoLocalizedData.subtitle = context?.getStringRes(it) ?: ""
        }
        videoLocalizedData.videoUrl = videoUrl

        // The thumbnail is a local drawable id; a null imageResId leaves the model default. The
        // parent and its localized data are then linked in both directions before the parent is
        // returned.
        val videoParent = DiscoverCardContentVideo()
        imageResId?.let {
            videoParent.localThumbnail = it
        }
        videoLocalizedData.parent = videoParent
        videoParent.localizedData = videoLocalizedData
        return videoParent
    }

    /**
     * Builds one wearable section. In every caller subtitlesResId and subTextsResId have the same
     * length (three and three for the metronome, two and two for the tuner, none for the pulse tap
     * section), and subImageResIds has as many entries as footerTitleResId; keep those counts
     * matched when adding entries. Null topImageResId, subImageResIds or footerTextResId leave
     * their fields unset.
     */
    private fun buildDummyWearableCard(context: Context?, @DrawableRes topImageResId: Int?, @DrawableRes subImageResIds: Array<Int>?, @StringRes titleResId: Int, @StringRes subtitlesResId: Array<Int>, @StringRes subTextsResId: Array<Int>,
                                       @StringRes footerTitleResId: Array<Int>, @StringRes footerTextResId: Array<Int>? = null, showSubIcons: Boolean = false): DiscoverCardContent {
        val wearableLocalizedData = DiscoverCardContentWearableLocalizedData()
        wearableLocalizedData.locale = LanguageUtils.getDefaultLanguageCode()
        // The title is the only required string argument; a null context stores an empty string.
        wearableLocalizedData.title = context?.getStringRes(titleResId) ?: ""
        // The single subtitle is always empty; the multi-line text goes into the subtitles and
        // subTexts lists.
        wearableLocalizedData.subtitle = ""
        // getStringRes is called on the whole array of ids; with a null context the safe call
        // gives null and an empty ArrayList is stored instead.
        wearableLocalizedData.subtitles = context?.getStringRes(subtitlesResId) ?: ArrayList<String>()
        wearableLocalizedData.subTexts = context?.getStringRes(subTextsResId) ?: ArrayList<String>()
        wearableLocalizedData.footerTitles = context?.getStringRes(footerTitleResId) ?: ArrayList<String>()
        // Only the pulse sections pass footer texts; for every other section footerTexts is not
        // assigned here.
        footerTextResId?.let {
            wearableLocalizedData.footerTexts = context?.getStringRes(it) ?: ArrayList<String>()
        }

        val wearableParent = DiscoverCardContentWearable()
        topImageResId?.let {
            wearableParent.topImage = it
        }
        // Stores the drawable id array as the footer images; a null array leaves the model
        // default.
        subImageResIds?.let {
            wearableParent.footerImages = subImageResIds
        }
        // Only the smartwatch sections pass true; every other section keeps the default false.
        wearableParent.showSubIcons = showSubIcons

        wearableLocalizedData.parent = wearableParent
        wearableParent.localizedData = wearableLocalizedData
        return wearableParent
    }

    /**
     * Minuendo card: the same sections as the core card with its own title and video id. Every
     * branch of loadData includes it.
     */
    private fun buildMinuendoCard() =
        buildDummyDiscoverCardImpression(
            uniqueId = "dummy_minuendo_home",
            cardSections = arrayListOf(
                buildDummyVideoCard(
                    context = context,
                    imageResId = R.drawable.sb_core_home,
                    titleResId = com.fendebex.commons.R.string.FENDEBEX_MINUENDO,
                    videoUrl = "minuendo-video-id"),
                buildDummyWearableCard(
                    context = context,
                    topImageResId = R.drawable.sb_core_metronome,
                    subImageResIds = arrayOf(R.drawable.sb_core_wear_it_anywhere),
                    titleResId = com.fendebex.commons.R.string.HOME_PRODUCT_CORE_VIBRATING_METRONOME,
                    subtitlesResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_FREE_YOUR_EARS, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_CREATE_ANY_RHYTHM, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_MULTI_PLAYER_SYNC),
                    subTextsResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_POWERFUL_VIBRATIONS, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_SET_YOUR_BPM, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_PLAY_WITH_YOUR_BAND),
                    footerTitleResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_WEAR_IT_ANYWHERE)),
                buildDummyWearableCard(
                    context = context,
                    topImageResId = R.drawable.sb_core_tuner,
                    subImageResIds = arrayOf(R.drawable.sb_core_tune_environment),
                    titleResId = com.fendebex.commons.R.string.HOME_PRODUCT_CORE_CONTACT_TUNER,
                    subtitlesResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_A_TUNER_ON_YOUR_WRIST, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_MULTI_INSTRUMENTAL),
                    subTextsResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_BE_READY, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_USE_TUNNER_MOUNT),
                    footerTitleResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_TUNE_IN)),
                buildDummyWearableCard(
                    context = context,
                    topImageResId = R.drawable.sb_core_sound_levels,
                    subImageResIds = arrayOf(R.drawable.sb_earplugs),
                    titleResId = com.fendebex.commons.R.string.HOME_PRODUCT_CORE_DECIBEL_METER,
                    subtitlesResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_KNOW_YOUR_SOUND_LEVELS),
                    subTextsResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_CHECK_DB),
                    footerTitleResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_PROTECT_YOUR_EARS)),
                buildDummyWearableCard(
                    context = context,
                    topImageResId = R.drawable.sb_core_watch,
                    subImageResIds = arrayOf(R.drawable.sb_core_lifestyle),
                    titleResId = com.fendebex.commons.R.string.HOME_PRODUCT_CORE_SMARTWATCH,
                    subtitlesResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_STAY_UP_TO_DATE, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_GREAT_BATTERY_LIFE, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_WATER_RESISTANT),
                    subTextsResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_RECEIVE_NOTIFICATIONS, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_4_DAYS_IN_WATCH_MODE, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_SPLASH_RESISTANCE),
                    footerTitleResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_FOR_ALL_MUSICIANS),
                    showSubIcons = true),
                buildDummyAppCard(true)
            )
        )

    /**
     * Pulse card: a video, a section with three footer images, titles and texts, a second section
     * whose subtitle and subtext arrays are empty so only its title, top image and footers carry
     * content, and an app section with the fine print hidden. It is never built for CORE users,
     * and for PULSE users only when the pulse connection check returns true.
     */
    private fun buildPulseCard() =
        buildDummyDiscoverCardImpression(
            uniqueId = "dummy_pulse_home",
            cardSections = arrayListOf(
                buildDummyVideoCard(
                    context = context,
                    imageResId = R.drawable.sb_pulse_home,
                    titleResId = com.fendebex.commons.R.string.FENDEBEX_PULSE,
                    videoUrl = "4mFlh-BqdGo"),
                buildDummyWearableCard(
                    context = context,
                    topImageResId = R.drawable.sb_pulse_master_rhythm,
                    subImageResIds = arrayOf(R.drawable.sb_pulse_powerful_vibrations, R.drawable.sb_pulse_wear_anywhere, R.drawable.sb_pulse_connect_the_band),
                    titleResId = com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_MASTER_RHYTHM,
                    subtitlesResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_FEEL_POWERFUL_VIBRATIONS, com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_DONT_HEAR_IT, com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_METRONOME_COMPANION),
                    subTextsResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_EXPIRIENCE_VIBRATIONS, com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_NO_MORE_ANNOYING, com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_SEAMLESSLY_CONNECTED),
                    footerTitleResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_POWERFUL_VIBRATIONS, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_WEAR_IT_ANYWHERE, com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_CONNECT_THE_BAND),
                    footerTextResId = arrayOf(com.fendebex.commons.R.string.empty_string, com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_WEAR_IT_ON_YOUR_CHEST, com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_CONNECT_UP_TO)),
                buildDummyWearableCard(
                    context = context,
                    topImageResId = R.drawable.sb_pulse_tap,
                    subImageResIds = arrayOf(R.drawable.sb_pulse_tap_tempo, R.drawable.sb_pulse_twist, R.drawable.sb_pulse_setlist_control),
                    titleResId = com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_SIMPLE_AND_INTUITIVE,
                    subtitlesResId = arrayOf(),
                    subTextsResId = arrayOf(),
                    footerTitleResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_TAP_THE_TEMPO, com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_TWIST_TO_ADJUST, com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_SETLIST_CONTROL),
                    footerTextResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_SIMPLY_TAP, com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_EASILY_ADJUST, com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_SWITCH_BETWEEN_SONGS)),
                buildDummyAppCard(false)
            )
        )

    /**
     * Subscription card: the pulse video and the first pulse section again, with no app section.
     * loadData puts it first, outside the shuffle, whenever userType is null or the two
     * subscription flags are not both true; only the discount card can come before it.
     */
    private fun buildSubscriptionCard() =
        buildDummyDiscoverCardImpression(
            uniqueId = "dummy_subscription_home",
            cardSections = arrayListOf(
                buildDummyVideoCard(
                    context = context,
                    imageResId = R.drawable.sb_pulse_home,
                    titleResId = com.fendebex.commons.R.string.FENDEBEX_PULSE,
                    videoUrl = "4mFlh-BqdGo"),
                buildDummyWearableCard(
                    context = context,
                    topImageResId = R.drawable.sb_pulse_master_rhythm,
                    subImageResIds = arrayOf(R.drawable.sb_pulse_powerful_vibrations, R.drawable.sb_pulse_wear_anywhere, R.drawable.sb_pulse_connect_the_band),
                    titleResId = com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_MASTER_RHYTHM,
                    subtitlesResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_FEEL_POWERFUL_VIBRATIONS, com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_DONT_HEAR_IT, com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_METRONOME_COMPANION),
                    subTextsResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_EXPIRIENCE_VIBRATIONS, com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_NO_MORE_ANNOYING, com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_SEAMLESSLY_CONNECTED),
                    footerTitleResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_POWERFUL_VIBRATIONS, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_WEAR_IT_ANYWHERE, com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_CONNECT_THE_BAND),
                    footerTextResId = arrayOf(com.fendebex.commons.R.string.empty_string, com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_WEAR_IT_ON_YOUR_CHEST, com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_CONNECT_UP_TO))
            )
        )

    private fun buildTeamMessageListCards(): DiscoverCardImpression = buildDummyDiscoverCardImpression(
        uniqueId = "dummy_team_message",
        cardSections = arrayListOf(DiscoverCardContentWearable())
    )

    private fun buildVoucherCard(voucherID: String): DiscoverCardImpression = buildDummyDiscoverCardImpression(
        uniqueId = voucherID,
        cardSections = arrayListOf(DiscoverCardContentWearable())
    )

    /**
     * Wave card with id "wave_in_ear_home": the same sections as the core card with its own title
     * and video id. Every branch of loadData includes it.
     */
    private fun buildWaveInEarCard() =
        buildDummyDiscoverCardImpression(
            uniqueId = "wave_in_ear_home",
            cardSections = arrayListOf(
                buildDummyVideoCard(
                    context = context,
                    imageResId = R.drawable.sb_core_home,
                    titleResId = com.fendebex.commons.R.string.WAVE_TITLE_CARD,
                    videoUrl = "wave_in_video"),
                buildDummyWearableCard(
                    context = context,
                    topImageResId = R.drawable.sb_core_metronome,
                    subImageResIds = arrayOf(R.drawable.sb_core_wear_it_anywhere),
                    titleResId = com.fendebex.commons.R.string.HOME_PRODUCT_CORE_VIBRATING_METRONOME,
                    subtitlesResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_FREE_YOUR_EARS, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_CREATE_ANY_RHYTHM, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_MULTI_PLAYER_SYNC),
                    subTextsResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_POWERFUL_VIBRATIONS, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_SET_YOUR_BPM, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_PLAY_WITH_YOUR_BAND),
                    footerTitleResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_WEAR_IT_ANYWHERE)),
                buildDummyWearableCard(
                    context = context,
                    topImageResId = R.drawable.sb_core_tuner,
                    subImageResIds = arrayOf(R.drawable.sb_core_tune_environment),
                    titleResId = com.fendebex.commons.R.string.HOME_PRODUCT_CORE_CONTACT_TUNER,
                    subtitlesResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_A_TUNER_ON_YOUR_WRIST, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_MULTI_INSTRUMENTAL),
                    subTextsResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_BE_READY, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_USE_TUNNER_MOUNT),
                    footerTitleResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_TUNE_IN)),
                buildDummyWearableCard(
                    context = context,
                    topImageResId = R.drawable.sb_core_sound_levels,
                    subImageResIds = arrayOf(R.drawable.sb_earplugs),
                    titleResId = com.fendebex.commons.R.string.HOME_PRODUCT_CORE_DECIBEL_METER,
                    subtitlesResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_KNOW_YOUR_SOUND_LEVELS),
                    subTextsResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_CHECK_DB),
                    footerTitleResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_PROTECT_YOUR_EARS)),
                buildDummyWearableCard(
                    context = context,
                    topImageResId = R.drawable.sb_core_watch,
                    subImageResIds = arrayOf(R.drawable.sb_core_lifestyle),
                    titleResId = com.fendebex.commons.R.string.HOME_PRODUCT_CORE_SMARTWATCH,
                    subtitlesResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_STAY_UP_TO_DATE, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_GREAT_BATTERY_LIFE, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_WATER_RESISTANT),
                    subTextsResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_RECEIVE_NOTIFICATIONS, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_4_DAYS_IN_WATCH_MODE, com.fendebex.commons.R.string.HOME_PRODUCT_CORE_SPLASH_RESISTANCE),
                    footerTitleResId = arrayOf(com.fendebex.commons.R.string.HOME_PRODUCT_CORE_FOR_ALL_MUSICIANS),
                    showSubIcons = true),
                buildDummyAppCard(true)
            )
        )

    private fun isInValidDateRange(startDateString: String, endDateString: String): Boolean {
        val actualDate = LocalDate.now()
        val startDate = LocalDate.parse(startDateString)
        val endDate = LocalDate.parse(endDateString)
        return actualDate.isEqual(startDate) || (actualDate.isAfter(startDate) && actualDate.isBefore(endDate))
    }

    // Removes the discover card impressions of this installation from the local datastore
    private fun unpinAllSavedData() {
        // Matches only impressions whose installation pointer equals the current installation, and
        // the two includes load each linked card and its sections along with the query result.
        val query = ParseQuery.getQuery(DiscoverCardImpression::class.java)
        query.fromLocalDatastore()
        query.whereEqualTo("installation", ParseInstallation.getCurrentInstallation())
        query.include("discoverCard")
        query.include("discoverCard.sections")
        // Both the query and the unpin run in the background and their callbacks only log, so a
        // failure leaves the pinned data in place and nothing reaches any listener. A null result
        // list skips the unpin.
        query.findInBackground({ discoverCards, e ->
            if (e == null) {
                discoverCards?.let {
                    ParseObject.unpinAllInBackground(it) { e ->
                        if (e == null) {
                            log(TAG, "discover cards unpinned")
                        } else {
                            e.log()
                        }
                    }
                }
            } else {
                e.log()
            }
        })
    }

    /**
     * The result comes from the locally built cards, and the listener's success is called before
     * this method returns.
     */
    override fun fetchData(discoverParseResultListener: DiscoverParseResultListener) {
        loadData(true, discoverParseResultListener)
    }

    /**
     * Builds the full list through loadData and forwards only the cards whose id equals id, so the
     * result holds zero or one card. Example: a REGULAR user with both subscription flags true
     * asking for "dummy_subscription_home" gets an empty list, because that card is only built
     * when one of the flags is false.
     */
    override fun fetchDataWithId(id: String, discoverParseResultListener: DiscoverParseResultListener) {
        loadData(true, object : DiscoverParseResultListener {
            // A null exception is dropped instead of being forwarded; loadData as written only
            // ever calls success.
            override fun error(e: ParseException?) {
                e?.let {
                    discoverParseResultListener.error(e)
                }
            }

            // filterTo fills a new ArrayList, so the caller never receives the list that loadData
            // built.
            override fun success(dataList: ArrayList<DiscoverCard>) {
                discoverParseResultListener.success(dataList.filterTo(ArrayList()) { discoverCard -> discoverCard.id == id })
            }
        })
    }

    /**
     * Builds the list synchronously on the calling thread, resource lookups included. The result
     * holds the optional discount card first, then the subscription card when it applies, then the
     * product cards in the random order given by shuffled, so two calls can return them in
     * different orders.
     */
    override fun loadData(isOffline: Boolean, discoverParseResultListener: DiscoverParseResultListener) {
        val sectionsList = arrayListOf<DiscoverCardImpression>()

        // Three cases decide the set: user type known with both flags true, known with either flag
        // false, and unknown. Example: a PULSE user with isSubscription true and isAutoRenewalOn
        // false, for whom is3MonthPassedFromFirstPulseConnection returns false, gets the
        // subscription card followed by minuendo, core, accessories and wave in some order, five
        // cards in all.
        if (userType != null) {
            // When both flags are true the subscription card is left out for every known user
            // type.
            if (isSubscription && isAutoRenewalOn) {
                when (userType) {
                    UserType.CORE -> {
                        // CORE users always get minuendo, accessories and wave; the core card is
                        // added only when the ParseUtils check returns true, giving three or four
                        // cards.
                        val list = arrayListOf(buildMinuendoCard(),buildAccessoriesCard(), buildWaveInEarCard())
                        // A new ParseUtils instance is created for each check.
                        if (ParseUtils().is3MonthPassedFromFirstCoreConnection()) {
                            list.add(buildCoreCard())
                        }
                        sectionsList.addAll(list.shuffled())
                    }
                    UserType.PULSE -> {
                        // PULSE users always get the core card and get the pulse card only after
                        // the pulse check, so four or five cards.
                        val list = arrayListOf(buildMinuendoCard(), buildCoreCard(), buildAccessoriesCard(),buildWaveInEarCard())
                        if (ParseUtils().is3MonthPassedFromFirstPulseConnection()) {
                            list.add(buildPulseCard())
                        }
                        sectionsList.addAll(list.shuffled())
                    }
                    // REGULAR users get all five product cards with no connection check.
                    UserType.REGULAR -> sectionsList.addAll(listOf(buildMinuendoCard(), buildCoreCard(), buildPulseCard(), buildAccessoriesCard(), buildWaveInEarCard()).shuffled())
                }

            } else {
                // The same sets as the branch above, but each case first adds the subscription
                // card outside the shuffle, so it stays ahead of the product cards.
                when (userType) {
                    UserType.CORE -> {
                        sectionsList.add(buildSubscriptionCard())
                        val list = arrayListOf(buildMinuendoCard(),buildAccessoriesCard(), buildWaveInEarCard())
                        if (ParseUtils().is3MonthPassedFromFirstCoreConnection()) {
                            list.add(buildCoreCard())
                        }
                        sectionsList.addAll(list.shuffled())
                    }
                    UserType.PULSE -> {
                        sectionsList.add(buildSubscriptionCard())
                        val list = arrayListOf(buildMinuendoCard(), buildCoreCard(), buildAccessoriesCard(), buildWaveInEarCard())
                        if (ParseUtils().is3MonthPassedFromFirstPulseConnection()) {
                            list.add(buildPulseCard())
                        }
                        sectionsList.addAll(list.shuffled())
                    }
                    UserType.REGULAR -> {
                        sectionsList.add(buildSubscriptionCard())
                        sectionsList.addAll(listOf(buildMinuendoCard(), buildCoreCard(), buildPulseCard(), buildAccessoriesCard(), buildWaveInEarCard()).shuffled())
                    }
                }
            }

        } else {
            // With no user type the subscription card leads and six cards are shuffled after it;
            // this is the only branch that builds the indiegogo variant, so both core ids appear
            // in the result.
            sectionsList.add(buildSubscriptionCard())
            sectionsList.addAll(listOf(buildMinuendoCard(), buildCoreCard(), buildPulseCard(), buildAccessoriesCard(), buildCoreTwoIndiegogoCard(),buildWaveInEarCard()).shuffled())
        }

        // The discount card needs all four conditions: isCampaignAvailable, an active campaign
        // with a discountCard, a non-null context together with a non-null veiled title, and
        // isDiscountCardDaysValidToShowCard returning true. The title is only tested for null and
        // is not stored.
        if (isCampaignAvailable) {
            if (MarketingCampaign.activeCampaign?.discountCard != null) {
                context?.let { ctx -> MarketingCampaign.activeCampaign?.getDiscountVeiledTitle(ctx) }?.let {
                    if (MarketingCampaign.isDiscountCardDaysValidToShowCard()) {
                        // Index 0 puts it before the subscription card; with no user type the
                        // result then has eight cards, one discount, one subscription and six
                        // shuffled.
                        sectionsList.add(0, buildDiscountCard())
                    }
                }
            }
        }

        // Only the DiscoverCard of each impression goes to the listener; a null card is replaced
        // by an empty DiscoverCard, so the list length always equals the number of impressions
        // built.
        val mappedList = sectionsList.map {
            it.discoverCard ?: DiscoverCard()
        }

        // Copies into a new ArrayList because the listener takes that type.
        discoverParseResultListener.success(mappedList.toCollection(ArrayList()))
    }

    /**
     * Nothing is stored; success is reported immediately, whatever state the cards are in.
     */
    override fun saveData(parseSaveResultListener: ParseSaveResultListener) {
        parseSaveResultListener.success()
    }

}
