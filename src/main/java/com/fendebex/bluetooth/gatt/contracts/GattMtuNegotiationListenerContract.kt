/*
 * Reports whether MTU negotiation for one device address succeeded or failed.
 */
package com.fendebex.bluetooth.gatt.contracts

interface GattMtuNegotiationListenerContract {
    fun onMtuNegotiationSucceeded(deviceAddress: String)
    fun onMtuNegotiationFailed(deviceAddress: String)
}
