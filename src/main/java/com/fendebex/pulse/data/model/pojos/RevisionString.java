/*
 * Parses a dotted three-part revision string such as "1.2.3" into major, intermediate and minor
 * numbers and compares revisions. compareTo, equals and hashCode all use the same three fields, so
 * ordering and equality agree. compareToAnotherFirmwareRevisionString instead grades how urgent
 * moving to another revision is, using the int codes below. The three numbers are written to and
 * read back from a Parcel in a fixed order.
 */
package com.fendebex.pulse.data.model.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fendebex.commons.util.SbLog;

public class RevisionString implements Comparable<RevisionString>, Parcelable {

    public static final int upToDate = 0;
    public static final int updateAvailable = 1;
    public static final int updateRecommended = 2;
    public static final int updateNecessary = 3;
    public static final int updateNotPossible = 4;
    public static final int undefined = -1;

    int major;
    int intermediate;
    int minor;

    /**
     * A "-" suffix on the third part is dropped, so "1.2.3-beta" gives 1, 2, 3. Any other part
     * count is only logged and leaves all three fields at 0. Non-numeric parts make
     * Integer.valueOf throw NumberFormatException.
     */
    public RevisionString(String revisionString) {
        String[] revisionNumbers = revisionString.split("\\.");

        if (revisionNumbers.length != 3) {
            SbLog.log("Wrong Firmware Revision String format for " + revisionString + " array length is " + revisionNumbers.length);
        } else {
            this.major = Integer.valueOf(revisionNumbers[0]);
            this.intermediate = Integer.valueOf(revisionNumbers[1]);
            String subArray = revisionNumbers[2];

            if (subArray.contains("-")) {
                subArray = subArray.split("-")[0];
            }

            this.minor = Integer.valueOf(subArray);
        }
    }

    /**
     * Number coding:
     * Indicates how necessary the update is.
     * <p/>
     * 0 = Up to date
     * 1 = Update available
     * 2 = Update recommended
     * 3 = Update necessary
     * 4 = Update not possible, because version under 1.0.14
     *
     * @param otherFirmwareRevisionString
     * @return see description
     */
    public int compareToAnotherFirmwareRevisionString(String otherFirmwareRevisionString) {
        // The argument needs at least three dot-separated parts, and its third part is parsed as
        // is, so it must be plain digits.
        String[] revisionNumbers = otherFirmwareRevisionString.split("\\.");
        int newMajor = Integer.valueOf(revisionNumbers[0]);
        int newIntermediate = Integer.valueOf(revisionNumbers[1]);
        int newMinor = Integer.valueOf(revisionNumbers[2]);

        // This check runs before any comparison, so a current revision of 1.0.9 yields
        // updateNotPossible whatever the other string is.
        if (major == 1 && intermediate == 0 && minor < 14) {
            return updateNotPossible;
        }

        // The highest differing part decides the result. For example, 1.2.3 against 2.0.0 gives
        // updateNecessary, against 1.3.0 gives updateRecommended, and against 1.2.5 gives
        // updateAvailable. An equal or older other revision gives upToDate.
        if (newMajor > major) {
            return updateNecessary;
        } else if (newMajor == major) {
            if (newIntermediate > intermediate) {
                return updateRecommended;
            } else if (newIntermediate == intermediate) {
                if (newMinor > minor) {
                    return updateAvailable;
                } else if (newMinor == minor) {
                    return upToDate;
                } else {
                    return upToDate;
                }
            } else {
                return upToDate;
            }
        } else {
            return upToDate;
        }
    }

    @Override
    public int compareTo(RevisionString another) {
        if (this.major > another.major)
            return 1;
        else if (this.major < another.major)
            return -1;
        else if (this.intermediate > another.intermediate)
            return 1;
        else if (this.intermediate < another.intermediate)
            return -1;
        else if (this.minor > another.minor)
            return 1;
        else if (this.minor < another.minor)
            return -1;
        else
            return 0;
    }

    @Override
    public boolean equals(Object object) {
        boolean sameSameString = false;

        if (object instanceof RevisionString) {
            RevisionString revisionString = (RevisionString) object;
            sameSameString = this.major == revisionString.major &&
                    this.minor == revisionString.minor &&
                    this.intermediate == revisionString.intermediate;
        }

        return sameSameString;
    }

    @Override
    public int hashCode() {
        int result = major;
        result = 31 * result + intermediate;
        result = 31 * result + minor;
        return result;
    }

    /**
     * True only when major and intermediate match and this minor is higher. For example, 1.2.5
     * from 1.2.3 is true, but 1.3.0 from 1.2.9 is false.
     */
    public boolean isAMinorUpdateFrom(RevisionString previousRevision) {
        return this.major == previousRevision.major && this.intermediate == previousRevision.intermediate && this.minor > previousRevision.minor;
    }

    public boolean isRevisionTwoOrHigher() {
        // 2.0.0 itself counts, while 1.9.99 does not.
        RevisionString revString = new RevisionString("2.0.0");
        return this.compareTo(revString) >= 0;
    }

    @Override
    public String toString() {
        // Any "-" suffix stripped in the constructor is not restored, so "1.2.3-beta" prints as
        // "1.2.3".
        return String.valueOf(major + "." + intermediate + "." + minor);
    }

    //Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor below.
        dest.writeInt(this.major);
        dest.writeInt(this.intermediate);
        dest.writeInt(this.minor);

    }

    public static final Parcelable.Creator<RevisionString> CREATOR = new Parcelable.Creator<RevisionString>() {
        @Override
        public RevisionString createFromParcel(Parcel source) {
            return new RevisionString(source);
        }

        @Override
        public RevisionString[] newArray(int size) {
            return new RevisionString[size];
        }
    };

    protected RevisionString(Parcel in) {
        this.major = in.readInt();
        this.intermediate = in.readInt();
        this.minor = in.readInt();
    }

}
