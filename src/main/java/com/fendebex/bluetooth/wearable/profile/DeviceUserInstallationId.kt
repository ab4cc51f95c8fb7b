/*
 * Pairs an installation ID string with an assigned flag, and both take part in equality and
 * hashing.
 */
package com.fendebex.bluetooth.wearable.profile

/** User installation ID wrapper; [toString] reports only the value's length. */
data class DeviceUserInstallationId(
    val value: String,
    val isAssigned: Boolean
) {
    override fun toString(): String = "DeviceUserInstallationId(valueLength=${value.length}, isAssigned=$isAssigned)"

    /**
     * These compare and hash exactly value and isAssigned, the same two properties a data class
     * would use by default.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceUserInstallationId) return false

        if (value != other.value) return false
        if (isAssigned != other.isAssigned) return false

        return true
    }

    override fun hashCode(): Int {
        var result = value.hashCode()
        result = 31 * result + isAssigned.hashCode()
        return result
    }
}
