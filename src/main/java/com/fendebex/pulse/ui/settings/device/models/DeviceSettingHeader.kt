/*
 * Holds the data for the device header row: the name label, an optional firmware revision, a
 * charging flag and a battery percentage. HeaderViewHolder reads these to fill its views.
 */
package com.fendebex.pulse.ui.settings.device.models

import android.content.Context

import com.fendebex.commons.util.ContextUtils
import com.fendebex.devices.SemanticVersion
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingType

class DeviceSettingHeader(
  val context: Context?,
  override val labelText: String,
  firmwareRevision: SemanticVersion?,
  val isCharging: Boolean,
  val batteryPercentage: Int
) : DeviceSettingModelContract {
  private val firmwareRevision: SemanticVersion? = firmwareRevision

  /**
   * Joins the localized version prefix, a space and the revision. With no revision it uses "0.0.0"
   * instead, so a null revision gives the prefix plus " 0.0.0".
   */
  val versionString: String
    get() {
      val version = if (firmwareRevision == null) null else (ContextUtils.getStringRes(
          context,
          R.string.DEVICE_SETTINGS_HEADER_FIRMWARE_VERSION_PREFIX
      ) + " " + firmwareRevision)
      return version ?: ContextUtils.getStringRes(
          context,
          R.string.DEVICE_SETTINGS_HEADER_FIRMWARE_VERSION_PREFIX
      ) + " " + "0.0.0"
    }

  override val deviceSettingType: DeviceSettingType
    get() = DeviceSettingType.OLD_INVALID

  override val layoutRes: Int
    get() = R.layout.row_header_device_settings
}
