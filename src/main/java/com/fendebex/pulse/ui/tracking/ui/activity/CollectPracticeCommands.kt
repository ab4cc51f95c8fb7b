/*
 * Forwards each command from the practice tracking event hub to the activity in emission order;
 * run suspends while collecting.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import com.fendebex.pulse.ui.tracking.events.PracticeTrackingEventHub

internal class CollectPracticeCommands(private val activity: EndPracticeSessionActivity) {
    suspend fun run() {
        PracticeTrackingEventHub.commandEvents.collect { command ->
            activity.onPracticeTrackingCommand(command)
        }
    }
}
