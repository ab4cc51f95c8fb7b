/*
 * Starts one coroutine per event stream in the given scope, each collecting until that scope is
 * cancelled. Each coroutine copies emitted values into the fragment's fields, view model and
 * views. The coroutines run independently, so no order between streams is kept.
 */
package com.fendebex.pulse.ui.metronome.metro

import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.events.DeviceEventHub
import com.fendebex.pulse.ui.metronome.events.MetronomeEventHub
import com.fendebex.pulse.ui.settings.app.abletonlink.AbletonLinkEventHub
import com.fendebex.pulse.utilities.safeContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun MetronomeBaseFragment.launchViewCreatedCollectors(scope: CoroutineScope) {
    scope.launch {
        MetronomeEventHub.tapEvents.collect {
            processTapItem(it)
        }
    }
    scope.launch {
        MetronomeEventHub.connectedEvents.collect { isConnected = it }
    }
    scope.launch {
        MetronomeEventHub.keepTappingHint.collect(keepTappingCollector)
    }
    scope.launch {
        AbletonLinkEventHub.connectedEvents.collect {
            // The event is dropped when safeContext yields null.
            val context = safeContext() ?: return@collect
            // Link state is only forwarded while this preference is on; a missing preference
            // counts as off.
            if (SharedPreferencesUtils.getBoolean(context, "ableton_link_enabled", false)) {
                requireActivity().runOnUiThread {
                    metronomeViewModel.abletonLinkConnected.postValue(it)
                }
            }
        }
    }
    scope.launch {
        MetronomeEventHub.metronomeData.collect {
            if (it == null) return@collect

            // Only the first non-null snapshot is applied; once initialised is set, later
            // snapshots are ignored.
            if (metronomeViewModel.initialised) return@collect

            if (it.isPlaying != metronomeViewModel.isPlaying.value) metronomeViewModel.isPlaying.value = it.isPlaying
            binding.mbPlayButton.buttonPressed = it.isPlaying

            // The pager shows page 1 when on a preset and page 0 otherwise.
            when {
                it.isOnPreset -> binding.vpMetronome.setCurrentItem(1)
                else -> binding.vpMetronome.setCurrentItem(0)
            }

            metronomeViewModel.composeRhythm.value = it.composeRhythm
            metronomeViewModel.loadRhythm.value = it.loadRhythm

            // Reads back the rhythms just set, so both bpm values match them; a null rhythm throws
            // here.
            metronomeViewModel.composeBpm.value = metronomeViewModel.composeRhythm.value!!.bpm
            metronomeViewModel.loadBpm.value = metronomeViewModel.loadRhythm.value!!.bpm
            metronomeViewModel.initialised = true
        }
    }
    scope.launch {
        DeviceEventHub.connectedDevicesSnapshotEvents.collect {
            metronomeViewModel.devices.value = it.devices
        }
    }
}
