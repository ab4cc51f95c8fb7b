/*
 * A callback that receives a whole device list; the implementer replaces its stored list with it.
 */
package com.fendebex.pulse.data.model.singleton

import com.fendebex.devices.SbDevice

interface ConnectedDevicesListener {
    fun onDevicesChanged(devices: List<SbDevice>)
}
