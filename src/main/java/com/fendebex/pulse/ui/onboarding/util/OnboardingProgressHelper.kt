/*
 * Stateless helpers for onboarding progress: turning a step count into a percentage, showing or
 * hiding and filling the header's progress bar, and advancing a screen index without passing the
 * last one.
 */
package com.fendebex.pulse.ui.onboarding.util

import android.widget.ProgressBar
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.common.views.HeaderView

object OnboardingProgressHelper {

    /**
     * Negative values return 0 before any check; otherwise a current value above max, or a max of
     * 0 or less, throws. Example: 3 of 8 gives 37.5, truncated to 37.
     */
    fun getProgressBarPercent(currentValue: Int, maxValue: Int): Int {
        if (currentValue < 0) {
            return 0
        }

        val percent = if (currentValue < 0 || currentValue > maxValue) {
            throw IllegalArgumentException("Invalid current value: $currentValue")
        } else if (maxValue <= 0) {
            throw IllegalArgumentException("Invalid max value: $maxValue")
        } else {
            (currentValue.toFloat() / maxValue * 100).toInt()
        }
        return percent
    }

    /**
     * A value of 0 hides the bar; null shows it but leaves its progress as it was.
     */
    fun setOnboardingProgress(progressBar: HeaderView, progressValue: Int? = 0) {
        if (progressValue == 0) {
            progressBar.enableProgressBar(false)
        } else {
            progressBar.enableProgressBar(true)
            val progressView = progressBar.findViewById<ProgressBar>(R.id.pb_onboarding)
            if (progressValue != null) {
                progressView.progress = progressValue
            }
        }
    }

    /**
     * Clamps at the maximum, so 2 of 4 gives 3 and 4 of 4 stays 4.
     */
    fun increaseScreenPosition(currentScreenNumber: Int, maxScreenNumber: Int): Int {
        val nextScreenPosition = currentScreenNumber + 1
        return if (nextScreenPosition > maxScreenNumber) maxScreenNumber else nextScreenPosition
    }
}
