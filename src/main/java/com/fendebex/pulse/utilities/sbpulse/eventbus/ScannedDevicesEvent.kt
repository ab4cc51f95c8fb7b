/*
 * Wraps a mutable ArrayList of SbDevice; as a var, the reference itself is replaceable.
 */
package com.fendebex.pulse.utilities.sbpulse.eventbus

import com.fendebex.devices.SbDevice

class ScannedDevicesEvent(var scannedDevices: ArrayList<SbDevice>)
