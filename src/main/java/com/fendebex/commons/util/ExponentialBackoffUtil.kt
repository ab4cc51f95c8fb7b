/*
 * Schedules blocks on one Timer with a delay that starts at 1 s and doubles after each run (1, 2,
 * 4, 8 s). Once the try counter, which starts at 1, reaches 5 after four runs, the timer is
 * cancelled.
 */
package com.fendebex.commons.util

import java.util.Timer
import java.util.TimerTask

class ExponentialBackoffUtil {
	val timer = Timer()
	var numberOfTries = 1L
	val MAX_NUMBER_OF_RETRIES: Long = 5
	var timeInSeconds = 1L

	fun executeTask(block: () -> Unit) {
		timer.schedule(ExecuteTask {
			block.invoke()

			timeInSeconds *= 2
			numberOfTries += 1
		}, timeInSeconds * 1000)
	}

	inner class ExecuteTask(val block: () -> Unit) : TimerTask() {
		override fun run() {
			block.invoke()

			if (numberOfTries >= MAX_NUMBER_OF_RETRIES) {
				timer.cancel()
			}
		}
	}
}
