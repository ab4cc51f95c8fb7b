/*
 * Provides extension functions on a nullable SbDevice that pick a GATT packages builder by device
 * type, merge runtime state from an in-memory device into a freshly loaded one, and run firmware
 * checks. mergeWithDeviceInMemory is the central step. It copies fields one by one, then hands the
 * name and the Core product identity to two private helpers that only change a value under set
 * conditions. The firmware checks compare lastFirmwareRevision with 1.5.0 and treat 0.0.0 as "no
 * stored revision".
 */
package com.fendebex.bluetooth.deviceextensions

import com.fendebex.bluetooth.gatt.GattCorePackagesBuilder
import com.fendebex.bluetooth.gatt.GattPulsePackagesBuilder
import com.fendebex.bluetooth.gatt.contracts.GattPackagesBuilderContract
import com.fendebex.commons.util.SbLog
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.SemanticVersion
import com.fendebex.devices.arch.PushNotificationDevice
import com.fendebex.devices.arch.VersionableDevice
import com.fendebex.devices.constants.CoreProductIdentifier
import com.fendebex.devices.constants.CoreProductVariant
import com.fendebex.devices.constants.DeviceNames

/**
 * Real SbDevice builder validation
 */
fun SbDevice?.packagesBuilder(): GattPackagesBuilderContract {
    // A null receiver falls back to the pulse builder. A CoreDevice gets the
    // GattCorePackagesBuilder object and a PulseDevice gets the pulse singleton. Any other
    // SbDevice subtype throws IllegalArgumentException.
    return when (this) {
        /* return pulse - default if null  */
        null -> {
            GattPulsePackagesBuilder.getInstance()
        }
        /* return core */
        is CoreDevice -> {
            GattCorePackagesBuilder
        }
        /* return pulse or error */
        else -> {
            if (this is PulseDevice) {
                GattPulsePackagesBuilder.getInstance()
            } else {
                throw IllegalArgumentException("GattPackagesBuilder cannot be null")
            }
        }
    }
}


/**
 * SDK Contracts
 */
internal fun SbDevice?.assertIsConnected(message: String) {
    // TODO: This function seems not to make much sense right now, since We are not asserting anything
}

/**
 * Does nothing unless both devices are non-null. Most fields are overwritten from memory
 * unconditionally, even with default values. The exceptions are lastFirmwareRevision,
 * productVariant, name and productIdentifer, which change only under the conditions checked below.
 */
internal fun SbDevice?.mergeWithDeviceInMemory(deviceFromMemory: SbDevice?) {
    if (this != null && deviceFromMemory != null) {
        SbLog.log(this.TAG, "Merging device from Parse with device on memory")
        /* Internal states for existing memory device */
        this.connectionState = deviceFromMemory.connectionState
        this.connectionDate = deviceFromMemory.connectionDate
        this.sbReconnectionAttempt = deviceFromMemory.sbReconnectionAttempt
        this.isCharging = deviceFromMemory.isCharging
        this.chargerState = deviceFromMemory.chargerState
        this.batteryReading = deviceFromMemory.batteryReading
        this.batteryPercentage = deviceFromMemory.batteryPercentage
        this.productModelNumber = deviceFromMemory.productModelNumber
        this.firmwareRevision = deviceFromMemory.firmwareRevision

        /* sync version in memory and parse */
        if (deviceFromMemory.lastFirmwareRevision != SemanticVersion("0.0.0")) {
            this.lastFirmwareRevision = deviceFromMemory.lastFirmwareRevision
        }

        this.hardwareRevision = deviceFromMemory.hardwareRevision
        this.softwareRevision = deviceFromMemory.softwareRevision
        this.colorAccent1 = deviceFromMemory.colorAccent1
        this.colorAccent2 = deviceFromMemory.colorAccent2
        this.colorAccent3 = deviceFromMemory.colorAccent3
        this.metronomeModality = deviceFromMemory.metronomeModality
        this.serialNumber = deviceFromMemory.serialNumber
        this.connectionTimeoutHandler = deviceFromMemory.connectionTimeoutHandler
        this.discoveryTimeoutHandler = deviceFromMemory.discoveryTimeoutHandler
        this.userInstallationId = deviceFromMemory.userInstallationId
        this.isInUseByOwner = deviceFromMemory.isInUseByOwner
        this.isInFirstConnection = deviceFromMemory.isInFirstConnection
        this.alreadyRefreshedGattDatabaseAfterConnection = deviceFromMemory.alreadyRefreshedGattDatabaseAfterConnection
        mergeNameIfMemoryExtendsParse(deviceFromMemory)
        this.isVisualEnabled = deviceFromMemory.isVisualEnabled

        /* UX settings */
        this.interactionLightsOffSettings = deviceFromMemory.interactionLightsOffSettings

        /* extensions cores internal data not serialized for existing memory device */
        if (this is CoreDevice && deviceFromMemory is CoreDevice) {
            // This may already set productVariant; the check that follows then applies the memory
            // variant again whenever it is valid.
            mergeProductIdentityFromMemory(deviceFromMemory)

            if (deviceFromMemory.productVariant != CoreProductVariant.INVALID) {
                this.productVariant = deviceFromMemory.productVariant
            }

            this.timestampSyncSeriesLength = deviceFromMemory.timestampSyncSeriesLength
            this.timestampDiffs = deviceFromMemory.timestampDiffs
            this.timestampSyncRunnable = deviceFromMemory.timestampSyncRunnable
            this.timestampSyncHandler = deviceFromMemory.timestampSyncHandler

            this.wristPlacement = deviceFromMemory.wristPlacement
            this.clockDisplay = deviceFromMemory.clockDisplay
            this.notificationControl = deviceFromMemory.notificationControl
            this.airplaneMode = deviceFromMemory.airplaneMode
            this.raiseToWake = deviceFromMemory.raiseToWake
            this.lowerToDark = deviceFromMemory.lowerToDark
            this.notificationIncomingCall = deviceFromMemory.notificationIncomingCall
            this.notificationVibrations = deviceFromMemory.notificationVibrations
            this.notificationVibrationsInDnd = deviceFromMemory.notificationVibrationsInDnd
            this.notificationsInDnd = deviceFromMemory.notificationsInDnd
            this.volumeAlarm = deviceFromMemory.volumeAlarm
            this.language = deviceFromMemory.language

            this.extendedSleepTimeOut = deviceFromMemory.extendedSleepTimeOut
            this.metronomeExtendedSleepTimeout = deviceFromMemory.metronomeExtendedSleepTimeout
            this.metronomeNoSleep = deviceFromMemory.metronomeNoSleep
        }
    }
}

/**
 * Returns early unless the current identifier is INVALID, or it is CORE while memory holds an
 * identifier other than CORE or INVALID. For example, current CORE with memory INVALID returns,
 * while current INVALID with memory INVALID proceeds and writes INVALID again.
 */
private fun CoreDevice.mergeProductIdentityFromMemory(deviceFromMemory: CoreDevice) {
    val memProductIdentifier = deviceFromMemory.productIdentifer
    val currentProductIdentifier = this.productIdentifer

    if (currentProductIdentifier != CoreProductIdentifier.INVALID &&
        (currentProductIdentifier != CoreProductIdentifier.CORE ||
            memProductIdentifier == CoreProductIdentifier.CORE ||
            memProductIdentifier == CoreProductIdentifier.INVALID)
    ) {
        return
    }

    // Taken before the identifier changes, so a name that only held the old default can be
    // recognised and replaced.
    val placeholderCoreName = DeviceNames.defaultName(this)
    this.productIdentifer = memProductIdentifier

    if (this.productVariant == CoreProductVariant.INVALID &&
        deviceFromMemory.productVariant != CoreProductVariant.INVALID
    ) {
        this.productVariant = deviceFromMemory.productVariant
    }

    val resolvedCoreName = DeviceNames.defaultName(this)
    // Renames only when the name is blank, still the old default, the literal "Device", or a
    // Core-family default that differs from the newly resolved one; a custom name survives.
    if (this.name.isBlank() || this.name == placeholderCoreName || this.name == "Device" ||
        (DeviceNames.isCoreFamilyDefaultName(this.name) && this.name != resolvedCoreName)
    ) {
        this.name = resolvedCoreName
    }
}

/**
 * If Parse ever stores a shorter advertised string than the in-memory GATT/device name,
 * prefer the longer non-empty value without replacing with empty or shrinking.
 */
private fun SbDevice.mergeNameIfMemoryExtendsParse(deviceFromMemory: SbDevice) {
    val memName = deviceFromMemory.name
    val currentName = this.name
    if (memName.isEmpty()) {
        return
    }
    val memLen = memName.length
    val curLen = currentName.length
    // The name is replaced only when the memory name extends it. For example, current "Core" with
    // memory "Core 1234" is replaced, but memory "Other" is not. An empty current name is a prefix
    // of any non-empty memory name, so it is always replaced.
    if (memLen > curLen && memName.startsWith(currentName)) {
        this.name = memName
        SbLog.log(
            this.TAG,
            "Name merge: using longer in-memory value ($curLen → $memLen chars).",
        )
    }
}

/**
 * Only connectionState 0 counts as disconnected; any other value returns false.
 */
fun SbDevice?.isNullOrDisconnected(): Boolean {
    return this == null || this.connectionState == 0
}

/**
 * The two conditions group as (A && B) || (C && D). The function returns true when the support
 * flag disagrees with whether lastFirmwareRevision is at least 1.5.0. For example, supported with
 * 1.4.2 gives true, not supported with 1.5.0 gives true, and supported with 1.6.0 gives false. A
 * stored 0.0.0 only logs a warning before the same comparison runs.
 */
fun SbDevice?.deviceNowSupportsAndroidNotificationsAndDidNotBefore(): Boolean {
    return if (this != null && this is PushNotificationDevice) {
        if (lastFirmwareRevision == SemanticVersion("0.0.0")) {
            SbLog.logw(this.TAG, "Are we connecting a new device? No lastFirmwareRevision in memory")
        }
        (
            this as VersionableDevice)
                .supportsAndroidPushNotifications && this.lastFirmwareRevision < SemanticVersion("1.5.0") ||
            !(this as VersionableDevice).supportsAndroidPushNotifications && lastFirmwareRevision >= SemanticVersion(
            "1.5.0",
        )
    } else {
        false
    }
}

/**
 * Returns true only in the firmware/support mismatch case described above.
 */
fun SbDevice?.shouldRefreshGattDatabaseAfterConnection(): Boolean {
    /* If device now supports notifications AND did not support in last firmware. */
    return deviceNowSupportsAndroidNotificationsAndDidNotBefore()
}
