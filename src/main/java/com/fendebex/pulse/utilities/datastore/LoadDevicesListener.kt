/*
 * Callback that receives the whole list of loaded PulseDevice objects at once.
 */
package com.fendebex.pulse.utilities.datastore

import com.fendebex.pulse.utilities.sbpulse.PulseDevice

interface LoadDevicesListener {

    fun onDevicesLoaded(devices: java.util.ArrayList<PulseDevice>)
}
