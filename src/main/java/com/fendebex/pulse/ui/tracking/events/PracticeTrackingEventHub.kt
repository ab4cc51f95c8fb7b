/*
 * A process-wide broadcast channel for practice-tracking commands. Any code can send a command
 * without suspending, and screens tied to a lifecycle receive commands only while they are
 * started. Nothing is replayed, so a command sent while no collector is active is lost.
 */
package com.fendebex.pulse.ui.tracking.events

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.fendebex.bluetooth.gatt.pojos.practicetracking.PracticeTrackingCommand
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

object PracticeTrackingEventHub {

    /**
     * Up to 32 commands wait for slow collectors, and after that the oldest is dropped so senders
     * never block.
     */
    private val _commandEvents = MutableSharedFlow<PracticeTrackingCommand>(
        replay = 0,
        extraBufferCapacity = 32,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val commandEvents: SharedFlow<PracticeTrackingCommand> = _commandEvents

    @JvmStatic
    fun emitPracticeTrackingCommand(command: PracticeTrackingCommand) {
        // tryEmit never suspends. Because of DROP_OLDEST it does not fail on a full buffer.
        _commandEvents.tryEmit(command)
    }

    @JvmStatic
    fun clearCommandReplayCache() {
        _commandEvents.resetReplayCache()
    }

    @JvmStatic
    fun observePracticeTrackingCommands(
        owner: LifecycleOwner,
        onCommand: (PracticeTrackingCommand) -> Unit,
    ): Job = owner.lifecycleScope.launch {
        // Collection is cancelled when the owner stops and starts again on each start. Commands
        // sent in between are missed, and the returned Job can end observation early.
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            commandEvents.collect { command ->
                onCommand(command)
            }
        }
    }
}
