/*
 * Sets the play state on several devices in parallel, one coroutine per address in the caller's
 * scope, and logs each result under the play_state label; it suspends until every send finishes
 * and returns nothing.
 */
package com.fendebex.pulse.services

import com.fendebex.pulse.bluetooth.nordic.NordicWearableRuntime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.sendPlayStateToDevices(
    addresses: List<String>,
    isPlaying: Boolean,
    bar: Int?,
    service: MainService,
) {
    addresses.map { address ->
        async {
            val result = NordicWearableRuntime.metronomeGateway.setPlayState(
                address = address,
                isPlaying = isPlaying,
                bar = bar,
            ) { }
            service.logNordicMetronomeRoute("play_state", address, result)
        }
    }.awaitAll()
}
