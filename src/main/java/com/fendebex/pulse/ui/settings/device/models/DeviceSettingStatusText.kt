/*
 * Open base for read-only status rows, drawn with the status-text layout; the device name, lights,
 * MIDI mapping and vibrations rows extend it and fix their type to OLD_INVALID.
 */
package com.fendebex.pulse.ui.settings.device.models

import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingType

open class DeviceSettingStatusText(
        override val deviceSettingType: DeviceSettingType,
        override val labelText: String
) : DeviceSettingModelContract {

    /**
     * Subclasses inherit this getter, so they all share the one layout.
     */
    override val layoutRes: Int
        get() = R.layout.row_app_settings_status_text

}
