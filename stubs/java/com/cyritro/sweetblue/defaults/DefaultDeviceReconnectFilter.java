// Stand-in for SweetBlue's DefaultDeviceReconnectFilter (renamed SweetBlue copy, not served by any registry): how
// a BleDevice retries a failed connect and reconnects after its link drops without the app asking.
package com.cyritro.sweetblue.defaults;

import com.cyritro.sweetblue.utils.Interval;

public class DefaultDeviceReconnectFilter
{
    /** Native connect attempts made again (state RETRYING_BLE_CONNECTION) before a connect counts as failed. */
    public final int connectionRetries;
    /** Retries after this many failed attempts connect with autoConnect. */
    public final int failCountBeforeUsingAutoConnect;
    /** After a link loss: wait before each attempt while RECONNECTING_SHORT_TERM, then while RECONNECTING_LONG_TERM. */
    public final Interval shortTermReconnectDelay;
    public final Interval longTermReconnectDelay;
    /** How long the short-term phase lasts, then the long-term one (INFINITE: until connected or disconnected). */
    public final Interval shortTermReconnectTimeout;
    public final Interval longTermReconnectTimeout;

    public DefaultDeviceReconnectFilter(int connectionRetries, int failCountBeforeUsingAutoConnect)
    {
        this(connectionRetries, failCountBeforeUsingAutoConnect, Interval.secs(1.0), Interval.FIVE_SECS, Interval.FIVE_SECS, Interval.INFINITE);
    }

    public DefaultDeviceReconnectFilter(int connectionRetries, int failCountBeforeUsingAutoConnect,
                                        Interval shortTermReconnectDelay, Interval longTermReconnectDelay,
                                        Interval shortTermReconnectTimeout, Interval longTermReconnectTimeout)
    {
        this.connectionRetries = connectionRetries;
        this.failCountBeforeUsingAutoConnect = failCountBeforeUsingAutoConnect;
        this.shortTermReconnectDelay = shortTermReconnectDelay;
        this.longTermReconnectDelay = longTermReconnectDelay;
        this.shortTermReconnectTimeout = shortTermReconnectTimeout;
        this.longTermReconnectTimeout = longTermReconnectTimeout;
    }
}
