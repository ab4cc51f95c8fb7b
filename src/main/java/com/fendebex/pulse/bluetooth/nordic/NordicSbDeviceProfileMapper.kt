/*
 * Builds or updates an SbDevice from a Bluetooth device profile snapshot, optionally starting from
 * a previously stored device. Both public entry points run validation first and return a Failure
 * with a reason instead of throwing. The requireNotNull and error calls further down are reached
 * only after those checks pass. After validation, mandatory revision fields are written, then
 * product identity and name, then optional battery, charger and installation fields. This order
 * matters because the identity step reads the name and identifier that the earlier steps leave
 * behind. A freshly built device first receives the stored device's saved user settings, and the
 * profile values then overwrite them.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.profile.CoreAdvertisementVariant
import com.fendebex.bluetooth.wearable.profile.DeviceChargerState
import com.fendebex.bluetooth.wearable.profile.DeviceProfileField
import com.fendebex.bluetooth.wearable.profile.DeviceProfileFieldState
import com.fendebex.bluetooth.wearable.profile.DeviceProfileSnapshot
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.SemanticVersion
import com.fendebex.devices.arch.enums.SbChargerState
import com.fendebex.devices.constants.CoreProductIdentifier
import com.fendebex.devices.constants.CoreProductVariant
import com.fendebex.devices.constants.DeviceNames

object NordicSbDeviceProfileMapper {
    /**
     * Returns a new device object, and the stored device is only read from. isInFirstConnection is
     * true only when no stored device was passed, and a Pulse then takes its advertised name.
     */
    fun map(
        identity: WearableIdentity,
        profile: DeviceProfileSnapshot,
        storedDevice: SbDevice?
    ): NordicSbDeviceMappingResult {
        validateMapping(identity, profile, storedDevice)?.let { return mappingFailure(it) }

        val device = createDetachedDevice(identity, profile.product, storedDevice)
        applyMandatoryProfile(device, profile)
        applyProductIdentity(device, profile, hadStoredDevice = storedDevice != null)
        applyOptionalProfile(device, profile)
        device.isInFirstConnection = storedDevice == null
        return NordicSbDeviceMappingResult.Success(device)
    }

    /**
     * Mutates the given device in place and copies no saved state. The device is validated as the
     * stored device, so its address and family must match. isInFirstConnection is left unchanged,
     * and because hadStoredDevice is true a Pulse keeps its current name.
     */
    fun applyProfileToExisting(
        identity: WearableIdentity,
        profile: DeviceProfileSnapshot,
        device: SbDevice
    ): NordicSbDeviceMappingResult {
        validateMapping(identity, profile, device)?.let { return mappingFailure(it) }

        applyMandatoryProfile(device, profile)
        applyProductIdentity(device, profile, hadStoredDevice = true)
        applyOptionalProfile(device, profile)
        return NordicSbDeviceMappingResult.Success(device)
    }

    /**
     * The first failing check wins. For example, a stored CoreDevice with a different address and
     * a PULSE profile yields ADDRESS_MISMATCH, not DEVICE_FAMILY_MISMATCH. The address comparison
     * ignores case, so "aa:bb" matches "AA:BB".
     */
    private fun validateMapping(
        identity: WearableIdentity,
        profile: DeviceProfileSnapshot,
        storedDevice: SbDevice?
    ): NordicSbDeviceMappingFailureReason? = when {
        !profile.hasMandatoryDeviceInformation() -> NordicSbDeviceMappingFailureReason.INCOMPLETE_PROFILE
        profile.product == WearableProduct.UNKNOWN -> NordicSbDeviceMappingFailureReason.UNSUPPORTED_PRODUCT
        storedDevice != null && !storedDevice.macAddress.equals(identity.address, ignoreCase = true) ->
            NordicSbDeviceMappingFailureReason.ADDRESS_MISMATCH
        !storedDeviceMatchesProductFamily(storedDevice, profile.product) ->
            NordicSbDeviceMappingFailureReason.DEVICE_FAMILY_MISMATCH
        else -> null
    }

    /**
     * With no stored device there is nothing to conflict, so any product passes. A stored device
     * that is neither PulseDevice nor CoreDevice fails for every product.
     */
    private fun storedDeviceMatchesProductFamily(
        storedDevice: SbDevice?,
        product: WearableProduct
    ): Boolean {
        if (storedDevice == null) {
            return true
        }
        return when (product) {
            WearableProduct.PULSE -> storedDevice is PulseDevice
            WearableProduct.CORE,
            WearableProduct.CORE_TWO,
            WearableProduct.SPARK -> storedDevice is CoreDevice
            WearableProduct.UNKNOWN -> false
        }
    }

    private fun createDetachedDevice(
        identity: WearableIdentity,
        product: WearableProduct,
        storedDevice: SbDevice?
    ): SbDevice {
        val device: SbDevice = when (product) {
            WearableProduct.PULSE -> PulseDevice(
                identity.address,
                "Pulse"
            )
            WearableProduct.CORE -> CoreDevice(
                identity.address,
                "Core",
                CoreProductIdentifier.CORE,
                false
            )
            WearableProduct.CORE_TWO -> CoreDevice(
                identity.address,
                "Core 2",
                CoreProductIdentifier.CORE2,
                false
            )
            WearableProduct.SPARK -> CoreDevice(
                identity.address,
                "Spark",
                CoreProductIdentifier.SPARK,
                false
            )
            // This branch cannot be reached, because validateMapping rejects UNKNOWN first.
            WearableProduct.UNKNOWN -> error("Unsupported product must be rejected before mapping.")
        }
        // Saved state can overwrite the placeholder name passed to the constructor.
        if (storedDevice != null) {
            copySavedState(storedDevice, device)
        }
        device.macAddress = identity.address
        return device
    }

    /**
     * Copies user settings and bookkeeping only. Revisions, battery and charger state are not
     * copied, because the later profile steps supply them.
     */
    private fun copySavedState(source: SbDevice, destination: SbDevice) {
        destination.name = source.name
        destination.serialNumber = source.serialNumber
        destination.colorAccent1 = source.colorAccent1
        destination.colorAccent2 = source.colorAccent2
        destination.colorAccent3 = source.colorAccent3
        destination.hapticEffectAccent1 = source.hapticEffectAccent1
        destination.hapticEffectAccent2 = source.hapticEffectAccent2
        destination.hapticEffectAccent3 = source.hapticEffectAccent3
        destination.metronomeModality = source.metronomeModality
        destination.retainPulseMetronomeSettings = source.retainPulseMetronomeSettings
        destination.lastFirmwareUpdateReminderDate = source.lastFirmwareUpdateReminderDate
        destination.lastSyncedAt = source.lastSyncedAt
        destination.isContactTunerUnlocked = source.isContactTunerUnlocked
        destination.interactionLightsOffSettings = source.interactionLightsOffSettings
        destination.isInteractionLockActive = source.isInteractionLockActive
        destination.isPlayPauseLocked = source.isPlayPauseLocked
        destination.isTapLocked = source.isTapLocked
        destination.isWheelLocked = source.isWheelLocked
        destination.isSwitchingSongsInSetlistLocked = source.isSwitchingSongsInSetlistLocked
        destination.unlockDate = source.unlockDate
        destination.lastFirmwareRevision = source.lastFirmwareRevision
        // For Core products the family check guarantees that both objects are CoreDevice. Pulse
        // devices skip this step.
        if (source is CoreDevice && destination is CoreDevice) {
            copySavedCoreState(source, destination)
        }
    }

    private fun copySavedCoreState(source: CoreDevice, destination: CoreDevice) {
        // applyCoreIdentity later overwrites this value with the identifier for the current
        // product. productVariant survives unless the profile reports a known variant.
        destination.productIdentifer = source.productIdentifer
        destination.productVariant = source.productVariant
        destination.wristPlacement = source.wristPlacement
        destination.clockDisplay = source.clockDisplay
        destination.notificationControl = source.notificationControl
        destination.airplaneMode = source.airplaneMode
        destination.raiseToWake = source.raiseToWake
        destination.lowerToDark = source.lowerToDark
        destination.notificationIncomingCall = source.notificationIncomingCall
        destination.notificationVibrations = source.notificationVibrations
        destination.notificationVibrationsInDnd = source.notificationVibrationsInDnd
        destination.notificationsInDnd = source.notificationsInDnd
        destination.volumeAlarm = source.volumeAlarm
        destination.language = source.language
        destination.practiceTrackinLight = source.practiceTrackinLight
        destination.notificationFlash = source.notificationFlash
        destination.alarmStartStrong = source.alarmStartStrong
        destination.chargeLED = source.chargeLED
        destination.extendedSleepTimeOut = source.extendedSleepTimeOut
        destination.metronomeExtendedSleepTimeout = source.metronomeExtendedSleepTimeout
        destination.metronomeNoSleep = source.metronomeNoSleep
        destination.notificationVibrationLevel = source.notificationVibrationLevel
        destination.stepCounter = source.stepCounter
    }

    private fun applyMandatoryProfile(
        device: SbDevice,
        profile: DeviceProfileSnapshot
    ) {
        // requireNotNull throws IllegalArgumentException if any of these fields is null. Each
        // revision is converted through toString into a SemanticVersion.
        device.productManufacturer = requireNotNull(profile.manufacturer)
        device.productModelNumber = requireNotNull(profile.model)
        device.firmwareRevision = SemanticVersion(requireNotNull(profile.firmwareRevision).toString())
        device.hardwareRevision = SemanticVersion(requireNotNull(profile.hardwareRevision).toString())
        device.softwareRevision = SemanticVersion(requireNotNull(profile.softwareRevision).toString())
    }

    private fun applyProductIdentity(
        device: SbDevice,
        profile: DeviceProfileSnapshot,
        hadStoredDevice: Boolean
    ) {
        // The else branch cannot be reached, because the family check rejects any device that is
        // not a Pulse or Core.
        when (device) {
            is PulseDevice -> applyPulseIdentity(device, profile, hadStoredDevice)
            is CoreDevice -> applyCoreIdentity(device, profile)
            else -> error("Unsupported device family must be rejected before identity mapping.")
        }
    }

    private fun applyPulseIdentity(
        device: PulseDevice,
        profile: DeviceProfileSnapshot,
        hadStoredDevice: Boolean
    ) {
        // An advertised name is applied only when the device was created without a stored copy.
        // Any stored or existing name is kept.
        if (!hadStoredDevice && profile.hasCompleteAdvertisementName()) {
            device.name = requireNotNull(profile.displayName)
        }
    }

    private fun applyCoreIdentity(
        device: CoreDevice,
        profile: DeviceProfileSnapshot
    ) {
        // This default is captured before the identifier changes, so it belongs to the old
        // product. If the device was CORE with that default name and the profile now says
        // CORE_TWO, the name is detected as stale below.
        val defaultName = DeviceNames.defaultName(device)
        device.productIdentifer = when (profile.product) {
            // Returning here skips all later steps, but this case cannot occur for a CoreDevice
            // that passed the family check.
            WearableProduct.PULSE, WearableProduct.UNKNOWN -> return
            WearableProduct.CORE -> CoreProductIdentifier.CORE
            WearableProduct.CORE_TWO -> CoreProductIdentifier.CORE2
            WearableProduct.SPARK -> CoreProductIdentifier.SPARK
        }
        // A missing serial number, or a null or UNKNOWN variant, keeps the existing value.
        profile.serialNumber?.let { device.serialNumber = it }
        profile.coreVariant?.toLegacyVariant()?.let { device.productVariant = it }

        // Unlike Pulse, a complete advertised name always replaces the Core name, even a stored
        // one.
        if (profile.hasCompleteAdvertisementName()) {
            device.name = requireNotNull(profile.displayName)
            return
        }

        // Replace blank or stale default names with the default for the current product.
        val currentDefaultName = DeviceNames.defaultName(device)
        // A name counts as stale if it is blank, the old product's default, the literal "Device",
        // or another Core-family default that differs from the current one. Any other name is
        // treated as chosen by the user and kept.
        val shouldUseCurrentDefault = device.name.isBlank() ||
            device.name == defaultName ||
            device.name == "Device" ||
            (DeviceNames.isCoreFamilyDefaultName(device.name) && device.name != currentDefaultName)
        if (shouldUseCurrentDefault) {
            device.name = currentDefaultName
        }
    }

    private fun applyOptionalProfile(
        device: SbDevice,
        profile: DeviceProfileSnapshot
    ) {
        // A null field leaves the previous value in place. isCharging becomes true for both
        // CHARGING and FULLY_CHARGED.
        profile.batteryPercentage?.let { device.batteryPercentage = it }
        profile.chargerState?.let { state ->
            device.isCharging = state != DeviceChargerState.UNPLUGGED
            device.chargerState = state.toLegacyChargerState()
        }
        profile.userInstallationId?.let { device.userInstallationId = it.value }
    }

    /**
     * The name must be non-blank and the advertisement identity status must be AVAILABLE. A
     * missing status yields false.
     */
    private fun DeviceProfileSnapshot.hasCompleteAdvertisementName(): Boolean =
        !displayName.isNullOrBlank() &&
            statusFor(DeviceProfileField.ADVERTISEMENT_IDENTITY)?.state == DeviceProfileFieldState.AVAILABLE

    private fun CoreAdvertisementVariant.toLegacyVariant(): CoreProductVariant? = when (this) {
        CoreAdvertisementVariant.POLYCARBONATE -> CoreProductVariant.POLYCARBONATE
        CoreAdvertisementVariant.STEEL -> CoreProductVariant.STEEL
        CoreAdvertisementVariant.IVORY -> CoreProductVariant.IVORY
        CoreAdvertisementVariant.CARBON -> CoreProductVariant.CARBON
        CoreAdvertisementVariant.POLYCARBONATE_BLUE -> CoreProductVariant.POLYCARBONATE_BLUE
        CoreAdvertisementVariant.POLYCARBONATE_BLACK -> CoreProductVariant.POLYCARBONATE_BLACK
        // Returning null here makes applyCoreIdentity keep the existing variant.
        CoreAdvertisementVariant.UNKNOWN -> null
    }

    private fun DeviceChargerState.toLegacyChargerState(): SbChargerState = when (this) {
        DeviceChargerState.UNPLUGGED -> SbChargerState.unplugged
        DeviceChargerState.CHARGING -> SbChargerState.charging
        DeviceChargerState.FULLY_CHARGED -> SbChargerState.fullyCharged
    }

    private fun mappingFailure(
        reason: NordicSbDeviceMappingFailureReason
    ): NordicSbDeviceMappingResult.Failure = NordicSbDeviceMappingResult.Failure(reason)
}
