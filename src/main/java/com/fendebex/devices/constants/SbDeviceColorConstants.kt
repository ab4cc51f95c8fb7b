/*
 * Defines the fixed device colors in two forms: Android ARGB ints for drawing in the UI, and
 * SbDeviceColor values built either from four components or from one packed int. The UI ints are
 * collected into arrays per device family (legacy pulse, pulse, core). A caller picks a color by
 * its position in one of these arrays, so the position of each entry matters as much as its value.
 * The SbDeviceColor groups have no link to the arrays beyond sharing color names.
 */
package com.fendebex.devices.constants

import android.graphics.Color
import com.fendebex.devices.arch.data.SbDeviceColor

/**
 * Object to handle the global color constants used for devices
 */
object SbDeviceColorConstants {
    // UI Colors
    val sbDeviceUiColorNoColor = Color.argb(255, 103, 101, 101)
    /**
     * This can be const because a hex literal is a compile-time value: 0xFFFFFFFF is a Long, and
     * toInt() gives -1, which is opaque white in ARGB. The Color.argb values around it are method
     * calls, so they can't be const and are computed when the object initialises.
     */
    const val sbDeviceUiColorWhite = 0xFFFFFFFF.toInt()
    /**
     * Every other UI color passes alpha 255 to Color.argb, so all entries in the arrays below are
     * fully opaque.
     */
    val sbDeviceUiColorYellow = Color.argb(255, 253, 241, 80)
    val sbDeviceUiColorOrange = Color.argb(255, 237, 118, 47)
    val sbDeviceUiColorRed = Color.argb(255, 234, 51, 35)
    val sbDeviceUiColorPink = Color.argb(255, 234, 51, 115)
    val sbDeviceUiColorPurple = Color.argb(255, 189, 124, 247)
    val sbDeviceUiColorBlue = Color.argb(255, 24, 6, 245)
    val sbDeviceUiColorAzure = Color.argb(255, 90, 198, 248)
    val sbDeviceUiColorTeal = Color.argb(255, 116, 251, 244)
    val sbDeviceUiColorGreen = Color.argb(255, 117, 250, 76)
    val sbDeviceUiColorLimeGreen = Color.argb(255, 186, 253, 79)

    // Do not change the order in this list.
    val possibleSbDeviceUiColors: IntArray = intArrayOf(
        sbDeviceUiColorNoColor,
        sbDeviceUiColorWhite,
        sbDeviceUiColorYellow,
        sbDeviceUiColorOrange,
        sbDeviceUiColorRed,
        sbDeviceUiColorPink,
        sbDeviceUiColorPurple,
        sbDeviceUiColorBlue,
        sbDeviceUiColorAzure,
        sbDeviceUiColorTeal,
        sbDeviceUiColorGreen,
        sbDeviceUiColorLimeGreen,
    )

    /**
     * Four entries with no "no color" slot, so indices differ from pulseUiColorsArray. For
     * example, index 2 is blue here but green in the newer pulse array.
     */
    val legacyPulseUiColorsArray: IntArray = intArrayOf(
        sbDeviceUiColorGreen,
        sbDeviceUiColorWhite,
        sbDeviceUiColorBlue,
        sbDeviceUiColorPink
    )

    /**
     * Six entries, with the no-color grey at index 0, followed by white, then green at 2, azure at
     * 3, blue at 4 and pink at 5.
     */
    val pulseUiColorsArray: IntArray = intArrayOf(
        sbDeviceUiColorNoColor,
        sbDeviceUiColorWhite,
        sbDeviceUiColorGreen,
        sbDeviceUiColorAzure,
        sbDeviceUiColorBlue,
        sbDeviceUiColorPink
    )
    /**
     * This holds the same array instance as possibleSbDeviceUiColors, not a copy. It therefore
     * follows the same ordering rule, and a write to either array is seen through both names.
     */
    val coreUiColorsArray: IntArray = possibleSbDeviceUiColors

    // Legacy/Generic colors
    @JvmField val sbdNoColor = SbDeviceColor(0, 0, 0, 0)
    @JvmField val sbdWhite = SbDeviceColor(0, 0, 0, 255)
    @JvmField val pulseGreenOneAndTwoLegacy = SbDeviceColor(0, 255, 0, 0)
    @JvmField val pulseBlueOneAndTwoLegacy = SbDeviceColor(0, 0, 255, 0)
    @JvmField val pulsePinkOne = SbDeviceColor(42, 0, 75, 0)
    @JvmField val pulseAzureOne = SbDeviceColor(0, 27, 156, 0)
    @JvmField val pulseOrangeOne = SbDeviceColor(66, 87, 0, 0)
    @JvmField val pulsePinkTwoLegacy = SbDeviceColor(255, 0, 56, 0)
    @JvmField val pulseAzureTwoLegacy = SbDeviceColor(0, 1, 255, 0)
    @JvmField val pulseGreenTwo = SbDeviceColor(0, 56, 0, 0)
    @JvmField val pulseBlueTwo = SbDeviceColor(0, 0, 56, 0)
    @JvmField val pulsePinkTwo = SbDeviceColor(56, 0, 9, 0)
    @JvmField val pulseAzureTwo = SbDeviceColor(0, 56, 56, 0)
    @JvmField val pulseTeal = SbDeviceColor(0, 127, 19, 0)

    // Core Colors
    val coreWhite = SbDeviceColor(127)
    /**
     * These use the single-int SbDeviceColor constructor, and the literals are passed through
     * unchanged.
     */
    val coreYellow = SbDeviceColor(2137522176)
    val coreOrange = SbDeviceColor(2131558400)
    val coreRed = SbDeviceColor(2130706432)
    val corePink = SbDeviceColor(2130709760)
    val corePurple = SbDeviceColor(838893312)
    val coreBlue = SbDeviceColor(25855)
    val coreAzure = SbDeviceColor(5991187)
    @JvmField val coreTeal = SbDeviceColor(8329472)
    val coreGreen = SbDeviceColor(8323072)
    val coreLimeGreen = SbDeviceColor(1384054784)

    // Legacy full-brightness core colors
    val coreYellowLegacyFullBrightness = SbDeviceColor(-3080192)
    /**
     * Each value here has a core color of the same name above. A negative literal is just how a
     * packed value with the top bit set reads as a Kotlin Int.
     */
    val coreOrangeLegacyFullBrightness = SbDeviceColor(-15007744)
    val coreRedLegacyFullBrightness = SbDeviceColor(-16777216)
    val corePinkLegacyFullBrightness = SbDeviceColor(-16770304)
    val corePurpleLegacyFullBrightness = SbDeviceColor(1677786880)
    val coreBlueLegacyFullBrightness = SbDeviceColor(65280)
    val coreAzureLegacyFullBrightness = SbDeviceColor(12047911)
    val coreTealLegacyFullBrightness = SbDeviceColor(16724480)
    val coreGreenLegacyFullBrightness = SbDeviceColor(16711680)
    val coreLimeGreenLegacyFullBrightness = SbDeviceColor(-1510014976)
}
