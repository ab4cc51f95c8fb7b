/*
 * Sends metronome commands to a wearable over a BLE connection and streams its events. Each
 * command method first takes a MetronomeContext, a snapshot that is valid only when the device
 * state and the transport are both READY and agree on the connection and service generations. The
 * method then encodes its command through WearableMetronomeCommandCodec and writes the resulting
 * commands in order while holding one mutex. A write that completes after the generation has moved
 * on is reported as cancelled. Event collection pins the ready generation, runs a notification job
 * and a battery refresh job, and ends when that generation changes. ensureSubscriptions enables
 * notifications for each product and remembers, per generation, which characteristics need no more
 * attempts; start may run only once and feeds device state into a StateCollector.
 */
package com.fendebex.bluetooth.wearable.metronome

import android.util.Log
import com.fendebex.bluetooth.gatt.pojos.SetlistControlCommand
import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleConnectionState
import com.fendebex.bluetooth.transport.BleEventLogger
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleLogEvent
import com.fendebex.bluetooth.transport.BleLogLevel
import com.fendebex.bluetooth.transport.BleNotification
import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.transport.BleSubscriptionType
import com.fendebex.bluetooth.wearable.FendebexGattProfile
import com.fendebex.bluetooth.wearable.WearableConnectionState
import com.fendebex.bluetooth.wearable.WearableDeviceState
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.profile.DeviceProfileSnapshot
import com.fendebex.bluetooth.wearable.profile.ProfileVersion
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.data.SbMetronomeData
import com.fendebex.devices.arch.data.SbMetronomeSettings
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.devices.constants.SbDeviceModality
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Bound to one identity and connection. deviceState is read as a current value to gate commands
 * and as a flow to detect generation changes. Writes and subscriptions here use a copy of
 * operationOptions stamped with the generation of the operation.
 */
internal class DefaultWearableDeviceMetronome(
    internal val identity: WearableIdentity,
    internal val connection: BleConnection,
    internal val deviceState: StateFlow<WearableDeviceState>,
    private val logger: BleEventLogger = BleEventLogger.NONE,
    internal val operationOptions: BleOperationOptions = DEFAULT_OPERATION_OPTIONS,
) : WearableDeviceMetronome {
    /**
     * Set by start and never cleared, so a second start call fails its check instead of launching
     * another collector.
     */
    private var lifecycleJob: Job? = null
    /**
     * In ensureSubscriptions this is compared and replaced only under subscriptionMutex; switching
     * to a new generation clears the settled set.
     */
    internal var subscriptionGeneration: MetronomeGeneration? = null
    /**
     * Serializes subscription rounds, so two callers cannot subscribe the same characteristic at
     * once or clear the settled set in the middle of a round.
     */
    internal val subscriptionMutex = Mutex()
    /**
     * Held for the whole of writeAll, so multi-command sequences from different methods never
     * interleave on the connection.
     */
    internal val commandMutex = Mutex()
    /**
     * Characteristics that need no more subscribe attempts in subscriptionGeneration: those that
     * succeeded and those whose failure was not retryable.
     */
    internal val settledSubscriptionCharacteristics =
        mutableSetOf<BleCharacteristic>()

    /**
     * A cold flow: each collector starts its own stream with a no-op onReady. The flow completes
     * when the ready generation changes, so a collector must collect again to follow the next
     * generation.
     */
    override val events: Flow<WearableMetronomeEvent> = channelFlow {
        collectEventStream({}, { send(it) })
    }

    /**
     * Same stream as events, but lets the caller run onReady after notification collection has
     * started. Events go straight to consumer with no channel in between.
     */
    override suspend fun collectEvents(
        onReady: suspend () -> Unit,
        consumer: suspend (WearableMetronomeEvent) -> Unit,
    ) {
        collectEventStream(onReady, consumer)
    }

    /**
     * Pins the generation that is ready at call time. If none is ready, generation is null, no
     * notifications are collected, and the call waits until any ready generation appears.
     * coroutineScope does not return until both child jobs end, which the finally block forces by
     * cancelling them.
     */
    private suspend fun collectEventStream(
        onReady: suspend () -> Unit,
        emit: suspend (WearableMetronomeEvent) -> Unit,
    ) {
        coroutineScope {
            val context = deviceState.value.readyMetronomeProduct()
            val generation = context?.generation
            // Start collecting notifications before onReady runs.
            val notificationJob = launch(start = CoroutineStart.UNDISPATCHED) {
                collectNotifications(generation, emit)
            }
            // Uses the default start, so it may begin after onReady. It is given no generation.
            val batteryRefreshJob = launch {
                refreshBattery(emit)
            }
            try {
                onReady()
                // Suspends until the ready generation differs from the captured one; losing
                // readiness maps to null, which also counts as a change. Example: captured (3, 1),
                // the device reconnects as (4, 1), first returns and the stream ends.
                deviceState
                    .map { it.readyMetronomeProduct()?.generation }
                    .first { it != generation }
            } finally {
                notificationJob.cancel()
                batteryRefreshJob.cancel()
            }
        }
    }

    private suspend fun collectNotifications(
        generation: MetronomeGeneration?,
        emit: suspend (WearableMetronomeEvent) -> Unit,
    ) {
        // With no ready generation every notification would be dropped, so nothing is collected.
        NotificationJob(this, generation ?: return, emit).run()
    }

    /**
     * Unlike notification collection, battery refresh runs even when no generation is ready.
     */
    private suspend fun refreshBattery(emit: suspend (WearableMetronomeEvent) -> Unit) {
        BatteryRefreshJob(this, emit).run()
    }

    /**
     * Builds a new collector on each call; start is the only caller here.
     */
    private fun deviceStateCollector(): FlowCollector<WearableDeviceState> = StateCollector(this)

    /**
     * Observation lives as long as scope. Because lifecycleJob is never reset, the object cannot
     * be started again even after the scope is cancelled.
     */
    internal fun start(scope: CoroutineScope) {
        check(lifecycleJob == null) { "Metronome observation may only be started once." }
        // UNDISPATCHED begins the collection in the caller's frame, before start returns.
        lifecycleJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            deviceState.collect(deviceStateCollector())
        }
    }

    /**
     * The codec may produce several commands for one configuration. They are written in order, and
     * a failure partway through leaves the earlier ones already written.
     */
    override suspend fun sendConfiguration(
        data: SbMetronomeData,
        configurationChangedFlags: Int,
        countInEnabled: Boolean,
        updateOnlyAlgorithm: Boolean,
        supportsMetaFlags: Boolean,
        isMidiClockInputSyncConnected: Boolean,
        supportsFloatingPointBpm: Boolean,
        pulseLatencyMs: Float,
    ): BleResult<Unit> {
        // The context is taken before encoding, so the codec sees the same product that the writes
        // are later checked against.
        val context = currentContext("configuration") ?: return unavailable("configuration")
        return when (
            val result = WearableMetronomeCommandCodec.configuration(
                product = context.profile.product,
                data = data,
                configurationChangedFlags = configurationChangedFlags,
                countInEnabled = countInEnabled,
                updateOnlyAlgorithm = updateOnlyAlgorithm,
                supportsMetaFlags = supportsMetaFlags,
                isMidiClockInputSyncConnected = isMidiClockInputSyncConnected,
                supportsFloatingPointBpm = supportsFloatingPointBpm,
                pulseLatencyMs = pulseLatencyMs,
            )
        ) {
            is BleResult.Failure -> result
            is BleResult.Success -> writeAll(context, result.value)
        }
    }

    /**
     * Settings encode to exactly one command.
     */
    override suspend fun sendSettings(settings: SbMetronomeSettings): BleResult<Unit> {
        val context = currentContext("settings") ?: return unavailable("settings")
        return when (val result = WearableMetronomeCommandCodec.settings(context.profile.product, settings)) {
            is BleResult.Failure -> result
            is BleResult.Success -> writeAll(context, listOf(result.value))
        }
    }

    /**
     * Single-command operations go through writeSingle. The string appears in a not-ready failure
     * as nordic.metronome.<name>.
     */
    override suspend fun sendHapticPreview(waveform: SbHapticEffect): BleResult<Unit> =
        writeSingle("haptic_preview") { context ->
            WearableMetronomeCommandCodec.hapticPreview(context.profile.product, waveform)
        }

    override suspend fun sendColorPreview(color: SbDeviceColor): BleResult<Unit> =
        writeSingle("color_preview") { context ->
            WearableMetronomeCommandCodec.colorPreview(context.profile.product, color)
        }

    /**
     * The preview flag goes to the codec, which decides how many commands the effect list needs;
     * all of them are written under one lock hold.
     */
    override suspend fun sendHapticEffects(
        hapticEffects: IntArray,
        selectedAccentIndex: Int,
        preview: Boolean,
    ): BleResult<Unit> {
        val context = currentContext("haptic_effects") ?: return unavailable("haptic_effects")
        return when (
            val result = WearableMetronomeCommandCodec.hapticEffects(
                context.profile.product,
                hapticEffects,
                selectedAccentIndex,
                preview,
            )
        ) {
            is BleResult.Failure -> result
            is BleResult.Success -> writeAll(context, result.value)
        }
    }

    override suspend fun setModality(modality: SbDeviceModality): BleResult<Unit> =
        writeSingle("modality") { context ->
            WearableMetronomeCommandCodec.modality(context.profile.product, modality)
        }

    override suspend fun setAccentColor(
        accent: Int,
        color: SbDeviceColor,
        isPlaying: Boolean,
    ): BleResult<Unit> =
        writeSingle("accent_color") { context ->
            WearableMetronomeCommandCodec.accentColor(context.profile.product, accent, color, isPlaying)
        }

    override suspend fun setPlayState(isPlaying: Boolean, bar: Int?): BleResult<Unit> {
        val context = currentContext("play_state") ?: return unavailable("play_state")
        return when (
            val result = WearableMetronomeCommandCodec.playState(
                context.profile.product,
                isPlaying,
                bar,
            )
        ) {
            is BleResult.Failure -> result
            is BleResult.Success -> writeAll(context, listOf(result.value))
        }
    }

    /**
     * A missing firmware revision falls back to the minimum itself, so the comparison becomes
     * minimum >= minimum and gives true. Unknown firmware is therefore treated as supporting the
     * improved tap tempo.
     */
    override suspend fun setTapTimerActive(enabled: Boolean): BleResult<Unit> =
        writeSingle("tap_timer") { context ->
            WearableMetronomeCommandCodec.tapTimer(
                context.profile.product,
                enabled,
                (context.profile.firmwareRevision ?: MINIMUM_IMPROVED_TAP_TEMPO_FIRMWARE) >=
                    MINIMUM_IMPROVED_TAP_TEMPO_FIRMWARE,
            )
        }

    override suspend fun sendTappingColor(color: SbDeviceColor): BleResult<Unit> =
        writeSingle("tapping_color") { context ->
            WearableMetronomeCommandCodec.tappingColor(context.profile.product, color)
        }

    override suspend fun sendStatusColor(
        identifier: Int,
        color: SbDeviceColor,
    ): BleResult<Unit> =
        writeSingle("status_color") { context ->
            WearableMetronomeCommandCodec.statusColor(context.profile.product, identifier, color)
        }

    override suspend fun setLedFollow(enabled: Boolean): BleResult<Unit> =
        writeSingle("led_follow") { context ->
            WearableMetronomeCommandCodec.ledFollow(context.profile.product, enabled)
        }

    override suspend fun enableTapLinearRegression(): BleResult<Unit> =
        writeSingle("tap_linear_regression") { context ->
            WearableMetronomeCommandCodec.tapLinearRegression(context.profile.product)
        }

    /**
     * Only PULSE has a read sequence here. For any other product the codec is still asked to
     * encode request type 111, and a codec rejection is returned as is; if the codec encodes it
     * anyway, the call reports unavailable without writing.
     */
    override suspend fun readPulseSettings(): BleResult<Unit> {
        val context = currentContext("read_pulse_settings") ?: return unavailable("read_pulse_settings")
        if (context.profile.product != WearableProduct.PULSE) {
            return when (
                val result = WearableMetronomeCommandCodec.pulseReadRequest(
                    context.profile.product,
                    111,
                )
            ) {
                is BleResult.Failure -> result
                is BleResult.Success -> unavailable("read_pulse_settings")
            }
        }
        // All six requests are encoded before anything is written. The return inside buildList
        // leaves readPulseSettings at the first encoding failure, so a partial read sequence is
        // never sent.
        val commands = buildList {
            listOf(111, 7, 25).forEach { requestType ->
                when (val result = WearableMetronomeCommandCodec.pulseReadRequest(WearableProduct.PULSE, requestType)) {
                    is BleResult.Failure -> return result
                    is BleResult.Success -> add(result.value)
                }
            }
            listOf(3, 4, 5).forEach { colorPage ->
                when (
                    val result =
                        WearableMetronomeCommandCodec.pulseColorReadRequest(WearableProduct.PULSE, colorPage)
                ) {
                    is BleResult.Failure -> return result
                    is BleResult.Success -> add(result.value)
                }
            }
        }
        // The six writes share one lock hold, so no other command can land between the requests.
        return writeAll(context, commands)
    }

    override suspend fun setTapFeedback(enabled: Boolean): BleResult<Unit> =
        writeSingle("tap_feedback") { context ->
            WearableMetronomeCommandCodec.tapFeedback(context.profile.product, enabled)
        }

    override suspend fun setRetainSettings(retain: Boolean): BleResult<Unit> =
        writeSingle("retain_settings") { context ->
            WearableMetronomeCommandCodec.retainSettings(context.profile.product, retain)
        }

    override suspend fun sendSyncBeatTime(
        phoneBeatTime: Float,
        deviceTimestamp: Int,
    ): BleResult<Unit> =
        writeSingle("sync_beat_time") { context ->
            WearableMetronomeCommandCodec.syncBeatTime(
                context.profile.product,
                phoneBeatTime,
                deviceTimestamp,
            )
        }

    override suspend fun requestTimestampSync(numberOfSyncs: Int): BleResult<Unit> =
        writeSingle("timestamp_sync_request") { context ->
            WearableMetronomeCommandCodec.timestampSyncRequest(
                context.profile.product,
                numberOfSyncs,
            )
        }

    override suspend fun requestClassicSync(): BleResult<Unit> =
        writeSingle("classic_sync_request") { context ->
            WearableMetronomeCommandCodec.classicSyncRequest(context.profile.product)
        }

    override suspend fun sendClassicSyncSkew(skew: Float): BleResult<Unit> =
        writeSingle("classic_sync_skew") { context ->
            WearableMetronomeCommandCodec.classicSyncSkew(context.profile.product, skew)
        }

    override suspend fun setMode(mode: Int): BleResult<Unit> =
        writeSingle("mode_change") { context ->
            WearableMetronomeCommandCodec.modeChange(context.profile.product, mode)
        }

    override suspend fun sendSetlistControl(command: SetlistControlCommand): BleResult<Unit> =
        writeSingle("setlist_control") { context ->
            WearableMetronomeCommandCodec.setlistControl(context.profile.product, command)
        }

    /**
     * The codec may split the setlist into several commands. If the generation changes between two
     * writes, writeAll stops and the rest are not sent.
     */
    override suspend fun sendSetlistData(encodedSetlist: ByteArray): BleResult<Unit> {
        val context = currentContext("setlist_data") ?: return unavailable("setlist_data")
        return when (val result = WearableMetronomeCommandCodec.setlistData(context.profile.product, encodedSetlist)) {
            is BleResult.Failure -> result
            is BleResult.Success -> writeAll(context, result.value)
        }
    }

    override suspend fun sendVibration(
        waveformId: Int,
        ledDuration: Int,
        accent: Int,
    ): BleResult<Unit> =
        writeSingle("vibration") { context ->
            WearableMetronomeCommandCodec.vibration(
                context.profile.product,
                waveformId,
                ledDuration,
                accent,
            )
        }

    override suspend fun setDiscreetMode(enabled: Boolean): BleResult<Unit> =
        writeSingle("discreet_mode") { context ->
            WearableMetronomeCommandCodec.discreetMode(context.profile.product, enabled)
        }

    override suspend fun setInteractionLights(status: Int): BleResult<Unit> =
        writeSingle("interaction_lights") { context ->
            WearableMetronomeCommandCodec.interactionLights(context.profile.product, status)
        }

    override suspend fun sendUserNotification(value: Byte): BleResult<Unit> =
        writeSingle("user_notification") { context ->
            WearableMetronomeCommandCodec.userNotification(context.profile.product, value)
        }

    override suspend fun sendRingtoneStarted(): BleResult<Unit> =
        writeSingle("ringtone_started") { context ->
            WearableMetronomeCommandCodec.ringtoneStarted(context.profile.product)
        }

    /**
     * Power off may encode to several commands, written as one sequence in the same way as
     * configuration.
     */
    override suspend fun powerOff(): BleResult<Unit> {
        val context = currentContext("power_off") ?: return unavailable("power_off")
        return when (val result = WearableMetronomeCommandCodec.powerOff(context.profile.product)) {
            is BleResult.Failure -> result
            is BleResult.Success -> writeAll(context, result.value)
        }
    }

    override suspend fun sendVoluntaryDisconnect(): BleResult<Unit> =
        writeSingle("voluntary_disconnect") { context ->
            WearableMetronomeCommandCodec.voluntaryDisconnect(context.profile.product)
        }

    override suspend fun setMultilinkAwareness(enabled: Boolean): BleResult<Unit> =
        writeSingle("multilink_awareness") { context ->
            WearableMetronomeCommandCodec.multilinkAwareness(context.profile.product, enabled)
        }

    override suspend fun releaseInteractionLock(): BleResult<Unit> =
        writeSingle("interaction_unlock") { context ->
            WearableMetronomeCommandCodec.releaseInteractionLock(context.profile.product)
        }

    override suspend fun sendAdvertisementColor(color: SbDeviceColor): BleResult<Unit> =
        writeSingle("advertisement_color") { context ->
            WearableMetronomeCommandCodec.advertisementColor(context.profile.product, color)
        }

    /**
     * Enables notifications for the context's product and returns when every characteristic is
     * settled or the generation stops being ready. Each round retries a retryable failure up to
     * MAX_SUBSCRIPTION_ATTEMPTS times with SUBSCRIPTION_RETRY_DELAY_MILLIS between attempts.
     * Example: a characteristic fails retryably three times; the code waits 250 ms twice, finishes
     * the others, waits 1000 ms, then retries only the unsettled ones.
     */
    internal suspend fun ensureSubscriptions(context: MetronomeContext) {
        var shouldRetry: Boolean
        do {
            // Checked before taking the lock and before every attempt, so a stale context stops
            // work instead of subscribing on a newer connection.
            if (deviceState.value.readyMetronomeProduct()?.generation != context.generation) {
                return
            }
            shouldRetry = false
            subscriptionMutex.withLock {
                // Settlements recorded for an earlier generation do not apply to the new
                // connection or service set, so they are dropped.
                if (subscriptionGeneration != context.generation) {
                    subscriptionGeneration = context.generation
                    settledSubscriptionCharacteristics.clear()
                }
                // Only characteristics not yet settled for this generation are attempted. PULSE
                // subscribes to battery level alone, and UNKNOWN subscribes to nothing.
                val characteristics = when (context.profile.product) {
                    WearableProduct.CORE,
                    WearableProduct.CORE_TWO,
                    WearableProduct.SPARK,
                    -> listOf(
                        FendebexGattProfile.BATTERY_LEVEL_CHARACTERISTIC,
                        FendebexGattProfile.coreMetronomeCharacteristic(
                            context.profile.product,
                            FendebexGattProfile.CORE_METRONOME_PLAY_PAUSE_CHARACTERISTIC_UUID,
                        ),
                        FendebexGattProfile.coreMetronomeCharacteristic(
                            context.profile.product,
                            FendebexGattProfile.CORE_METRONOME_CONFIGURATION_CHARACTERISTIC_UUID,
                        ),
                        FendebexGattProfile.coreMetronomeCharacteristic(
                            context.profile.product,
                            FendebexGattProfile.CORE_METRONOME_SYNC_CHARACTERISTIC_UUID,
                        ),
                        FendebexGattProfile.coreMetronomeCharacteristic(
                            context.profile.product,
                            FendebexGattProfile.CORE_METRONOME_SETLIST_CONTROL_CHARACTERISTIC_UUID,
                        ),
                        FendebexGattProfile.coreOperationCharacteristic(
                            context.profile.product,
                            FendebexGattProfile.CORE_SYSTEM_OPERATION_CHARACTERISTIC_UUID,
                        ),
                        FendebexGattProfile.coreOperationCharacteristic(
                            context.profile.product,
                            FendebexGattProfile.CORE_CHARGER_STATE_CHARACTERISTIC_UUID,
                        ),
                    )
                    WearableProduct.PULSE -> listOf(
                        FendebexGattProfile.BATTERY_LEVEL_CHARACTERISTIC,
                    )
                    WearableProduct.UNKNOWN -> emptyList()
                }.filterNot { it in settledSubscriptionCharacteristics }

                for (characteristic in characteristics) {
                    for (attempt in 1..MAX_SUBSCRIPTION_ATTEMPTS) {
                        if (deviceState.value.readyMetronomeProduct()?.generation != context.generation) {
                            // Returning from inside withLock releases subscriptionMutex.
                            return
                        }
                        when (
                            val result = connection.subscribe(
                                characteristic,
                                BleSubscriptionType.NOTIFICATION,
                                operationOptions.forGeneration(context.generation),
                            )
                        ) {
                            is BleResult.Success -> {
                                settledSubscriptionCharacteristics += characteristic
                                Log.d(
                                    "NordicMetronome",
                                    "subscription_enabled address=${identity.address} characteristic=${characteristic.characteristicUuid} attempts=$attempt",
                                )
                                break
                            }
                            is BleResult.Failure -> {
                                log("subscription_failed", characteristic.characteristicUuid.toString())
                                val failure = result.failure
                                val details = failure.details
                                Log.w(
                                    "NordicMetronome",
                                    "subscription_failed address=${identity.address} characteristic=${characteristic.characteristicUuid} code=${failure.code} attempt=$attempt service=${details.value("service_uuid")} discovered=${details.value("discovered_characteristic_uuids")} properties=${details.value("android_characteristic_properties")} descriptors=${details.value("android_descriptor_uuids")}",
                                )
                                // Non-retryable failures are marked settled, so later rounds and
                                // later calls in this generation skip them.
                                if (!failure.isRetryable) {
                                    settledSubscriptionCharacteristics += characteristic
                                    break
                                }
                                // Gives up on this characteristic for the current round but moves
                                // on to the next one; the outer loop retries it later.
                                if (attempt == MAX_SUBSCRIPTION_ATTEMPTS) {
                                    shouldRetry = true
                                    break
                                }
                                delay(SUBSCRIPTION_RETRY_DELAY_MILLIS)
                            }
                        }
                    }
                }
                // A round repeats only while the generation being subscribed is still the ready
                // one.
                shouldRetry =
                    shouldRetry &&
                    deviceState.value.readyMetronomeProduct()?.generation == context.generation
            }
            // The round delay is taken outside the lock, so other callers can subscribe in the
            // meantime.
            if (shouldRetry) {
                delay(SUBSCRIPTION_RETRY_ROUND_DELAY_MILLIS)
            }
        } while (shouldRetry)
    }

    /**
     * encode receives the same context that the write uses, so the product and generation cannot
     * differ between encoding and writing.
     */
    private suspend fun writeSingle(
        operation: String,
        encode: (MetronomeContext) -> BleResult<WearableMetronomeCommandCodec.Command>,
    ): BleResult<Unit> {
        val context = currentContext(operation) ?: return unavailable(operation)
        return when (val encoded = encode(context)) {
            is BleResult.Failure -> encoded
            is BleResult.Success -> writeAll(context, listOf(encoded.value))
        }
    }

    /**
     * Writes commands one after another, each with options stamped with the context's generation.
     * A failed write returns its failure at once and leaves the rest unsent. A successful write
     * whose context is no longer current returns a CANCELLED failure named after that command, and
     * an empty list returns Success without touching the connection.
     */
    private suspend fun writeAll(
        context: MetronomeContext,
        commands: List<WearableMetronomeCommandCodec.Command>,
    ): BleResult<Unit> = commandMutex.withLock {
        val commandOptions = operationOptions.forGeneration(context.generation)
        for (command in commands) {
            // Milliseconds from a monotonic clock, used only for the logged duration.
            val startedAt = System.nanoTime() / NANOS_PER_MILLISECOND
            val result = connection.write(
                characteristic = command.characteristic,
                value = command.payloadCopy(),
                writeType = command.writeType,
                options = commandOptions,
            )
            logCompletion(command, result, startedAt)
            when (result) {
                is BleResult.Success -> if (!isCurrent(context)) {
                    return@withLock staleFailure(command.operation.name.lowercase())
                }
                is BleResult.Failure -> return@withLock result
            }
        }
        BleResult.Success(Unit)
    }

    /**
     * A pair of connection and service generations. Both must be equal for a context, a
     * subscription set or a notification to count as current.
     */
    internal data class MetronomeGeneration(
        val connection: Long,
        val services: Long,
    )

    /**
     * generation is computed once from the profile snapshot when the context is built.
     */
    internal data class MetronomeContext(
        val profile: DeviceProfileSnapshot,
    ) {
        val generation: MetronomeGeneration = MetronomeGeneration(
            profile.connectionGeneration,
            profile.serviceGeneration,
        )
    }

    /**
     * Returns a context only when the wearable state and the transport are both READY, the
     * profile, wearable state and transport agree on both generations, and handleSessionId is
     * positive. Example: transport at connection generation 5 while the state still says 4 rejects
     * the command.
     */
    internal fun currentContext(operation: String): MetronomeContext? {
        val state = deviceState.value
        val profile = state.profile
        val transport = connection.state.value
        return when {
            state.connectionState != WearableConnectionState.READY ||
                transport.connectionState != BleConnectionState.READY ||
                profile == null ||
                profile.handleSessionId <= 0L ||
                profile.connectionGeneration != state.connectionGeneration ||
                profile.serviceGeneration != state.serviceGeneration ||
                transport.connectionGeneration != state.connectionGeneration ||
                transport.serviceGeneration != state.serviceGeneration -> {
                // log records only the length of the operation name.
                log("rejected_not_ready", operation)
                null
            }
            else -> MetronomeContext(profile)
        }
    }

    /**
     * Re-checks readiness against the live state after a write. Unlike currentContext, it ignores
     * handleSessionId and compares with the context's original profile rather than a fresh one.
     */
    internal fun isCurrent(context: MetronomeContext): Boolean {
        val state = deviceState.value
        val transport = connection.state.value
        return state.connectionState == WearableConnectionState.READY &&
            transport.connectionState == BleConnectionState.READY &&
            state.connectionGeneration == context.profile.connectionGeneration &&
            state.serviceGeneration == context.profile.serviceGeneration &&
            transport.connectionGeneration == context.profile.connectionGeneration &&
            transport.serviceGeneration == context.profile.serviceGeneration
    }

    /**
     * Marked retryable: the caller can try again once the wearable is application-ready.
     */
    private fun unavailable(operation: String): BleResult.Failure = BleResult.Failure(
        BleFailure(
            code = BleFailureCode.NOT_CONNECTED,
            diagnosticMessage = "Metronome command requires an application-ready wearable.",
            operation = "nordic.metronome.$operation",
            identityAddress = identity.address,
            isRetryable = true,
        ),
    )

    /**
     * CANCELLED separates a write that completed on a superseded generation from a transport
     * failure; the write itself may have reached the device.
     */
    private fun staleFailure(operation: String): BleResult.Failure = BleResult.Failure(
        BleFailure(
            code = BleFailureCode.CANCELLED,
            diagnosticMessage = "Metronome completion belonged to a superseded connection generation.",
            operation = "nordic.metronome.$operation",
            identityAddress = identity.address,
            isRetryable = true,
        ),
    )

    /**
     * startedAt is already in milliseconds, so the duration is end minus start. Example: started
     * at 1_000 ms and finished at 1_012 ms, it logs duration_ms 12.
     */
    private fun logCompletion(
        command: WearableMetronomeCommandCodec.Command,
        result: BleResult<Unit>,
        startedAt: Long,
    ) {
        logger.log(
            BleLogEvent(
                level = BleLogLevel.DEBUG,
                source = "nordic_metronome",
                event = "command_completed",
                identityAddress = identity.address,
                attributes = mapOf(
                    "operation" to command.operation.name.lowercase(),
                    "payload_size" to command.payload.size.toString(),
                    "write_type" to command.writeType.name.lowercase(),
                    "duration_ms" to
                        (System.nanoTime() / NANOS_PER_MILLISECOND - startedAt).toString(),
                    "success" to (result is BleResult.Success).toString(),
                ),
            ),
        )
    }

    /**
     * Records only the length of detail, not its text, so operation names and UUIDs passed here do
     * not appear in the event.
     */
    private fun log(event: String, detail: String) {
        logger.log(
            BleLogEvent(
                BleLogLevel.DEBUG,
                "nordic_metronome",
                event,
                identity.address,
                mapOf("detail_length" to detail.length.toString()),
            ),
        )
    }

    /**
     * Used for event streams and subscriptions. It checks only the wearable state, not the
     * transport, and excludes UNKNOWN products, so an UNKNOWN device never yields a ready
     * generation.
     */
    internal fun WearableDeviceState.readyMetronomeProduct(): MetronomeContext? =
        profile
            ?.takeIf {
                connectionState == WearableConnectionState.READY &&
                    it.connectionGeneration == connectionGeneration &&
                    it.serviceGeneration == serviceGeneration &&
                    it.product != WearableProduct.UNKNOWN
            }
            ?.let { MetronomeContext(it) }

    /**
     * A notification matches a context by generation pair only, not by characteristic.
     */
    internal fun BleNotification.belongsTo(
        context: MetronomeContext,
    ): Boolean =
        connectionGeneration == context.profile.connectionGeneration &&
            serviceGeneration == context.profile.serviceGeneration

    /**
     * Keeps the receiver's timeout and retry policy and adds the given connection and service
     * generations as the last two constructor arguments.
     */
    internal fun BleOperationOptions.forGeneration(
        generation: MetronomeGeneration,
    ): BleOperationOptions =
        BleOperationOptions(
            timeoutMillis,
            retryPolicy,
            generation.connection,
            generation.services,
        )

    private companion object {
        const val NANOS_PER_MILLISECOND = 1_000_000L
        const val BATTERY_REFRESH_INTERVAL_MILLIS = 20_000L
        const val SUBSCRIPTION_RETRY_DELAY_MILLIS = 250L
        const val SUBSCRIPTION_RETRY_ROUND_DELAY_MILLIS = 1_000L
        // Attempts per characteristic per round, which gives at most two
        // SUBSCRIPTION_RETRY_DELAY_MILLIS waits per characteristic before a round ends.
        const val MAX_SUBSCRIPTION_ATTEMPTS = 3
        // Compared against the profile's firmware revision in setTapTimerActive.
        val MINIMUM_IMPROVED_TAP_TEMPO_FIRMWARE = ProfileVersion(1, 0, 23)
        // 5_000L is the first constructor argument, which forGeneration passes on as
        // timeoutMillis.
        val DEFAULT_OPERATION_OPTIONS = BleOperationOptions(5_000L)
    }
}

/**
 * Fills in "unknown" for missing failure detail keys, so the subscription warning has a value for
 * every field.
 */
private fun Map<String, String>.value(key: String): String = get(key) ?: "unknown"
