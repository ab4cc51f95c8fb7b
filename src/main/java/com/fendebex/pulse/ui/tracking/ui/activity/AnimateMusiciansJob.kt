/*
 * Keeps the active-musicians counter on the end-of-session screen moving. It polls the tracking
 * manager, animates to the real count when that changes, and otherwise animates to a small random
 * offset around it. Both IntRef holders are shared state that is read and updated each round, and
 * every animation call runs on the main dispatcher.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import com.fendebex.pulse.ui.tracking.util.TrackingManager
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal class AnimateMusiciansJob(
    private val previousMusicians: Ref.IntRef,
    private val previousDisplayValue: Ref.IntRef,
    private val activity: EndPracticeSessionActivity
) {

    suspend fun run(scope: CoroutineScope) {
        if (!scope.isActive) {
            return
        }

        // Waits 4 seconds before the first poll.
        delay(TimeUnit.SECONDS.toMillis(4))

        while (true) {
            val currentNumber = TrackingManager.getActivePracticingMusicians()
            // When the real count is unchanged, show a small random fluctuation around it
            val lastIncrement = if (currentNumber == previousMusicians.element) {
                (0.005 * currentNumber).toInt().let { if (it == 0) Random.nextInt(1, 25) else it }
            } else null

            if (currentNumber != previousMusicians.element) {
                withContext(Dispatchers.Main) {
                    activity.animateMusiciansText(currentNumber, previousDisplayValue.element)
                }
                // Both holders move to the real count, so the next round compares against it and
                // animates from it.
                previousMusicians.element = currentNumber
                previousDisplayValue.element = currentNumber
            } else if (lastIncrement != null && lastIncrement > 0) {
                // The offset is half a percent each way. For example, 1000 musicians gives ±5, so
                // the display is between 995 and 1005. With 100 musicians, 0.5 truncates to 0, so
                // a random spread of 1 to 24 is used instead.
                val changeInNumber = (-lastIncrement..lastIncrement).random()
                val displayNumber = Ref.IntRef().apply {
                    element = currentNumber + changeInNumber
                    // Clamps the value so that a small count minus the offset never shows a
                    // negative number.
                    if (element <= 0) element = 0
                }

                withContext(Dispatchers.Main) {
                    activity.animateMusiciansText(displayNumber.element, previousDisplayValue.element)
                }

                // Only the display value moves. The real count stays the same, so the next offset
                // is again taken around it.
                previousDisplayValue.element = displayNumber.element
            }

            // Two 4-second waits with a liveness check between them space the polls about 8
            // seconds apart.
            delay(TimeUnit.SECONDS.toMillis(4))

            if (!scope.isActive) {
                return
            }

            delay(TimeUnit.SECONDS.toMillis(4))
        }
    }
}
