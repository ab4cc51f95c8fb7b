/*
 * Callback delivering a nullable list whose SbDevice entries may be null.
 */
package com.fendebex.devices.utilities

import com.fendebex.devices.SbDevice

interface LoadDevicesListener {
    fun onDevicesLoaded(devicesFromParse: ArrayList<SbDevice?>?)
}
