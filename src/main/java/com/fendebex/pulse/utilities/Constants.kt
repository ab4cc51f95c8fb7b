package com.fendebex.pulse.utilities

/**
 * Values shared by the metronome, its services and the haptics settings.
 */
object Constants {
    /** No tick colour: the beat is not shown. */
    const val TICK_COLOR_NULL = 0
    /** The accent colours offered in the accent settings (ARGB): default white, blue, purple, red, orange. */
    const val TICK_COLOR_0 = -0x1
    const val TICK_COLOR_1 = -0xde690d
    const val TICK_COLOR_2 = -0x63d850
    const val TICK_COLOR_3 = -0xbbcca
    const val TICK_COLOR_4 = -0x6800

    /** How long after the last tap the tap tempo starts over, in ms. */
    const val TAP_WAITING_TIME = 2000L

    /** The haptic waveform codes a device plays, one per option of the haptics screen. */
    @JvmField
    val waveformCodes = arrayListOf(1, 4, 7, 10, 12, 14, 17, 24, 47, 52, 58, 64)

    /** The metronome tones by id (RhythmUtilities.getToneStringForId). */
    enum class sbToneIdentifier { WOODBLOCK, SHAKER_AND_TAMBOURINE, DIGITAL, COWBELL, DVC }
}
