/*
 * Lists the connection states a device row can show and maps raw state codes to them.
 */
package com.fendebex.pulse.ui.settings.compose

enum class SettingsDeviceConnectionState {
    CONNECTED,
    DISCONNECTED,
    CONNECTING,
    SEARCHING,
    SETTING_UP,
    RECONNECTING;

    /**
     * True for every state except CONNECTED and DISCONNECTED.
     */
    val isConnecting: Boolean
        get() = this == CONNECTING ||
            this == SEARCHING ||
            this == SETTING_UP ||
            this == RECONNECTING

    companion object {
        // Maps the raw device connection state code to the UI state.
        fun fromConnectionState(connectionState: Int): SettingsDeviceConnectionState {
            // Codes 1 to 5 map to named states, while 0, negative numbers and any other code
            // become DISCONNECTED.
            return when (connectionState) {
                1 -> SEARCHING
                2 -> CONNECTING
                3 -> SETTING_UP
                4 -> CONNECTED
                5 -> RECONNECTING
                else -> DISCONNECTED
            }
        }
    }
}
