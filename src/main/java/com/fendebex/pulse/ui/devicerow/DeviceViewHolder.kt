package com.fendebex.pulse.ui.devicerow

import android.view.View
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.common.views.SbDeviceStatusView

/**
 * One saved device in the settings list (mainsettings_row_device): its name, its connection state
 * in text and status icon; a tap connects, cancels a connection or opens the device, and the menu
 * button (hidden in onboarding rows) offers disconnect, power off and delete.
 */
class DeviceViewHolder(itemView: View, private val isOnboarding: Boolean) : RecyclerView.ViewHolder(itemView) {

    private val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
    private val connectionTextView: TextView = itemView.findViewById(R.id.connectionTextView)
    private val statusView: SbDeviceStatusView = itemView.findViewById(R.id.statusView)
    private val menuButton: ImageButton = itemView.findViewById(R.id.menuButton)

    fun bindView(device: SbDevice, listener: DeviceRowOnClickListener, isSelected: Boolean) {
        itemView.isSelected = isSelected
        titleTextView.text = device.name
        val state = device.connectionState
        connectionTextView.setText(
            when (state) {
                SbDevice.CONNECTED -> R.string.DEVICE_STATUS_CONNECTED
                SbDevice.CONNECTING -> R.string.DEVICE_STATUS_CONNECTING
                SbDevice.SEARCHING -> R.string.DEVICE_STATUS_SEARCHING
                SbDevice.SETTING_UP -> R.string.DEVICE_STATUS_SETTING_UP
                SbDevice.RECONNECTING -> R.string.DEVICE_STATUS_RECONNECTING
                else -> R.string.DEVICE_STATUS_DISCONNECTED
            }
        )
        when (state) {
            SbDevice.SEARCHING, SbDevice.RECONNECTING -> statusView.setSearching()
            SbDevice.CONNECTING, SbDevice.SETTING_UP -> statusView.setConnecting()
            else -> statusView.setConnected(state == SbDevice.CONNECTED, device.isCharging, device.batteryPercentage)
        }
        itemView.setOnClickListener {
            when (state) {
                SbDevice.DISCONNECTED -> listener.onConnect()
                SbDevice.CONNECTED -> listener.onNavigation()
                SbDevice.SETTING_UP -> listener.ignore()
                else -> listener.onCancelConnection()
            }
        }
        menuButton.visibility = if (isOnboarding) View.GONE else View.VISIBLE
        menuButton.setOnClickListener { button ->
            PopupMenu(button.context, button).apply {
                if (state == SbDevice.CONNECTED) {
                    menu.add(0, R.string.PULSECELL_MGSWIPEBUTTON_DISCONNECT, 0, R.string.PULSECELL_MGSWIPEBUTTON_DISCONNECT)
                    menu.add(0, R.string.PULSECELL_MGSWIPEBUTTON_POWER_OFF, 1, R.string.PULSECELL_MGSWIPEBUTTON_POWER_OFF)
                }
                menu.add(0, R.string.GENERAL_ACTION_DELETE, 2, R.string.GENERAL_ACTION_DELETE)
                setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.string.PULSECELL_MGSWIPEBUTTON_DISCONNECT -> listener.onDisconnect()
                        R.string.PULSECELL_MGSWIPEBUTTON_POWER_OFF -> listener.onPowerOff()
                        else -> listener.onDelete()
                    }
                    true
                }
            }.show()
        }
    }
}
