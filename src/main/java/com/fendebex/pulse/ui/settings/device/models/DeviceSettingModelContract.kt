/*
 * Shape shared by the device setting row models: a setting type, a layout resource to inflate, and
 * a label.
 */
package com.fendebex.pulse.ui.settings.device.models

import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingType

interface DeviceSettingModelContract {
    val deviceSettingType: DeviceSettingType
    /**
     * A layout resource id, which each implementation returns from a getter.
     */
    val layoutRes : Int
    val labelText: String
}
