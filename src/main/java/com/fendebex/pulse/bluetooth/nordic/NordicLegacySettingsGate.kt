/*
 * Counts in-flight legacy settings callbacks and completes one shared drain once admissions are
 * blocked and the count reaches zero. Callers admit before a callback, release the admission
 * afterwards, and call block to stop new admissions.
 */
package com.fendebex.pulse.bluetooth.nordic

import kotlinx.coroutines.CompletableDeferred

class NordicLegacySettingsGate {
    private val lifecycleLock = Any()
    private val drained = CompletableDeferred<Unit>()
    private val drain = NordicLegacySettingsDrain(drained)
    private var blocked = false
    private var inFlightCallbacks = 0

    /**
     * Reserve one callback unless new admissions have been blocked.
     */
    internal fun admit(): NordicLegacySettingsAdmission? = synchronized(lifecycleLock) {
        if (blocked) {
            null
        } else {
            inFlightCallbacks += 1
            NordicLegacySettingsAdmission(this)
        }
    }

    /** Stop new admissions and complete only after every admitted callback exits. */
    internal fun block(): NordicLegacySettingsDrain {
        val complete = synchronized(lifecycleLock) {
            blocked = true
            // With nothing in flight the drain completes right away; otherwise the last
            // releaseCallback completes it.
            inFlightCallbacks == 0
        }
        // Completion happens outside the lock, and every block call returns the same drain, so
        // repeated calls see one shared completion.
        if (complete) drained.complete(Unit)
        return drain
    }

    internal fun releaseCallback() {
        val complete = synchronized(lifecycleLock) {
            check(inFlightCallbacks > 0) {
                "Legacy settings callback released without a matching admission."
            }
            inFlightCallbacks -= 1
            // Releases made before block never complete the drain, because blocked is still false.
            blocked && inFlightCallbacks == 0
        }
        if (complete) drained.complete(Unit)
    }
}
