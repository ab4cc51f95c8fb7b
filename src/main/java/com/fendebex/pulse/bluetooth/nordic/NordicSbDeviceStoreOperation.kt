/*
 * Names the store call and the stage in which a failure was recorded.
 */
package com.fendebex.pulse.bluetooth.nordic

enum class NordicSbDeviceStoreOperation {
    LOAD_QUERY,
    LOAD_MAPPING,
    UPSERT_QUERY,
    UPSERT_MAPPING,
    UPSERT_PIN,
    SETTINGS_QUERY,
    SETTINGS_MAPPING,
    SETTINGS_PIN
}
