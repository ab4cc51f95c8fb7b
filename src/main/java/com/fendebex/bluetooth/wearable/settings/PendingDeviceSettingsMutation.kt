/*
 * Bundles a settings mutation with its source and a positive store token, exposing the mutated
 * field directly.
 */
package com.fendebex.bluetooth.wearable.settings

data class PendingDeviceSettingsMutation(
    val mutation: DeviceSettingsMutation,
    val source: DeviceSettingsMutationSource,
    val token: Long,
) {
    init {
        // Zero or negative tokens throw IllegalArgumentException at construction.
        require(token > 0L) {
            "A pending settings mutation requires a positive store token."
        }
    }

    val field: DeviceSettingsField = mutation.field
}
