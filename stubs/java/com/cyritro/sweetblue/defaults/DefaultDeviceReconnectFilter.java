// Stand-in for SweetBlue's DefaultDeviceReconnectFilter (renamed SweetBlue copy, not served by any registry): how
// a BleDevice reconnects after its link drops without the app asking.
package com.cyritro.sweetblue.defaults;

import com.cyritro.sweetblue.utils.Interval;

public class DefaultDeviceReconnectFilter
{
    /** Attempts made in the RECONNECTING_SHORT_TERM state, then in RECONNECTING_LONG_TERM; 0 skips that phase. */
    public final int shortTermAttempts;
    public final int longTermAttempts;
    /** Wait before each attempt of the phase. */
    public final Interval shortTermDelay;
    public final Interval longTermDelay;
    /** How long one attempt of the phase may take before it counts as failed; INFINITE waits for Android. */
    public final Interval shortTermTimeout;
    public final Interval longTermTimeout;

    public DefaultDeviceReconnectFilter(int shortTermAttempts, int longTermAttempts, Interval shortTermDelay, Interval longTermDelay,
                                        Interval shortTermTimeout, Interval longTermTimeout)
    {
        this.shortTermAttempts = shortTermAttempts;
        this.longTermAttempts = longTermAttempts;
        this.shortTermDelay = shortTermDelay;
        this.longTermDelay = longTermDelay;
        this.shortTermTimeout = shortTermTimeout;
        this.longTermTimeout = longTermTimeout;
    }
}
