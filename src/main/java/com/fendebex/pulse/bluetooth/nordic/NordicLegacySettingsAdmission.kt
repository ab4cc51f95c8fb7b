/*
 * Stands for one admitted legacy settings callback and returns its slot to the gate.
 */
package com.fendebex.pulse.bluetooth.nordic

class NordicLegacySettingsAdmission internal constructor(
    private val gate: NordicLegacySettingsGate,
) {
    private val releaseLock = Any()
    private var released = false

    /** Release the admitted callback exactly once. */
    fun release() {
        synchronized(releaseLock) {
            check(!released) { "Legacy settings admission was released more than once." }
            released = true
        }
        // Runs only after the flag is set, so a repeated release throws before the gate is
        // decremented twice.
        gate.releaseCallback()
    }
}
