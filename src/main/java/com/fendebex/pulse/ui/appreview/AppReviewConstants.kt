package com.fendebex.pulse.ui.appreview

object AppReviewConstants {
    // there are three types of trigger criteria:
    // 1: At least N times opened the app
    // 2: At least N days have passed since install date
    // 3: At least N user interactions
    const val numberOfTimesAppOpenedBeforeTrigger: Int = 3
    const val numberOfDaysInstalledBeforeTrigger: Int = 7
    /**
     * Compared against the sum of metronome stops and song and setlist creations and edits, not
     * against each one.
     */
    const val numberOfUserInteractionsBeforeTrigger: Int = 5
    const val delayUntilApReviewPromptShowsUp: Int = 300
}
