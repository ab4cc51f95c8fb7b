package com.fendebex.pulse.services

import android.util.Log

import androidx.lifecycle.lifecycleScope

import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.bluetooth.nordic.NordicServiceConnectivityPolicy
import com.fendebex.pulse.bluetooth.nordic.NordicWearableRuntime
import com.fendebex.pulse.data.model.singleton.ConnectedDevicesLiveData

import java.util.Locale

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun MainService.syncNordicStepCounterEventCollectors(devices: List<SbDevice>) {
    // When the policy is off, every collector is cancelled and every session dropped, so no stale
    // collector keeps running after the policy is re-enabled.
    if (!NordicServiceConnectivityPolicy.isEnabled) {
        nordicStepCounterEventJobs.values.forEach(Job::cancel)
        nordicStepCounterEventJobs.clear()
        nordicStepCounterSyncSessions.clear()
        return
    }

    val coreDevices = devices.filterIsInstance<CoreDevice>()
    coreDevices.forEach { device ->
        Log.d(
            "NordicStepCounter",
            "projection_candidate address=${debugAddress(device.macAddress)} " +
                "product=${device.productIdentifer} isV2=${device.isV2} " +
                "supports=${device.supportsStepCounter} owner=${device.isInUseByOwner}"
        )
    }
    // Only owned V2 devices that support step counting get an event collector.
    val stepCounterDevices = coreDevices
        .filter { it.isV2 && it.supportsStepCounter && it.isInUseByOwner == true }
    // Keys are upper-cased with Locale.ROOT so map lookups ignore the address case; the lookup in
    // requestNordicStepCounterSync uses the same rule.
    val stepCounterAddresses = stepCounterDevices
        .map { it.macAddress.uppercase(Locale.ROOT) }
        .toSet()
    nordicStepCounterEventJobs.keys
        .filter { it !in stepCounterAddresses }
        .forEach { address ->
            nordicStepCounterEventJobs.remove(address)?.cancel()
            nordicStepCounterSyncSessions.remove(address)
        }

    stepCounterAddresses.forEach { address ->
        val job = nordicStepCounterEventJobs[address]
        // A still-active collector keeps its session; a finished or cancelled one gets a fresh
        // session and collector.
        if (job?.isActive == true) return@forEach
        val session = NordicStepCounterSyncSession(service = this, address = address)
        nordicStepCounterSyncSessions[address] = session
        Log.d("NordicStepCounter", "collector_created address=${debugAddress(address)}")
        nordicStepCounterEventJobs[address] = lifecycleScope.launch {
            val gateway = NordicWearableRuntime.stepCounterGateway
            // On reconnect the session is run in a child coroutine, so it is cancelled together
            // with this collector's job.
            gateway.collectEvents(
                address = address,
                onEvent = { event -> session.accept(event) },
                onReconnected = {
                    session.requestSync()
                    launch { session.run() }
                }
            )
        }
    }
}

internal fun MainService.requestNordicStepCounterSync(address: String, requestedDevice: SbDevice? = null) {
    val devices = ConnectedDevicesLiveData.get().value
        ?.let { current ->
            if (requestedDevice == null || current.any { it.macAddress.equals(requestedDevice.macAddress, ignoreCase = true) }) {
                current
            } else {
                current + requestedDevice
            }
        }
        ?: listOfNotNull(requestedDevice)
    // Collectors are synced first so that a session exists for an eligible address before the
    // lookup.
    syncNordicStepCounterEventCollectors(devices)
    val session = nordicStepCounterSyncSessions[address.uppercase(Locale.ROOT)]
    if (session == null) {
        Log.w("NordicStepCounter", "sync_dropped_no_eligible_collector address=${debugAddress(address)}")
        return
    }
    session.requestSync()
}

/**
 * Keeps only the last five characters, e.g. "AA:BB:CC:DD:12:34" becomes "12:34".
 */
fun debugAddress(address: String): String = address.takeLast(5)
