/*
 * Runs the long-lived service that hosts the native metronome audio engine, handles packets from
 * connected wearables, and coordinates Nordic BLE connectivity. onCreate attaches the JNI bridge
 * and initializes audio, and it boots the metronome callback only if an AudioTrack came back. It
 * then applies MIDI and Link settings and starts collectors on DeviceEventHub and the Nordic
 * controller, which run only while the lifecycle is STARTED. onStartCommand dispatches action
 * intents and returns START_STICKY, while onDestroy stops native playback before shutting the
 * engine down. Nordic connection jobs live in maps keyed by upper-cased address under one lock,
 * and most native calls go through wrappers that log and return a fallback instead of throwing.
 */
package com.fendebex.pulse.services

import com.fendebex.pulse.services.setMidiClockInputSyncEnabled as setMidiClockInputSyncEnabledExt
import android.content.BroadcastReceiver
import com.fendebex.pulse.bluetooth.nordic.NordicWearableRuntime
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Binder
import android.os.IBinder
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.fendebex.bluetooth.gatt.framers.GattCoreFramer
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoMediaInfo
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoSetlistInfo
import com.fendebex.bluetooth.transport.BleBondState
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.BleScanStatus
import com.fendebex.bluetooth.wearable.WearableFleetProvider
import com.fendebex.commons.audiomanager.AudioLatencyChangeListener
import com.fendebex.commons.audiomanager.SbAudioManager
import com.fendebex.commons.audiomanager.getSystemOutputLatencyInMs
import com.fendebex.commons.util.DeviceUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.Rhythm
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.data.SbMetronomeData
import com.fendebex.devices.constants.DeviceNames
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.devices.events.DeviceConnectionTransport
import com.fendebex.devices.events.DeviceEventHub
import com.fendebex.pulse.bluetooth.nordic.NordicMainServiceDeviceController
import com.fendebex.pulse.bluetooth.nordic.NordicMainServiceDeviceControllerState
import com.fendebex.pulse.bluetooth.nordic.NordicMainServiceDeviceSessionPhase
import com.fendebex.pulse.bluetooth.nordic.NordicRuntimeMainServiceSettingsLifecycle
import com.fendebex.pulse.bluetooth.nordic.NordicScannedDeviceMapper
import com.fendebex.pulse.bluetooth.nordic.NordicServiceConnectivityPolicy
import com.fendebex.pulse.data.model.singleton.ConnectedDevicesLiveData
import com.fendebex.pulse.data.model.singleton.DevicesInParseLiveData
import com.fendebex.pulse.ui.mediacontrol.MediaControlTransport
import com.fendebex.pulse.ui.mediacontrol.MediaSessionListener
import com.fendebex.pulse.ui.metronome.metro.PhaseUpdateListener
import com.fendebex.pulse.ui.tracking.util.PracticeSessionActivityUpdates
import com.fendebex.pulse.utilities.Constants
import com.fendebex.pulse.utilities.CpuWakeLockManager
import com.fendebex.pulse.utilities.MetronomeConfigChangeSource
import com.fendebex.pulse.utilities.background.BackgroundWorkerUtils
import com.fendebex.pulse.utilities.messages.NotificationUtils
import com.fendebex.pulse.utilities.midi.SBMidiServiceManager
import com.fendebex.pulse.utilities.permissions.events.PermissionEventHub
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.pow

/**
 * The override methods satisfy the two listener interfaces. Bound clients reach this instance
 * through LocalBinder. Much of the behaviour is delegated to helpers with an Ext or handle prefix,
 * which are called on this service.
 */
class MainService : LifecycleService(), BackgroundWorkerUtils.BackgroundServicesListener, SBMidiServiceManager.MidiMessagesListener {

    /**
     * Set in onCreate only when Nordic connectivity is enabled, and nulled in onDestroy. The
     * volume receiver reads this field each time a broadcast arrives, so nothing is sent once it
     * is cleared.
     */
    internal var nordicMediaSessionListener: MediaSessionListener? = null

    /**
     * The same binder instance is returned from every onBind call.
     */
    private val binder = LocalBinder()
    /**
     * Used for engine creation, booting the metronome callback and prelisten. The other native
     * calls go through MainServiceJniBridge's own members.
     */
    private val jniBridge = MainServiceJniBridge()
    private val TAG = "MainService"
    /**
     * Registered for latency callbacks in onCreate and cleaned up near the end of onDestroy.
     */
    private val sbAudioManager = SbAudioManager()

    /**
     * Read by the action handlers, the background timer callback and the latency test. It is also
     * the fallback result of nativeGetMetronomeState when the native call throws.
     */
    var isPlaying = false
    /**
     * Written by setMetronomePreroll, which also posts the new state.
     */
    var isPreroll = false
    private var isPhaseAdjusting = false
    var isMuted = false
    /**
     * When false, onCountInNumBarsAsked reports 0 bars without asking the native engine.
     */
    var isCountInEnabledFlag = false
    var isCountInExecuting = false
    /**
     * Reset to false in onCreate just before initAudio, together with barCount.
     */
    var countInProcessed = false

    /**
     * Changed only through setMidiClockInputSyncConnectedFlag. While true, BPM and rhythm changes
     * sent by devices are refused and the current rhythm is sent back to them. Newly connected
     * Nordic devices are also sent a mode value.
     */
    private var midiClockInputSyncConnected = false
    /**
     * Any value above zero keeps the service alive when the app goes to the background. It is
     * passed to the background timer check as a boolean.
     */
    var abletonPeersConnectedCount = 0
    /**
     * Holds a single listener, so each call to setPhaseUpdateListener replaces the previous one.
     */
    private var phaseUpdateListener: PhaseUpdateListener? = null

    /**
     * Set true by APP_VISIBLE and false by ACTION_TRACK_SESSIONS. While it is false, a metronome
     * configuration packet from a device restarts the background timer.
     */
    var isAppVisible = false

    /**
     * Reset to 0 in onCreate before the audio engine is initialized.
     */
    val barCount = AtomicInteger(0)
    val mutedBarCount = AtomicInteger(0)

    // Whether the metronome was restored
    private var isMetronomeRestored = false

    // Whether a latency test is running
    private var isInLatencyTest = false

    /**
     * Ensures attachConnectedDevicesObserver runs once, even though onStartCommand can be called
     * many times.
     */
    private  var hasConnectedDevicesObserver = false

    /**
     * Set only after a non-empty address list was found. If Bluetooth is off or the list is empty,
     * later ACTION_PREPARE or sticky restarts can still try the restore again.
     */
    private var hasRequestedAuthorizedDeviceRestore = false

    var protoSetlistInfo: ProtoSetlistInfo? = null

    // User selected latency in ms
    var userSelectedLatencyMs: Int = 0

    // After an off packet, ignore BPM packets until this realtime deadline.
    private var ignoreBpmUntilRealtime = 0L

    internal var pulseDfuConnectionJob: Job? = null

    // Pending and queued Nordic connection jobs, keyed by upper-cased address and guarded by nordicPendingConnectionJobLock
    private val nordicPendingConnectionJobLock = Any()
    /**
     * At most one active connection job per address. A completed job left in the map is treated as
     * absent.
     */
    private val nordicPendingConnectionJobs = mutableMapOf<String, Job>()
    /**
     * A second slot per address for a connection waiting to run. It follows the same rule that a
     * completed job counts as free.
     */
    private val nordicQueuedConnectionJobs = mutableMapOf<String, Job>()
    /**
     * Marks addresses whose pending job was installed by installPendingNordicTransition.
     * registerPendingNordicConnection and clearPendingNordicConnection remove the mark.
     */
    private val nordicTransitionAddresses = mutableSetOf<String>()

    /**
     * These per-address jobs, samples and flags are read and written by Nordic helper code outside
     * this class body. None of them is guarded by nordicPendingConnectionJobLock.
     */
    internal val nordicMetronomeEventJobs = mutableMapOf<String, Job>()
    internal val nordicTimestampDiffs = mutableMapOf<String, MutableList<Long>>()
    internal val nordicTimestampSyncTimeoutJobs = mutableMapOf<String, Job>()
    internal val nordicTimestampSyncPendingAddresses = mutableSetOf<String>()
    internal val nordicTimestampSyncRequestAddresses = mutableSetOf<String>()
    internal val nordicClassicSyncTimeoutJobs = mutableMapOf<String, Job>()
    internal val nordicClassicSyncPendingAddresses = mutableSetOf<String>()
    internal val nordicClassicSyncInProgressAddresses = mutableSetOf<String>()
    /**
     * Cancelled first in onDestroy, before the media bridge and connections are torn down.
     */
    internal val wearableBpmThrottler = WearableBpmThrottler()
    internal val nordicMetronomeProjectedAddresses = mutableSetOf<String>()
    internal var nordicPulseMultilinkEnabled = false
    internal val nordicPracticeTrackingEventJobs = mutableMapOf<String, Job>()
    internal val nordicPracticeTrackingProjectedAddresses = mutableSetOf<String>()
    internal val nordicNotificationEventJobs = mutableMapOf<String, Job>()
    internal val nordicNotificationProjectedAddresses = mutableSetOf<String>()
    internal val nordicMediaEventJobs = mutableMapOf<String, Job>()
    internal val nordicMediaProjectedAddresses = mutableSetOf<String>()
    internal val nordicStepCounterEventJobs = mutableMapOf<String, Job>()
    internal val nordicStepCounterSyncSessions = mutableMapOf<String, NordicStepCounterSyncSession>()

    /**
     * Upper-cases the address, so "aa:bb" and "AA:BB" share one entry. Returns true only while a
     * registered job exists and has not completed.
     */
    internal fun hasPendingNordicConnection(address: String): Boolean =
        synchronized(nordicPendingConnectionJobLock) {
            nordicPendingConnectionJobs[address.uppercase(Locale.ROOT)]?.isCompleted == false
        }

    /**
     * Both conditions must hold: the address carries the transition mark and its pending job is
     * still running.
     */
    internal fun hasPendingNordicTransition(address: String): Boolean =
        synchronized(nordicPendingConnectionJobLock) {
            val key = address.uppercase(Locale.ROOT)
            key in nordicTransitionAddresses && nordicPendingConnectionJobs[key]?.isCompleted == false
        }

    /**
     * Returns the job even if it has already completed, and returns null when the address is not
     * marked as a transition. Callers can use the result to wait on or inspect the transition.
     */
    internal fun pendingNordicTransitionJob(address: String): Job? =
        synchronized(nordicPendingConnectionJobLock) {
            val key = address.uppercase(Locale.ROOT)
            if (key in nordicTransitionAddresses) nordicPendingConnectionJobs[key] else null
        }

    /**
     * Refuses to register while the previous queued job for the address is still running. A
     * completed or missing entry is replaced and the call returns true. A false result tells the
     * caller that another queued attempt already exists.
     */
    internal fun registerQueuedNordicConnection(address: String, job: Job): Boolean =
        synchronized(nordicPendingConnectionJobLock) {
            val key = address.uppercase(Locale.ROOT)
            if (nordicQueuedConnectionJobs[key]?.isCompleted == false) {
                false
            } else {
                nordicQueuedConnectionJobs[key] = job
                true
            }
        }

    /**
     * Compares by identity, so a stale job that finishes late cannot remove a newer job registered
     * under the same address.
     */
    internal fun clearQueuedNordicConnection(address: String, job: Job) {
        synchronized(nordicPendingConnectionJobLock) {
            val key = address.uppercase(Locale.ROOT)
            if (nordicQueuedConnectionJobs[key] === job) {
                nordicQueuedConnectionJobs.remove(key)
            }
        }
    }

    /**
     * Looks the job up under the lock but cancels it after the lock is released, so completion
     * handlers triggered by cancel do not run while the lock is held. The entry stays in the map
     * until clearQueuedNordicConnection removes it.
     */
    internal fun cancelQueuedNordicConnection(address: String) {
        val job = synchronized(nordicPendingConnectionJobLock) {
            nordicQueuedConnectionJobs[address.uppercase(Locale.ROOT)]
        }
        job?.cancel()
    }

    /**
     * Applies the same still-running check as the queued slot. On success it also removes any
     * transition mark, so a normally registered job is never reported as a transition.
     */
    internal fun registerPendingNordicConnection(address: String, job: Job): Boolean =
        synchronized(nordicPendingConnectionJobLock) {
            val key = address.uppercase(Locale.ROOT)
            if (nordicPendingConnectionJobs[key]?.isCompleted == false) {
                false
            } else {
                nordicPendingConnectionJobs[key] = job
                nordicTransitionAddresses.remove(key)
                true
            }
        }

    /**
     * Registers without checking the old job and marks the address as a transition. It returns the
     * previous job from HashMap.put, or null if there was none. The old job is not cancelled here;
     * that is left to the caller.
     */
    internal fun installPendingNordicTransition(address: String, job: Job): Job? =
        synchronized(nordicPendingConnectionJobLock) {
            val key = address.uppercase(Locale.ROOT)
            nordicTransitionAddresses += key
            nordicPendingConnectionJobs.put(key, job)
        }

    /**
     * Guarded by identity, like the queued variant. Only the job that owns the slot can remove
     * itself and the transition mark.
     */
    internal fun clearPendingNordicConnection(address: String, job: Job) {
        synchronized(nordicPendingConnectionJobLock) {
            val key = address.uppercase(Locale.ROOT)
            if (nordicPendingConnectionJobs[key] === job) {
                nordicPendingConnectionJobs.remove(key)
                nordicTransitionAddresses.remove(key)
            }
        }
    }

    /**
     * Cancels the queued job first, then the pending one. Both are looked up case-insensitively,
     * and map entries are left for the jobs' own clear calls.
     */
    internal fun cancelPendingNordicConnection(address: String) {
        cancelQueuedNordicConnection(address)
        val job = synchronized(nordicPendingConnectionJobLock) {
            nordicPendingConnectionJobs[address.uppercase(Locale.ROOT)]
        }
        job?.cancel()
    }

    /**
     * Copies both maps under the lock and cancels outside it. An address with both a pending and a
     * queued job appears twice in the returned list. No entries are removed here.
     */
    internal fun cancelAllPendingNordicConnections(): List<String> {
        val jobs = synchronized(nordicPendingConnectionJobLock) {
            nordicPendingConnectionJobs.toList() +
                    nordicQueuedConnectionJobs.map { (address, job) -> address to job }
        }
        jobs.forEach { (_, job) -> job.cancel() }
        return jobs.map { (address, _) -> address }
    }

    // check if any midi device is connected
    internal fun isAnyMidiDeviceConnected(): Boolean {
        // If looking up the virtual MIDI service throws, only the clock-input flag decides the
        // result.
        return try {
            isMidiClockInputSyncConnected() || SBMidiServiceManager.getInstanceForVirtualMidiService()?.isMidiOutputConnected == true
        } catch (_: Exception) {
            isMidiClockInputSyncConnected()
        }
    }

    fun getAbletonLinkNumPeersConnected() = abletonPeersConnectedCount

    /**
     * Reads a stored preference that defaults to false. The setter delegates to the imported
     * helper aliased with the Ext suffix.
     */
    fun isMidiClockInputSyncEnabled() = SharedPreferencesUtils.getBoolean(this, "midi_clock_input_sync_enabled", false)
    fun setMidiClockInputSyncEnabled(value: Boolean) = setMidiClockInputSyncEnabledExt(value)
    /**
     * Returns 0 if the native call throws, because nativeGetCountInBars falls back to 0.
     */
    fun getCountInNumBars(): Int {
        return nativeGetCountInBars()
    }
    fun setCountInNumBars(value: Int) {
        nativeSetCountInBars(value)
    }

    /**
     * Get active devices as a HashMap keyed by MAC address.
     */
    val activeDevices: HashMap<String, SbDevice>
        get() = appVisibleNordicDevices()

    /**
     * Compares MAC addresses ignoring case and returns the first match. Returns null when the
     * LiveData has no value or no device matches.
     */
    fun getDevice(macAddress: String): SbDevice? {
        return ConnectedDevicesLiveData.get().value.orEmpty().firstOrNull { it.macAddress.equals(macAddress, true) }
    }

    /**
     * Returns 0 while ConnectedDevicesLiveData holds no value.
     */
    internal fun connectedDeviceCount(): Int {
        return ConnectedDevicesLiveData.get().value.orEmpty().size
    }

    /**
     * Keeps only CoreDevice instances whose shouldDeviceBeUsedForMediaControl is true. This is the
     * same filter the transport uses to count devices.
     */
    private fun connectedNordicMediaAddresses(): List<String> {
        return ConnectedDevicesLiveData.get().value.orEmpty()
            .filterIsInstance<CoreDevice>()
            .filter { it.shouldDeviceBeUsedForMediaControl() }
            .map { it.macAddress }
    }

    /**
     * Transport handed to MediaSessionListener. Each send launches one coroutine per eligible
     * address. UNDISPATCHED starts each coroutine on the caller's thread until its first
     * suspension.
     */
    private val nordicMediaTransport = object : MediaControlTransport {
        override fun connectedDeviceCount(): Int =
            ConnectedDevicesLiveData.get().value.orEmpty()
                .filterIsInstance<CoreDevice>()
                .count { it.shouldDeviceBeUsedForMediaControl() }

        // The address list is rebuilt on each call, so devices that connect later are included in
        // the next send.
        override fun sendAvailability(available: Boolean) {
            connectedNordicMediaAddresses().forEach { address ->
                lifecycleScope.launch(start = CoroutineStart.UNDISPATCHED) {
                    NordicWearableRuntime.mediaControlGateway.sendAvailability(address, available)
                }
            }
        }

        override fun sendMediaInfo(info: ProtoMediaInfo) {
            connectedNordicMediaAddresses().forEach { address ->
                lifecycleScope.launch(start = CoroutineStart.UNDISPATCHED) {
                    NordicWearableRuntime.mediaControlGateway.sendMediaInfo(address, info)
                }
            }
        }

        override fun sendVolume(volume: Int) {
            connectedNordicMediaAddresses().forEach { address ->
                lifecycleScope.launch(start = CoroutineStart.UNDISPATCHED) {
                    NordicWearableRuntime.mediaControlGateway.sendVolume(address, volume)
                }
            }
        }
    }

    /**
     * Builds a fresh map on every call, so changing it does not affect ConnectedDevicesLiveData.
     * Keys are the MAC addresses as stored, without case normalization, and a later device with
     * the same key overwrites an earlier one.
     */
    private fun appVisibleNordicDevices(): HashMap<String, SbDevice> =
        HashMap<String, SbDevice>().apply {
            ConnectedDevicesLiveData.get().value.orEmpty().forEach { device ->
                put(device.macAddress, device)
            }
        }

    /**
     * Trims entries, drops blanks, removes case-insensitive duplicates (keeping the first
     * spelling) and takes at most 5. For example, [" aa:bb ", "AA:BB", "", "cc:dd"] becomes
     * ["aa:bb", "cc:dd"]. One reconnectToDevice call is then made per address.
     */
    private fun restoreAuthorizedNordicDevicesIfNeeded() {
        if (hasRequestedAuthorizedDeviceRestore) return
        if (!NotificationUtils.shouldUsePushNotificationsFeatureAndBluetoothIsOn(this)) return
        val addresses = SharedPreferencesUtils.getStringArrayList(
            this,
            "push_notification_authorized_list",
            null
        )
            .orEmpty()
            .asSequence()
            .map { address -> address.orEmpty().trim() }
            .filter { it.isNotBlank() }
            .distinctBy { it.uppercase(Locale.ROOT) }
            .take(5)
            .toList()
        // Returns before setting the flag, so a later call can retry once addresses have been
        // saved.
        if (addresses.isEmpty()) return
        hasRequestedAuthorizedDeviceRestore = true
        addresses.forEach { address ->
            reconnectToDevice(address)
        }
    }

    /**
     * LazyThreadSafetyMode.NONE means the first access must not race, so it is expected on the
     * main thread. If the check fails, every access throws IllegalStateException, which is why
     * each use is guarded by NordicServiceConnectivityPolicy.isEnabled.
     */
    internal val nordicDeviceController by lazy(LazyThreadSafetyMode.NONE) {
        check(NordicServiceConnectivityPolicy.isEnabled) {
            "Nordic MainService connectivity is disabled for this build."
        }
        NordicMainServiceDeviceController(
            fleet = WearableFleetProvider.getProduction(applicationContext),
            settingsLifecycle = NordicRuntimeMainServiceSettingsLifecycle,
            parentScope = lifecycleScope
        )
    }

    /**
     * Remembers the scan failure that was last reported, so the same failure repeated across state
     * emissions is reported once. Reset to null when a state has no failure, so a later recurrence
     * is reported again.
     */
    private var lastReportedNordicScanFailure: BleFailure? = null
    /**
     * Keyed by upper-cased address. Entries are dropped once the address is no longer in the
     * RECONNECT_FAILED phase.
     */
    private val lastReportedNordicReconnectFailures = mutableMapOf<String, BleFailure>()

    /**
     * repeatOnLifecycle cancels collection when the service leaves STARTED and restarts it on
     * re-entry. The first access to the lazy controller happens here on lifecycleScope's main
     * dispatcher.
     */
    private fun observeNordicDeviceController() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                nordicDeviceController.state.collect { state ->
                    publishNordicControllerState(state)
                }
            }
        }
    }

    /**
     * Called for every controller state. It emits scan flags, then the mapped discoveries, then
     * failures after deduplication. For example, failure F emitted twice is reported once; a state
     * with no failure clears the memory, and F afterwards is reported again. The branch that names
     * lastReportedNordicScanFailure compares with equals against the current failure.
     */
    internal fun publishNordicControllerState(state: NordicMainServiceDeviceControllerState) {
        DeviceEventHub.emitScanState(
            isScanning = state.scan.status == BleScanStatus.STARTING ||
                    state.scan.status == BleScanStatus.SCANNING,
            didFail = state.scan.status == BleScanStatus.FAILED
        )
        postScannedDevices(
            ArrayList(NordicScannedDeviceMapper.map(state.discoveries))
        )
        when (val failure = state.scan.lastFailure) {
            null -> lastReportedNordicScanFailure = null
            lastReportedNordicScanFailure -> Unit
            else -> {
                lastReportedNordicScanFailure = failure
                reportNordicServiceConnectivityResult("scan_state", BleResult.Failure(failure))
            }
        }
        publishNordicReconnectFailures(state)
    }

    /**
     * Republishes the current state without waiting for a new emission, for example after onUnbind
     * stops the scan. It touches the lazy controller.
     */
    internal fun publishCurrentNordicControllerState() {
        publishNordicControllerState(nordicDeviceController.state.value)
    }

    /**
     * Only sessions in RECONNECT_FAILED with a non-null failure count. retainAll forgets addresses
     * that have recovered, so a repeat failure after recovery is reported again.
     */
    private fun publishNordicReconnectFailures(state: NordicMainServiceDeviceControllerState) {
        val failedSessions = state.sessions.values
            .filter {
                it.phase == NordicMainServiceDeviceSessionPhase.RECONNECT_FAILED &&
                        it.lastFailure != null
            }
        val failedAddresses = failedSessions
            .mapTo(mutableSetOf()) { it.address.uppercase(Locale.ROOT) }
        lastReportedNordicReconnectFailures.keys.retainAll(failedAddresses)
        failedSessions.forEach { session ->
            val failure = session.lastFailure ?: return@forEach
            val failureKey = session.address.uppercase(Locale.ROOT)
            // Skips a failure already reported for this address, so an unchanged state does not
            // raise another reconnection event.
            if (lastReportedNordicReconnectFailures[failureKey] == failure) return@forEach
            lastReportedNordicReconnectFailures[failureKey] = failure
            reportNordicServiceConnectivityResult(
                "automatic_reconnect",
                BleResult.Failure(failure)
            )

            // Looks up the device for its display name and type. When no device is found, the type
            // is UNKNOWN_DEVICE and the name is "Device".
            val device = resolveNordicSessionDevice(state, session.address)
            val deviceType = device?.sbDeviceType() ?: SbDeviceType.UNKNOWN_DEVICE
            // For any type outside these three, androidBondStillPresent is always false, whatever
            // the bond state.
            val supportsReconnectFailureModal =
                deviceType == SbDeviceType.CORE_DEVICE ||
                deviceType == SbDeviceType.CORE2_DEVICE ||
                deviceType == SbDeviceType.SPARK_DEVICE
            DeviceEventHub.emitReconnectionFailed(
                name = device?.let(DeviceNames::displayName) ?: "Device",
                macAddress = session.address,
                deviceType = deviceType,
                androidBondStillPresent = supportsReconnectFailureModal &&
                        session.bondState == BleBondState.BONDED
            )
        }
    }

    /**
     * Searches connected devices first, then devices in parse, then the current scan discoveries.
     * The first case-insensitive MAC match wins.
     */
    private fun resolveNordicSessionDevice(
        state: NordicMainServiceDeviceControllerState,
        address: String
    ): SbDevice? {
        val candidates = ConnectedDevicesLiveData.get().value.orEmpty() +
                DevicesInParseLiveData.get().value.orEmpty() +
                NordicScannedDeviceMapper.map(state.discoveries)
        return candidates.firstOrNull { it.macAddress.equals(address, ignoreCase = true) }
    }

    /**
     * The order matters: the JNI bridge is attached before audio init, and audio init comes before
     * MIDI, Link and the Nordic collectors. An audio failure is caught, so the BLE and session
     * setup below still runs.
     */
    override fun onCreate() {
        super.onCreate()
        lifecycleScope.launch {
            // Launched in lifecycleScope, which is cancelled when the service is destroyed.
            PracticeSessionHeartbeat(applicationContext).run()
        }

        // Attach the JNI bridge before audio engine initialization
        MainServiceJniBridge.attach(this)

        // 1. Register for audio device latency changes
        try {
            // Each latency change restarts the engine with the new latency and the current
            // exclusive cores. If registration throws, the exception is swallowed and audio setup
            // still proceeds.
            sbAudioManager.registerForDeviceCallback(this, object : AudioLatencyChangeListener {
                override fun audioLatencyChanged(latency: Int) {
                    restartAudioEngine(this@MainService, latency, getExclusiveCores(this@MainService))
                }
            })
        } catch (e: Exception) {
        }
        // 2. Audio setup
        try {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Falls back to 0 ms if the system latency query throws.
            val systemLatencyInMs = try {
                audioManager.getSystemOutputLatencyInMs()
            } catch (e: Exception) {
                0
            }
            barCount.set(0)
            countInProcessed = false
            initAudio(this, systemLatencyInMs, getExclusiveCores(this))
            // Defensive: only boot the metronome callback if audio became ready.
            if (getAudioTrackRef(this) != null && isAudioSetup(this)) {
                nativeBootMetronomeCallback()
            } else {
                Log.w(TAG, "onCreate(): audio init did not return AudioTrack, skipping boot")
            }
        } catch (e: Exception) {
            // If audio init crashes, we still want the service to continue running BLE/session logic.
            Log.w(TAG, "onCreate(): audio init/boot failed: ${e.message}")
        }

        // 3. External sync and accent settings
        attachMidiStateObserver(this)
        // MIDI as the user left it
        if (SharedPreferencesUtils.getBoolean(this, "midi_enabled", false) && DeviceUtils.deviceSupportsMidi(this)) setMidiEnabled(true)
        // Always applied with the stored value, defaulting to false, so Link is set explicitly on
        // every create, including off.
        setAbletonLinkEnabled(
            SharedPreferencesUtils.getBoolean(this, "ableton_link_enabled", false)
        )

        initAccentSettings(this)

        // 4. Broadcast receivers
        registerBroadcastReceivers()
        // Everything in this block exists only when the Nordic policy is enabled. Fields left null
        // otherwise make the matching onDestroy steps do nothing.
        if (NordicServiceConnectivityPolicy.isEnabled) {
            observeNordicDeviceController()
            observeNordicInitialSyncHandoffs()
            // The listener is started before its refresh handler is installed into the bridge. The
            // handler is kept in a field so onDestroy can clear exactly this one.
            val listener = MediaSessionListener(
                applicationContext,
                nordicMediaTransport
            )
            nordicMediaSessionListener = listener
            listener.onStart(applicationContext)
            val refreshHandler: () -> Unit = {
                listener.checkUpdates()
            }
            nordicMediaRefreshHandler = refreshHandler
            NordicMediaSessionBridge.install(refreshHandler)
            // Checks the action again because it is a plain BroadcastReceiver. It reads
            // nordicMediaSessionListener at delivery time, so volume pushes stop once onDestroy
            // nulls the field.
            val volumeReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (intent.action == "android.media.VOLUME_CHANGED_ACTION") {
                        nordicMediaSessionListener?.sendVolPushToDevice(this@MainService)
                    }
                }
            }
            // If registration throws, nordicVolumeReceiver stays null and onDestroy skips the
            // unregister.
            runCatching {
                registerReceiver(
                    volumeReceiver,
                    IntentFilter("android.media.VOLUME_CHANGED_ACTION")
                )
                nordicVolumeReceiver = volumeReceiver
            }
        }

        // Each of these collectors stops when the lifecycle leaves STARTED and restarts on
        // re-entry.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                DeviceEventHub.connectionEvents.collect { payload ->
                    handleDeviceConnectionFromHub(payload)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                DeviceEventHub.deviceUpdates.collect {
                    onDevicesUpdate()
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // startMonitoring is called again each time the lifecycle re-enters STARTED.
                CpuWakeLockManager.startMonitoring(this@MainService)
            }
        }
        // Each elapsed round of the background timer (started when the app went to the background)
        // extends it while something is active, else powers the Pulses and the service off.
        PermissionEventHub.observeBackgroundTimerElapsed(this) { payload ->
            onBackgroundTimerElapsed(
                this, payload, connectedDeviceCount(), isAppVisible, isPlaying,
                abletonPeersConnectedCount > 0, isAnyMidiDeviceConnected()
            )
        }
    }

    /**
     * Set in onCreate only under the Nordic policy, and passed to NordicMediaSessionBridge.clear
     * in onDestroy.
     */
    private var nordicMediaRefreshHandler: (() -> Unit)? = null
    private var nordicVolumeReceiver: BroadcastReceiver? = null

    /**
     * The notification is refreshed before any action is handled. The connected-devices observer
     * is attached only once, and the phone-call listener is registered on every call.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // 1. Ensure foreground notification is shown immediately
        showOrRefreshNotification(isMidiClockInputSyncConnected())

        if (!hasConnectedDevicesObserver) {
            attachConnectedDevicesObserver()
            hasConnectedDevicesObserver = true
        }

        // 2. Register phone call listener
        registerPhoneCallListener()

        // 3. Action handling
        intent?.action?.let { action ->
            when (action) {
                "com.fendebex.pulse.ACTION_STOP_SERVICE" -> {
                    stopSelf()
                }
                "com.fendebex.pulse.ACTION_TRACK_SESSIONS" -> {
                    // The app is going to the background. The service stops at once only when
                    // Nordic is disabled and nothing needs it: not playing, no practice session,
                    // no devices, no Link peers and no MIDI. With Nordic enabled, the background
                    // timer always starts instead.
                    isAppVisible = false
                    val connectedDevicesCount = connectedDeviceCount()
                    if (!NordicServiceConnectivityPolicy.isEnabled &&
                        !isPlaying && !PracticeSessionActivityUpdates.needsService(this) &&
                        connectedDevicesCount == 0 && abletonPeersConnectedCount == 0 &&
                        !isAnyMidiDeviceConnected()
                    ) {
                        stopSelf()
                    } else {
                        startBackgroundTimer(this)
                    }
                }
                "com.fendebex.pulse.APP_VISIBLE" -> {
                    isAppVisible = true
                    // Cancels the background timer that ACTION_TRACK_SESSIONS started.
                    disableBackgroundTimer(this)
                }
                "com.fendebex.pulse.ACTION_PREPARE" -> {
                    showOrRefreshNotification(isMidiClockInputSyncConnected())
                    restoreAuthorizedNordicDevicesIfNeeded()
                }
                "com.fendebex.pulse.ACTION_METRONOME_ON_OFF" -> {
                    // Toggles from the current isPlaying. The broadcast reads isPlaying after the
                    // call, so it reports whatever state the helper left.
                    setMetronomePlayPauseState(!isPlaying, false, false)
                    broadcastMetronomePlayPauseState(isPlaying)
                }
                "com.fendebex.pulse.ACTION_ACTIVITY_EXITED" -> {
                    // With Nordic enabled, connected devices block the power-off.
                    // powerOffAllBackgroundServices checks the practice-session condition again
                    // before stopping.
                    if (!isPlaying &&
                        (!NordicServiceConnectivityPolicy.isEnabled || connectedDeviceCount() == 0) &&
                        !PracticeSessionActivityUpdates.needsService(this)
                    ) {
                        powerOffAllBackgroundServices()
                    }
                }
                else -> { }
            }
        }
        // A null intent is what the system delivers when it restarts a START_STICKY service, so
        // authorized devices are restored on restart.
        if (intent == null && NordicServiceConnectivityPolicy.isEnabled) {
            restoreAuthorizedNordicDevicesIfNeeded()
        }
        
        return START_STICKY
    }

    /**
     * With Nordic enabled, the task being removed only logs and refreshes the notification; the
     * service is not stopped here.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        if (NordicServiceConnectivityPolicy.isEnabled) {
            Log.i(
                TAG,
                "task_removed nordic_owner_retained=true"
            )
            showOrRefreshNotification(isMidiClockInputSyncConnected())
        }
        super.onTaskRemoved(rootIntent)
    }

    override fun onBind(intent: Intent): IBinder {
        // The super call lets LifecycleService dispatch its lifecycle events for binding.
        super.onBind(intent)
        return binder
    }

    /**
     * The scan stop runs asynchronously on lifecycleScope. Returning true asks the system to call
     * onRebind when a client binds again.
     */
    override fun onUnbind(intent: Intent): Boolean {
        if (NordicServiceConnectivityPolicy.isEnabled) {
            lifecycleScope.launch {
                val result = nordicDeviceController.stopScan()
                reportNordicServiceConnectivityResult("scan_stop", result)
                this@MainService.publishCurrentNordicControllerState()
            }
        }
        return true
    }

    /**
     * Teardown runs roughly in reverse of onCreate. close is launched UNDISPATCHED, so it starts
     * running before super.onDestroy cancels lifecycleScope. Pending and queued jobs are cancelled
     * before connection attempts are terminated.
     */
    override fun onDestroy() {
        wearableBpmThrottler.cancel()
        NordicMediaSessionBridge.clear(nordicMediaRefreshHandler)
        nordicMediaRefreshHandler = null
        nordicVolumeReceiver?.let { runCatching { unregisterReceiver(it) } }
        nordicVolumeReceiver = null
        nordicMediaSessionListener?.onStop()
        nordicMediaSessionListener = null
        if (NordicServiceConnectivityPolicy.isEnabled) {
            cancelAllPendingNordicConnections()
            terminateAllNordicConnectionAttempts()
            lifecycleScope.launch(start = CoroutineStart.UNDISPATCHED) {
                val result = nordicDeviceController.close()
                reportNordicServiceConnectivityResult("service_close", result)
            }
        }
        // Release CPU wake lock if held
        CpuWakeLockManager.setActive(this, CpuWakeLockManager.Reason.METRONOME_PLAYBACK, false)

        // Only dismiss the notification when the service is actually being destroyed.
        try { stopForegroundNotification() } catch (_: Exception) {}

        unregisterBroadcastReceivers()
        // Unregister the phone call state listener to prevent leaks and callbacks on a destroyed service
        unregisterPhoneCallListener()
        broadcastAppExit()

        // Ensure there's no native audio thread still running after the service is destroyed.
        try { nativePlay(false) } catch (_: Exception) {}
        try { nativeEnableAbletonLink(false) } catch (_: Exception) {}

        // Release native resources.
        try { nativeShutdown() } catch (_: Exception) {}
        // Cleared after shutdown, so later isAudioSetup checks and getAudioTrackRef lookups see no
        // engine.
        setAudioSetup(this, false)
        setAudioTrackRef(this, null)

        // Detach the JNI bridge
        try { MainServiceJniBridge.detach(this) } catch (_: Exception) {}
        try { sbAudioManager.cleanup() } catch (_: Exception) {}

        // Called last, so lifecycleScope is still active for the UNDISPATCHED close launched
        // above.
        super.onDestroy()
    }

    fun setMidiClockInputSyncConnectedFlag(connected: Boolean) {
        midiClockInputSyncConnected = connected
    }

    fun setMetronomePlayPauseState(play: Boolean, fromJni: Boolean, fromPreroll: Boolean) {
        setMetronomePlayPauseStateExt(play, fromJni, fromPreroll)
    }

    // --- JNI Methods ---
    fun nativeSetMidiClockInputSyncEnabled(enabled: Boolean) {
        // Each native wrapper below catches Exception, logs it and returns a fallback where there
        // is a result. Only nativeCreateEngine also catches UnsatisfiedLinkError.
        try {
            MainServiceJniBridge.nativeSetMidiClockInputSyncEnabled(enabled)
        } catch (e: Exception) {
            Log.w(TAG, "nativeSetMidiClockInputSyncEnabled exception: ${e.message}")
        }
    }
    fun nativeSetMidiClockOutputSyncEnabled(enabled: Boolean) {
        try {
            MainServiceJniBridge.nativeSetMidiClockOutputSyncEnabled(enabled)
        } catch (e: Exception) {
            Log.w(TAG, "nativeSetMidiClockOutputSyncEnabled exception: ${e.message}")
        }
    }
    fun nativeEnableAbletonLink(enabled: Boolean) {
        try {
            MainServiceJniBridge.nativeEnableAbletonLink(enabled)
        } catch (e: Exception) {
            Log.w(TAG, "nativeEnableAbletonLink exception: ${e.message}")
        }
    }

    /**
     * Returns null when the native library is missing or the call throws. onCreate then skips
     * booting the metronome callback.
     */
    fun nativeCreateEngine(apiLevel: Int, sampleRate: Int, samplesPerBuf: Int, systemLatencyInMs: Int, userSelectedLatencyInMs: Int, restrictBeatVisuals: Boolean, exclusiveCores: IntArray): AudioTrack? =
        try {
            jniBridge.nativeCreateEngine(apiLevel, sampleRate, samplesPerBuf, systemLatencyInMs, userSelectedLatencyInMs, restrictBeatVisuals, exclusiveCores)
        } catch (e: UnsatisfiedLinkError) {
            Log.e(TAG, "nativeCreateEngine JNI implementation is unavailable", e)
            null
        } catch (e: Exception) {
            Log.w(TAG, "nativeCreateEngine exception: ${e.message}")
            null
        }
    fun nativeBootMetronomeCallback() {
        try {
            jniBridge.nativeBootMetronomeCallback()
        } catch (e: Exception) {
            Log.w(TAG, "nativeBootMetronomeCallback exception: ${e.message}")
        }
    }
    /**
     * Returns the requested value on success and false on failure. A failed start therefore reads
     * as not playing.
     */
    fun nativePlay(value: Boolean) =
        try {
            MainServiceJniBridge.nativePlay(value)
            value
        } catch (e: Exception) {
            Log.w(TAG, "nativePlay exception: ${e.message}")
            false
        }
    fun nativePreroll() {
        try {
            MainServiceJniBridge.nativePreroll()
        } catch (e: Exception) {
            Log.w(TAG, "nativePreroll exception: ${e.message}")
        }
    }
    fun nativeShutdown() {
        try {
            MainServiceJniBridge.nativeShutdown()
        } catch (e: Exception) {
            Log.w(TAG, "nativeShutdown exception: ${e.message}")
        }
    }
    fun nativeSetFloatBuffer(audioBuffer: FloatArray?, sampleRate: Float, accent: Int, identifier: Int, numChannels: Int, dvcIdx: Int) {
        try {
            MainServiceJniBridge.nativeSetFloatBuffer(audioBuffer, sampleRate, accent, identifier, numChannels, dvcIdx)
        } catch (e: Exception) {
            Log.w(TAG, "nativeSetFloatBuffer exception: ${e.message}")
        }
    }
    fun nativePrelisten(accent: Int, dummy: Boolean) {
        try {
            jniBridge.nativePrelisten(accent, dummy)
        } catch (e: Exception) {
            Log.w(TAG, "nativePrelisten exception: ${e.message}")
        }
    }
    /**
     * Reports false when the native check throws.
     */
    fun nativeIsDVCLoadedInMemory() =
        try {
            MainServiceJniBridge.nativeIsDVCLoadedInMemory()
        } catch (e: Exception) {
            Log.w(TAG, "nativeIsDVCLoadedInMemory exception: ${e.message}")
            false
        }
    fun nativeInitSBTickAudioStructureForDVCOnAppStart(accent: Int, identifier: Int) {
        try {
            MainServiceJniBridge.nativeInitSBTickAudioStructureForDVCOnAppStart(accent, identifier)
        } catch (e: Exception) {
            Log.w(TAG, "nativeInitSBTickAudioStructureForDVCOnAppStart exception: ${e.message}")
        }
    }
    fun nativeSetBPM(bpm: Float) {
        try { MainServiceJniBridge.nativeSetBPM(bpm) } catch (e: Exception) { Log.w(TAG, "nativeSetBPM exception: ${e.message}") }
    }
    fun nativeSetNumerator(numerator: Int) {
        try { MainServiceJniBridge.nativeSetNumerator(numerator) } catch (e: Exception) { Log.w(TAG, "nativeSetNumerator exception: ${e.message}") }
    }
    fun nativeSetDenominator(denominator: Int) {
        try { MainServiceJniBridge.nativeSetDenominator(denominator) } catch (e: Exception) { Log.w(TAG, "nativeSetDenominator exception: ${e.message}") }
    }
    fun nativeSetSubdivision(subdivision: Int) {
        try { MainServiceJniBridge.nativeSetSubdivision(subdivision) } catch (e: Exception) { Log.w(TAG, "nativeSetSubdivision exception: ${e.message}") }
    }
    fun nativeSetAccent(beat: Int, accent: Int) {
        try { MainServiceJniBridge.nativeSetAccent(beat, accent) } catch (e: Exception) { Log.w(TAG, "nativeSetAccent exception: ${e.message}") }
    }
    fun nativeSetRhythm(bpm: Float, numerator: Int, accents: IntArray, subdivisions: IntArray) {
        try { MainServiceJniBridge.nativeSetRhythm(bpm, numerator, accents, subdivisions) } catch (e: Exception) { Log.w(TAG, "nativeSetRhythm exception: ${e.message}") }
    }
    fun nativeSetSBPSyncInterval(syncInterval: Float) {
        try { MainServiceJniBridge.nativeSetSBPSyncInterval(syncInterval) } catch (e: Exception) { Log.w(TAG, "nativeSetSBPSyncInterval exception: ${e.message}") }
    }
    fun nativeSetMute(mute: Boolean) {
        try { MainServiceJniBridge.nativeSetMute(mute) } catch (e: Exception) { Log.w(TAG, "nativeSetMute exception: ${e.message}") }
    }
    fun nativeSetCountInEnabled(enabled: Boolean) {
        try { MainServiceJniBridge.nativeSetCountInEnabled(enabled) } catch (e: Exception) { Log.w(TAG, "nativeSetCountInEnabled exception: ${e.message}") }
    }
    fun nativeSetCountInVoiceEnabled(enabled: Boolean) {
        try { MainServiceJniBridge.nativeSetCountInVoiceEnabled(enabled) } catch (e: Exception) { Log.w(TAG, "nativeSetCountInVoiceEnabled exception: ${e.message}") }
    }
    fun nativeSetCountInBars(bars: Int) {
        try { MainServiceJniBridge.nativeSetCountInBars(bars) } catch (e: Exception) { Log.w(TAG, "nativeSetCountInBars exception: ${e.message}") }
    }
    fun nativeSetAccentVolume(accentId: Int, accentVolume: Float) {
        try { MainServiceJniBridge.nativeSetAccentVolume(accentId, accentVolume) } catch (e: Exception) { Log.w(TAG, "nativeSetAccentVolume exception: ${e.message}") }
    }
    /**
     * Falls back to 0 bars.
     */
    fun nativeGetCountInBars() =
        try {
            MainServiceJniBridge.nativeGetCountInBars()
        } catch (e: Exception) {
            Log.w(TAG, "nativeGetCountInBars exception: ${e.message}")
            0
        }

    /**
     * Falls back to 0f, the value returned to onMetronomeTimeStampRequested callers.
     */
    fun nativeGetTimestamp() =
        try {
            MainServiceJniBridge.nativeGetTimestamp()
        } catch (e: Exception) {
            Log.w(TAG, "nativeGetTimestamp exception: ${e.message}")
            0f
        }

    /**
     * Falls back to 0.0.
     */
    fun nativeGetBeatTime() =
        try {
            MainServiceJniBridge.nativeGetBeatTime()
        } catch (e: Exception) {
            Log.w(TAG, "nativeGetBeatTime exception: ${e.message}")
            0.0
        }

    fun nativeSetSBPTapLatency(latency: Float) {
        try { MainServiceJniBridge.nativeSetSBPTapLatency(latency) } catch (e: Exception) { Log.w(TAG, "nativeSetSBPTapLatency exception: ${e.message}") }
    }
    fun nativeTap(time: Double, tappingSource: Int) {
        try {
            MainServiceJniBridge.nativeTap(time, tappingSource)
        } catch (e: Exception) {
            Log.w(TAG, "nativeTap(double) exception: ${e.message}")
        }
    }
    /**
     * Falls back to the cached isPlaying flag rather than to a fixed value.
     */
    fun nativeGetMetronomeState() =
        try {
            MainServiceJniBridge.nativeGetMetronomeState()
        } catch (e: Exception) {
            Log.w(TAG, "nativeGetMetronomeState exception: ${e.message}")
            isPlaying
        }
    fun nativeSetMetronomePhaseFromSPP(phase: Float) {
        try { MainServiceJniBridge.nativeSetMetronomePhaseFromSPP(phase) } catch (e: Exception) { Log.w(TAG, "nativeSetMetronomePhaseFromSPP exception: ${e.message}") }
    }
    fun nativeResetMidiClockStreamBeatNumber() {
        try { MainServiceJniBridge.nativeResetMidiClockStreamBeatNumber() } catch (e: Exception) { Log.w(TAG, "nativeResetMidiClockStreamBeatNumber exception: ${e.message}") }
    }
    fun nativeClearMidiSyncQueues() {
        try { MainServiceJniBridge.nativeClearMidiSyncQueues() } catch (e: Exception) { Log.w(TAG, "nativeClearMidiSyncQueues exception: ${e.message}") }
    }
    fun nativeAdjustUserSelectedLatency(latencyMs: Int) {
        try { MainServiceJniBridge.nativeAdjustUserSelectedLatency(latencyMs) } catch (e: Exception) { Log.w(TAG, "nativeAdjustUserSelectedLatency exception: ${e.message}") }
    }

    /**
     * Only PulseDevice instances in the current snapshot are powered off, one powerOffDevice call
     * per address.
     */
    override fun powerOffAllConnectedPulses() {
        activeDevices.values
            .filterIsInstance<PulseDevice>()
            .map { it.macAddress }
            .forEach { powerOffDevice(it) }
    }

    /**
     * Does nothing while a practice session still needs the service.
     */
    override fun powerOffAllBackgroundServices() {
        if (PracticeSessionActivityUpdates.needsService(this)) {
            return
        }
        stopSelf()
    }

    internal fun handleDeviceConnectionFromHub(payload: DeviceEventHub.ConnectionPayload) {
        // Applies only to Nordic-transport connections while MIDI clock input is connected. Those
        // devices are sent mode value 4 (1 shl 2).
        if (payload.transport ==
            DeviceConnectionTransport.NORDIC &&
            isMidiClockInputSyncConnected()
        ) {
            sendMetronomeModeToDevice(
                payload.macAddress,
                1 shl 2
            )
        }
    }

    fun isMetronomePlaying() = isPlaying
    fun isMetronomeInPreroll() = isPreroll
    fun isMetronomePhaseAdjusting() = isPhaseAdjusting
    fun isMidiClockInputSyncConnected() = midiClockInputSyncConnected

    /**
     * Callback for when devices are scanned via BLE.
     * Ignored while Nordic connectivity is enabled.
     */
    fun onDevicesScanned(devices: ArrayList<SbDevice>) {
        // While Nordic is enabled, scan results come only from publishNordicControllerState.
        if (NordicServiceConnectivityPolicy.isEnabled) {
            return
        }
        postScannedDevices(devices)
    }

    /**
     * Emits the same fresh snapshot map that activeDevices returns.
     */
    fun onDevicesUpdate() {
        DeviceEventHub.emitConnectedDevicesSnapshot(appVisibleNordicDevices())
    }

    fun onDeviceSaved(macAddress: String) {
        // Records that a device has been added, whichever address was saved.
        SharedPreferencesUtils.setBoolean(this, "device_added", true)
    }

    fun onRhythmAsked(): Rhythm {
        return getCurrentRhythm()
    }

    fun onMetronomeTimeStampRequested() = nativeGetTimestamp()

    fun onMetronomeBeatTimeRequested() = nativeGetBeatTime()

    fun onCountInEnabledAsked() = isCountInEnabledFlag
    /**
     * Returns 0 when count-in is disabled, without calling into the native engine.
     */
    fun onCountInNumBarsAsked() = when {
        isCountInEnabledFlag -> getCountInNumBars()
        else -> 0
    }

    // Sets the SBPv2 sync interval used for metronome phase synchronization.
    fun setSBPSyncInterval(syncInterval: Float) {
        nativeSetSBPSyncInterval(syncInterval)
    }

    fun setMetronomeRestored(restored: Boolean) {
        isMetronomeRestored = restored
    }

    /**
     * The native preroll is requested only when the change did not come from JNI, so a preroll
     * reported by the engine is not sent back to it.
     */
    fun setMetronomePreroll(preroll: Boolean, fromJNI: Boolean) {
        isPreroll = preroll
        postPrerollState(preroll)
        if (preroll && !fromJNI) {
            nativePreroll()
        }
    }

    fun setCountInEnabled(enabled: Boolean) {
        setCountInEnabledExt(enabled)
    }

    fun setCountInVoiceEnabled(enabled: Boolean) {
        nativeSetCountInVoiceEnabled(enabled)
    }

    fun setMetronomeMute(mute: Boolean) {
        nativeSetMute(mute)
    }

    /**
     * Unlike setMetronomeMute, this also mutes or unmutes the accents.
     */
    fun setMetronomeDeviceMute(mute: Boolean) {
        nativeSetMute(mute)
        if (mute) {
            muteAccents()
        } else {
            unmuteAccents()
        }
    }

    fun setAccentVolume(accentId: Int, accentVol: Float) {
        nativeSetAccentVolume(accentId, accentVol)
    }

    /**
     * Set metronome play/pause state from device.
     * Delegates to extension function for play/pause and restore.
     */
    fun setMetronomePlayPauseStateFromDevice(play: Boolean, macAddress: String): Boolean {
        return setMetronomePlayPauseStateFromDeviceExt(play, macAddress)
    }

    /**
     * Non-DVC tones load one file for the accent. DVC loads its buffers and prelistens accent + 1.
     * With set true, only accents 0 to 2 are saved: accent 1 with toneId 5 stores 5 under
     * metronome_accent_id_1. Any exception is swallowed, so a failed load stores nothing.
     */
    fun setMetronomeTone(set: Boolean, accent: Int, toneId: Int) {
        try {
            if (toneId != Constants.sbToneIdentifier.DVC.ordinal) {
                loadFloatFile(this, accent, 0, toneId)
            } else {
                loadDvcFloatFilesToBuffer(this, accent)
                nativePrelisten(accent + 1, true)
            }

            if (set) {
                when (accent) {
                    0 -> SharedPreferencesUtils.setInt(this, "metronome_accent_id_0", toneId)
                    1 -> SharedPreferencesUtils.setInt(this, "metronome_accent_id_1", toneId)
                    2 -> SharedPreferencesUtils.setInt(this, "metronome_accent_id_2", toneId)
                }
            }
        } catch (_: Exception) {
        }
    }

    fun incrementBarAndCheckSongDuration(): Boolean {
        return incrementBarAndCheckSongDurationExt()
    }

    fun preListenRhythm(bpm: Float, numerator: Int, denominator: Int, subdivisions: ArrayList<Int>, accents: List<Int>, reset: Boolean) {
        // Copies the subdivisions into a new ArrayList<Int?> to match the helper's parameter type.
        preListenRhythmExt(bpm, numerator, denominator, ArrayList<Int?>(subdivisions), accents, reset)
    }

    fun stopPreListen() {
        stopPreListenExt()
    }

    fun setPhaseUpdateListener(listener: PhaseUpdateListener) {
        phaseUpdateListener = listener
    }

    fun phaseUpdate(phase: Float) {
        // Has no effect until a listener has been set.
        phaseUpdateListener?.onPhaseUpdate(phase)
    }

    /**
     * The value is saved to preferences, cached in userSelectedLatencyMs, then applied natively. A
     * native failure leaves the saved and cached values in place.
     */
    fun adjustLatency(latencyAdjustment: Int) {
        setUserSelectedLatency(this, latencyAdjustment)
        userSelectedLatencyMs = latencyAdjustment
        try {
            nativeAdjustUserSelectedLatency(latencyAdjustment)
        } catch (_: Exception) {}
    }

    /**
     * A start only begins playback and marks the test if the metronome was stopped. A stop only
     * stops playback this test started. If playback was already running, both calls do nothing.
     */
    fun testLatency(start: Boolean) {
        if (start) {
            if (!isPlaying) {
                setMetronomePlayPauseState(true, false, false)
                isInLatencyTest = true
            }
        } else if (isInLatencyTest) {
            setMetronomePlayPauseState(false, false, false)
            isInLatencyTest = false
        }
    }

    fun onBpmPackageReceived(deviceAddress: String, data: ByteArray) {
        // Drop BPM until deadline, a specified amount of time after the play/pause state has been set
        if (SystemClock.elapsedRealtime() < ignoreBpmUntilRealtime) {
            return
        }

        // Defensive: BPM packets must contain bytes [3..n].
        // If firmware/other wrappers ever emit shorter packets, ignoring is safer than crashing.
        if (data.size <= 3) {
            Log.w(TAG, "Ignoring short BPM packet from $deviceAddress (size=${data.size})")
            return
        }

        getDevice(deviceAddress)?.let { device ->

            val newBPM: Float = if (!runCatching { device.supportsFloatingPointBPM }.getOrDefault(false)) {
                // Defensive: need [3],[4].
                if (data.size <= 4) {
                    Log.w(TAG, "Ignoring short integer BPM packet from $deviceAddress (size=${data.size})")
                    return
                }
                // Reads a big-endian 16-bit value from bytes 3 and 4. For example, 0x00 then 0x78
                // gives 120.
                val value: Int = ((data[3].toInt() and 0xff) shl 8) or (data[4].toInt() and 0xff)
                value.toFloat()
            } else {
                // Passes the bytes from index 3 onward, so index 0 of the slice is the packet's
                // byte 3.
                val value: Float = parseBpmFromData(data.copyOfRange(3, data.size))
                value * 1
            }

            // While MIDI clock input is connected, send the current rhythm back instead of accepting the device's BPM.
            if (isMidiClockInputSyncConnected()) {
                try {
                    sendMetronomeConfigurationToDevice(deviceAddress, SbMetronomeData(getCurrentRhythm()), 1)
                } catch (_: Exception) {}
            } else {
                try {
                    // Restarts the timer only when the device's BPM is accepted.
                    restartBackgroundTimer(this, false)
                } catch (_: Exception) {}
                setBpm(newBPM, MetronomeConfigChangeSource.FROM_DEVICE)

                try {
                    // Set metronome configuration for all devices except the one that requested the change
                    sendMetronomeConfigurationToDevices(SbMetronomeData(getCurrentRhythm()), 1, exceptAddress = deviceAddress)
                    lifecycleScope.launch {
                        requestNordicPhaseSync(deviceAddress)
                    }
                } catch (_: Exception) {}
            }
        }    

    }

    fun onDisconnectPackageReceived(deviceAddress: String) {
        broadcastIntendedDisconnection(deviceAddress)
        disconnectDevice(deviceAddress)
    }

    // Last tap time used to detect if metronome was started by tap (for Pulse devices)
    private var lastPulseTapTimeMs = -1L
    // BPM before the last tap, used to revert if tap immediately started playback
    private var lastBpmBeforePulseTap = -1f

    /**
     * Handles the case where a tap on a Pulse starts playback: the BPM the tap produced is undone.
     * It then blocks BPM packets for a short time and applies the play state.
     */
    fun onPlayPausePackageReceived(deviceAddress: String, isPlaying: Boolean) {
        val currentTapTime = SystemClock.elapsedRealtime()
        val device = getDevice(deviceAddress)
        
        // For Pulse devices: if metronome was just started by tap (within 300ms), revert BPM to what it was before tap
        if (device?.sbDeviceType() == SbDeviceType.PULSE_DEVICE && isPlaying && lastPulseTapTimeMs > 0) {
            // Uses wall-clock time because onTapPackageReceived stores lastPulseTapTimeMs from
            // System.currentTimeMillis. For example, a tap at 10 000 ms and play at 10 200 ms
            // gives 200, which lies inside 0..300, so the earlier BPM is restored.
            val timeSinceTap = System.currentTimeMillis() - lastPulseTapTimeMs
            if (timeSinceTap in 0..300 && lastBpmBeforePulseTap > 0) {
                // Metronome was started by tap, revert BPM to what it was before tap
                val rhythm = onRhythmAsked()
                if (rhythm != null) {
                    rhythm.bpm = lastBpmBeforePulseTap
                    // Compose mode and preset mode take the reverted rhythm through different
                    // setters.
                    if (!isPresetMode()) {
                        setComposeRhythm(rhythm, true)
                    } else {
                        setLoadRhythm(rhythm, true)
                    }
                    broadcastBPMChange(lastBpmBeforePulseTap)
                }
            }
            // Cleared whether or not the revert ran, so a tap is matched to at most one play
            // packet from a Pulse.
            lastPulseTapTimeMs = -1L
            lastBpmBeforePulseTap = -1f
        }
        // Forward play state to the Nordic device when Nordic connectivity is enabled.
        if (NordicServiceConnectivityPolicy.isEnabled) {
            sendPlayStateToDevice(deviceAddress, isPlaying)
        }
        // Reset the native tap timer state.
        MainServiceJniBridge.nativeUpdateTapTimerState(false)
        // Uses elapsedRealtime to match the check in onBpmPackageReceived. A play at t = 5 000 ms
        // drops BPM packets until t = 5 600 ms.
        ignoreBpmUntilRealtime = currentTapTime + 600
        val didRestore = setMetronomePlayPauseStateFromDevice(isPlaying, deviceAddress)
        broadcastMetronomePlayPauseState(didRestore)

    }

    /**
     * The BPM and time are stored before the tap is applied, so the value saved is the one from
     * before this tap. Classic sync is then sent to every device.
     */
    fun onTapPackageReceived(deviceAddress: String) {
        val now = System.currentTimeMillis()
        // Store BPM before tap for revert if tap started playback
        val rhythm = onRhythmAsked()
        if (rhythm != null) {
            lastBpmBeforePulseTap = rhythm.bpm
        }
        lastPulseTapTimeMs = now

        handleTapFromDevice(deviceAddress, now.toDouble())
        sendClassicSyncMessageToAll()
    }

    fun onMetronomeConfigurationPackageReceived(deviceAddress: String, sbMetronomeData: SbMetronomeData) {
        val rhythm = onRhythmAsked()
        val deviceRhythm = sbMetronomeData.rhythm

        // Rhythms are compared with equals. Under MIDI clock input, only a BPM difference is
        // refused; if the BPM matches but the numerator differs, the else branch adopts the device
        // rhythm.
        if (rhythm != deviceRhythm) {
            // Discard bpm changes received during midi clock input and send the current bpm back to the device
            if (isMidiClockInputSyncConnected() && rhythm.bpm != deviceRhythm.bpm) {
                sbMetronomeData.bpm = rhythm.bpm
                deviceRhythm.bpm = rhythm.bpm
                sendMetronomeConfigurationToDevice(deviceAddress, sbMetronomeData, 1)
            } else {
                rhythm.bpm = deviceRhythm.bpm
                rhythm.numerator = deviceRhythm.numerator
                rhythm.denominator = deviceRhythm.denominator
                rhythm.accents = deviceRhythm.accents
                rhythm.subdivisions = deviceRhythm.subdivisions

                // Sets the whole rhythm natively, then sets the numerator again.
                nativeSetRhythm(deviceRhythm.bpm, deviceRhythm.numerator, deviceRhythm.accents, deviceRhythm.subdivisions)

                nativeSetNumerator(deviceRhythm.numerator)

                // Let all devices that are not the one that set their rhythm change settings
                sendMetronomeConfigurationToDevices(sbMetronomeData, 15, exceptAddress = deviceAddress)
                // Confirm the rhythm to the device that sent it
                sendMetronomeConfigurationToDevice(deviceAddress, sbMetronomeData, 0b1111, true)
                broadcastBPMChange(deviceRhythm.bpm)
                broadcastTimeSignatureChange(deviceRhythm.numerator, deviceRhythm.denominator)
                broadcastSubdivisionsChange(deviceRhythm.subdivisions)
                broadcastAccentsChange(deviceRhythm.accents)
            }
        }

        // Runs whether or not the rhythm changed.
        if (!isAppVisible) restartBackgroundTimer(this, false)
    }

    fun onMediaControlCommand(mediaCommand: Int) {
        handleMediaControlCommand(mediaCommand)
    }

    fun onPlayRingToneCommand(macAddress: String) {
        playRingtoneAndNotify(macAddress)
    }

    override fun getNumerator(): Int = getCurrentNumerator()

    /**
     * The practice-tracking callbacks below each delegate one-to-one to the matching handle
     * function.
     */
    fun onPTSyncSessionReceived(macAddress: String?, protoSession: ProtoPractice) {
        handlePTSyncSessionReceived(macAddress, protoSession)
    }

    fun onPTReceivedActiveSessionFromRequest(macAddress: String?, session: ProtoPractice.Session) {
        handlePTReceivedActiveSessionFromRequest(macAddress, session)
    }

    // Received a session object when there was no active session in the app
    fun onPTReceivedActiveSessionNoRequest(session: ProtoPractice.Session) {
        handlePTReceivedActiveSessionNoRequest(session)
    }

    fun onPTReceivedEndSession(session: ProtoPractice.Session) {
        handlePTReceivedEndSession(session)
    }

    fun onPTReceivedNoActiveSession(macAddress: String?) {
        handlePTReceivedNoActiveSession(macAddress)
    }

    fun onPTReceivedPauseSession() {
        handlePTReceivedPauseSession()
    }

    fun onPTReceivedContinueSession() {
        handlePTReceivedContinueSession()
    }

    fun onPTReceivedDeleteSession() {
        handlePTReceivedDeleteSession()
    }

    fun onPTReceivedEditSession(session: ProtoPractice.Session) {
        handlePTReceivedEditSession(session)
    }

    fun onReceivedStepCounterData(macAddress: String, stepRecords: List<GattCoreFramer.StepRecord>) {
        handleReceivedStepCounterData(macAddress, stepRecords)
    }

    fun onSetlistControlCommand(songPosition: Int) {
        handleSetlistControlCommand(songPosition)
    }

    override fun sendVibrationToPulseForMidiNote(accent: Int) {
        // Each connected Pulse is checked against its MIDI vibration note for accents 0 to 2, and
        // only the first accent that matches is used. Each matching Pulse gets its own coroutine.
        if (!isMidiEnabled()) return
        // Match the MIDI note against each connected Pulse's accent notes
        activeDevices.values.filterIsInstance<PulseDevice>().forEach { pulse ->
            val matchedNote = (0..2).firstOrNull { accent == pulse.getMidiVibrationNoteValueForAccent(it) }
            if (matchedNote != null) {
                // Send the vibration for the matched accent
                lifecycleScope.launch { sendVibrationToPulse(pulse, matchedNote) }
            }
        }
    }

    private fun isMidiEnabled() = SharedPreferencesUtils.getBoolean(this, "midi_enabled", false)

    /**
     * Ignored when MIDI is disabled in preferences. fromJNI is false, so a native preroll is
     * requested before the beat number is reset and the sync queues are cleared.
     */
    override fun receivedMidiStart() {
        if (!isMidiEnabled()) return
        setMetronomePreroll(true, false)
        // Ensure there is no lingering count and queued samples from previous MIDI sync stop that will affect sync with incoming messages
        nativeResetMidiClockStreamBeatNumber()
        nativeClearMidiSyncQueues()
    }

    /**
     * Stops playback before clearing the queues, so no queued samples remain for the next MIDI
     * start.
     */
    override fun receivedMidiStop() {
        if (!isMidiEnabled()) return
        setMetronomePlayPauseState(false, false, false)
        // Ensure there is no lingering count and queued samples
        nativeClearMidiSyncQueues()
    }

    override fun setMetronomePhaseFromSPP(phase: Float) {
        if (!isMidiEnabled()) return
        nativeSetMetronomePhaseFromSPP(phase)
    }

    fun onTickColorChanged(
        accent: Int,
        color: Int
    ) {

    }

    /**
     * Treats bytes 0 to 2 as a little-endian unsigned 24-bit value and byte 3 as a signed
     * power-of-ten exponent; missing bytes count as 0. For example, [0xB0, 0x04, 0x00, 0xFF] gives
     * 1200 × 10^-1 = 120.0.
     */
    private fun parseBpmFromData(data: ByteArray): Float {
        val exponent: Byte = data.getOrNull(3) ?: 0
        val byte1 = data.getOrNull(0) ?: 0
        val byte2 = data.getOrNull(1) ?: 0
        val byte3 = data.getOrNull(2) ?: 0
        val intValue: Int = (byte1.toInt() and 0xFF) or ((byte2.toInt() and 0xFF) shl 8) or ((byte3.toInt() and 0xFF) shl 16)
        return (intValue * 10.0.pow(exponent.toInt())).toFloat()
    }

    /**
     * Lets clients in the same process get the service instance directly from the binder returned
     * by onBind.
     */
    inner class LocalBinder : Binder() {
        fun getService(): MainService = this@MainService
    }

}
