/*
 * Maps color codes to fixed four-byte device values per hardware revision, maps those bytes back
 * to a code, and supplies on-screen colors in appColors, plus two helpers working on Android color
 * ints. getColorCodeFromByteArray reverses getPulseRgbwColors and also accepts older byte
 * variants. All state is static tables, shared by reference and compared by content.
 */
package com.fendebex.pulse.utilities;

import android.graphics.Color;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendebex.pulse.data.model.pojos.RevisionString;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

public class ColorUtilities {

  //Noncolor is a defined color known as No Color for the SB Device it's not a real color
  public final static int noColorColorCode = 4;
  /**
   * Each code is also the index of its on-screen color in appColors, so the codes and the array
   * order must change together.
   */
  public final static int azureColorCode = 5;
  public final static int blueColorCode = 2;
  public final static int orangeColorCode = 6;
  public final static int pinkColorCode = 3;
  public final static int greenColorCode = 1;
  public final static int whiteColorCode = 0;

  @IntDef({whiteColorCode, greenColorCode, blueColorCode, pinkColorCode, noColorColorCode, azureColorCode,
    orangeColorCode})
  @Retention(RetentionPolicy.SOURCE)
  public @interface SbDeviceColorCodeType {
  }

  /** Raw colors defined in the firmware. */

  // Products that do not have colors, or "no color selected" option
  private final static byte[] sbdNoColor = {0x00, 0x00, 0x00, 0x00};
  /**
   * Lookups compare these with Arrays.equals, so no two patterns may hold the same bytes, or the
   * reverse mapping would take whichever branch is checked first.
   */
  private final static byte[] sbdWhite = {0x00, 0x00, 0x00, (byte) 0xFF};

  // First and Second Revision, Old colors
  private final static byte[] sbdGreenOneAndTwoLegacy = {0x00, (byte) 0xFF, 0x00, 0x00};
  private final static byte[] sbdBlueOneAndTwoLegacy = {0x00, 0x00, (byte) 0xFF, 0x00};

  // First Revision hardware colors
  private final static byte[] sbdPinkOne = {0x2A, 0x00, 0x4B, 0x00};
  private final static byte[] sbdAzureOne = {0x00, 0x1B, (byte) 0x9C, 0x00};
  private final static byte[] sbdOrangeOne = {0x42, 0x57, 0x00, 0x00};

  // Second Revision hardware colors
  private final static byte[] sbdPinkTwoLegacy = {(byte) 0xFF, 0x00, 0x38, 0x00};
  private final static byte[] sbdAzureTwoLegacy = {0x00, 0x1D, (byte) 0xFF, 0x00};
  private final static byte[] sbdGreenTwo = {0x00, 0x38, 0x00, 0x00};
  private final static byte[] sbdBlueTwo = {0x00, 0x00, 0x38, 0x00};

  // Third Revision hardware colors
  private final static byte[] sbdPinkTwo = {0x38, 0x00, 0x09, 0x00};
  private final static byte[] sbdAzureTwo = {0x00, 0x38, 0x38, 0x00};

  // UI colors
  public static int[] appColors = {
    Color.argb(255, 255, 255, 255), //White
    Color.argb(255, 149, 202, 62),  //Green
    Color.argb(255, 76, 200, 238),  //Blue
    Color.argb(255, 228, 57, 149),  //Pink
    Color.argb(255, 255, 255, 255), //NoColor
    Color.argb(255, 49, 206, 216),  //Azure
    Color.argb(255, 228, 135, 64)   //Orange
  };

  /**
   * Scales only alpha and keeps red, green and blue; an opaque color with factor 0.5 gets alpha
   * Math.round(127.5) = 128.
   */
  public static int adjustAlpha(int color, float factor) {
    int alpha = Math.round(Color.alpha(color) * factor);
    int red = Color.red(color);
    int green = Color.green(color);
    int blue = Color.blue(color);
    return Color.argb(alpha, red, green, blue);
  }

  public static int[] convertToRgby(int color) {
    int rgby[] = new int[4];
    rgby[0] = Color.red(color);
    rgby[1] = Color.green(color);
    rgby[2] = Color.blue(color);

    int min = Math.min(rgby[0], Math.min(rgby[1], rgby[2]));
    int max = Math.max(rgby[0], Math.max(rgby[1], rgby[2]));
    // Black has no saturation and no brightness
    rgby[3] = max == 0 ? 0 : (int) ((255f - (max - min) * 100 / max) / 255f * ((rgby[0] + rgby[1] + rgby[2]) / 3f));

    return rgby;
  }

  public static byte[] getPulseRgbwColors(int colorCode, @Nullable RevisionString revision) {
    byte[] color = new byte[4];

    // Without a revision the requested code is ignored and white bytes are returned.
    if (revision == null) {
      colorCode = whiteColorCode; //Return white color byte array
    }

    boolean revisionTwoOrHigher = false;

    if (revision != null && revision.isRevisionTwoOrHigher()) {
      revisionTwoOrHigher = true;
    }

    // Returns the class's own static array, not a copy, so callers must not write into it; a code
    // outside the switch returns the fresh array allocated above, and orange uses the same bytes
    // on every revision.
    switch (colorCode) {
      case whiteColorCode:
        color = sbdWhite;
        break;
      case greenColorCode:
        color = (revisionTwoOrHigher ? sbdGreenTwo : sbdGreenOneAndTwoLegacy);
        break;
      case blueColorCode:
        color = (revisionTwoOrHigher ? sbdBlueTwo : sbdBlueOneAndTwoLegacy);
        break;
      case pinkColorCode:
        color = (revisionTwoOrHigher ? sbdPinkTwo : sbdPinkOne);
        break;
      case noColorColorCode:
        color = sbdNoColor;
        break;
      case azureColorCode:
        color = (revisionTwoOrHigher ? sbdAzureTwo : sbdAzureOne);
        break;
      case orangeColorCode:
        color = sbdOrangeOne;
        break;
    }

    return color;
  }

  /**
   * Returns the status color identifier for the given hardware revision
   */
  public static int getStatusColorIdentifier(@NonNull RevisionString sbDeviceRevision) {
    // Any revision other than the three listed keeps the default 10, the same value as 2.0.0.
    int colorIdentifier = 10;

    if (sbDeviceRevision.equals(new RevisionString("1.0.0"))) {
      colorIdentifier = 9;
    } else if (sbDeviceRevision.equals(new RevisionString("2.0.0"))) {
      colorIdentifier = 10;
    } else if (sbDeviceRevision.equals((new RevisionString("3.0.0")))) {
      colorIdentifier = 6;
    }

    return colorIdentifier;
  }


  public static int getColorCodeFromByteArray(byte[] colors) {
    int color = whiteColorCode; //return white code color by default
    // Arrays of three or fewer bytes, and bytes matching no entry, fall back to white;
    // Arrays.equals also compares length, so only four-byte arrays can match.
    if (colors.length > 3) {
      if (Arrays.equals(colors, sbdWhite)) {
        color = whiteColorCode;
      } else if (Arrays.equals(colors, sbdGreenOneAndTwoLegacy) || Arrays.equals(colors, sbdGreenTwo)) {
        color = greenColorCode;
      } else if (Arrays.equals(colors, sbdBlueOneAndTwoLegacy) || Arrays.equals(colors, sbdBlueTwo)) {
        color = blueColorCode;
      } else if (Arrays.equals(colors, sbdPinkOne) || Arrays.equals(colors, sbdPinkTwoLegacy) || Arrays.equals(colors,
        sbdPinkTwo)) {
        color = pinkColorCode;
      } else if (Arrays.equals(colors, sbdNoColor)) {
        color = noColorColorCode;
      } else if (Arrays.equals(colors, sbdAzureOne) || Arrays.equals(colors, sbdAzureTwoLegacy) || Arrays.equals
        (colors, sbdAzureTwo)) {
        color = azureColorCode;
      } else if (Arrays.equals(colors, sbdOrangeOne)) {
        color = orangeColorCode;
      }
    }

    return color;
  }

  /**
   * True only for the four older patterns, letting callers tell them apart from the bytes returned
   * for revision two or higher.
   */
  public static boolean isLegacyColorForHwTwoOrThree(byte[] colors) {
    return Arrays.equals(colors, sbdBlueOneAndTwoLegacy) || Arrays.equals(colors, sbdGreenOneAndTwoLegacy)
      || Arrays.equals(colors, sbdPinkTwoLegacy) || Arrays.equals(colors, sbdAzureTwoLegacy);
  }
}
