package com.fendebex.pulse.ui.metronome.metro

import android.os.CountDownTimer

/**
 * DurationCountDownTimer is a class extending CountDownTimer that updates the duration count down view of the
 * metronome while a duration is being counted down, and stops playback when it has elapsed
 *
 * @param duration The duration to countdown from
 * @param countDownInterval The interval in milliseconds at which the onTick method will be called
 * @param model Reference to the metronome ViewModel
 */
class DurationCountDownTimer(
        private val duration: Long,
        countDownInterval: Long,
        private val model: MetronomeViewModel
) : CountDownTimer(duration, countDownInterval) {

    /**
     * Reports zero elapsed time before stopping playback, so the view is reset when the countdown
     * ends.
     */
    override fun onFinish() {
        // Reset the duration view
        model.updateCountDurationViewByTime(0)
        // Stop playing actions
        model.isPlaying.value = false
    }

    /**
     * Converts remaining time to elapsed time, e.g. duration 60000 with 45000 left shows 15000.
     */
    override fun onTick(millisUntilFinished: Long) {
        // Update timer progress with the elapsed time
        model.updateCountDurationViewByTime(duration.minus(millisUntilFinished))
    }
}
