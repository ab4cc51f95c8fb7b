/*
 * Holds the decoded device information for one wearable product, together with the session and
 * generation counters it was read under and a status for each profile field. The constructor
 * rejects negative counters and copies the status map into an unmodifiable, insertion-ordered map,
 * so later changes to the caller's map do not show here. Updates go through copy, which calls the
 * constructor again, so the same checks and the same map copy run on every new snapshot. Equality
 * and hashing cover every property, including the counters and the status map, so snapshots with a
 * different handleSessionId never compare equal even when their decoded values match.
 */
package com.fendebex.bluetooth.wearable.profile

import java.util.Collections

/**
 * Immutable snapshot of decoded device-information state.
 *
 * [toString] reports only presence and length of the display name and serial number, and only presence of the
 * user installation ID.
 */
class DeviceProfileSnapshot(
    val product: WearableProduct,
    val connectionGeneration: Long = 0L,
    val serviceGeneration: Long = 0L,
    val manufacturer: String? = null,
    val model: String? = null,
    val firmwareRevision: ProfileVersion? = null,
    val hardwareRevision: ProfileVersion? = null,
    val softwareRevision: ProfileVersion? = null,
    val displayName: String? = null,
    val serialNumber: String? = null,
    val coreVariant: CoreAdvertisementVariant? = null,
    val batteryPercentage: Int? = null,
    val chargerState: DeviceChargerState? = null,
    val userInstallationId: DeviceUserInstallationId? = null,
    fieldStatuses: Map<DeviceProfileField, DeviceProfileFieldStatus> = emptyMap(),
    val handleSessionId: Long = 0L,
) {
    /**
     * This block is declared before the fieldStatuses property, so these checks run before the map
     * is copied. A negative value throws IllegalArgumentException, and that includes values passed
     * through copy.
     */
    init {
        require(handleSessionId >= 0L) { "Handle session ID cannot be negative." }
        require(connectionGeneration >= 0L) { "Connection generation cannot be negative." }
        require(serviceGeneration >= 0L) { "Service generation cannot be negative." }
    }

    // Defensive, read-only copy of the caller's map.
    val fieldStatuses: Map<DeviceProfileField, DeviceProfileFieldStatus> =
        Collections.unmodifiableMap(LinkedHashMap(fieldStatuses))

    /**
     * Returns null when no status was recorded for the field.
     */
    fun statusFor(field: DeviceProfileField): DeviceProfileFieldStatus? = fieldStatuses[field]

    /** True only when mandatory static Device Information fields have usable decoded values. */
    fun hasMandatoryDeviceInformation(): Boolean {
        // The decoded values are checked first, so a field whose status is AVAILABLE but whose
        // value is null still gives false. For example, manufacturer "X" with model null returns
        // here without reading any status.
        if (manufacturer == null || model == null || firmwareRevision == null || hardwareRevision == null || softwareRevision == null) {
            return false
        }
        // Each of the five fields needs a status entry whose state is AVAILABLE, and a missing
        // entry gives null, which fails the check. Display name, serial number, battery and
        // charger values play no part.
        return MANDATORY_FIELDS.all { field ->
            fieldStatuses[field]?.state == DeviceProfileFieldState.AVAILABLE
        }
    }

    /**
     * Passing this.fieldStatuses, which is already unmodifiable, is still copied into a fresh
     * LinkedHashMap by the constructor, and the counter checks run again.
     */
    fun copy(
        product: WearableProduct = this.product,
        connectionGeneration: Long = this.connectionGeneration,
        serviceGeneration: Long = this.serviceGeneration,
        manufacturer: String? = this.manufacturer,
        model: String? = this.model,
        firmwareRevision: ProfileVersion? = this.firmwareRevision,
        hardwareRevision: ProfileVersion? = this.hardwareRevision,
        softwareRevision: ProfileVersion? = this.softwareRevision,
        displayName: String? = this.displayName,
        serialNumber: String? = this.serialNumber,
        coreVariant: CoreAdvertisementVariant? = this.coreVariant,
        batteryPercentage: Int? = this.batteryPercentage,
        chargerState: DeviceChargerState? = this.chargerState,
        userInstallationId: DeviceUserInstallationId? = this.userInstallationId,
        fieldStatuses: Map<DeviceProfileField, DeviceProfileFieldStatus> = this.fieldStatuses,
        handleSessionId: Long = this.handleSessionId,
    ): DeviceProfileSnapshot =
        DeviceProfileSnapshot(
            product,
            connectionGeneration,
            serviceGeneration,
            manufacturer,
            model,
            firmwareRevision,
            hardwareRevision,
            softwareRevision,
            displayName,
            serialNumber,
            coreVariant,
            batteryPercentage,
            chargerState,
            userInstallationId,
            fieldStatuses,
            handleSessionId,
        )

    /**
     * fieldStatuses is compared with Map equality, which ignores insertion order, so two maps with
     * the same entries in a different order are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is DeviceProfileSnapshot) return false
        return product == other.product &&
            handleSessionId == other.handleSessionId &&
            connectionGeneration == other.connectionGeneration &&
            serviceGeneration == other.serviceGeneration &&
            manufacturer == other.manufacturer &&
            model == other.model &&
            firmwareRevision == other.firmwareRevision &&
            hardwareRevision == other.hardwareRevision &&
            softwareRevision == other.softwareRevision &&
            displayName == other.displayName &&
            serialNumber == other.serialNumber &&
            coreVariant == other.coreVariant &&
            batteryPercentage == other.batteryPercentage &&
            chargerState == other.chargerState &&
            userInstallationId == other.userInstallationId &&
            fieldStatuses == other.fieldStatuses
    }

    /**
     * Uses the same properties as equals, so equal snapshots hash alike. batteryPercentage is
     * added as its Int value with null as 0, so a null battery and a battery of 0 contribute the
     * same amount.
     */
    override fun hashCode(): Int {
        var result = product.hashCode()
        result = 31 * result + handleSessionId.hashCode()
        result = 31 * result + connectionGeneration.hashCode()
        result = 31 * result + serviceGeneration.hashCode()
        result = 31 * result + (manufacturer?.hashCode() ?: 0)
        result = 31 * result + (model?.hashCode() ?: 0)
        result = 31 * result + (firmwareRevision?.hashCode() ?: 0)
        result = 31 * result + (hardwareRevision?.hashCode() ?: 0)
        result = 31 * result + (softwareRevision?.hashCode() ?: 0)
        result = 31 * result + (displayName?.hashCode() ?: 0)
        result = 31 * result + (serialNumber?.hashCode() ?: 0)
        result = 31 * result + (coreVariant?.hashCode() ?: 0)
        result = 31 * result + (batteryPercentage ?: 0)
        result = 31 * result + (chargerState?.hashCode() ?: 0)
        result = 31 * result + (userInstallationId?.hashCode() ?: 0)
        result = 31 * result + fieldStatuses.hashCode()
        return result
    }

    /**
     * Manufacturer, model and the revisions are printed in full. The installation ID appears only
     * as a presence flag and its own toString is never called.
     */
    override fun toString(): String =
        "DeviceProfileSnapshot(" +
            "product=$product, " +
            "handleSessionId=$handleSessionId, " +
            "connectionGeneration=$connectionGeneration, " +
            "serviceGeneration=$serviceGeneration, " +
            "manufacturer=$manufacturer, " +
            "model=$model, " +
            "firmwareRevision=$firmwareRevision, " +
            "hardwareRevision=$hardwareRevision, " +
            "softwareRevision=$softwareRevision, " +
            "displayNamePresent=${displayName != null}, " +
            "displayNameLength=${displayName?.length ?: 0}, " +
            "serialNumberPresent=${serialNumber != null}, " +
            "serialNumberLength=${serialNumber?.length ?: 0}, " +
            "coreVariant=$coreVariant, " +
            "batteryPercentage=$batteryPercentage, " +
            "chargerState=$chargerState, " +
            "userInstallationIdPresent=${userInstallationId != null}, " +
            "fieldStatuses=$fieldStatuses" +
            ")"

    companion object {
        /**
         * These are the same five fields whose values hasMandatoryDeviceInformation null-checks,
         * so adding a field here also needs a matching value check there.
         */
        private val MANDATORY_FIELDS: Set<DeviceProfileField> =
            setOf(
                DeviceProfileField.MANUFACTURER,
                DeviceProfileField.MODEL,
                DeviceProfileField.FIRMWARE_REVISION,
                DeviceProfileField.HARDWARE_REVISION,
                DeviceProfileField.SOFTWARE_REVISION,
            )
    }
}
