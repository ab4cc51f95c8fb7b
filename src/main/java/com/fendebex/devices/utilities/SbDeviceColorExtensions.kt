/*
 * Translates SbDeviceColor values into UI display colors and corrected CORE colors by comparing
 * them with predefined constants. specialMappedDisplayColor compares the color's raw bytes with
 * known constants and returns a UI color int. Several device variants (pulse, core and legacy
 * full-brightness) collapse onto one display color, and a color that matches none is logged and
 * yields null. correctedColorForLegacyCoreDeviceColor matches on rgbwHex instead, returning the
 * non-legacy CORE constant for each legacy full-brightness one. Neither function keeps state, and
 * they share nothing beyond the constants.
 */
package com.fendebex.devices.utilities

import android.graphics.Color
import com.fendebex.commons.util.SbLog
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.constants.SbDeviceColorConstants

/**
 * Branches are tried from top to bottom and the first match wins. contentEquals compares array
 * contents rather than identity, so equal bytes from separately built colors still match.
 */
fun SbDeviceColor.specialMappedDisplayColor(): Int? {
    return when {
        // The no-color constant maps to a dedicated UI value rather than to a platform color.
        this.bytes().contentEquals(SbDeviceColorConstants.sbdNoColor.bytes()) -> {
            SbDeviceColorConstants.sbDeviceUiColorNoColor
        }

        // Both white constants map to the platform's Color.WHITE instead of a custom UI constant.
        this.bytes().contentEquals(SbDeviceColorConstants.sbdWhite.bytes()) -> {
            Color.WHITE
        }
        this.bytes().contentEquals(SbDeviceColorConstants.coreWhite.bytes()) -> {
            Color.WHITE
        }

        // Each group gathers the pulse, core and legacy full-brightness variants of one hue so
        // that they render alike. For example, a device reporting coreGreenLegacyFullBrightness
        // shows sbDeviceUiColorGreen, exactly as coreGreen does.
        this.bytes().contentEquals(SbDeviceColorConstants.pulseGreenTwo.bytes()) ||
                this.bytes().contentEquals(SbDeviceColorConstants.pulseGreenOneAndTwoLegacy.bytes()) ||
                this.bytes().contentEquals(SbDeviceColorConstants.coreGreen.bytes()) ||
                this.bytes().contentEquals(SbDeviceColorConstants.coreGreenLegacyFullBrightness.bytes()) -> {
            SbDeviceColorConstants.sbDeviceUiColorGreen
        }
        this.bytes().contentEquals(SbDeviceColorConstants.pulseBlueTwo.bytes()) ||
                this.bytes().contentEquals(SbDeviceColorConstants.pulseBlueOneAndTwoLegacy.bytes()) ||
                this.bytes().contentEquals(SbDeviceColorConstants.coreBlue.bytes()) ||
                this.bytes().contentEquals(SbDeviceColorConstants.coreBlueLegacyFullBrightness.bytes()) -> {
            SbDeviceColorConstants.sbDeviceUiColorBlue
        }
        this.bytes().contentEquals(SbDeviceColorConstants.pulsePinkOne.bytes()) ||
                this.bytes().contentEquals(SbDeviceColorConstants.pulsePinkTwoLegacy.bytes()) ||
                this.bytes().contentEquals(SbDeviceColorConstants.pulsePinkTwo.bytes()) ||
                this.bytes().contentEquals(SbDeviceColorConstants.corePink.bytes()) ||
                this.bytes().contentEquals(SbDeviceColorConstants.corePinkLegacyFullBrightness.bytes()) -> {
            SbDeviceColorConstants.sbDeviceUiColorPink
        }
        this.bytes().contentEquals(SbDeviceColorConstants.pulseAzureOne.bytes()) ||
                this.bytes().contentEquals(SbDeviceColorConstants.pulseAzureTwo.bytes()) ||
                this.bytes().contentEquals(SbDeviceColorConstants.pulseAzureTwoLegacy.bytes()) ||
                this.bytes().contentEquals(SbDeviceColorConstants.coreAzure.bytes()) ||
                this.bytes().contentEquals(SbDeviceColorConstants.coreAzureLegacyFullBrightness.bytes()) -> {
            SbDeviceColorConstants.sbDeviceUiColorAzure
        }

        // Orange is the only group from here on that includes a pulse constant. The later groups
        // list only core and legacy core constants.
        this.bytes().contentEquals(SbDeviceColorConstants.pulseOrangeOne.bytes()) ||
                this.bytes().contentEquals(SbDeviceColorConstants.coreOrange.bytes()) ||
                this.bytes().contentEquals(SbDeviceColorConstants.coreOrangeLegacyFullBrightness.bytes()) -> {
            SbDeviceColorConstants.sbDeviceUiColorOrange
        }
        this.bytes().contentEquals(SbDeviceColorConstants.coreRed.bytes()) ||
                this.bytes().contentEquals(SbDeviceColorConstants.coreRedLegacyFullBrightness.bytes()) -> {
            SbDeviceColorConstants.sbDeviceUiColorRed
        }
        this.bytes().contentEquals(SbDeviceColorConstants.coreYellow.bytes()) ||
                this.bytes().contentEquals(SbDeviceColorConstants.coreYellowLegacyFullBrightness.bytes()) -> {
            SbDeviceColorConstants.sbDeviceUiColorYellow
        }
        this.bytes().contentEquals(SbDeviceColorConstants.corePurple.bytes()) ||
                this.bytes().contentEquals(SbDeviceColorConstants.corePurpleLegacyFullBrightness.bytes()) -> {
            SbDeviceColorConstants.sbDeviceUiColorPurple
        }
        this.bytes().contentEquals(SbDeviceColorConstants.coreTeal.bytes()) ||
                this.bytes().contentEquals(SbDeviceColorConstants.coreTealLegacyFullBrightness.bytes()) -> {
            SbDeviceColorConstants.sbDeviceUiColorTeal
        }
        this.bytes().contentEquals(SbDeviceColorConstants.coreLimeGreen.bytes()) ||
                this.bytes().contentEquals(SbDeviceColorConstants.coreLimeGreenLegacyFullBrightness.bytes()) -> {
            SbDeviceColorConstants.sbDeviceUiColorLimeGreen
        }
        else -> {
            // The unmatched color's rgbwHexString is logged before returning null, so unexpected
            // device colors are visible in logs.
            SbLog.logi(
                TAG,
                "Color ${this.rgbwHexString} could not be mapped to a constant, will be computed"
            )
            // Null signals that no predefined UI color applies to this value.
            null
        }
    }
}

// Maps a legacy full-brightness CORE color to its predefined CORE color, or null if it is none of them.
fun SbDeviceColor.correctedColorForLegacyCoreDeviceColor(): SbDeviceColor? {
    // when compares rgbwHex with equals, so the match depends on the hex form rather than the byte
    // array. If two legacy constants shared a hex value, only the first of their branches could
    // ever be reached.
    return when (this.rgbwHex) {
        // Each branch returns the existing constant object rather than building a new
        // SbDeviceColor. For example, a color whose hex equals coreRedLegacyFullBrightness yields
        // coreRed.
        SbDeviceColorConstants.coreYellowLegacyFullBrightness.rgbwHex -> {
            SbDeviceColorConstants.coreYellow
        }
        SbDeviceColorConstants.coreOrangeLegacyFullBrightness.rgbwHex -> {
            SbDeviceColorConstants.coreOrange
        }
        SbDeviceColorConstants.coreRedLegacyFullBrightness.rgbwHex -> {
            SbDeviceColorConstants.coreRed
        }
        SbDeviceColorConstants.corePinkLegacyFullBrightness.rgbwHex -> {
            SbDeviceColorConstants.corePink
        }
        SbDeviceColorConstants.corePurpleLegacyFullBrightness.rgbwHex -> {
            SbDeviceColorConstants.corePurple
        }
        SbDeviceColorConstants.coreBlueLegacyFullBrightness.rgbwHex -> {
            SbDeviceColorConstants.coreBlue
        }
        SbDeviceColorConstants.coreAzureLegacyFullBrightness.rgbwHex -> {
            SbDeviceColorConstants.coreAzure
        }
        SbDeviceColorConstants.coreTealLegacyFullBrightness.rgbwHex -> {
            SbDeviceColorConstants.coreTeal
        }
        SbDeviceColorConstants.coreGreenLegacyFullBrightness.rgbwHex -> {
            SbDeviceColorConstants.coreGreen
        }
        SbDeviceColorConstants.coreLimeGreenLegacyFullBrightness.rgbwHex -> {
            SbDeviceColorConstants.coreLimeGreen
        }
        else -> {
            // Any other color gives null, meaning this lookup found nothing to replace.
            null
        }
    }
}
