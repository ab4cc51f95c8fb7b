/*
 * Process-wide flag, visible across threads, marking whether a streak cloud refresh is running.
 */
package com.fendebex.home.v4.practice

object PracticeStreakCloudRefreshState {
    @Volatile
    var inProgress: Boolean = false
        private set

    fun markStarted() {
        inProgress = true
    }

    fun markFinished() {
        inProgress = false
    }
}
