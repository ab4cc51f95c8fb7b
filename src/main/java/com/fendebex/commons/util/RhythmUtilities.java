/*
 * Static helpers for metronome settings. They map tone ids to display names and back, round and
 * format bpm values, and look up tacton types and counts. They also build default accent and
 * subdivision arrays and check time-signature values. No state is shared except the log tag.
 */
package com.fendebex.commons.util;

import android.content.res.Resources;

import com.fendebex.commons.R;
import com.fendebex.commons.constants.MetronomeConstants;
import com.fendebex.commons.constants.SbEncodedSubdivision;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RhythmUtilities {

  private static final String TAG = "RhythmUtilities";

  /**
   * Ids 0 to 20 have names. Ids 10 and 16 to 20 return fixed text instead of a resource string,
   * and any other id returns "Unknown".
   */
  public static String getLocalizedToneStringForId(int toneId, Resources res) {
    if (toneId == 0) {
      return res.getString(R.string.APP_SETTINGS_METRONOME_TONE_WOODBLOCK);
    } else if (toneId == 1) {
      return res.getString(R.string.APP_SETTINGS_METRONOME_TONE_SHAKER);
    } else if (toneId == 2) {
      return res.getString(R.string.APP_SETTINGS_METRONOME_TONE_DIGITAL);
    } else if (toneId == 3) {
      return res.getString(R.string.APP_SETTINGS_METRONOME_TONE_COWBELL);
    } else if (toneId == 4) {
      return res.getString(R.string.APP_SETTINGS_METRONOME_TONE_DVC);
    } else if (toneId == 5) {
      return res.getString(R.string.APP_SETTINGS_METRONOME_TONE_JR_ROBINSON_JR_TICK);
    } else if (toneId == 6) {
      return res.getString(R.string.APP_SETTINGS_METRONOME_TONE_JR_ROBINSON_JR_COWBELL);
    } else if (toneId == 7) {
      return res.getString(R.string.APP_SETTINGS_METRONOME_TONE_DIGITAL_TONES_SMALL_TOAD);
    } else if (toneId == 8) {
      return res.getString(R.string.APP_SETTINGS_METRONOME_TONE_DIGITAL_TONES_SCANDAL);
    } else if (toneId == 9) {
      return res.getString(R.string.APP_SETTINGS_METRONOME_TONE_DIGITAL_TONES_KNIGHT);
    } else if (toneId == 10) {
      return "Klopfgeist";
    } else if (toneId == 11) {
      return res.getString(R.string.APP_SETTINGS_METRONOME_TONE_DRUM_KIT_KICK);
    } else if (toneId == 12) {
      return res.getString(R.string.APP_SETTINGS_METRONOME_TONE_DRUM_KIT_SNARE);
    } else if (toneId == 13) {
      return res.getString(R.string.APP_SETTINGS_METRONOME_TONE_DRUM_KIT_TOM);
    } else if (toneId == 14) {
      return res.getString(R.string.APP_SETTINGS_METRONOME_TONE_DRUM_KIT_HI_HAT);
    } else if (toneId == 15) {
      return res.getString(R.string.APP_SETTINGS_METRONOME_TONE_DRUM_KIT_CYMBAL);
    } else if (toneId == 16) {
      return "Grave";
    } else if (toneId == 17) {
      return "Relleno";
    } else if (toneId == 18) {
      return "Slap 1";
    } else if (toneId == 19) {
      return "Slap 2";
    } else if (toneId == 20) {
      return "Escobilla";
    } else {
      return "Unknown";
    }
  }


  /**
   * Only the resources for ids 0 to 4 are recognised, so any other resource id, including those of
   * tones 5 to 20, yields 5.
   */
  public static int getToneIdForLocalizedString(int localizedString) {
    if (localizedString == R.string.APP_SETTINGS_METRONOME_TONE_WOODBLOCK) {
      return 0;
    } else if (localizedString == R.string.APP_SETTINGS_METRONOME_TONE_SHAKER) {
      return 1;
    } else if (localizedString == R.string.APP_SETTINGS_METRONOME_TONE_DIGITAL) {
      return 2;
    } else if (localizedString == R.string.APP_SETTINGS_METRONOME_TONE_COWBELL) {
      return 3;
    } else if (localizedString == R.string.APP_SETTINGS_METRONOME_TONE_DVC) {
      return 4;
    } else {
      return 5;
    }
  }

  /**
   * Several names share an id, for example "Hand-Clap" gives 1. Any unmatched name gives 5, and a
   * null argument throws NullPointerException in the String switch.
   */
  public static int getToneIdForString(String toneString) {
    switch (toneString) {
      case "Woodblock":
        return 0;
      case "Shaker and Tambourine":
      case "Hand-Clap":
        return 1;
      case "Digital":
      case "Hi-Hat":
        return 2;
      case "Cowbell":
      case "Rimshot":
        return 3;
      case "DVC":
        return 4;
      default:
        return 5;
    }
  }

  /**
   * These names round-trip through getToneIdForString only for ids 0 to 5. For example, "Hi Hat"
   * (14) falls to the default 5, since that method matches "Hi-Hat" as 2.
   */
  public static String getToneStringForId(int toneId) {
    String toneString;
    switch (toneId) {
      case 0:
        toneString = "Woodblock";
        break;
      case 1:
        toneString = "Shaker and Tambourine";
        break;
      case 2:
        toneString = "Digital";
        break;
      case 3:
        toneString = "Cowbell";
        break;
      case 4:
        toneString = "DVC";
        break;
      case 5:
        toneString = "JR Metronome Tick";
        break;
      case 6:
        toneString = "JR Cowbell";
        break;
      case 7:
        toneString = "Kleine Kroete";
        break;
      case 8:
        toneString = "Skandal";
        break;
      case 9:
        toneString = "Knight";
        break;
      case 10:
        toneString = "Klopfgeist";
        break;
      case 11:
        toneString = "Kick";
        break;
      case 12:
        toneString = "Snare";
        break;
      case 13:
        toneString = "Tom";
        break;
      case 14:
        toneString = "Hi Hat";
        break;
      case 15:
        toneString = "Cymbal";
        break;
      case 16:
        toneString = "Grave";
        break;
      case 17:
        toneString = "Relleno";
        break;
      case 18:
        toneString = "Slap 1";
        break;
      case 19:
        toneString = "Slap 2";
        break;
      case 20:
        toneString = "Escobilla";
        break;
      default:
        toneString = "Unknown";
    }
    return toneString;
  }

  /**
   * Get the bpm as a presentable String
   */
  public static String getBpmAsPresentableString(float bpm) {
    // The value is rounded first, then formatted with the default locale's decimal separator, at
    // most one fraction digit and no grouping. For example, 120.04 prints "120", and 72.5 prints
    // "72,5" in a locale that uses a comma separator.
    NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
    numberFormat.setMaximumFractionDigits(1);
    numberFormat.setMinimumFractionDigits(0);
    numberFormat.setGroupingUsed(false);
    float finalBpm = getBpmWithOnlyOneDecimalPoint(bpm);
    return numberFormat.format(finalBpm);
  }

  /**
   * Get the bpm with only one decimal point
   */
  public static float getBpmWithOnlyOneDecimalPoint(float bpm) {
    // The value is scaled by ten, rounded half up, then scaled back. For example, 72.46 becomes
    // 724.6, rounds to 725, and returns 72.5.
    float bpmRemovingOneDecimalPoint = bpm * 10;
    int bpmInteger = Math.round(bpmRemovingOneDecimalPoint);

    return (float) bpmInteger / 10;
  }

  // Maps the accent value at the given position to a tacton type; unknown values and
  // out-of-range positions give 4
  public static int getTactonType(int accent, int[] accents) {
    // accent is a position in accents, not an accent value. It must be within 0 to 15 and inside
    // the array, otherwise the result is 4.
    if (accent < 0 || accent >= 16
        || accent >= accents.length) {
      SbLog.loge(TAG, "Invalid numerator, can't get tacton type");
      return 4;
    }

    int tactonType = accents[accent];
    // Values 0 to 3 are passed through unchanged, and every other stored value collapses to 4.
    switch (tactonType) {
      case 0:
        return 0;
      case 1:
        return 1;
      case 2:
        return 2;
      case 3:
        return 3;
      default:
        return 4;
    }
  }

  public static int getNumberOfTactons(int subDivisionId,
      List<SbEncodedSubdivision> sbEncodedSubdivisionList) {
    int numberOfTactons = 0;

    // The whole list is scanned, so with duplicate identifiers the last match wins. If nothing
    // matches, the result is 0.
    for (int i = 0; i < sbEncodedSubdivisionList.size(); i++) {
      if (sbEncodedSubdivisionList.get(i).getIdentifier() == subDivisionId) {
        numberOfTactons = sbEncodedSubdivisionList.get(i).getNumberOfTactons();
      }
    }

    return numberOfTactons;
  }

  public static ArrayList<Integer> getDefaultAccents(int numTactons) {

    ArrayList<Integer> accents = new ArrayList<>(numTactons);

    for (int i = 0; i < numTactons; i++) {
      // A numTactons larger than the defaultAccents array throws ArrayIndexOutOfBoundsException. A
      // negative value makes the ArrayList constructor throw IllegalArgumentException.
      accents.add(MetronomeConstants.INSTANCE.defaultAccents()[i]);
    }
    return accents;
  }

  public static ArrayList<Integer> getDefaultSubdivisions(int subdivisionQty) {
    ArrayList<Integer> subdivisions = new ArrayList<>(subdivisionQty);
    // The list holds subdivisionQty copies of 1, one per beat.
    subdivisions.addAll(Collections.nCopies(subdivisionQty, 1));
    return subdivisions;
  }

  public static int[] getDefaultSubdivisionsArray(int subdivisionQty) {
    // A negative subdivisionQty throws NegativeArraySizeException.
    int[] subdivisions = new int[subdivisionQty];
    Arrays.fill(subdivisions, 1);
    return subdivisions;
  }

  public static boolean isValidNumerator(int numerator) {
    // The upper bound 16 matches the position limit in getTactonType.
    return numerator >= 1
        && numerator <= 16;
  }

  public static boolean isValidDenominator(int denominator) {
    // Only the denominators 1, 2, 4 and 8 are accepted.
    return denominator == 2
        || denominator == 4
        || denominator == 8
        || denominator == 1;
  }

  public static boolean isValidSubdivision(int subdivision) {
    // The range is 0 to 15 inclusive.
    return subdivision >= 0
        && subdivision <= 15;
  }

  /**
   * The result is the same as getDefaultSubdivisionsArray(beats): one subdivision per count-in
   * beat.
   */
  public static int[] getSubdivisionsForCountIn(int beats) {
    int[] countInSubdivisions = new int[beats];
    for (int i = 0; i < beats; i++) {
      countInSubdivisions[i] = 1;
    }
    return countInSubdivisions;
  }

  /**
   * New int arrays already hold zeros, so the loop only makes explicit that every count-in beat
   * has accent 0, which getTactonType maps to type 0.
   */
  public static int[] getAccentsForCountIn(int beats) {
    int[] countInAccents = new int[beats];
    for (int i = 0; i < beats; i++) {
      countInAccents[i] = 0;
    }
    return countInAccents;
  }
}
