/*
 * Holds confirmed settings snapshots in memory, keyed by wearable identity together with handle
 * session id, and guards every access with one plain lock. Saving overwrites any snapshot already
 * stored under that key. Discarding removes a snapshot only while it still equals the one passed
 * in, so a newer save for the same session is not dropped.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity

class ProcessDeviceSettingsRepository : DeviceSettingsRepository {
    private val lock = Any()
    private val snapshots = LinkedHashMap<ProcessSettingsKey, DeviceSettingsSnapshot>()

    override suspend fun saveConfirmed(
        identity: WearableIdentity,
        handleSessionId: Long,
        snapshot: DeviceSettingsSnapshot,
    ): BleResult<Unit> {
        // A zero or negative id throws IllegalArgumentException instead of returning a failure,
        // and only saving makes this check.
        require(handleSessionId > 0L) { "A settings snapshot requires a live handle session." }
        synchronized(lock) { snapshots[ProcessSettingsKey(identity, handleSessionId)] = snapshot }
        return BleResult.Success(Unit)
    }

    override suspend fun discardConfirmed(
        identity: WearableIdentity,
        handleSessionId: Long,
        snapshot: DeviceSettingsSnapshot,
    ): BleResult<Unit> {
        val key = ProcessSettingsKey(identity, handleSessionId)
        synchronized(lock) {
            // The snapshots are compared with equals, and a mismatch or a missing key leaves the
            // map as it is and still returns success.
            if (snapshots[key] == snapshot) snapshots.remove(key)
        }
        return BleResult.Success(Unit)
    }

    internal fun snapshotFor(
        identity: WearableIdentity,
        handleSessionId: Long,
    ): DeviceSettingsSnapshot? = synchronized(lock) {
        snapshots[ProcessSettingsKey(identity, handleSessionId)]
    }

    /**
     * Data-class equality compares both fields, so a key rebuilt from the same identity and
     * session id finds the stored snapshot.
     */
    private data class ProcessSettingsKey(
        val identity: WearableIdentity,
        val handleSessionId: Long,
    )
}
