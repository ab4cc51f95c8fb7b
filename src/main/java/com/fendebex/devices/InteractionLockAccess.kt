/*
 * Turns interaction-lock settings into integer access masks for the wheel and the capacitive touch
 * sensor, and reads the locks back from those masks. A set bit grants access. The wheel uses one
 * bit and the touch sensor uses four tap bits, of which only single tap (tap tempo) and double tap
 * (play/pause) are ever cleared.
 */
package com.fendebex.devices

object InteractionLockAccess {
    private const val WHEEL_NO_ACCESS        = 0b0000
    private const val WHEEL_FULL_ACCESS      = 0b0001

    private const val CAP_SENSE_NO_ACCESS    = 0b0000
    private const val CAP_SENSE_SINGLE_TAP   = 0b0001
    private const val CAP_SENSE_DOUBLE_TAP   = 0b0010
    private const val CAP_SENSE_LONG_TAP     = 0b0100
    private const val CAP_SENSE_LONG_LONG_TAP = 0b1000
    private const val CAP_SENSE_FULL_ACCESS  = CAP_SENSE_SINGLE_TAP or CAP_SENSE_DOUBLE_TAP or CAP_SENSE_LONG_TAP or CAP_SENSE_LONG_LONG_TAP

    /**
     * Wheel
     */
    fun wheelAccessSet(lockActive: Boolean, lockChangeBpm: Boolean): Int {
        return when {
            // The wheel locks only when both flags are true; for example, (true, false) returns 1,
            // which is full access.
            lockActive && lockChangeBpm -> WHEEL_NO_ACCESS
            else -> WHEEL_FULL_ACCESS
        }
    }

    fun isWheelLocked(wheelAccessSet: Int): Boolean = (wheelAccessSet == WHEEL_NO_ACCESS)

    /**
     * Capacitive Sense
     */
    fun capSenseAccessSet(lockActive: Boolean, lockTapTempo: Boolean, lockPlayPause: Boolean, supportsPlayPauseLock: Boolean): Int {
        // Devices without play/pause lock support: only one restriction is applied at a time
        if (!supportsPlayPauseLock) {
            // Tap tempo takes precedence here: if both locks are requested, only the single-tap
            // bit is removed (15 - 1 = 14), so play/pause stays usable.
            return when {
                !lockActive -> CAP_SENSE_FULL_ACCESS
                lockTapTempo -> CAP_SENSE_FULL_ACCESS - CAP_SENSE_SINGLE_TAP
                lockPlayPause -> CAP_SENSE_FULL_ACCESS - CAP_SENSE_DOUBLE_TAP
                else -> CAP_SENSE_FULL_ACCESS
            }
        }
        var capSenseAccess = CAP_SENSE_FULL_ACCESS
        when {
            !lockActive -> return capSenseAccess
            lockTapTempo -> capSenseAccess -= CAP_SENSE_SINGLE_TAP
        }
        // With support, the two locks combine: 15 - 1 - 2 = 12, and both isTapTempoLocked and
        // isPlayPauseLocked then return true.
        if (lockPlayPause) capSenseAccess -= CAP_SENSE_DOUBLE_TAP
        return capSenseAccess
    }

    fun isTapTempoLocked(capSenseAccessSet: Int): Boolean {
        // Tests one bit, so any set without it, including 0, reads as locked.
        return (capSenseAccessSet.and(CAP_SENSE_SINGLE_TAP) == CAP_SENSE_NO_ACCESS)
    }

    fun isPlayPauseLocked(capSenseAccessSet: Int): Boolean {
        return (capSenseAccessSet.and(CAP_SENSE_DOUBLE_TAP) == CAP_SENSE_NO_ACCESS)
    }
}
