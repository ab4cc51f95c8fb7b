/*
 * Immutable event carrying the name and address of a device disconnected by power-off.
 */
package com.fendebex.pulse.utilities.sbpulse.eventbus

class DisconnectionPowerOffEvent(val name: String, val address: String)
