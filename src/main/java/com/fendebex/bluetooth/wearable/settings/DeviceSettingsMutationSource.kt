/*
 * Labels the origin of a queued settings mutation.
 */
package com.fendebex.bluetooth.wearable.settings

enum class DeviceSettingsMutationSource {
    USER,
    FIRST_CONNECTION_DEFAULT,
    FACTORY_RESET
}
