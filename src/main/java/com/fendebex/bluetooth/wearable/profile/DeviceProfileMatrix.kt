/*
 * Builds, for each WearableProduct, the list of policy rows stating how each profile field is
 * obtained: its requirement, access path, characteristic and notification need. All lists are
 * built when the object initializes. Known products get five mandatory Device Information reads
 * followed by seven product-specific rows, while UNKNOWN gets an unavailable row for every field.
 * Callers read the cached lists through policiesFor, or pick one row with policyFor, and nothing
 * is rebuilt afterwards.
 */
package com.fendebex.bluetooth.wearable.profile

import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.wearable.FendebexGattProfile
import java.util.Collections
import java.util.UUID

/**
 * Immutable device-family policy.
 *
 * Holds the policy rows for every product, built when the object is initialized
 * and exposed only as read-only lists.
 */
internal object DeviceProfileMatrix {
    /**
     * associateWith covers every enum constant, so getValue below cannot miss a key. A throw in
     * any builder makes the whole object fail to initialize.
     */
    private val policiesByProduct: Map<WearableProduct, List<DeviceProfileFieldPolicy>> =
        WearableProduct.values().associateWith(::buildPolicies)

    fun policiesFor(product: WearableProduct): List<DeviceProfileFieldPolicy> =
        policiesByProduct.getValue(product)

    /**
     * Returns the first row whose field matches. Each built list holds at most one row per field.
     * first throws NoSuchElementException if the product's list has no row for the field.
     */
    fun policyFor(
        product: WearableProduct,
        field: DeviceProfileField,
    ): DeviceProfileFieldPolicy = policiesFor(product).first { it.field == field }

    private fun buildPolicies(product: WearableProduct): List<DeviceProfileFieldPolicy> {
        val policies =
            if (product == WearableProduct.UNKNOWN) {
                // UNKNOWN is settled here, so it gets no Device Information rows: every field,
                // MANUFACTURER included, is UNAVAILABLE with access NONE.
                DeviceProfileField.values().map(::unavailablePolicy)
            } else {
                // For CORE_TWO this gives MANUFACTURER through SOFTWARE_REVISION, then
                // ADVERTISEMENT_IDENTITY through STEP_DATA, 12 rows in all.
                mandatoryDeviceInformationPolicies() + productSpecificPolicies(product)
            }
        // Mutating through a cast to MutableList throws UnsupportedOperationException, so the
        // shared cached rows stay as built.
        return Collections.unmodifiableList(policies)
    }

    private fun mandatoryDeviceInformationPolicies(): List<DeviceProfileFieldPolicy> =
        listOf(
            mandatoryDisPolicy(
                DeviceProfileField.MANUFACTURER,
                FendebexGattProfile.MANUFACTURER_NAME_CHARACTERISTIC_UUID,
            ),
            mandatoryDisPolicy(
                DeviceProfileField.MODEL,
                FendebexGattProfile.MODEL_NUMBER_CHARACTERISTIC_UUID,
            ),
            mandatoryDisPolicy(
                DeviceProfileField.FIRMWARE_REVISION,
                FendebexGattProfile.FIRMWARE_REVISION_CHARACTERISTIC_UUID,
            ),
            mandatoryDisPolicy(
                DeviceProfileField.HARDWARE_REVISION,
                FendebexGattProfile.HARDWARE_REVISION_CHARACTERISTIC_UUID,
            ),
            mandatoryDisPolicy(
                DeviceProfileField.SOFTWARE_REVISION,
                FendebexGattProfile.SOFTWARE_REVISION_CHARACTERISTIC_UUID,
            ),
        )

    /**
     * Every such row is MANDATORY, a GATT read on DEVICE_INFORMATION_SERVICE, and keeps the NONE
     * notification default. Only the characteristic UUID differs between rows.
     */
    private fun mandatoryDisPolicy(
        field: DeviceProfileField,
        characteristicUuid: UUID,
    ): DeviceProfileFieldPolicy =
        DeviceProfileFieldPolicy(
            field = field,
            requirement = DeviceProfileRequirement.MANDATORY,
            access = DeviceProfileAccess.GATT_READ,
            characteristic =
                BleCharacteristic(
                    serviceUuid = FendebexGattProfile.DEVICE_INFORMATION_SERVICE,
                    characteristicUuid = characteristicUuid,
                ),
        )

    /**
     * This when is an expression, so it must cover every WearableProduct. Adding a product fails
     * compilation here until it gets a branch.
     */
    private fun productSpecificPolicies(product: WearableProduct): List<DeviceProfileFieldPolicy> =
        when (product) {
            WearableProduct.PULSE -> pulsePolicies()
            WearableProduct.CORE,
            WearableProduct.CORE_TWO,
            WearableProduct.SPARK,
            -> coreFamilyPolicies(product)
            // buildPolicies handles UNKNOWN before calling here, so only a direct call reaches
            // this branch.
            WearableProduct.UNKNOWN -> DeviceProfileField.values().map(::unavailablePolicy)
        }

    /**
     * Charger state and settings use PULSE_SERVICE. Charger state is an optional field, but its TX
     * notifications are MANDATORY. Settings go through RX with both requirements DEFERRED.
     */
    private fun pulsePolicies(): List<DeviceProfileFieldPolicy> =
        listOf(
            optionalAdvertisementPolicy(),
            batteryPolicy(),
            DeviceProfileFieldPolicy(
                field = DeviceProfileField.CHARGER_STATE,
                requirement = DeviceProfileRequirement.OPTIONAL,
                access = DeviceProfileAccess.PULSE_NOTIFICATION,
                characteristic =
                    BleCharacteristic(
                        serviceUuid = FendebexGattProfile.PULSE_SERVICE,
                        characteristicUuid = FendebexGattProfile.PULSE_TX_CHARACTERISTIC,
                    ),
                notificationRequirement = DeviceProfileNotificationRequirement.MANDATORY,
            ),
            unavailablePolicy(DeviceProfileField.USER_INSTALLATION_ID),
            DeviceProfileFieldPolicy(
                field = DeviceProfileField.DEVICE_SETTINGS,
                requirement = DeviceProfileRequirement.DEFERRED,
                access = DeviceProfileAccess.PULSE_REQUEST_RESPONSE,
                characteristic =
                    BleCharacteristic(
                        serviceUuid = FendebexGattProfile.PULSE_SERVICE,
                        characteristicUuid = FendebexGattProfile.PULSE_RX_CHARACTERISTIC,
                    ),
                notificationRequirement = DeviceProfileNotificationRequirement.DEFERRED,
            ),
            unavailablePolicy(DeviceProfileField.METRONOME_SETTINGS),
            unavailablePolicy(DeviceProfileField.STEP_DATA),
        )

    private fun coreFamilyPolicies(product: WearableProduct): List<DeviceProfileFieldPolicy> {
        // A null primary service throws IllegalArgumentException during object initialization,
        // which breaks the matrix for every product.
        val primaryService = requireNotNull(product.primaryServiceUuid)
        val stepDatapolicy =
            if (product == WearableProduct.CORE_TWO || product == WearableProduct.SPARK) {
                // CORE_TWO and SPARK both use the CORE_TWO step counter UUID, each under its own
                // primary service.
                DeviceProfileFieldPolicy(
                    field = DeviceProfileField.STEP_DATA,
                    requirement = DeviceProfileRequirement.DEFERRED,
                    access = DeviceProfileAccess.GATT_WRITE_NOTIFY,
                    characteristic =
                        BleCharacteristic(
                            serviceUuid = primaryService,
                            characteristicUuid = FendebexGattProfile.CORE_TWO_STEP_COUNTER_CHARACTERISTIC_UUID,
                        ),
                    notificationRequirement = DeviceProfileNotificationRequirement.DEFERRED,
                )
            } else {
                // CORE gets an UNAVAILABLE placeholder, so policyFor still finds STEP_DATA.
                unavailablePolicy(DeviceProfileField.STEP_DATA)
            }
        // Same field order as pulsePolicies. Every row except the metronome one sits on the
        // product's primary service.
        return listOf(
            optionalAdvertisementPolicy(),
            batteryPolicy(),
            DeviceProfileFieldPolicy(
                field = DeviceProfileField.CHARGER_STATE,
                requirement = DeviceProfileRequirement.OPTIONAL,
                access = DeviceProfileAccess.GATT_READ_NOTIFY,
                characteristic =
                    BleCharacteristic(
                        serviceUuid = primaryService,
                        characteristicUuid = FendebexGattProfile.CORE_CHARGER_STATE_CHARACTERISTIC_UUID,
                    ),
                notificationRequirement = DeviceProfileNotificationRequirement.OPTIONAL,
            ),
            DeviceProfileFieldPolicy(
                field = DeviceProfileField.USER_INSTALLATION_ID,
                requirement = DeviceProfileRequirement.OPTIONAL,
                access = DeviceProfileAccess.GATT_READ_WRITE,
                characteristic =
                    BleCharacteristic(
                        serviceUuid = primaryService,
                        characteristicUuid = FendebexGattProfile.CORE_USER_INSTALLATION_ID_CHARACTERISTIC_UUID,
                    ),
            ),
            DeviceProfileFieldPolicy(
                field = DeviceProfileField.DEVICE_SETTINGS,
                requirement = DeviceProfileRequirement.DEFERRED,
                access = DeviceProfileAccess.GATT_READ_WRITE_NOTIFY,
                characteristic =
                    BleCharacteristic(
                        serviceUuid = primaryService,
                        characteristicUuid = FendebexGattProfile.CORE_SETTINGS_CHARACTERISTIC_UUID,
                    ),
                notificationRequirement = DeviceProfileNotificationRequirement.DEFERRED,
            ),
            DeviceProfileFieldPolicy(
                field = DeviceProfileField.METRONOME_SETTINGS,
                requirement = DeviceProfileRequirement.DEFERRED,
                access = DeviceProfileAccess.GATT_READ_WRITE,
                characteristic =
                    BleCharacteristic(
                        serviceUuid = FendebexGattProfile.CORE_METRONOME_SERVICE,
                        characteristicUuid = FendebexGattProfile.CORE_METRONOME_SETTINGS_CHARACTERISTIC_UUID,
                    ),
            ),
            stepDatapolicy,
        )
    }

    /**
     * No characteristic and NONE notification: this is the only OPTIONAL row not tied to a GATT
     * service.
     */
    private fun optionalAdvertisementPolicy(): DeviceProfileFieldPolicy =
        DeviceProfileFieldPolicy(
            field = DeviceProfileField.ADVERTISEMENT_IDENTITY,
            requirement = DeviceProfileRequirement.OPTIONAL,
            access = DeviceProfileAccess.ADVERTISEMENT,
        )

    /**
     * The characteristic comes prebuilt from FendebexGattProfile instead of a service and UUID
     * pair, so every known product reads battery at the same place.
     */
    private fun batteryPolicy(): DeviceProfileFieldPolicy =
        DeviceProfileFieldPolicy(
            field = DeviceProfileField.BATTERY_LEVEL,
            requirement = DeviceProfileRequirement.OPTIONAL,
            access = DeviceProfileAccess.GATT_READ_NOTIFY,
            characteristic = FendebexGattProfile.BATTERY_LEVEL_CHARACTERISTIC,
            notificationRequirement = DeviceProfileNotificationRequirement.OPTIONAL,
        )

    /**
     * Keeps the field listed, with no characteristic, while marking that the product cannot supply
     * it.
     */
    private fun unavailablePolicy(field: DeviceProfileField): DeviceProfileFieldPolicy =
        DeviceProfileFieldPolicy(
            field = field,
            requirement = DeviceProfileRequirement.UNAVAILABLE,
            access = DeviceProfileAccess.NONE,
        )
}
