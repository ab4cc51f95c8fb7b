/*
 * Converts between small integer color codes and SbDeviceColor constants, choosing new or legacy
 * variants by the firmware version's 2.0.0 boundary. The reverse mapping accepts every variant of
 * a color. Other helpers pick a status identifier by exact version, read a color from the first
 * four bytes of manufacturer data, and check whether a color matches a legacy constant.
 */
package com.fendebex.devices.utilities;

import com.fendebex.commons.util.SbLog;
import com.fendebex.devices.SemanticVersion;
import com.fendebex.devices.arch.data.SbDeviceColor;
import com.fendebex.devices.constants.SbDeviceColorConstants;

import java.util.Arrays;

import static com.fendebex.devices.constants.SbDeviceColorConstants.pulseAzureOne;
import static com.fendebex.devices.constants.SbDeviceColorConstants.pulseAzureTwo;
import static com.fendebex.devices.constants.SbDeviceColorConstants.pulseAzureTwoLegacy;
import static com.fendebex.devices.constants.SbDeviceColorConstants.pulseBlueOneAndTwoLegacy;
import static com.fendebex.devices.constants.SbDeviceColorConstants.pulseBlueTwo;
import static com.fendebex.devices.constants.SbDeviceColorConstants.pulseGreenOneAndTwoLegacy;
import static com.fendebex.devices.constants.SbDeviceColorConstants.pulseGreenTwo;
import static com.fendebex.devices.constants.SbDeviceColorConstants.pulseOrangeOne;
import static com.fendebex.devices.constants.SbDeviceColorConstants.pulsePinkOne;
import static com.fendebex.devices.constants.SbDeviceColorConstants.pulsePinkTwo;
import static com.fendebex.devices.constants.SbDeviceColorConstants.pulsePinkTwoLegacy;
import static com.fendebex.devices.constants.SbDeviceColorConstants.sbdNoColor;
import static com.fendebex.devices.constants.SbDeviceColorConstants.sbdWhite;

/**
 * Color Utilities is a helper class to calculate the correct colors for various device versions
 * In order to keep all color handling in one place / prevent logic scattering
 */
public class ColorUtilities {

    private static final String TAG = "ColorUtilities";
    /**
     * A manufacturer data array of exactly this length holds nothing but the four color bytes.
     */
    private static final int RGBW_DATA_LENGTH = 4;

    // Legacy color codes
    public static final int whiteColorCode = 0;
    /**
     * The codes run from 0 to 6. White has no case of its own in getPulseRgbwColors and is reached
     * through the default branch.
     */
    public static final int greenColorCode = 1;
    public static final int blueColorCode = 2;
    public static final int pinkColorCode = 3;
    public static final int noColorColorCode = 4;
    public static final int azureColorCode = 5;
    public static final int orangeColorCode = 6;

    public static SbDeviceColor getPulseRgbwColors(int colorCode, SemanticVersion version) {
        // A null version counts as new firmware, but the code is then forced to white, so the
        // result is sbdWhite. For example, code 1 with 1.5.0 gives pulseGreenOneAndTwoLegacy,
        // while code 1 with 2.0.0 gives pulseGreenTwo.
        boolean isNewFirmwareVersion = version == null || version.isRevisionTwoOrHigher();

        if (version == null) {
            colorCode = whiteColorCode;
        }

        switch (colorCode) {
            case greenColorCode:
                if (isNewFirmwareVersion) {
                    return pulseGreenTwo;
                } else {
                    return pulseGreenOneAndTwoLegacy;
                }
            case blueColorCode:
                if (isNewFirmwareVersion) {
                    return pulseBlueTwo;
                } else {
                    return pulseBlueOneAndTwoLegacy;
                }
            case pinkColorCode:
                if (isNewFirmwareVersion) {
                    return pulsePinkTwo;
                } else {
                    return pulsePinkOne;
                }
            case noColorColorCode:
                return sbdNoColor;
            case azureColorCode:
                if (isNewFirmwareVersion) {
                    return pulseAzureTwo;
                } else {
                    return pulseAzureOne;
                }
            // Orange and no-color return the same constant whatever the version.
            case orangeColorCode:
                return pulseOrangeOne;
            default:
                return sbdWhite;
        }
    }

    public static int getPulseColorCode(SbDeviceColor color) {
        // Matches colors on the packed RGBW integer rather than the byte array. The two pink and
        // azure legacy constants are accepted here even though getPulseRgbwColors never returns
        // them. Any unmatched color falls back to white.
        int rgbwHex = color.getRgbwHex();
        if (rgbwHex == pulseGreenTwo.getRgbwHex() || rgbwHex == pulseGreenOneAndTwoLegacy.getRgbwHex()) {
            return greenColorCode;
        } else if (rgbwHex == pulseBlueTwo.getRgbwHex() || rgbwHex == pulseBlueOneAndTwoLegacy.getRgbwHex()) {
            return blueColorCode;
        } else if (rgbwHex == pulsePinkTwo.getRgbwHex() || rgbwHex == pulsePinkOne.getRgbwHex()
                || rgbwHex == pulsePinkTwoLegacy.getRgbwHex()) {
            return pinkColorCode;
        } else if (rgbwHex == sbdNoColor.getRgbwHex()) {
            return noColorColorCode;
        } else if (rgbwHex == pulseAzureTwo.getRgbwHex() || rgbwHex == pulseAzureOne.getRgbwHex()
                || rgbwHex == pulseAzureTwoLegacy.getRgbwHex()) {
            return azureColorCode;
        } else if (rgbwHex == pulseOrangeOne.getRgbwHex()) {
            return orangeColorCode;
        }
        return whiteColorCode;
    }

    public static int getStatusColorIdentifier(SemanticVersion version) {
        // Matching uses all three version parts, so 1.0.1 gives 10. Only 1.0.0 gives 9 and only
        // 3.0.0 gives 6; every other version, including 2.0.0, gives 10. A null version throws.
        if (version.equals(new SemanticVersion("1.0.0"))) {
            return 9;
        } else {
            if (version.equals(new SemanticVersion("2.0.0"))) {
                return 10;
            } else {
                if (version.equals(new SemanticVersion("3.0.0"))) {
                    return 6;
                } else {
                    return 10;
                }
            }
        }
    }

    public static SbDeviceColor getRgbwFromManufacturerData(byte[] data) {
        // Teal is returned for null data, empty data and any unexpected length. Only the empty and
        // unexpected-length cases are logged.
        SbDeviceColor rgbwValue = SbDeviceColorConstants.coreTeal; //if something goes wrong --> teal
        if (data == null) {
            return rgbwValue;
        } else if (data.length == 0) {
            // Manufacturer data is initialized empty due to Android Fw
            SbLog.logw(TAG, "Manufacturer data is empty, not ready yet\u2026 sigh, Android life...");
            // Checking if the data size complies to RGBW or EIR
        } else if (data.length == RGBW_DATA_LENGTH || (data.length >= 16 && data.length <= 26)) {
            // Both the 4-byte form and the 16-to-26-byte form take bytes 0 to 3 as the color. For
            // example, a 20-byte array uses its first four bytes.
            rgbwValue = new SbDeviceColor(data[0], data[1], data[2], data[3]);
        } else {
            SbLog.loge(TAG, "Error, manufacturer data has an unexpected length: " + data.length);
        }
        return rgbwValue;
    }

    public static boolean isLegacyColorForHwTwoOrThree(SbDeviceColor color) {
        // Compares full byte arrays against the four legacy constants, unlike getPulseColorCode,
        // which compares packed integers.
        return Arrays.equals(color.bytes(), pulseBlueOneAndTwoLegacy.bytes()) ||
                Arrays.equals(color.bytes(), pulseGreenOneAndTwoLegacy.bytes()) ||
                Arrays.equals(color.bytes(), pulsePinkTwoLegacy.bytes()) ||
                Arrays.equals(color.bytes(), pulseAzureTwoLegacy.bytes());
    }
}
