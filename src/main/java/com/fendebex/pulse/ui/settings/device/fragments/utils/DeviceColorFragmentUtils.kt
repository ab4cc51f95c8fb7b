/*
 * Maps positions in a device color picker to device color objects and back, and supplies the
 * layout data the picker needs for each device type. The constructor's device type and legacy flag
 * fix, once at construction, the option count, the plain and ticked drawable lists, the container
 * view id and the private color list. Pulse devices get a four-option legacy set or a six-option
 * set, and core devices get twelve options. A caller fills a TextView array with
 * fillOptionsArrayWithViews, turns a chosen position into an SbDeviceColor with
 * getSbDeviceColorForIndex, and finds the position of a stored color with
 * getIndexForSbDeviceColor. The companion converters turn a UI color int into an SbDeviceColor and
 * need no instance.
 */
package com.fendebex.pulse.ui.settings.device.fragments.utils

import android.view.View
import android.widget.TextView
import com.fendebex.devices.SemanticVersion
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.constants.SbDeviceColorConstants.coreAzure
import com.fendebex.devices.constants.SbDeviceColorConstants.coreBlue
import com.fendebex.devices.constants.SbDeviceColorConstants.coreGreen
import com.fendebex.devices.constants.SbDeviceColorConstants.coreLimeGreen
import com.fendebex.devices.constants.SbDeviceColorConstants.coreOrange
import com.fendebex.devices.constants.SbDeviceColorConstants.corePink
import com.fendebex.devices.constants.SbDeviceColorConstants.corePurple
import com.fendebex.devices.constants.SbDeviceColorConstants.coreRed
import com.fendebex.devices.constants.SbDeviceColorConstants.coreTeal
import com.fendebex.devices.constants.SbDeviceColorConstants.coreUiColorsArray
import com.fendebex.devices.constants.SbDeviceColorConstants.coreWhite
import com.fendebex.devices.constants.SbDeviceColorConstants.coreYellow
import com.fendebex.devices.constants.SbDeviceColorConstants.legacyPulseUiColorsArray
import com.fendebex.devices.constants.SbDeviceColorConstants.pulseAzureOne
import com.fendebex.devices.constants.SbDeviceColorConstants.pulseAzureTwo
import com.fendebex.devices.constants.SbDeviceColorConstants.pulseBlueOneAndTwoLegacy
import com.fendebex.devices.constants.SbDeviceColorConstants.pulseBlueTwo
import com.fendebex.devices.constants.SbDeviceColorConstants.pulseGreenOneAndTwoLegacy
import com.fendebex.devices.constants.SbDeviceColorConstants.pulseGreenTwo
import com.fendebex.devices.constants.SbDeviceColorConstants.pulseOrangeOne
import com.fendebex.devices.constants.SbDeviceColorConstants.pulsePinkOne
import com.fendebex.devices.constants.SbDeviceColorConstants.pulsePinkTwo
import com.fendebex.devices.constants.SbDeviceColorConstants.pulseUiColorsArray
import com.fendebex.devices.constants.SbDeviceColorConstants.sbDeviceUiColorAzure
import com.fendebex.devices.constants.SbDeviceColorConstants.sbDeviceUiColorBlue
import com.fendebex.devices.constants.SbDeviceColorConstants.sbDeviceUiColorGreen
import com.fendebex.devices.constants.SbDeviceColorConstants.sbDeviceUiColorLimeGreen
import com.fendebex.devices.constants.SbDeviceColorConstants.sbDeviceUiColorNoColor
import com.fendebex.devices.constants.SbDeviceColorConstants.sbDeviceUiColorOrange
import com.fendebex.devices.constants.SbDeviceColorConstants.sbDeviceUiColorPink
import com.fendebex.devices.constants.SbDeviceColorConstants.sbDeviceUiColorPurple
import com.fendebex.devices.constants.SbDeviceColorConstants.sbDeviceUiColorRed
import com.fendebex.devices.constants.SbDeviceColorConstants.sbDeviceUiColorTeal
import com.fendebex.devices.constants.SbDeviceColorConstants.sbDeviceUiColorYellow
import com.fendebex.devices.constants.SbDeviceColorConstants.sbdNoColor
import com.fendebex.devices.constants.SbDeviceColorConstants.sbdWhite
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.devices.constants.SbDeviceType.CORE_DEVICE
import com.fendebex.devices.constants.SbDeviceType.PULSE_DEVICE
import com.fendebex.devices.constants.SbDeviceType.UNKNOWN_DEVICE
import com.fendebex.pulse.R

/**
 * isLegacy is read only in the pulse branches, so a core or unknown device gives the same results
 * whatever its value.
 */
class DeviceColorFragmentUtils(
    val sbDeviceType: SbDeviceType,
    private val isLegacy: Boolean
) {

    /**
     * Reads the UI color int at selectedIndex in the type's color list and passes it to the
     * matching companion converter. hardwareSemanticVersion is used only for pulse devices. An
     * index outside the list's bounds throws for pulse and core devices. An unknown device returns
     * coreWhite without reading the list, so it accepts any index.
     */
    fun getSbDeviceColorForIndex(selectedIndex: Int, hardwareSemanticVersion: SemanticVersion?): SbDeviceColor {
        return when (sbDeviceType) {
            PULSE_DEVICE -> {
                // When the version is null, the converter discards the looked-up int, so the
                // selected index has no effect on the result.
                getPulseSbDeviceColor(possibleColors[selectedIndex], hardwareSemanticVersion)
            }
            CORE_DEVICE -> {
                getCoreSbDeviceColor(possibleColors[selectedIndex])
            }
            UNKNOWN_DEVICE -> coreWhite // We really shouldn't be here I, guess?
        }

    }

    /**
     * Does the reverse of getSbDeviceColorForIndex by searching the color list for the color's
     * displayColorInt and returning its first matching position.
     */
    fun getIndexForSbDeviceColor(sbDeviceColor: SbDeviceColor?): Int {
        // A null color selects position 0; it is not reported as absent.
        if (sbDeviceColor == null) {
            return 0
        }

        val displayColorInt = sbDeviceColor.displayColorInt

        // Get the index of this color in possible colors
        val indexOfMatchingColor = possibleColors.indexOf(displayColorInt)
        // indexOf returns -1 when displayColorInt is not in the list, and that -1 is passed
        // through unchanged. Every non-null lookup on an unknown device gives -1, because its list
        // is empty.
        return indexOfMatchingColor
    }

    /**
     * @param options Array that we'll add our buttons to.
     * @param view    View to pull the views from
     */
    fun fillOptionsArrayWithViews(options: Array<TextView>, view: View) {
        // The array must be at least as long as the number of slots written here: 6 for current
        // pulse, 4 for legacy pulse and 12 for core, matching numColorOptions. A shorter array
        // throws. Slots beyond those, and the whole array for an unknown device, are left
        // unchanged.
        when (sbDeviceType) {
            PULSE_DEVICE -> {
                if (!isLegacy) {
                    options[0] = view.findViewById(R.id.option1_pulse)
                    options[1] = view.findViewById(R.id.option2_pulse)
                    options[2] = view.findViewById(R.id.option3_pulse)
                    options[3] = view.findViewById(R.id.option4_pulse)
                    options[4] = view.findViewById(R.id.option5_pulse)
                    options[5] = view.findViewById(R.id.option6_pulse)
                } else {
                    // Only four slots are filled here, so options[4] and options[5] keep whatever
                    // they held before.
                    options[0] = view.findViewById(R.id.option1_pulse_legacy)
                    options[1] = view.findViewById(R.id.option2_pulse_legacy)
                    options[2] = view.findViewById(R.id.option3_pulse_legacy)
                    options[3] = view.findViewById(R.id.option4_pulse_legacy)
                }
            }
            CORE_DEVICE -> {
                options[0] = view.findViewById(R.id.option1_core)
                options[1] = view.findViewById(R.id.option2_core)
                options[2] = view.findViewById(R.id.option3_core)
                options[3] = view.findViewById(R.id.option4_core)
                options[4] = view.findViewById(R.id.option5_core)
                options[5] = view.findViewById(R.id.option6_core)
                options[6] = view.findViewById(R.id.option7_core)
                options[7] = view.findViewById(R.id.option8_core)
                options[8] = view.findViewById(R.id.option9_core)
                options[9] = view.findViewById(R.id.option10_core)
                options[10] = view.findViewById(R.id.option11_core)
                options[11] = view.findViewById(R.id.option12_core)
            }
            UNKNOWN_DEVICE -> {}
        }
    }

    /**
     * Equals, for the same type and legacy flag, the number of view slots filled above and the
     * lengths of drawableIds and tickedDrawableIds, so all of these must change together.
     */
    val numColorOptions = when (sbDeviceType) {
        PULSE_DEVICE -> if (isLegacy) PULSE_LEGACY_COLOR_OPTIONS else PULSE_COLOR_OPTIONS
        CORE_DEVICE -> CORE_COLOR_OPTIONS
        UNKNOWN_DEVICE -> 0 // We really shouldn't be here I, guess?
    }

    /**
     * Holds the plain icon for each option position. The legacy pulse order (green, white, blue,
     * pink) differs from the current pulse order, so position 0 shows green on a legacy device but
     * the no-color icon on a current one.
     */
    val drawableIds = when (sbDeviceType) {
        PULSE_DEVICE -> {
            if (!isLegacy) intArrayOf(
                R.drawable.ic_wheel_no_color,
                R.drawable.ic_wheel_white,
                R.drawable.ic_wheel_green,
                R.drawable.ic_wheel_azure,
                R.drawable.ic_wheel_blue,
                R.drawable.ic_wheel_pink
            )
            else intArrayOf(
                R.drawable.ic_wheel_green,
                R.drawable.ic_wheel_white,
                R.drawable.ic_wheel_blue,
                R.drawable.ic_wheel_pink
            )
        }
        CORE_DEVICE -> {
            intArrayOf(
                R.drawable.ic_wheel_no_color,
                R.drawable.ic_wheel_white,
                R.drawable.ic_wheel_yellow,
                R.drawable.ic_wheel_orange,
                R.drawable.ic_wheel_red,
                R.drawable.ic_wheel_pink,
                R.drawable.ic_wheel_purple,
                R.drawable.ic_wheel_blue,
                R.drawable.ic_wheel_azure,
                R.drawable.ic_wheel_teal,
                R.drawable.ic_wheel_green,
                R.drawable.ic_wheel_lime_green
            )
        }
        UNKNOWN_DEVICE -> {
            intArrayOf()
        }
    }

    /**
     * Holds the selected-state icons, in the same order and length as drawableIds in every case,
     * so a position can swap between the plain and ticked icons of one color.
     */
    val tickedDrawableIds = when (sbDeviceType) {
        PULSE_DEVICE -> {
            if (!isLegacy) {
                intArrayOf(
                    R.drawable.ic_wheel_no_color_ticked,
                    R.drawable.ic_wheel_white_ticked,
                    R.drawable.ic_wheel_green_ticked,
                    R.drawable.ic_wheel_azure_ticked,
                    R.drawable.ic_wheel_blue_ticked,
                    R.drawable.ic_wheel_pink_ticked
                )
            } else {
                intArrayOf(
                    R.drawable.ic_wheel_green_ticked,
                    R.drawable.ic_wheel_white_ticked,
                    R.drawable.ic_wheel_blue_ticked,
                    R.drawable.ic_wheel_pink_ticked
                )
            }
        }
        CORE_DEVICE -> {
            intArrayOf(
                R.drawable.ic_wheel_no_color_ticked,
                R.drawable.ic_wheel_white_ticked,
                R.drawable.ic_wheel_yellow_ticked,
                R.drawable.ic_wheel_orange_ticked,
                R.drawable.ic_wheel_red_ticked,
                R.drawable.ic_wheel_pink_ticked,
                R.drawable.ic_wheel_purple_ticked,
                R.drawable.ic_wheel_blue_ticked,
                R.drawable.ic_wheel_azure_ticked,
                R.drawable.ic_wheel_teal_ticked,
                R.drawable.ic_wheel_green_ticked,
                R.drawable.ic_wheel_lime_green_ticked
            )
        }
        UNKNOWN_DEVICE -> {
            intArrayOf()
        }
    }

    /**
     * Gives the id of the container that holds the option views. An unknown device gets 0 instead
     * of a resource id.
     */
    val optionsViewId = when (sbDeviceType) {
        PULSE_DEVICE -> {
            if (isLegacy) R.id.pulseLegacyOptions else R.id.pulseOptions
        }
        CORE_DEVICE -> {
            R.id.coreOptions
        }
        UNKNOWN_DEVICE -> {
            0 // We really shouldn't be here I, guess?
        }
    }

    /**
     * Lists UI color ints by option position and is read by both lookup methods. It is declared
     * after the public properties, but none of their initializers read it, so the order in which
     * properties are initialized causes no problem.
     */
    private val possibleColors = when (sbDeviceType) {
        PULSE_DEVICE -> {
            if (isLegacy) {
                legacyPulseUiColorsArray
            } else {
                pulseUiColorsArray
            }
        }
        CORE_DEVICE -> coreUiColorsArray
        UNKNOWN_DEVICE -> intArrayOf() // We really shouldn't be here I, guess?
    }

    companion object {

        /**
         * These counts back numColorOptions. Each must match the slot count in
         * fillOptionsArrayWithViews and the drawable array lengths for its type.
         */
        const val PULSE_COLOR_OPTIONS = 6
        const val PULSE_LEGACY_COLOR_OPTIONS = 4
        const val CORE_COLOR_OPTIONS = 12

        /**
         * @param sbDeviceUiColorInput Pulse color as an int
         * @return SbDeviceColor based on the color and the hardware version
         */
        fun getPulseSbDeviceColor(
            sbDeviceUiColorInput: Int,
            hardwareSemanticVersion: SemanticVersion?
        ): SbDeviceColor {
            val sbDeviceUiColor = if (hardwareSemanticVersion == null) {
                // In this case, we don't have a proper hardware version, so it's best to assume
                // we're sending the "No Color" setting, since we can't do much else.
                // If we don't do this, we will send the last pressed color button to the
                // device.
                0
            } else {
                sbDeviceUiColorInput
            }
            // With a null version this defaults to true, but the color is already 0 by then, so
            // the default matters only if 0 equals one of the version-dependent constants. With a
            // version present, blue gives pulseBlueTwo at revision two or higher and
            // pulseBlueOneAndTwoLegacy below it.
            val isV2OrAbove = hardwareSemanticVersion?.isRevisionTwoOrHigher ?: true

            // Branches are tried from top to bottom, so if two UI color constants share a value,
            // the earlier branch wins. Orange and no color ignore the version. Any other value,
            // including yellow, red, purple, teal and lime green, falls through to sbdWhite.
            return when {
                sbDeviceUiColor == sbDeviceUiColorGreen -> {
                    if (isV2OrAbove) pulseGreenTwo else pulseGreenOneAndTwoLegacy
                }
                sbDeviceUiColor == sbDeviceUiColorBlue -> {
                    if (isV2OrAbove) pulseBlueTwo else pulseBlueOneAndTwoLegacy
                }
                sbDeviceUiColor == sbDeviceUiColorPink -> {
                    if (isV2OrAbove) pulsePinkTwo else pulsePinkOne
                }
                sbDeviceUiColor == sbDeviceUiColorNoColor -> {
                    sbdNoColor
                }
                sbDeviceUiColor == sbDeviceUiColorAzure -> {
                    if (isV2OrAbove) {
                        pulseAzureTwo
                    } else {
                        pulseAzureOne
                    }
                }
                sbDeviceUiColor == sbDeviceUiColorOrange -> {
                    pulseOrangeOne
                }
                else -> {
                    sbdWhite
                }
            }
        }

        /**
         * @param sbDeviceUiColor Core color as an int
         * @return Returns the SB color object
         */
        fun getCoreSbDeviceColor(sbDeviceUiColor: Int): SbDeviceColor {
            // Maps the int straight to a core color object with no version check, unlike the pulse
            // converter.
            return when {
                sbDeviceUiColor == sbDeviceUiColorNoColor -> {
                    sbdNoColor
                }
                // -1 is tested before the named constants and gives coreWhite, the same result as
                // the fallback. A named constant equal to -1 would therefore never reach its own
                // branch.
                sbDeviceUiColor == -1 -> {
                    coreWhite
                }
                sbDeviceUiColor == sbDeviceUiColorYellow -> {
                    coreYellow
                }
                sbDeviceUiColor == sbDeviceUiColorOrange -> {
                    coreOrange
                }
                sbDeviceUiColor == sbDeviceUiColorRed -> {
                    coreRed
                }
                sbDeviceUiColor == sbDeviceUiColorPink -> {
                    corePink
                }
                sbDeviceUiColor == sbDeviceUiColorPurple -> {
                    corePurple
                }
                sbDeviceUiColor == sbDeviceUiColorBlue -> {
                    coreBlue
                }
                sbDeviceUiColor == sbDeviceUiColorAzure -> {
                    coreAzure
                }
                sbDeviceUiColor == sbDeviceUiColorTeal -> {
                    coreTeal
                }
                sbDeviceUiColor == sbDeviceUiColorGreen -> {
                    coreGreen
                }
                sbDeviceUiColor == sbDeviceUiColorLimeGreen -> {
                    coreLimeGreen
                }
                else -> {
                    // Any unrecognised int becomes coreWhite; no error is raised.
                    coreWhite
                }
            }
        }

    }
}
