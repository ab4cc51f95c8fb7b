package com.fendebex.devices;

import android.os.Parcel;
import android.os.Parcelable;

import com.fendebex.commons.util.SbLog;

/**
 * SemanticVersion class handles all semantics version combining the numeric version number. The syntax is [0-9]+.[0-9]+.[0-9]+
 */
public class SemanticVersion implements Comparable<SemanticVersion>, Parcelable {

    // Return types for status string comparison
    public final static int undefined = -1;
    public final static int upToDate = 0;
    public final static int updateAvailable = 1;
    public final static int updateRecommended = 2;
    public final static int updateNecessary = 3;
    public final static int updateNotPossible = 4;

    public static final Parcelable.Creator<SemanticVersion> CREATOR = new Parcelable.Creator<SemanticVersion>() {
        @Override
        public SemanticVersion createFromParcel(Parcel source) {
            return new SemanticVersion(source);
        }

        @Override
        public SemanticVersion[] newArray(int size) {
            return new SemanticVersion[size];
        }
    };
    public int major = 0;
    public int intermediate = 0;
    public int minor = 0;

    /**
     * Constructor of SemanticVersion.
     *
     * @param statusString Constructor of semantic version class by initializing it with a String the formate of the Semantic Version comprises three digit divided by points.
     */
    public SemanticVersion(String statusString) {
        String strArray[] = statusString.split("\\.");
        // Check string input format
        boolean allDigits = true;
        for (int i = 0; i < strArray.length; i++) {
            String str = strArray[i];
            if (!str.matches(i == 2 ? "\\d+(-.*)?" : "\\d+")) {
                allDigits = false;
                break;
            }
        }
        // A string that is not exactly three all-digit parts (the last may carry a dash suffix)
        // leaves the version at 0.0.0 and only
        // logs. For example, "1.26.0" gives 1, 26, 0, while "1.2" gives 0.0.0. A part too large
        // for an int makes parseInt throw NumberFormatException.
        if ((strArray.length == 3) && allDigits) {
            major = Integer.parseInt(strArray[0]);
            intermediate = Integer.parseInt(strArray[1]);
            // if the minor part of the version number includes a - sign. (indicating non-official releases)
            // only take the number as the minor part, e.g. 7-1 will result in 7.
            // We do not want to have a warning at this point.
            String minorPart = strArray[2];
            if (minorPart.contains("-")) {
                minorPart = minorPart.split("-")[0];
            }
            minor = Integer.parseInt(minorPart);
        } else {
            SbLog.log("Wrong Firmware Revision String format for " + statusString + " array length is" + strArray.length);
        }
    }

    /**
     * Compares the current version with another version to see whether there is an update available
     *
     * @param statusString - String comprising the other version
     * @return - enum option as integer if any update is available - either 0 up_to_date, 1 update avail, 2 update rec., 3 update nec., 4 update not possible
     * <p>
     * Comparing function specifically for semantic versioning returns the update urgency
     * 0 - up to date, 1 update available, 2 update recommended, 3 update necessary, 4 update not possible
     */
    public int compareTo(String statusString) {

        // Convert other version string into own version
        SemanticVersion otherVersion = new SemanticVersion(statusString);

        // An unparseable statusString becomes 0.0.0, which yields upToDate unless the 1.0.x check
        // below applies first.
        int otherMajor = otherVersion.major;
        int otherIntermediate = otherVersion.intermediate;
        int otherMinor = otherVersion.minor;

        // Special fail case for versions 1.0.x below 1.0.14
        if ((major == 1) && (intermediate == 0) && (minor < 14)) {
            return updateNotPossible;
        }
        // New MAJOR version - update Necessary
        if (otherMajor > major) {
            return updateNecessary;
        }
        // Same MAJOR but new INTERMADIATE - update Recommended
        else if (otherMajor == major) {
            if (otherIntermediate > intermediate) {
                return updateRecommended;
            }
            //Same INTERMEDIATE but newer MINOR - Update available
            else if ((otherIntermediate == intermediate) && (otherMinor > minor)) {
                return updateAvailable;
            }
        }
        return upToDate;
    }

    /**
     * Build in comparing function for semantic versioning returns -1 as self is lower, 0 as both are equal, 1 self is higher
     *
     * @param other - another semantic version object
     * @return int as appropriate for the compareTo function
     */
    public int compareTo(SemanticVersion other) {
        if (this.major > other.major) {
            return 1;
        } else if (this.major < other.major) {
            return -1;
        } else {
            if (this.intermediate > other.intermediate) {
                return 1;
            } else if (this.intermediate < other.intermediate) {
                return -1;
            } else {
                return Integer.compare(this.minor, other.minor);
            }
        }
    }

    /**
     * When comparing two semantic versions, keep equality check next to implementation of comparator function
     *
     * @param o - other object, here other semantic version
     * @return boolean equality
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SemanticVersion) {
            SemanticVersion other = (SemanticVersion) o;
            // Checks all three parts, which matches compareTo returning 0.
            return ((this.major == other.major) &&
                    (this.minor == other.minor) &&
                    (this.intermediate == other.intermediate));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * major + intermediate) + minor;
    }

    /**
     * Checking if the update is a minor update from a given version
     *
     * @param lastVersion - comparing version
     * @return true if minor update, otherwise false
     */
    public boolean isAMinorUpdateFrom(SemanticVersion lastVersion) {
        // True only when major and intermediate are equal and minor is strictly higher. For
        // example, 1.2.5 against 1.2.3 is true, but 1.3.0 against 1.2.3 is false.
        return ((this.major == lastVersion.major) && (this.intermediate == lastVersion.intermediate) && (this.minor > lastVersion.minor));
    }

    /**
     * Checking if the update from a given version has a higher major or intermediate part
     *
     * @param lastVersion - comparing version
     * @return true if the major part is higher, or it is the same and the intermediate part is higher, otherwise false
     */
    public boolean isUpdate(SemanticVersion lastVersion) {
        return ((this.major > lastVersion.major) || ((this.major == lastVersion.major) && (this.intermediate > lastVersion.intermediate)));
    }

    /**
     * Checking if this version is from a given version - so we can see if this has downgraded
     *
     * @param lastVersion - comparing version
     * @return true if this version is equal or higher, otherwise false
     */
    public boolean isFrom(SemanticVersion lastVersion) {
        return compareTo(lastVersion) >= 0;
    }

    //prints format major.intermediate.minor
    public String toString() {
        return major + "." + intermediate + "." + minor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.major);
        dest.writeInt(this.intermediate);
        dest.writeInt(this.minor);
    }

    /**
     * Reads in the order writeToParcel writes: major, intermediate, minor.
     */
    protected SemanticVersion(Parcel in) {
        this.major = in.readInt();
        this.intermediate = in.readInt();
        this.minor = in.readInt();
    }

    public boolean isRevisionTwoOrHigher() {
        // The bound is inclusive: 2.0.0 is true and 1.99.99 is false. An unparsed 0.0.0 is false.
        return compareTo(new SemanticVersion("2.0.0")) >= 0;
    }

    public boolean isBeforeVersion26() {
        // The bound is exclusive: 1.25.9 is true and 1.26.0 is false. An unparsed 0.0.0 is true.
        return compareTo(new SemanticVersion("1.26.0")) < 0;
    }
}
