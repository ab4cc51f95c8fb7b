/*
 * Callbacks for the user actions a device row can trigger.
 */
package com.fendebex.pulse.ui.devicerow

interface DeviceRowOnClickListener {
    fun onConnect()
    fun onCancelConnection()
    fun onDisconnect()
    fun onDelete()
    fun ignore()
    fun onNavigation()
    fun onPowerOff()
}
