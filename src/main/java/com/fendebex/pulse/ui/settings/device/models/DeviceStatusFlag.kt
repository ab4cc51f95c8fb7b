/*
 * The three states the switch items' deviceStatusFlag field can hold.
 */
package com.fendebex.pulse.ui.settings.device.models

enum class DeviceStatusFlag {
    ON, OFF, DISABLED
}
