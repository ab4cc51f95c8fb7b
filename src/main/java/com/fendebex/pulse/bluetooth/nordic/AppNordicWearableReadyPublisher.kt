/*
 * Turns Nordic wearable ready and disconnect notifications into app-wide connected-device state. A
 * ready event is staged under a key built from handle session, identity and connection generation.
 * It is published on the main thread only while DeviceEventHub still reports the same attempt
 * token in the CONNECTING phase. The staging maps are guarded by stateLock because callers may
 * arrive on any thread, while publishedKeys and the LiveData writes are touched only inside
 * main-thread posts. A coalesced retry pass re-examines staged entries whenever a ready is staged
 * or the connected list changes, and disconnects clear staging and emit either a disconnection or
 * an attempt failure.
 */
package com.fendebex.pulse.bluetooth.nordic

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.fendebex.analytics.SbAnalytics
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.WearableReadyEvent
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.CoreProductVariant
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.devices.events.DeviceConnectionTransport
import com.fendebex.devices.events.DeviceEventHub
import com.fendebex.pulse.data.model.singleton.ConnectedDevicesLiveData
import com.fendebex.pulse.data.model.singleton.DevicesInParseLiveData
import java.util.Date

/**
 * Construction calls observeForever, which LiveData only allows on the main thread, so the
 * instance must be created there.
 */
internal class AppNordicWearableReadyPublisher(
    context: Context
) : NordicWearableReadyPublisher {
    private val appContext = context.applicationContext
    private val mainHandler = Handler(Looper.getMainLooper())
    private val connectedDevices = ConnectedDevicesLiveData.get()
    private val savedDevices = DevicesInParseLiveData.get()
    private val stateLock = Any()
    /**
     * These three maps always share keys: an entry can be published only when device, event and
     * attempt token are all present for the same key.
     */
    private val readyDevices = linkedMapOf<ReadyKey, SbDevice>()
    private val readyEvents = linkedMapOf<ReadyKey, WearableReadyEvent>()
    private val readyAttemptTokens = linkedMapOf<ReadyKey, Long>()
    /**
     * Holds keys whose publication completed; settings changes are forwarded only for these, and a
     * disconnect removes the key to decide between a disconnection and an attempt failure.
     */
    private val publishedKeys = mutableSetOf<ReadyKey>()
    /**
     * Uppercased addresses whose first-use unlock must be carried into the next publication for
     * that address, even if the key that set it is discarded.
     */
    private val retainedFirstUseUnlockAddresses = mutableSetOf<String>()
    /**
     * True while a retry pass is queued but has not yet started; read and written only under
     * stateLock.
     */
    private var retryPosted = false

    /**
     * Data-class equality means a new handle session or connection generation yields a distinct
     * key, so stale events for an older connection never match a newer one.
     */
    private data class ReadyKey(
        val handleSessionId: Long,
        val identity: WearableIdentity,
        val connectionGeneration: Long
    ) {
        companion object {
            fun from(event: WearableReadyEvent): ReadyKey = ReadyKey(
                handleSessionId = event.handleSessionId,
                identity = event.identity,
                connectionGeneration = event.connectionGeneration
            )
        }
    }

    /**
     * Each change to the connected list re-runs staged readies, which lets an entry blocked by a
     * conflicting owner publish once that owner leaves.
     */
    private val connectedDevicesObserver = Observer<List<SbDevice>> {
        schedulePendingReadyRetry()
    }

    init {
        connectedDevices.observeForever(connectedDevicesObserver)
    }

    override fun retainFirstUseUnlock(identity: WearableIdentity) {
        synchronized(stateLock) {
            // Uppercasing makes the later lookup against device.macAddress case-insensitive.
            retainedFirstUseUnlockAddresses.add(identity.address.uppercase())
        }
    }

    override fun publishReady(
        device: SbDevice,
        event: WearableReadyEvent,
        attemptToken: Long
    ) {
        val key = ReadyKey.from(event)
        synchronized(stateLock) {
            // Keeping the address means unlock eligibility survives even if this staged entry is
            // later dropped as stale and another key for the same address publishes.
            if (event.initialSyncRequest.didPerformFirstUseUnlock) {
                retainedFirstUseUnlockAddresses.add(event.identity.address.uppercase())
            }
            // A second call for the same key overwrites all three values; the identity checks in
            // publishReadyOnMain then reject passes that captured the older objects.
            readyDevices[key] = device
            readyEvents[key] = event
            readyAttemptTokens[key] = attemptToken
        }
        // Scheduling happens after the lock is released, since the retry path takes the same lock.
        schedulePendingReadyRetry()
    }

    override fun publishSettingsChanged(
        identity: WearableIdentity,
        handleSessionId: Long,
        connectionGeneration: Long,
        device: SbDevice
    ) {
        val key = ReadyKey(handleSessionId, identity, connectionGeneration)
        // The post keeps every read of publishedKeys on the main thread, where it is written.
        mainHandler.post {
            if (!publishedKeys.contains(key)) return@post

            val currentDevices = connectedDevices.value.orEmpty()
            if (currentDevices.isEmpty()) return@post

            // Reference identity is required, so a different instance with the same MAC does not
            // trigger a refresh.
            val hasDevice = currentDevices.any { it === device }
            if (!hasDevice) return@post

            // Assigning a copied list notifies observers without changing contents; this also
            // fires connectedDevicesObserver and queues a retry pass.
            connectedDevices.value = currentDevices.toList()

            val currentSavedDevices = savedDevices.value.orEmpty()
            if (currentSavedDevices.any { it === device }) {
                savedDevices.value = currentSavedDevices.toList()
            }

            emitConnectedSnapshot(currentDevices)
        }
    }

    override fun publishDisconnected(
        identity: WearableIdentity,
        handleSessionId: Long,
        connectionGeneration: Long,
        intended: Boolean,
        device: SbDevice?,
        attemptToken: Long?
    ) {
        val key = ReadyKey(handleSessionId, identity, connectionGeneration)
        // The block yields the removed staged token, or null when nothing was staged for this key.
        val pendingAttemptToken = synchronized(stateLock) {
            readyDevices.remove(key)
            readyEvents.remove(key)
            readyAttemptTokens.remove(key)
        }
        mainHandler.post {
            publishDisconnectedOnMain(
                key = key,
                device = device,
                intended = intended,
                attemptToken = attemptToken ?: pendingAttemptToken
            )
        }
    }

    private fun publishReadyOnMain(
        key: ReadyKey,
        device: SbDevice,
        event: WearableReadyEvent,
        attemptToken: Long
    ) {
        val attemptState = DeviceEventHub.connectionAttemptState(
            device.macAddress,
            DeviceConnectionTransport.NORDIC
        )
        // The attempt is stale or finished, so the staged entry is dropped, but only if it still
        // holds these exact objects, leaving a newer publishReady for the same key intact.
        if (attemptState == null ||
            attemptState.attemptToken != attemptToken ||
            attemptState.phase != DeviceEventHub.ConnectionAttemptPhase.CONNECTING
        ) {
            synchronized(stateLock) {
                if (readyDevices[key] === device &&
                    readyEvents[key] === event &&
                    readyAttemptTokens[key] == attemptToken
                ) {
                    readyDevices.remove(key)
                    readyEvents.remove(key)
                    readyAttemptTokens.remove(key)
                }
            }
            return
        }

        // The entry stays staged; it is retried when the connected list next changes.
        if (hasConflictingConnectedOwner(device)) return

        // The result is the first-use unlock eligibility, or null to abort; state is rechecked
        // under the lock because it may have changed since the retry pass took its snapshot.
        val shouldPublish = synchronized(stateLock) {
            if (publishedKeys.contains(key)) return@synchronized null
            if (readyDevices[key] !== device || readyEvents[key] !== event) return@synchronized null
            if (readyAttemptTokens[key] != attemptToken) return@synchronized null
            readyDevices.remove(key)
            readyEvents.remove(key)
            readyAttemptTokens.remove(key)
            if (!publishedKeys.add(key)) return@synchronized null
            // Example: the event flag is false but retainFirstUseUnlock stored this address
            // earlier, so eligibility is true and the address is consumed, making the next
            // publication for it false.
            val unlockEligible = event.initialSyncRequest.didPerformFirstUseUnlock ||
                retainedFirstUseUnlockAddresses.contains(device.macAddress.uppercase())
            if (unlockEligible) {
                retainedFirstUseUnlockAddresses.remove(device.macAddress.uppercase())
            }
            unlockEligible
        } ?: return

        // Device fields are set before the LiveData merges below, so observers receive the updated
        // state and connection date.
        device.connectionState = 4
        device.connectionDate = Date()
        CoreFirstUseUnlockAppState.applyNordicReady(
            appContext,
            device,
            shouldPublish
        )

        // Writing connectedDevices triggers connectedDevicesObserver, which queues another pass;
        // that pass finds this key already published and skips it.
        mergeDevice(savedDevices, device)
        mergeDevice(connectedDevices, device)
        SharedPreferencesUtils.setString(
            appContext,
            "last_device_connected",
            device.macAddress
        )
        SharedPreferencesUtils.setBoolean(
            appContext,
            "device_added",
            true
        )

        trackReadyAnalytics(device)

        // The snapshot is taken after the merge so it includes this device.
        emitConnectedSnapshot(connectedDevices.value.orEmpty())
        DeviceEventHub.emitConnection(device, DeviceConnectionTransport.NORDIC)
        // The attempt is completed only after the connection event has been emitted for this
        // device.
        DeviceEventHub.completeConnectionAttempt(
            device.macAddress,
            attemptToken,
            DeviceConnectionTransport.NORDIC
        )
        NordicReadyHandoffEvents.publish(device, event.initialSyncRequest)
    }

    // Coalesces retries so at most one pending-ready pass is queued on the main thread.
    private fun schedulePendingReadyRetry() {
        val shouldPost = synchronized(stateLock) {
            if (retryPosted) return@synchronized false
            retryPosted = true
            true
        }
        if (!shouldPost) return

        mainHandler.post {
            // Entries are copied under the lock and published outside it, because
            // publishReadyOnMain takes the lock itself and calls into other components.
            val pending = synchronized(stateLock) {
                // Clearing the flag first means a publishReady arriving during this pass queues a
                // fresh pass instead of being lost.
                retryPosted = false
                // Entries missing an event or token are skipped and remain staged.
                readyDevices.mapNotNull { (key, device) ->
                    val event = readyEvents[key] ?: return@mapNotNull null
                    val attemptToken = readyAttemptTokens[key] ?: return@mapNotNull null
                    key to Triple(device, event, attemptToken)
                }
            }
            pending.forEach { (key, value) ->
                val (device, event, attemptToken) = value
                publishReadyOnMain(key, device, event, attemptToken)
            }
        }
    }

    private fun publishDisconnectedOnMain(
        key: ReadyKey,
        device: SbDevice?,
        intended: Boolean,
        attemptToken: Long?
    ) {
        // With a null device, only the snapshot and event logic run.
        device?.connectionState = 0
        if (device != null) {
            val devices = connectedDevices.value.orEmpty()
            connectedDevices.value = devices.filterNot { it === device }
        }
        emitConnectedSnapshot(connectedDevices.value.orEmpty())
        val wasPublished = publishedKeys.remove(key)
        // Published key with a device: a disconnection is emitted. Unpublished key with a token:
        // an attempt failure is emitted, CANCELLED if intended, else FAILED. Otherwise nothing is
        // emitted beyond the snapshot.
        if (wasPublished && device != null) {
            DeviceEventHub.emitDisconnection(
                device.name,
                device.macAddress,
                intended,
                DeviceConnectionTransport.NORDIC
            )
        } else if (!wasPublished && attemptToken != null) {
            DeviceEventHub.emitConnectionAttemptFailure(
                macAddress = key.identity.address,
                reason = if (intended) {
                    DeviceEventHub.ConnectionAttemptFailureReason.CANCELLED
                } else {
                    DeviceEventHub.ConnectionAttemptFailureReason.FAILED
                },
                transport = DeviceConnectionTransport.NORDIC,
                attemptToken = attemptToken
            )
        }
    }

    /**
     * Keys are exact, case-sensitive MAC strings, so a later list entry with the same string
     * replaces an earlier one.
     */
    private fun emitConnectedSnapshot(devices: List<SbDevice>) {
        val snapshot = HashMap<String, SbDevice>()
        for (device in devices) {
            snapshot[device.macAddress] = device
        }
        DeviceEventHub.emitConnectedDevicesSnapshot(snapshot)
    }

    /**
     * A different instance already connected under the same MAC, ignoring case, blocks publication
     * of this one.
     */
    private fun hasConflictingConnectedOwner(device: SbDevice): Boolean {
        return connectedDevices.value.orEmpty().any { connectedDevice ->
            connectedDevice !== device &&
                connectedDevice.macAddress.equals(
                    device.macAddress,
                    ignoreCase = true
                )
        }
    }

    private fun mergeDevice(
        liveData: MutableLiveData<List<SbDevice>>,
        device: SbDevice
    ) {
        // Example: merging a device with "AA:01" into [x "aa:01", y] gives [y, device], so the
        // merged device always ends up last.
        val currentDevices = liveData.value.orEmpty()
        liveData.value = currentDevices
            .filterNot { it.macAddress.equals(device.macAddress, ignoreCase = true) } + device
    }

    private fun trackReadyAnalytics(device: SbDevice) {
        val sbDeviceType = device.sbDeviceType()
        SbAnalytics.trackFirmwareVersion(device.firmwareRevision.toString(), sbDeviceType)
        SbAnalytics.trackHardwareRevision(device.hardwareRevision.toString(), sbDeviceType)
        trackFirstFamilyConnection(sbDeviceType)
        trackConnectedDeviceCounts(connectedDevices.value.orEmpty())
    }

    /**
     * A per-family preference flag ensures each family's first connection is tracked at most once;
     * unknown devices are never tracked.
     */
    private fun trackFirstFamilyConnection(deviceType: SbDeviceType) {
        val key = when (deviceType) {
            SbDeviceType.PULSE_DEVICE -> "Device First Connection"
            SbDeviceType.CORE_DEVICE -> "Core First Connection"
            SbDeviceType.CORE2_DEVICE -> "Core2 First Connection"
            SbDeviceType.SPARK_DEVICE -> "Spark First Connection"
            SbDeviceType.UNKNOWN_DEVICE -> null
        } ?: return

        if (SharedPreferencesUtils.getBoolean(appContext, key, false)) return
        SbAnalytics.trackSbDeviceFirstConnection(deviceType)
        SharedPreferencesUtils.setBoolean(appContext, key, true)
    }

    /**
     * Counts cover the whole connected list after the merge. Core and Core2 devices are counted
     * only when castable to CoreDevice with a polycarbonate or steel variant, and Spark devices
     * are never counted.
     */
    private fun trackConnectedDeviceCounts(devices: List<SbDevice>) {
        var pulseCount = 0
        var corePolycarbonateCount = 0
        var coreSteelCount = 0
        var core2SteelCount = 0
        var core2PolycarbonateCount = 0

        devices.forEach { device ->
            when (device.sbDeviceType()) {
                SbDeviceType.PULSE_DEVICE -> pulseCount++
                SbDeviceType.CORE_DEVICE -> {
                    val coreDevice = device as? CoreDevice
                    when (coreDevice?.productVariant) {
                        CoreProductVariant.POLYCARBONATE -> corePolycarbonateCount++
                        CoreProductVariant.STEEL -> coreSteelCount++
                        else -> Unit
                    }
                }
                SbDeviceType.CORE2_DEVICE -> {
                    val coreDevice = device as? CoreDevice
                    when (coreDevice?.productVariant) {
                        CoreProductVariant.POLYCARBONATE -> core2PolycarbonateCount++
                        CoreProductVariant.STEEL -> core2SteelCount++
                        else -> Unit
                    }
                }
                SbDeviceType.SPARK_DEVICE -> Unit
                SbDeviceType.UNKNOWN_DEVICE -> Unit
            }
        }

        SbAnalytics.checkAndUpdateUserLevelOnConnectionEvent(
            pulseCount,
            corePolycarbonateCount,
            coreSteelCount,
            core2SteelCount,
            core2PolycarbonateCount
        )
    }

}
