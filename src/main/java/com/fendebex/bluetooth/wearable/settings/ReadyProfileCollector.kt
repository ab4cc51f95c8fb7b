/*
 * Passes device state updates to the coordinator: it stores each non-null profile and, for ready
 * states, launches a replay of pending commands in the given scope. Nothing runs once the
 * coordinator is closed.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.wearable.WearableDeviceState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class ReadyProfileCollector(
    private val coordinator: DurableWearableSettingsCommandCoordinator,
    private val scope: CoroutineScope,
) : FlowCollector<WearableDeviceState> {

    override suspend fun emit(value: WearableDeviceState) {
        if (coordinator.closed.get()) return
        value.profile?.let { coordinator.lastKnownProfile = it }
        val ready = with(coordinator) { value.readyProfileOrNull() } ?: return
        // Pending commands are replayed once per connection/service generation.
        val generation = DeviceSettingsGeneration(ready.connectionGeneration, ready.serviceGeneration)
        if (coordinator.scheduledReplayGeneration != generation) {
            coordinator.scheduledReplayGeneration = generation
            // Launching keeps emit from suspending on the replay, and the generation is recorded
            // before the launch.
            scope.launch { coordinator.replayPendingCommands(ready) }
        }
    }
}
