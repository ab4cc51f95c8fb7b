/*
 * Fixes the library's default reconnect filter to a constant set of counts and intervals.
 */
package com.fendebex.bluetooth.gatt.listeners

import com.cyritro.sweetblue.defaults.DefaultDeviceReconnectFilter
import com.cyritro.sweetblue.utils.Interval

class GattDeviceReconnectFilter : DefaultDeviceReconnectFilter(
    2,
    0,
    Interval.secs(1.0),
    Interval.FIVE_SECS,
    Interval.secs(3.0),
    Interval.INFINITE
)
