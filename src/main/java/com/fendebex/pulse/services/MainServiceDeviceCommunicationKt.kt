/*
 * Extension functions on MainService turn the core device's stored settings, or a single value,
 * into settings mutations and submit them through the shared coreSettingsGateway on the service's
 * lifecycleScope. The notification syncs build their mutations with
 * NordicCoreSettingsIntentMapper, launch a coroutine, and only log when a claimed write comes back
 * as a BLE failure. The language paths map a list position to a language byte, and the normal send
 * stores the system-language choice only after a claimed, successful write. Every public function
 * returns at once, results arrive later, and pending work is cancelled when the service's
 * lifecycle ends.
 */
package com.fendebex.pulse.services

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsField
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsMutation
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.fendebex.devices.arch.enums.SbLanguage
import com.fendebex.devices.arch.enums.SbNotificationIncomingCall
import com.fendebex.devices.arch.enums.SbNotificationVibrations
import com.fendebex.devices.arch.enums.SbNotificationVibrationsInDnD
import com.fendebex.devices.arch.enums.SbNotificationsInDnD
import com.fendebex.pulse.bluetooth.nordic.NordicCoreSettingsExecutionResult
import com.fendebex.pulse.bluetooth.nordic.NordicCoreSettingsIntentMapper
import com.fendebex.pulse.bluetooth.nordic.NordicWearableRuntime
import kotlinx.coroutines.launch

// Nordic wearable helpers that push notification, language and debug settings from the main service
// to the core device.
@JvmName("syncWearableNotificationSettingsToCore")
fun MainService.syncWearableNotificationSettingsToCore(macAddress: String, core: CoreDevice) {
    // The with block brings notificationMutations and the other mapper members into scope. The
    // seven arguments are positional, so their order must match the mapper's parameter order.
    with(NordicCoreSettingsIntentMapper) {
        val mutations = notificationMutations(
            core.notificationControl.toNullableBoolean(),
            core.notificationIncomingCall.toNullableBoolean(),
            core.notificationVibrations.toNullableBoolean(),
            core.notificationVibrationsInDnd.toNullableBoolean(),
            core.notificationsInDnd.toNullableBoolean(),
            if (core.canSupportNotificationLights) {
                core.notificationFlash.toNullableBoolean()
            } else {
                null
            },
            if (core.supportsNotificationVibrationLevel) {
                // Vibration level is gated the same way, on supportsNotificationVibrationLevel.
                core.notificationVibrationLevel.toNullableBoolean()
            } else {
                null
            },
        )
        // An empty mutation list returns before any coroutine is launched, so the gateway is never
        // called.
        if (mutations.isEmpty()) return

        lifecycleScope.launch {
            // An empty suspend lambda is passed as the route argument.
            val route: suspend () -> Unit = {}
            val result = NordicWearableRuntime.coreSettingsGateway.submitNotifications(
                macAddress,
                mutations,
                route,
            )
            // Only a Claimed result is checked. InvalidIdentity and LegacyExecuted are dropped
            // without logging, and a claimed Success is also silent.
            when (result) {
                is NordicCoreSettingsExecutionResult.Claimed -> {
                    if (result.result is com.fendebex.bluetooth.transport.BleResult.Failure) {
                        Log.w("NordicServiceBLE", "Notification settings write failed mac=$macAddress code=${result.result.failure.code}")
                    }
                }
                is NordicCoreSettingsExecutionResult.InvalidIdentity,
                NordicCoreSettingsExecutionResult.LegacyExecuted,
                -> Unit
            }
        }
    }
}

/**
 * Each of these five mappers turns a tri-state setting into a Boolean?: on gives true, off gives
 * false, and undefined gives null.
 */
private fun SbDeviceControl.toNullableBoolean(): Boolean? = when (this) {
    SbDeviceControl.on -> true
    SbDeviceControl.off -> false
    SbDeviceControl.undefined -> null
}

private fun SbNotificationIncomingCall.toNullableBoolean(): Boolean? = when (this) {
    SbNotificationIncomingCall.on -> true
    SbNotificationIncomingCall.off -> false
    SbNotificationIncomingCall.undefined -> null
}

private fun SbNotificationVibrations.toNullableBoolean(): Boolean? = when (this) {
    SbNotificationVibrations.on -> true
    SbNotificationVibrations.off -> false
    SbNotificationVibrations.undefined -> null
}

private fun SbNotificationVibrationsInDnD.toNullableBoolean(): Boolean? = when (this) {
    SbNotificationVibrationsInDnD.on -> true
    SbNotificationVibrationsInDnD.off -> false
    SbNotificationVibrationsInDnD.undefined -> null
}

private fun SbNotificationsInDnD.toNullableBoolean(): Boolean? = when (this) {
    SbNotificationsInDnD.on -> true
    SbNotificationsInDnD.off -> false
    SbNotificationsInDnD.undefined -> null
}

@JvmName("syncWearableNotificationControlToCore")
fun MainService.syncWearableNotificationControlToCore(macAddress: String, enabled: Boolean) {
    // Unlike the full sync, there is no emptiness check here. The single NOTIFICATION_CONTROL flag
    // is always submitted.
    lifecycleScope.launch {
        val route: suspend () -> Unit = {}
        val result = NordicWearableRuntime.coreSettingsGateway.submitNotifications(
            macAddress,
            listOf(
                DeviceSettingsMutation.Flag(
                    DeviceSettingsField.NOTIFICATION_CONTROL,
                    enabled,
                )
            ),
            route,
        )
        when (result) {
            is NordicCoreSettingsExecutionResult.Claimed -> {
                if (result.result is com.fendebex.bluetooth.transport.BleResult.Failure) {
                    Log.w("NordicServiceBLE", "Notification control write failed mac=$macAddress code=${result.result.failure.code}")
                }
            }
            is NordicCoreSettingsExecutionResult.InvalidIdentity,
            NordicCoreSettingsExecutionResult.LegacyExecuted,
            -> Unit
        }
    }
}

@JvmName("debugBleSbDevice")
fun MainService.debugBleSbDevice(macAddress: String?, sbBleDebugType: SbBleDebugType, value: String) {
    // A null MAC address returns silently for every debug type.
    if (macAddress == null) return
    when (sbBleDebugType) {
        SbBleDebugType.SELECT_LANGUAGE -> {
            // A value that is not an integer returns without sending anything. For example, "3"
            // selects position 3, while "en" aborts.
            val valuePosition = value.toIntOrNull() ?: return
            val type = SbLanguage.getValueForPosition(valuePosition)
            // The byte is masked with 0xFF so it is passed as 0..255 rather than a signed value;
            // for example, byte -2 becomes 254. The submit result is ignored.
            val mutation = NordicCoreSettingsIntentMapper.languageMutation(SbLanguage.getByteForLanguage(type).toInt() and 0xFF)
            lifecycleScope.launch {
                NordicWearableRuntime.coreSettingsGateway.submit(
                    macAddress,
                    mutation,
                    {},
                )
            }
        }
        else -> Log.w("NordicServiceBLE", "Unsupported Nordic debug operation=$sbBleDebugType")
    }
}

@JvmName("sendDeviceLanguage")
fun MainService.sendDeviceLanguage(macAddress: String, languagePosition: Int, useSystemLanguage: Boolean) {
    // useSystemLanguage is never sent to the device. It is only persisted after a successful
    // write.
    val language = SbLanguage.getValueForPosition(languagePosition)
    val mutation = NordicCoreSettingsIntentMapper.languageMutation(SbLanguage.getByteForLanguage(language).toInt() and 0xFF)
    lifecycleScope.launch {
        val route: suspend () -> Unit = {}
        val result = NordicWearableRuntime.coreSettingsGateway.submit(
            macAddress,
            mutation,
            route,
        )
        when (result) {
            is NordicCoreSettingsExecutionResult.Claimed -> {
                // The preference is written only for a claimed Success. A failure, InvalidIdentity
                // or LegacyExecuted leaves the stored mode unchanged.
                if (result.result is com.fendebex.bluetooth.transport.BleResult.Success) {
                    persistDeviceLanguageMode(useSystemLanguage)
                }
            }
            is NordicCoreSettingsExecutionResult.InvalidIdentity,
            NordicCoreSettingsExecutionResult.LegacyExecuted,
            -> Unit
        }
    }
}

private fun MainService.persistDeviceLanguageMode(useSystemLanguage: Boolean) {
    // Any code that reads this flag must use the same key string.
    SharedPreferencesUtils.setBoolean(
        applicationContext,
        "UseSystemLanguageForCoreDeviceLanguage",
        useSystemLanguage
    )
}
