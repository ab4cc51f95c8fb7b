/*
 * Maps note-length denominators and subdivision identifiers to fixed strings and back, and derives
 * font sizes, tactone counts and sound file paths from identifiers.
 * getSubdivisionsStringArrayForDenominator holds one 15-entry table per supported denominator.
 * getSubdivisionIdentifierForString maps any of those strings to an identifier that is shared
 * across denominators. getStringForDenominatorAndSubdivisionIdentifier goes the other way by
 * indexing the table. Identifiers are integers from 0 to 15, with -1 meaning unknown, and the
 * font-size and tactone methods group them by that number alone; every method is static and no
 * state is kept.
 */
package com.fendebex.pulse.utilities;

import android.content.res.Resources;

import com.fendebex.commons.R;
import com.fendebex.commons.util.SbLog;

public class RhythmUtilities {

    /**
     * Only 1, 2, 4 and 8 have a table; any other denominator leaves the array null, logs an error
     * and returns null, so callers must handle null. The tables share one order, so a position
     * means the same subdivision for every denominator: position 2 holds "Hh", "Qq", "Ee" or "Xx",
     * and all four map to identifier 3.
     */
    public static String[] getSubdivisionsStringArrayForDenominator(int denominator) {
        String[] subdivisionArray = null;
        switch (denominator) {
            case 1:
                subdivisionArray = new String[]{"w", "hh", "Hh", "hDD\u0217\u0160h\u0217hS", "HDD\u0217\u0160h\u0217hS", "hDD\u0217\u0160HhS", "hDD\u0217\u0160hHS", "HDD\u0217\u0160hHS", "qqqq", "QqQq", "qq\u0217h", "h\u0217\u0217\u0217\u0217qq", "h.\u0217\u0217\u0217\u0217\u0217\u0217q", "qh.", "qh\u0217\u0217\u0217\u0217\u0217q"};
                break;
            case 2:
                subdivisionArray = new String[]{"h", "qq", "Qq", "qDD\u0217\u0160q\u0217q\u0217S", "QDD\u0217\u0160q\u0217qS", "qDD\u0217\u0160\u0217QqS", "qDD\u0217\u0160q\u0217QS", "QDD\u0217\u0160q\u0217QS", "qrrr", "EeEe", "qr\u0217q", "q\u0217\u0217\u0217\u0217qr", "q.\u0217\u0217\u0217\u0217\u0217\u0217e", "eq.", "eq\u0217\u0217\u0217\u0217\u0217e"};
                break;
            case 4:
                subdivisionArray = new String[]{"q", "qr", "Ee", "qsr", "EDD\u0217\u0160qrS", "eD\u0217\u0160EeS", "qDD;\u0217\u0160rES", "EDD\u0217\u0160eES", "qttt", "XxXx", "qt;r", "q;\u0217;\u0217;\u0217;\u0217;rt", "q;.;\u0217;\u0217;\u0217;\u0217;\u0217;\u0217;\u0217;u", "q'r.", "q'r;\u0217;\u0217;\u0217;\u0217;\u0217;u"};
                break;
            case 8:
                subdivisionArray = new String[]{"e", "qt", "Xx", "qdt", "XDD\u0217\u0160qtS", "xDD\u0217\u0160XxS", "qDD'\u0217\u0160tXS", "XDD\u0217\u0160xXS", "qyyy", "ZzZz", "qy'''t", "q'\u0217'\u0217'\u0217'\u0217'ty", "q'.'\u0217'\u0217'\u0217'\u0217'\u0217'\u0217'\u0217k", "pt.", "p't'\u0217'\u0217'\u0217'\u0217'\u0217k"};
                break;
        }
        if (subdivisionArray == null) {
            SbLog.loge("RhythmUtilities", "UNDEFINED SUBDIVISION");
        }
        return subdivisionArray;
    }

    /**
     * Inverts the tables by exact string match: each case groups the four strings, one per
     * denominator, found at the same table position. A null argument makes the string switch throw
     * NullPointerException. An unlisted string yields -1 and logs an error. "" and "Q" map to 0
     * although no table contains them.
     */
    public static int getSubdivisionIdentifierForString(String subdivisionString) {
        int subdivisionIdentifier;
        switch (subdivisionString) {
            case "hDD\u0217\u0160h\u0217hS":
            case "qDD\u0217\u0160q\u0217q\u0217S":
            case "qdt":
            case "qsr":
                subdivisionIdentifier = 4;
                break;
            case "qDD;\u0217\u0160rES":
            case "qDD\u0217\u0160q\u0217QS":
            case "hDD\u0217\u0160hHS":
            case "qDD'\u0217\u0160tXS":
                subdivisionIdentifier = 7;
                break;
            case "EDD\u0217\u0160eES":
            case "HDD\u0217\u0160hHS":
            case "QDD\u0217\u0160q\u0217QS":
            case "XDD\u0217\u0160xXS":
                subdivisionIdentifier = 15;
                break;
            case "EDD\u0217\u0160qrS":
            case "HDD\u0217\u0160h\u0217hS":
            case "QDD\u0217\u0160q\u0217qS":
            case "XDD\u0217\u0160qtS":
                subdivisionIdentifier = 5;
                break;
            case "qDD\u0217\u0160\u0217QqS":
            case "hDD\u0217\u0160HhS":
            case "xDD\u0217\u0160XxS":
            case "eD\u0217\u0160EeS":
                subdivisionIdentifier = 6;
                break;
            case "qy'''t":
            case "qt;r":
            case "qq\u0217h":
            case "qr\u0217q":
                subdivisionIdentifier = 10;
                break;
            case "q'\u0217'\u0217'\u0217'\u0217'ty":
            case "q\u0217\u0217\u0217\u0217qr":
            case "h\u0217\u0217\u0217\u0217qq":
            case "q;\u0217;\u0217;\u0217;\u0217;rt":
                subdivisionIdentifier = 11;
                break;
            case "q;.;\u0217;\u0217;\u0217;\u0217;\u0217;\u0217;\u0217;u":
            case "h.\u0217\u0217\u0217\u0217\u0217\u0217q":
            case "q'.'\u0217'\u0217'\u0217'\u0217'\u0217'\u0217'\u0217k":
            case "q.\u0217\u0217\u0217\u0217\u0217\u0217e":
                subdivisionIdentifier = 12;
                break;
            case "":
            case "Q":
                subdivisionIdentifier = 0;
                break;
            case "e":
            case "h":
            case "q":
            case "w":
                subdivisionIdentifier = 1;
                break;
            case "Ee":
            case "Hh":
            case "Qq":
            case "Xx":
                subdivisionIdentifier = 3;
                break;
            case "hh":
            case "qq":
            case "qr":
            case "qt":
                subdivisionIdentifier = 2;
                break;
            case "eq.":
            case "pt.":
            case "qh.":
            case "q'r.":
                subdivisionIdentifier = 13;
                break;
            case "EeEe":
            case "QqQq":
            case "XxXx":
            case "ZzZz":
                subdivisionIdentifier = 9;
                break;
            case "qqqq":
            case "qrrr":
            case "qttt":
            case "qyyy":
                subdivisionIdentifier = 8;
                break;
            case "eq\u0217\u0217\u0217\u0217\u0217e":
            case "qh\u0217\u0217\u0217\u0217\u0217q":
            case "p't'\u0217'\u0217'\u0217'\u0217'\u0217k":
            case "q'r;\u0217;\u0217;\u0217;\u0217;\u0217;u":
                subdivisionIdentifier = 14;
                break;
            default:
                subdivisionIdentifier = -1;
                break;
        }
        if (subdivisionIdentifier == -1) {
            SbLog.loge("RhythmUtilities", "UNDEFINED SUBDIVISION");
        }
        return subdivisionIdentifier;
    }

    /**
     * Indexes the denominator's table; for denominator 4, identifier 3 reads index 2 ("Ee"),
     * identifier 10 reads index 10 ("qt;r") and identifier 15 reads index 7, and each of these
     * strings maps back to the same identifier through getSubdivisionIdentifierForString. Negative
     * identifiers, unsupported denominators and identifiers above 15 give null.
     */
    public static String getStringForDenominatorAndSubdivisionIdentifier(int denominator, int subdivisionIdentifier) {
        String[] subdivisionArray;
        if (subdivisionIdentifier > -1 && (subdivisionArray = getSubdivisionsStringArrayForDenominator(denominator)) != null) {
            // Identifiers below 8 are one-based positions; identifier 15 shares position 7
            if (subdivisionIdentifier >= 8) {
                if (subdivisionIdentifier <= 14) {
                    // Identifiers 8 to 14 are used directly as zero-based indexes into the
                    // 15-entry table.
                    if (subdivisionIdentifier <= subdivisionArray.length) {
                        return subdivisionArray[subdivisionIdentifier];
                    }
                    return null;
                } else if (subdivisionIdentifier == 15) {
                    if (subdivisionIdentifier - 1 >= 0 && subdivisionIdentifier - 1 <= subdivisionArray.length) {
                        return subdivisionArray[7];
                    }
                    return null;
                } else {
                    return null;
                }
            } else if (subdivisionIdentifier - 1 >= 0 && subdivisionIdentifier - 1 <= subdivisionArray.length) {
                return subdivisionArray[subdivisionIdentifier - 1];
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Chooses one of four dimension resources named for tactone counts, and getDimension returns
     * the value in pixels for the current display metrics. The grouping mostly follows
     * getTactonesForSubdivision, but 10 takes the three-tactone size and 13 the two-tactone size,
     * while that method counts 4 for both.
     */
    public static float getFontSizeForSubdivisionIdentifier(int subdivisionIdentifier, Resources res) {
        if (res != null) {
            switch (subdivisionIdentifier) {
                case 0:
                case 1:
                    return res.getDimension(R.dimen.subdivision_one_tactone_text_size);
                case 2:
                case 3:
                case 13:
                    return res.getDimension(R.dimen.subdivision_two_tactone_text_size);
                case 4:
                case 5:
                case 6:
                case 7:
                case 10:
                case 15:
                    return res.getDimension(R.dimen.subdivision_three_tactone_text_size);
                case 8:
                case 9:
                case 11:
                case 12:
                case 14:
                    return res.getDimension(R.dimen.subdivision_four_tactone_text_size);
                // Unknown identifiers, including -1, fall back to the four-tactone size.
                default:
                    return res.getDimension(R.dimen.subdivision_four_tactone_text_size);
            }
        }
        // Without Resources no dimension can be read, so a raw constant of 20 is returned instead
        // of a resource value.
        return 20.0f;
    }

    /**
     * Concatenates with no checks; soundPack "classic" and tactone 3 give "sounds/classic/3.wav".
     */
    public static String getSoundFilename(String soundPack, int tactone) {
        return "sounds/" + soundPack + "/" + tactone + ".wav";
    }

    /**
     * Every identifier outside 0 to 7 and 15 counts as 4, including 8 to 14, -1 and any unknown
     * value.
     */
    public static int getTactonesForSubdivision(int subdivisionIdentifier) {
        switch (subdivisionIdentifier) {
            case 0:
            case 1:
                return 1;
            case 2:
            case 3:
                return 2;
            case 4:
            case 5:
            case 6:
            case 7:
            case 15:
                return 3;
            default:
                return 4;
        }
    }
}
