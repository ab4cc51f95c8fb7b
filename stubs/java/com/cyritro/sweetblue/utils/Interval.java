// Stand-in for SweetBlue's Interval (com.cyritro.sweetblue is a renamed copy of SweetBlue, which no registry serves):
// a length of time, written from the app's callers.
package com.cyritro.sweetblue.utils;

public class Interval
{
    public static final Interval INFINITE = new Interval(Long.MAX_VALUE);
    public static final Interval FIVE_SECS = new Interval(5000);

    public final long millis;

    private Interval(long millis)
    {
        this.millis = millis;
    }

    public static Interval millis(long millis)
    {
        return new Interval(millis);
    }

    public static Interval secs(double secs)
    {
        return new Interval((long) (secs * 1000));
    }

    public boolean isInfinite()
    {
        return millis == Long.MAX_VALUE;
    }
}
