/*
 * Binds the device header row from a DeviceSettingHeader. It shows the name, the version text, and
 * a connection status with charging and battery. It also shows an update alert driven by
 * firmwareState and a device image picked from the device colour. Other model types leave the
 * views untouched.
 */
package com.fendebex.pulse.ui.settings.device.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendebex.commons.util.TimeLongClickHelper
import com.fendebex.commons.util.visible
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.utilities.ColorUtilities
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.common.views.SbDeviceStatusView
import com.fendebex.pulse.ui.settings.device.DeviceSettingsListener
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingHeader
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingModelContract

class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  val nameView: TextView = itemView.findViewById(R.id.nameView)
  val versionView: TextView = itemView.findViewById(R.id.versionView)
  val updateAlertView: TextView = itemView.findViewById(R.id.updateAlertView)
  val statusView: SbDeviceStatusView = itemView.findViewById(R.id.statusView)
  val imageView: ImageView = itemView.findViewById(R.id.imageView)

  fun bindView(item: DeviceSettingModelContract, firmwareState: Int, color: SbDeviceColor, deviceSettingsListener: DeviceSettingsListener?) {
    if (item is DeviceSettingHeader) {
      nameView.text = item.labelText
      versionView.text = item.versionString
      // The status view is always shown as connected here. Charging and battery come straight from
      // the model.
      statusView.setConnected(true, item.isCharging, item.batteryPercentage)

      // Each bind wraps the image in a new TimeLongClickHelper and sends its long press to
      // onDebugMenu through the current listener.
      TimeLongClickHelper(imageView).setOnLongClickListener {
        deviceSettingsListener?.onDebugMenu()
      }

      // Only state 1 shows the update alert and makes it open the software update. Other states
      // hide it and clear its click listener.
      if (firmwareState == 1) {
        updateAlertView.visible()
        updateAlertView.setOnClickListener { view -> deviceSettingsListener?.onSoftwareUpdate() }
      } else {
        updateAlertView.visibility = View.GONE
        updateAlertView.setOnClickListener(null)
      }

      val pulseColorCode = ColorUtilities.getPulseColorCode(color)
      // White is the fallback image. ColorUtilities maps the colour to a code, codes 1 to 6 pick a
      // coloured drawable, and any other code keeps white; for example, code 3 gives the pink
      // image.
      var resId = R.drawable.ic_cell_device_white
      when (pulseColorCode) {
        1 -> resId = R.drawable.ic_cell_device_green
        2 -> resId = R.drawable.ic_cell_device_blue
        3 -> resId = R.drawable.ic_cell_device_pink
        4 -> resId = R.drawable.ic_cell_device_no_color
        5 -> resId = R.drawable.ic_cell_device_azure
        6 -> resId = R.drawable.ic_cell_device_orange
      }
      imageView.setImageResource(resId)
    }
  }
}
