package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.transport.BleWriteType
import com.fendebex.bluetooth.wearable.FendebexGattProfile
import com.fendebex.bluetooth.wearable.profile.ProfileVersion
import com.fendebex.bluetooth.wearable.profile.WearableProduct

/** Static, firmware-gated support policy for device settings. */
internal object DeviceSettingsSupportMatrix {
    private const val PULSE_UNSUPPORTED_REASON =
        "Pulse uses separate proprietary request/response commands, not a consolidated snapshot."
    private const val PULSE_TWO_UNSUPPORTED_REASON =
        "Pulse 2 has no production settings UUID or protocol contract."

    /**
     * Must hold an entry for every DeviceSettingsProduct. getValue throws NoSuchElementException
     * for a missing one.
     */
    private val policies = mapOf(
        DeviceSettingsProduct.PULSE to unsupportedPolicy(
            product = DeviceSettingsProduct.PULSE,
            transportPath = DeviceSettingsTransportPath.PULSE_PROPRIETARY_REQUEST_RESPONSE,
            unsupportedReason = PULSE_UNSUPPORTED_REASON,
        ),
        DeviceSettingsProduct.CORE to coreFamilyPolicy(
            product = DeviceSettingsProduct.CORE,
            wearableProduct = WearableProduct.CORE,
        ),
        DeviceSettingsProduct.CORE_TWO to coreFamilyPolicy(
            product = DeviceSettingsProduct.CORE_TWO,
            wearableProduct = WearableProduct.CORE_TWO,
        ),
        DeviceSettingsProduct.SPARK to coreFamilyPolicy(
            product = DeviceSettingsProduct.SPARK,
            wearableProduct = WearableProduct.SPARK,
        ),
        DeviceSettingsProduct.PULSE_TWO to unsupportedPolicy(
            product = DeviceSettingsProduct.PULSE_TWO,
            transportPath = DeviceSettingsTransportPath.UNAVAILABLE,
            unsupportedReason = PULSE_TWO_UNSUPPORTED_REASON,
        ),
    )

    /** @return The immutable policy for [product]; every enum value is present. */
    fun policyFor(product: DeviceSettingsProduct): DeviceSettingsProductPolicy {
        return policies.getValue(product)
    }

    /**
     * Resolves product support and firmware gating for a field.
     *
     * @param product The product generation.
     * @param firmware The firmware revision.
     * @param field The settings field.
     * @return Writable/read-only access, or [DeviceSettingsFieldAccess.UNSUPPORTED].
     */
    fun accessFor(
        product: DeviceSettingsProduct,
        firmware: ProfileVersion,
        field: DeviceSettingsField,
    ): DeviceSettingsFieldAccess {
        if (!policyFor(product).consolidatedSnapshotSupported) {
            return DeviceSettingsFieldAccess.UNSUPPORTED
        }
        val minimumFirmware = field.minimumFirmware
        // A null minimum means any firmware qualifies. Otherwise a revision below the minimum
        // makes the field unsupported, whatever its protocol access.
        if (minimumFirmware != null && firmware < minimumFirmware) {
            return DeviceSettingsFieldAccess.UNSUPPORTED
        }
        return field.protocolAccess
    }

    /**
     * Evaluates the complete write predicate for a caller-supplied owner and current context.
     *
     * @param owner The claimed field owner that must match the field's owner.
     * @param product The product generation.
     * @param firmware The firmware revision.
     * @param field The settings field.
     * @return `true` only when the field is writable by [owner].
     */
    fun isWritableBy(
        owner: DeviceSettingsFieldOwner,
        product: DeviceSettingsProduct,
        firmware: ProfileVersion,
        field: DeviceSettingsField,
    ): Boolean {
        // A caller claiming the wrong owner is refused even for a writable field.
        val ownerAllowed = field.owner == owner
        // The step counter is writable only on CORE_TWO and SPARK, even when accessFor reports
        // READ_WRITE. For example, CORE with STEP_COUNTER returns false.
        val stepCounterAllowed = field != DeviceSettingsField.STEP_COUNTER ||
            product == DeviceSettingsProduct.CORE_TWO ||
            product == DeviceSettingsProduct.SPARK
        val supported = accessFor(product, firmware, field) ==
            DeviceSettingsFieldAccess.READ_WRITE
        return ownerAllowed && stepCounterAllowed && supported
    }

    private fun coreFamilyPolicy(
        product: DeviceSettingsProduct,
        wearableProduct: WearableProduct,
    ): DeviceSettingsProductPolicy = DeviceSettingsProductPolicy(
        product = product,
        consolidatedSnapshotSupported = true,
        transportPath = DeviceSettingsTransportPath.DIRECT_GATT_READ_WRITE_NOTIFY,
        characteristic = requireNotNull(FendebexGattProfile.coreSettingsCharacteristic(wearableProduct)),
        supportsDirectRead = true,
        supportsNotifications = true,
        writeType = BleWriteType.WITH_RESPONSE,
        writeConfirmation = DeviceSettingsWriteConfirmation.WRITE_RESPONSE_AND_READBACK,
        unsupportedReason = null,
    )

    private fun unsupportedPolicy(
        product: DeviceSettingsProduct,
        transportPath: DeviceSettingsTransportPath,
        unsupportedReason: String,
    ): DeviceSettingsProductPolicy = DeviceSettingsProductPolicy(
        product = product,
        consolidatedSnapshotSupported = false,
        transportPath = transportPath,
        characteristic = null,
        supportsDirectRead = false,
        supportsNotifications = false,
        writeType = null,
        writeConfirmation = DeviceSettingsWriteConfirmation.NONE,
        unsupportedReason = unsupportedReason,
    )
}
