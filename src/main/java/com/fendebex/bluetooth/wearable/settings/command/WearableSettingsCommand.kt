/*
 * Models each settings change a wearable can receive as an immutable command, tagged with a key
 * from WearableSettingsCommandKey. Core and Pulse name commands both map to DEVICE_NAME, so the
 * key alone does not say which codec a name passed through.
 */
package com.fendebex.bluetooth.wearable.settings.command

import com.fendebex.bluetooth.wearable.settings.appdock.AppDockConfiguration
import com.fendebex.bluetooth.wearable.settings.name.CoreDeviceNameCodec
import com.fendebex.bluetooth.wearable.settings.pulse.PulseDeviceSettingsCodec
import com.fendebex.bluetooth.wearable.settings.pulse.PulseInteractionAccess

sealed interface WearableSettingsCommand {
    val key: WearableSettingsCommandKey

    data class CoreDeviceName(val value: String) : WearableSettingsCommand {
        override val key = WearableSettingsCommandKey.DEVICE_NAME

        /**
         * The encoded result is discarded, so the call only runs the codec over the name at
         * construction time, and anything it throws escapes the constructor.
         */
        init {
            CoreDeviceNameCodec.encodeDeviceName(value)
        }
    }

    data class PulseDeviceName(val value: String) : WearableSettingsCommand {
        override val key = WearableSettingsCommandKey.DEVICE_NAME

        /**
         * Same construction-time check as CoreDeviceName, run through the Pulse codec instead.
         */
        init {
            PulseDeviceSettingsCodec.encodeDeviceName(value)
        }
    }

    data class PulseInteraction(val access: PulseInteractionAccess) : WearableSettingsCommand {
        override val key = WearableSettingsCommandKey.PULSE_INTERACTION_ACCESS
    }

    data class PulseStatusLight(val enabled: Boolean) : WearableSettingsCommand {
        override val key = WearableSettingsCommandKey.PULSE_STATUS_LIGHT
    }

    data class CoreAppDock(val configuration: AppDockConfiguration) : WearableSettingsCommand {
        override val key = WearableSettingsCommandKey.CORE_APP_DOCK
    }
}
