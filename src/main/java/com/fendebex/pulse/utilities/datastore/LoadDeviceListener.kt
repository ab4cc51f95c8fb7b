/*
 * Callback that receives one loaded PulseDevice, possibly null, with its address.
 */
package com.fendebex.pulse.utilities.datastore

import com.fendebex.pulse.utilities.sbpulse.PulseDevice

interface LoadDeviceListener {

    fun onDeviceLoaded(sbDevice: PulseDevice?, deviceAddress: String)

}
