/*
 * Parses a three-part dotted firmware revision into integer major, intermediate and minor fields,
 * and compares it with other revisions. compareToAnotherFirmwareString grades another revision
 * string against this one as one of the status constants. compareTo, equals and hashCode give
 * ordering and identity field by field. The three fields are the whole state written to and read
 * back from a Parcel, and toString rebuilds the dotted form.
 */
package com.fendebex.pulse.pojos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * the firmware string is formatted like major.intermediate.minor
 * for example
 * - 2.0.1
 * - 1.13.0
 * - 1.12.6 ...
 */


public class FirmwareRevisionString implements Comparable<FirmwareRevisionString>, Parcelable
{
    /**
     * These stay 0 when the constructor's string does not split into exactly three parts.
     */
    int major, intermediate, minor;
    /**
     * Status codes; compareToAnotherFirmwareString returns values from 0 to 4.
     */
    public final static int upToDate = 0;
    public final static int updateAvailable = 1;
    public final static int updateRecommended = 2;
    public final static int updateNecessary = 3;
    public final static int updateNotPossible = 4;
    public final static int undefined = -1;

    public FirmwareRevisionString(String revisionString)
    {
        // split takes a regex, so the dot is escaped; "1.13.0" gives three parts.
        String[] separated = revisionString.split("\\.");

        // Any other part count only prints a message and leaves every field 0, so the object then
        // reads as 0.0.0; parts that are not numbers throw NumberFormatException from
        // Integer.valueOf.
        if (separated.length != 3)
        {
            System.out.println("Wrong Firmware Revision String format for " + revisionString
                    + " array length is " + separated.length);
        }
        else
        {
            major = Integer.valueOf(separated[0]);
            intermediate = Integer.valueOf(separated[1]);
            minor = Integer.valueOf(separated[2]);
        }

    }

    public int compareToAnotherFirmwareString(String anotherFirmwareString)
    {
        int result = 0;

        // The argument needs at least three numeric parts; fewer throw
        // ArrayIndexOutOfBoundsException.
        String[] separated = anotherFirmwareString.split("\\.");

        int secMajor = Integer.valueOf(separated[0]);
        int secIntermediate = Integer.valueOf(separated[1]);
        int secMinor = Integer.valueOf(separated[2]);

        // Revisions 1.0.0 to 1.0.13 give updateNotPossible, whatever the other string is.
        if (major == 1 && intermediate == 0 && minor < 14)
        {
            result = updateNotPossible;
        }
        else if (secMajor >= major && (secMajor != major || secIntermediate >= intermediate) && (secMajor != major || secIntermediate != intermediate || secMinor >= minor))
        {
            if (secMajor != major || secIntermediate >= intermediate)
            {
                if (secMajor != major || secIntermediate != intermediate || secMinor >= minor)
                {
                    // The highest part that differs sets the grade: this 1.13.0 against 2.0.1 is
                    // updateNecessary, and this 1.12.6 against 1.13.0 is updateRecommended; an
                    // identical string falls through all three and stays upToDate.
                    if (secMajor > major)
                    {
                        result = updateNecessary;
                    }
                    else if (secIntermediate > intermediate)
                    {
                        result = updateRecommended;
                    }
                    else if (secMinor > minor)
                    {
                        result = updateAvailable;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Orders by major, then intermediate, then minor, and returns only -1, 0 or 1; this agrees
     * with equals, which compares the same three fields.
     */
    @Override
    public int compareTo(FirmwareRevisionString another)
    {
        int result = 0;

        if (major > another.major)
        {
            result = 1;
        }
        else if (major < another.major)
        {
            result = -1;
        }
        else
        {
            if (intermediate > another.intermediate)
            {
                result = 1;
            }
            else if (intermediate < another.intermediate)
            {
                result = -1;
            }
            else
            {
                if (minor > another.minor)
                {
                    result = 1;
                }
                else if (minor < another.minor)
                {
                    result = -1;
                }
                else
                {
                    result = 0;
                }

            }

        }

        return result;

    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must match the read order in the Parcel constructor below.
        dest.writeInt(this.major);
        dest.writeInt(this.intermediate);
        dest.writeInt(this.minor);
    }

    public static final Creator<FirmwareRevisionString> CREATOR = new Creator<FirmwareRevisionString>()
    {
        @Override
        public FirmwareRevisionString createFromParcel(Parcel source)
        {
            return new FirmwareRevisionString(source);
        }

        @Override
        public FirmwareRevisionString[] newArray(int size)
        {
            return new FirmwareRevisionString[size];
        }
    };

    protected FirmwareRevisionString(Parcel in)
    {
        this.major = in.readInt();
        this.intermediate = in.readInt();
        this.minor = in.readInt();
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if (o instanceof FirmwareRevisionString)
        {
            FirmwareRevisionString rhs = (FirmwareRevisionString) o;
            if (this.major == rhs.major && this.minor == rhs.minor && this.intermediate == rhs.intermediate)
            {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        // Combines the same three fields that equals compares, so equal revisions hash equally;
        // 1.13.0 gives (1 * 31 + 13) * 31 + 0 = 1364.
        return (major * 31 + intermediate) * 31 + minor;
    }

    @Override
    public String toString()
    {
        // Prints the parsed integers, so a leading zero in "1.05.0" comes back as 1.5.0.
        return major + "." + intermediate + "." + minor;
    }
}
