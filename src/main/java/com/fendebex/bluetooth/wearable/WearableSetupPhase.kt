/*
 * Names each setup phase, from idle through profile reading, persistence, notifications and sync
 * hand-off, to ready or failed.
 */
package com.fendebex.bluetooth.wearable

enum class WearableSetupPhase {
    IDLE,
    READING_PROFILE,
    REFRESHING_GATT_CACHE,
    PERSISTING_PROFILE,
    INITIALIZING_LOCAL_STATE,
    ENABLING_NOTIFICATIONS,
    HANDING_OFF_INITIAL_SYNC,
    READY,
    FAILED,
    SYNCING_DEVICE_SETTINGS,
}
