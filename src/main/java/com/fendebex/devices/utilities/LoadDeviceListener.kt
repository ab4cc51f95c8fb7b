/*
 * Callback delivering a possibly null SbDevice together with its device address.
 */
package com.fendebex.devices.utilities

import com.fendebex.devices.SbDevice

interface LoadDeviceListener {
    fun onDeviceLoaded(deviceFromParse: SbDevice?, deviceAddress: String)
}
