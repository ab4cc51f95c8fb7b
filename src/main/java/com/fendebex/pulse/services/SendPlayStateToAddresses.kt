package com.fendebex.pulse.services

import com.fendebex.pulse.bluetooth.nordic.NordicWearableRuntime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Sends the play state to each of the given addresses in parallel and logs every result.
 */
internal suspend fun CoroutineScope.sendPlayStateToAddresses(
    addresses: List<String>,
    isPlaying: Boolean,
    service: MainService,
) {
    // An empty list returns at once. awaitAll waits for every send, and if one throws it rethrows
    // that failure, so some results may go unlogged.
    addresses
        .map { address ->
            async {
                val gateway = NordicWearableRuntime.metronomeGateway
                val result = gateway.setPlayState(address, isPlaying, null) { }
                // Each address's result is logged separately under the same route name.
                service.logNordicMetronomeRoute(
                    "play_state_except_sender",
                    address,
                    result,
                )
            }
        }
        .awaitAll()
}
