/*
 * Builds the colour choices offered in device settings and converts a chosen UI colour Int into
 * the SbDeviceColor value sent to a device. Each init function empties and refills the one shared
 * DeviceColorList with ColorSettingsItem entries for a core, pulse or legacy pulse device. Only
 * the most recent init call's entries remain, so the right one must run before the list is read.
 * The two get functions go the other way: they take the Int held by a selected item and return the
 * device colour, and the pulse mapping also depends on hardware revision. All members sit on the
 * companion object, so the list is shared per process.
 */
package com.fendebex.pulse.ui.settings.device.devicecolor

import android.content.Context
import android.graphics.Color
import com.fendebex.devices.SemanticVersion
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.constants.SbDeviceColorConstants
import com.fendebex.pulse.R

/**
 * Has no instance state; callers reach everything through the companion, e.g.
 * DeviceColorRepo.initCoreColorList(context).
 */
class DeviceColorRepo {

    companion object{
        //====================================================================================
        // Metronome Core Color Part
        //====================================================================================
        fun initCoreColorList(mContext: Context){
            // Clearing first keeps repeated calls, or a switch from a pulse list, from leaving
            // stale or duplicate entries behind.
            DeviceColorList.clear()
            // The "no colour" choice reuses the generic disabled label; its value
            // sbDeviceUiColorNoColor is what getCoreSbDeviceColor turns into sbdNoColor.
            DeviceColorList.add(ColorSettingsItem(ColorType.NO_COLOR, R.drawable.ic_wheel_no_color, mContext.getString(com.fendebex.commons.R.string.APP_SETTINGS_MENU_ITEM_DETAIL_DISABLED), SbDeviceColorConstants.sbDeviceUiColorNoColor))
            // White is stored as the platform Color.WHITE rather than a device constant, and the
            // mappers match on that same value.
            DeviceColorList.add(ColorSettingsItem(ColorType.WHITE_COLOR, R.drawable.ic_wheel_white, mContext.getString(com.fendebex.commons.R.string.COLOR_DISPLAY_NAME_WHITE), Color.WHITE))
            DeviceColorList.add(ColorSettingsItem(ColorType.YELLOW_COLOR, R.drawable.ic_wheel_yellow, mContext.getString(com.fendebex.commons.R.string.COLOR_DISPLAY_NAME_YELLOW), SbDeviceColorConstants.sbDeviceUiColorYellow))
            DeviceColorList.add(ColorSettingsItem(ColorType.ORANGE_COLOR, R.drawable.ic_wheel_orange, mContext.getString(com.fendebex.commons.R.string.COLOR_DISPLAY_NAME_ORANGE), SbDeviceColorConstants.sbDeviceUiColorOrange))
            DeviceColorList.add(ColorSettingsItem(ColorType.RED_COLOR, R.drawable.ic_wheel_red, mContext.getString(com.fendebex.commons.R.string.COLOR_DISPLAY_NAME_RED), SbDeviceColorConstants.sbDeviceUiColorRed))
            DeviceColorList.add(ColorSettingsItem(ColorType.PINK_COLOR, R.drawable.ic_wheel_pink, mContext.getString(com.fendebex.commons.R.string.COLOR_DISPLAY_NAME_PINK), SbDeviceColorConstants.sbDeviceUiColorPink))
            DeviceColorList.add(ColorSettingsItem(ColorType.PURPLE_COLOR, R.drawable.ic_wheel_purple, mContext.getString(com.fendebex.commons.R.string.COLOR_DISPLAY_NAME_PURPLE), SbDeviceColorConstants.sbDeviceUiColorPurple))
            DeviceColorList.add(ColorSettingsItem(ColorType.BLUE_COLOR, R.drawable.ic_wheel_blue, mContext.getString(com.fendebex.commons.R.string.COLOR_DISPLAY_NAME_BLUE), SbDeviceColorConstants.sbDeviceUiColorBlue))
            // Azure is shown under the cyan display name, not an azure one.
            DeviceColorList.add(ColorSettingsItem(ColorType.AZURE_COLOR, R.drawable.ic_wheel_azure, mContext.getString(com.fendebex.commons.R.string.COLOR_DISPLAY_NAME_CYAN), SbDeviceColorConstants.sbDeviceUiColorAzure))
            DeviceColorList.add(ColorSettingsItem(ColorType.TEAL_COLOR, R.drawable.ic_wheel_teal, mContext.getString(com.fendebex.commons.R.string.COLOR_DISPLAY_NAME_TEAL), SbDeviceColorConstants.sbDeviceUiColorTeal))
            DeviceColorList.add(ColorSettingsItem(ColorType.GREEN_COLOR, R.drawable.ic_wheel_green, mContext.getString(com.fendebex.commons.R.string.COLOR_DISPLAY_NAME_GREEN), SbDeviceColorConstants.sbDeviceUiColorGreen))
            DeviceColorList.add(ColorSettingsItem(ColorType.LIME_GREEN_COLOR, R.drawable.ic_wheel_lime_green, mContext.getString(com.fendebex.commons.R.string.COLOR_DISPLAY_NAME_LIME), SbDeviceColorConstants.sbDeviceUiColorLimeGreen))
        }

        /**
         * Kotlin's when takes the first branch whose constant equals the argument. Each value
         * offered by initCoreColorList has its own branch, e.g. sbDeviceUiColorRed gives coreRed.
         * Any Int not listed, such as a pulse-only value, falls through to coreWhite rather than
         * failing.
         */
        fun getCoreSbDeviceColor(sbDeviceUiColor: Int): SbDeviceColor {
            return when(sbDeviceUiColor){
                SbDeviceColorConstants.sbDeviceUiColorNoColor -> SbDeviceColorConstants.sbdNoColor

                Color.WHITE -> SbDeviceColorConstants.coreWhite

                SbDeviceColorConstants.sbDeviceUiColorYellow -> SbDeviceColorConstants.coreYellow

                SbDeviceColorConstants.sbDeviceUiColorOrange -> SbDeviceColorConstants.coreOrange

                SbDeviceColorConstants.sbDeviceUiColorRed -> SbDeviceColorConstants.coreRed

                SbDeviceColorConstants.sbDeviceUiColorPink -> SbDeviceColorConstants.corePink

                SbDeviceColorConstants.sbDeviceUiColorPurple -> SbDeviceColorConstants.corePurple

                SbDeviceColorConstants.sbDeviceUiColorBlue -> SbDeviceColorConstants.coreBlue

                SbDeviceColorConstants.sbDeviceUiColorAzure -> SbDeviceColorConstants.coreAzure

                SbDeviceColorConstants.sbDeviceUiColorTeal -> SbDeviceColorConstants.coreTeal

                SbDeviceColorConstants.sbDeviceUiColorGreen -> SbDeviceColorConstants.coreGreen

                SbDeviceColorConstants.sbDeviceUiColorLimeGreen -> SbDeviceColorConstants.coreLimeGreen

                else -> SbDeviceColorConstants.coreWhite
            }
        }

        //====================================================================================
        // Metronome Pulse Color Part
        //====================================================================================
        fun initPulseColorList(mContext: Context){
            // Offers six of the core colours. Pink uses a pulse-specific wheel icon while keeping
            // the same UI colour Int as the core pink.
            DeviceColorList.clear()
            DeviceColorList.add(ColorSettingsItem(ColorType.NO_COLOR, R.drawable.ic_wheel_no_color, mContext.getString(com.fendebex.commons.R.string.APP_SETTINGS_MENU_ITEM_DETAIL_DISABLED), SbDeviceColorConstants.sbDeviceUiColorNoColor))
            DeviceColorList.add(ColorSettingsItem(ColorType.WHITE_COLOR, R.drawable.ic_wheel_white, mContext.getString(com.fendebex.commons.R.string.COLOR_DISPLAY_NAME_WHITE), Color.WHITE))
            DeviceColorList.add(ColorSettingsItem(ColorType.PINK_COLOR, R.drawable.ic_wheel_pink_pulse, mContext.getString(com.fendebex.commons.R.string.COLOR_DISPLAY_NAME_PINK), SbDeviceColorConstants.sbDeviceUiColorPink))
            DeviceColorList.add(ColorSettingsItem(ColorType.BLUE_COLOR, R.drawable.ic_wheel_blue, mContext.getString(com.fendebex.commons.R.string.COLOR_DISPLAY_NAME_BLUE), SbDeviceColorConstants.sbDeviceUiColorBlue))
            DeviceColorList.add(ColorSettingsItem(ColorType.TEAL_COLOR, R.drawable.ic_wheel_teal, mContext.getString(com.fendebex.commons.R.string.COLOR_DISPLAY_NAME_TEAL), SbDeviceColorConstants.sbDeviceUiColorTeal))
            DeviceColorList.add(ColorSettingsItem(ColorType.GREEN_COLOR, R.drawable.ic_wheel_green, mContext.getString(com.fendebex.commons.R.string.COLOR_DISPLAY_NAME_GREEN), SbDeviceColorConstants.sbDeviceUiColorGreen))
        }

        /**
         * Legacy pulse choices: four colours with green first and no "disabled" entry, so this
         * list cannot select sbdNoColor.
         */
        fun initPulseColorLegacyList(mContext: Context){
            DeviceColorList.clear()
            DeviceColorList.add(ColorSettingsItem(ColorType.GREEN_COLOR, R.drawable.ic_wheel_green, mContext.getString(com.fendebex.commons.R.string.COLOR_DISPLAY_NAME_GREEN), SbDeviceColorConstants.sbDeviceUiColorGreen))
            DeviceColorList.add(ColorSettingsItem(ColorType.WHITE_COLOR, R.drawable.ic_wheel_white, mContext.getString(com.fendebex.commons.R.string.COLOR_DISPLAY_NAME_WHITE), Color.WHITE))
            DeviceColorList.add(ColorSettingsItem(ColorType.BLUE_COLOR, R.drawable.ic_wheel_blue, mContext.getString(com.fendebex.commons.R.string.COLOR_DISPLAY_NAME_BLUE), SbDeviceColorConstants.sbDeviceUiColorBlue))
            DeviceColorList.add(ColorSettingsItem(ColorType.PINK_COLOR, R.drawable.ic_wheel_pink_pulse, mContext.getString(com.fendebex.commons.R.string.COLOR_DISPLAY_NAME_PINK), SbDeviceColorConstants.sbDeviceUiColorPink))
        }

        /**
         * Example: green with a version that reports revision two or higher gives pulseGreenTwo.
         * The same green with an older version gives pulseGreenOneAndTwoLegacy. With a null
         * version the colour is forced to white before matching.
         */
        fun getPulseSbDeviceColor(sbDeviceUiColor: Int, hardwareSemanticVersion: SemanticVersion?): SbDeviceColor {
            // Without a known hardware version the UI colour is treated as white
            val uiColor = if (hardwareSemanticVersion == null) Color.WHITE else sbDeviceUiColor
            // Defaults to true when the version is null. It is false only when a version is
            // present and reports a revision below two.
            val revisionTwoOrHigher = hardwareSemanticVersion?.isRevisionTwoOrHigher() ?: true
            // White has no branch of its own; white and every colour not listed here, such as
            // yellow, red, purple or lime green, end in the else branch and give sbdWhite.
            return when (uiColor) {
                // Green, blue, pink and azure each have two device values, picked by
                // revisionTwoOrHigher.
                SbDeviceColorConstants.sbDeviceUiColorGreen -> {
                    if (revisionTwoOrHigher){
                        SbDeviceColorConstants.pulseGreenTwo
                    }else{
                        SbDeviceColorConstants.pulseGreenOneAndTwoLegacy
                    }
                }
                SbDeviceColorConstants.sbDeviceUiColorBlue -> {
                    if (revisionTwoOrHigher){
                        SbDeviceColorConstants.pulseBlueTwo
                    }else{
                        SbDeviceColorConstants.pulseBlueOneAndTwoLegacy
                    }
                }
                SbDeviceColorConstants.sbDeviceUiColorPink -> {
                    if (revisionTwoOrHigher){
                        SbDeviceColorConstants.pulsePinkTwo
                    }else{
                        SbDeviceColorConstants.pulsePinkOne
                    }
                }
                // Turning the colour off ignores the revision and always gives sbdNoColor.
                SbDeviceColorConstants.sbDeviceUiColorNoColor -> {
                    SbDeviceColorConstants.sbdNoColor
                }
                SbDeviceColorConstants.sbDeviceUiColorAzure -> {
                    if (revisionTwoOrHigher){
                        SbDeviceColorConstants.pulseAzureTwo
                    }else{
                        SbDeviceColorConstants.pulseAzureOne
                    }
                }
                // Orange and teal have one device value each, used for every revision.
                SbDeviceColorConstants.sbDeviceUiColorOrange -> {
                    SbDeviceColorConstants.pulseOrangeOne
                }
                SbDeviceColorConstants.sbDeviceUiColorTeal -> {
                    SbDeviceColorConstants.pulseTeal
                }
                else -> SbDeviceColorConstants.sbdWhite
            }

        }

        /**
         * Single mutable list filled by whichever init function ran last. A reference taken
         * earlier sees its contents replaced on the next init call. ArrayList is not synchronized,
         * so the init calls and any reads must stay on one thread.
         */
        val DeviceColorList: ArrayList<ColorSettingsItem> = ArrayList()

    }

}
