/*
 * Validates and packs the interaction-access setting into the one value byte used by
 * encodeInteractionAccess.
 */
package com.fendebex.bluetooth.wearable.settings.pulse

data class PulseInteractionAccess(
    val capabilityMask: Int,
    val wheelAccess: Int,
) {
    /**
     * Out-of-range parts throw IllegalArgumentException, so every instance packs into six bits.
     */
    init {
        require(capabilityMask in MIN_CAPABILITY_MASK..MAX_CAPABILITY_MASK) {
            "Pulse capability mask must fit in four bits."
        }
        require(wheelAccess in MIN_WHEEL_ACCESS..MAX_WHEEL_ACCESS) {
            "Pulse wheel access must fit in one bit."
        }
    }

    /**
     * Mask 0b1010 with access 1 gives (10 shl 2) or 1 = 41 (0x29); bit 1 always stays zero.
     */
    val packedValue: Int =
        (capabilityMask shl CAPABILITY_SHIFT) or wheelAccess

    private companion object {
        const val CAPABILITY_SHIFT = 2

        const val MIN_CAPABILITY_MASK = 0x0

        const val MAX_CAPABILITY_MASK = 0xF

        const val MIN_WHEEL_ACCESS = 0

        const val MAX_WHEEL_ACCESS = 1
    }
}
