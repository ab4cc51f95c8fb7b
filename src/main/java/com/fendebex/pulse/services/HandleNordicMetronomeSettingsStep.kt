package com.fendebex.pulse.services

/**
 * Step run while handling metronome settings; does nothing.
 */
internal suspend fun handleNordicMetronomeSettingsStep() {
}
