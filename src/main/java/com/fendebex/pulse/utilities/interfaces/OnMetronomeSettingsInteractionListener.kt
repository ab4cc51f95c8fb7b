/*
 * Declares callbacks that pass metronome settings changes to an implementer; most methods push a
 * new value, while two return current state for the caller to read.
 */
package com.fendebex.pulse.utilities.interfaces

interface OnMetronomeSettingsInteractionListener {
    fun onMetronomeCountInEnabled(enabled: Boolean)
    fun onMetronomeCountInVoiceEnabled(enabled: Boolean)
    fun onMetronomeCountInBarsChanged(bars: Int)
    fun onAccentVolChanged(accentId: Int, volumeParam: Float)
    fun onMetronomeMute(mute: Boolean)
    /**
     * Sends the set flag with the accent and tone identifiers in one call.
     */
    fun onMetronomeToneSet(set: Boolean, accent: Int, toneId: Int)
    fun onLatencyTest(start: Boolean)
    fun onLatencyAdjustment(latencyAdjustment: Int)
    fun onAbletonLinkEnabled(enabled: Boolean)
    /**
     * Queries rather than notifies, and the implementer supplies the count.
     */
    fun abletonLinkNumPeersConnected(): Int
    fun onAbletonLinkInAppNotificationsEnabled(abletonInAppNotificationsEnabled: Boolean)
    fun onMidiClockInputSyncEnabled(enabled: Boolean)
    fun isMidiClockInputSyncEnabled(): Boolean
}
