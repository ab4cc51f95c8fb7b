/*
 * Declares how a wearable's settings are read and changed over BLE, with the latest settings
 * published through a StateFlow and every operation returning a BleResult. The single-mutation
 * update and each language or flag setter are default methods. Each wraps one
 * DeviceSettingsMutation in a list and passes it to the list form of update, so an implementation
 * supplies that list form, refresh, submit and the command-style methods. submitForOwner is a
 * default gate in front of submit. Writes such as the name, app dock, time, unlock and factory
 * reset return their own receipt types instead of a snapshot.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.settings.appdock.AppDockConfiguration
import com.fendebex.bluetooth.wearable.settings.appdock.CoreAppDockWriteReceipt
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommandOutcome
import com.fendebex.bluetooth.wearable.settings.core.CoreDeviceSettingsCommandReceipt
import com.fendebex.bluetooth.wearable.settings.pulse.PulseDeviceSettingsWriteReceipt
import com.fendebex.bluetooth.wearable.settings.pulse.PulseInteractionAccess
import com.fendebex.bluetooth.wearable.settings.pulse.PulseWearableDeviceSettings
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.flow.StateFlow

interface WearableDeviceSettings {
    val state: StateFlow<DeviceSettingsState>

    suspend fun refresh(): BleResult<DeviceSettingsSnapshot>

    /**
     * Wraps the mutation in a one-element list, so every single-field setter below runs through
     * the list form of update, and any change to that method's behaviour reaches them all.
     */
    suspend fun update(
        mutation: DeviceSettingsMutation
    ): BleResult<DeviceSettingsSnapshot> = update(listOf(mutation))

    suspend fun update(
        mutations: List<DeviceSettingsMutation>
    ): BleResult<DeviceSettingsSnapshot>

    /**
     * Unlike update, the result uses an out projection, so an implementation may return a more
     * specific subtype of DeviceSettingsUpdateOutcome.
     */
    suspend fun submit(
        mutations: List<DeviceSettingsMutation>
    ): BleResult<out DeviceSettingsUpdateOutcome>

    /** Forwards to [submit] only for the supported ticket owners; any other owner fails. */
    suspend fun submitForOwner(
        owner: DeviceSettingsFieldOwner,
        mutations: List<DeviceSettingsMutation>
    ): BleResult<out DeviceSettingsUpdateOutcome> =
        when (owner) {
            // The owner only decides whether submit runs. It is not passed on, and the mutations
            // are forwarded unchanged without being checked against that owner.
            DeviceSettingsFieldOwner.S_9740,
            DeviceSettingsFieldOwner.S_9743 -> submit(mutations)

            else ->
                BleResult.Failure(
                    BleFailure(
                        BleFailureCode.UNSUPPORTED_DEVICE_SETTING,
                        "This settings implementation does not expose the requested ticket owner.",
                        "wearable.settings.submit_for_owner"
                    )
                )
        }

    suspend fun unlockFirstUse(): BleResult<CoreDeviceSettingsCommandReceipt>

    suspend fun setTime(instant: Instant, zoneId: ZoneId):
        BleResult<CoreDeviceSettingsCommandReceipt>

    /**
     * The value is placed in the Language mutation exactly as given, and this default does no
     * range check; for example, 300 is passed through unchanged.
     */
    suspend fun setLanguageByte(unsignedValue: Int): BleResult<DeviceSettingsSnapshot> =
        update(DeviceSettingsMutation.Language(unsignedValue))

    /**
     * This setter and the others below each build one Flag mutation for their field and make a
     * separate update call. To change several flags together, pass them in one list to update.
     */
    suspend fun setExtendedSleepTimeout(enabled: Boolean): BleResult<DeviceSettingsSnapshot> =
        update(DeviceSettingsMutation.Flag(DeviceSettingsField.EXTENDED_SLEEP_TIMEOUT, enabled))

    suspend fun setClockDisplay24Hour(enabled: Boolean): BleResult<DeviceSettingsSnapshot> =
        update(DeviceSettingsMutation.Flag(DeviceSettingsField.CLOCK_DISPLAY, enabled))

    suspend fun setVolumeAlarm(enabled: Boolean): BleResult<DeviceSettingsSnapshot> =
        update(DeviceSettingsMutation.Flag(DeviceSettingsField.VOLUME_ALARM, enabled))

    suspend fun setRaiseToWake(enabled: Boolean): BleResult<DeviceSettingsSnapshot> =
        update(DeviceSettingsMutation.Flag(DeviceSettingsField.RAISE_TO_WAKE, enabled))

    suspend fun setPracticeTrackingLight(enabled: Boolean): BleResult<DeviceSettingsSnapshot> =
        update(DeviceSettingsMutation.Flag(DeviceSettingsField.PRACTICE_TRACKING_LIGHT, enabled))

    suspend fun setAlarmStartStrong(enabled: Boolean): BleResult<DeviceSettingsSnapshot> =
        update(DeviceSettingsMutation.Flag(DeviceSettingsField.ALARM_START_STRONG, enabled))

    suspend fun setChargingLed(enabled: Boolean): BleResult<DeviceSettingsSnapshot> =
        update(DeviceSettingsMutation.Flag(DeviceSettingsField.CHARGING_LED, enabled))

    suspend fun setMetronomeNoSleep(enabled: Boolean): BleResult<DeviceSettingsSnapshot> =
        update(DeviceSettingsMutation.Flag(DeviceSettingsField.METRONOME_NO_SLEEP, enabled))

    suspend fun setMetronomeExtendedSleepTimeout(enabled: Boolean):
        BleResult<DeviceSettingsSnapshot> =
        update(
            DeviceSettingsMutation.Flag(DeviceSettingsField.METRONOME_EXTENDED_SLEEP_TIMEOUT, enabled)
        )

    suspend fun setWristPlacementRight(enabled: Boolean): BleResult<DeviceSettingsSnapshot> =
        update(DeviceSettingsMutation.Flag(DeviceSettingsField.WRIST_PLACEMENT, enabled))

    /**
     * The name can be written two ways. This one wraps the receipt in a
     * WearableSettingsCommandOutcome, while setDeviceName returns the bare receipt.
     */
    suspend fun submitDeviceName(
        name: String
    ): BleResult<out WearableSettingsCommandOutcome<WearableDeviceNameWriteReceipt>>

    suspend fun submitAppDockConfiguration(
        configuration: AppDockConfiguration
    ): BleResult<out WearableSettingsCommandOutcome<CoreAppDockWriteReceipt>>

    suspend fun submitPulseStatusLightEnabled(
        enabled: Boolean
    ): BleResult<out WearableSettingsCommandOutcome<PulseDeviceSettingsWriteReceipt>>

    suspend fun submitPulseInteractionAccess(
        access: PulseInteractionAccess
    ): BleResult<out WearableSettingsCommandOutcome<PulseDeviceSettingsWriteReceipt>>

    suspend fun readAppDockConfiguration():
        BleResult<AppDockConfiguration>

    suspend fun setDeviceName(name: String): BleResult<WearableDeviceNameWriteReceipt>

    suspend fun setUserInstallationId(userInstallationId: String): BleResult<CoreDeviceSettingsCommandReceipt>

    suspend fun factoryReset(): BleResult<CoreDeviceSettingsCommandReceipt>

    val pulse: PulseWearableDeviceSettings
}
