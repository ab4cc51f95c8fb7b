/*
 * Lists five Core-family settings writes, each pairing the operation name used in its failures
 * with a setting identifier.
 */
package com.fendebex.bluetooth.wearable.settings.core

enum class CoreDeviceSettingsCommand(
    val operation: String,
    val settingId: String,
) {
    FACTORY_RESET("core.settings.factory_reset.write", "FACTORY_RESET"),
    FIRST_USE_UNLOCK("core.settings.first_use_unlock.write", "FIRST_USE_UNLOCK"),
    UNPAIR("core.settings.unpair.write", "UNPAIR"),
    USER_INSTALLATION_ID("core.settings.user_installation_id.write", "USER_INSTALLATION_ID"),
    TIME_SETTING("core.settings.time.write", "TIME_SETTING"),
}
