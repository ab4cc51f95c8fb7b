package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

/**
 * Action for starting or stopping the metronome.
 *
 * @param isPlaying true to start metronome, false to stop
 * @param bar Optional bar number, passed on to the device as given
 */
internal class SetPlayStateAction(
    private val isPlaying: Boolean,
    private val bar: Int?
) {

    /**
     * bar may be null. It is forwarded as given with no default, so setPlayState decides what null
     * means.
     */
    suspend operator fun invoke(device: WearableDevice): BleResult<Unit> =
        device.metronome.setPlayState(isPlaying, bar)

}
