/*
 * Syncs step records from one wearable address into Health. requestSync queues a wake-up, and run,
 * a long-lived loop, turns each wake-up into up to three record requests. Each request waits up to
 * 30 seconds for a response, with a 2-second pause between failed attempts. Record events arrive
 * separately through accept, which inserts new records into Health, marks them in the store,
 * acknowledges them to the device and completes the waiting request with the outcome. The
 * processing mutex guards pendingResponse, so a response completes only the request that was
 * current when it arrived.
 */
package com.fendebex.pulse.services

import android.util.Log
import com.fendebex.bluetooth.gatt.framers.GattCoreFramer
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.stepcounter.WearableStepCounterEvent
import com.fendebex.pulse.bluetooth.nordic.NordicStepCounterCommandExecutionResult
import com.fendebex.pulse.bluetooth.nordic.NordicWearableRuntime
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.utilities.step_counter.GoogleHealthManager
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs the request/timeout/retry workflow and Health insertion for one Nordic
 * address.
 */
class NordicStepCounterSyncSession(
    private val service: MainService,
    private val address: String,
) {
    /**
     * Conflated, so several requestSync calls made while a sync is running collapse into one more
     * pass of run, and trySend never waits for buffer space.
     */
    private val requests = Channel<Unit>(Channel.CONFLATED)
    private val processing = Mutex()
    private val store = NordicStepCounterSyncStore(service.applicationContext)
    /**
     * Set by run before a request is dispatched and cleared in its finally block; accept reads it
     * only while holding processing.
     */
    private var pendingResponse: CompletableDeferred<Boolean>? = null

    fun requestSync() {
        Log.d("NordicStepCounter", "sync_queued address=${debugAddress(address)}")
        requests.trySend(Unit)
    }

    suspend fun run() {
        while (true) {
            requests.receive()

            // The loop stops early when sync is disabled or an attempt succeeds. Otherwise three
            // failures give attempts at about 0 s, 2 s and 4 s plus their response waits.
            for (attempt in 1..MAX_ATTEMPTS) {
                Log.d("NordicStepCounter", "sync_request_start address=${debugAddress(address)} attempt=$attempt")
                if (!GoogleHealthManager.isGoogleSynEnabled()) {
                    Log.d("NordicStepCounter", "sync_disabled address=${debugAddress(address)}")
                    break
                }

                val request = CompletableDeferred<Boolean>()
                // The request is published before requestRecords is sent, so a response that
                // arrives quickly still finds it.
                processing.withLock { pendingResponse = request }

                val success = try {
                    val dispatched = try {
                        NordicWearableRuntime.stepCounterGateway.requestRecords(address)
                    } catch (exception: CancellationException) {
                        throw exception
                    } catch (exception: Exception) {
                        Log.e("NordicStepCounter", "request_records_exception address=${debugAddress(address)}", exception)
                        null
                    }

                    // Elvis binds tighter than &&, so the fallback applies only when the timeout
                    // yields null. That fallback rechecks under the lock in case accept completed
                    // the request right at the deadline. A failed dispatch skips the wait
                    // entirely.
                    dispatched?.let(::succeeded) == true &&
                        withTimeoutOrNull(RESPONSE_TIMEOUT_MILLIS) { request.await() } ?: processing.withLock {
                            if (request.isCompleted) request.await() else false
                        }
                } finally {
                    processing.withLock {
                        // Identity check, so only this attempt's own request is cleared.
                        if (pendingResponse === request) pendingResponse = null
                    }
                }

                if (success) break
                Log.w("NordicStepCounter", "sync_attempt_failed address=${debugAddress(address)} attempt=$attempt")
                if (attempt < MAX_ATTEMPTS) delay(RETRY_DELAY_MILLIS)
            }
        }
    }

    /**
     * Events are serialized with the sync workflow through [processing] so a record
     * response completes the request that was pending when it arrived.
     */
    suspend fun accept(event: WearableStepCounterEvent): Unit = processing.withLock {
        // Captured under the lock. If no sync is pending, the event is still processed and
        // inserted, but there is no request to complete.
        val request = pendingResponse
        var accepted = false

        try {
            when (event) {
                is WearableStepCounterEvent.Records -> accepted = acceptRecords(event)
                is WearableStepCounterEvent.Malformed -> {
                    Log.w("NordicStepCounter", "malformed_records address=${debugAddress(address)} reason=${event.reason}")
                }
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            Log.e("NordicStepCounter", "step_event_processing_failed address=${debugAddress(address)}", exception)
        }

        // Completes with false for malformed events or exceptions. A request that is already
        // completed keeps its first value.
        request?.complete(accepted)
    }

    private suspend fun acceptRecords(event: WearableStepCounterEvent.Records): Boolean {
        // With sync disabled, the records are neither stored, inserted nor acknowledged.
        if (!GoogleHealthManager.isGoogleSynEnabled()) return false

        return withContext(Dispatchers.IO) {
            store.withAddressLock(address) {
                // Only the records that unseen returns are converted, inserted and marked. The
                // whole batch is still acknowledged below.
                val pending = store.unseen(address, event.records)
                Log.d(
                    "NordicStepCounter",
                    "records_decoded address=${debugAddress(address)} total=${event.records.size} pending=${pending.size}",
                )

                if (pending.isNotEmpty()) {
                    // Epoch seconds become milliseconds; for example, 1_700_000_000 becomes
                    // 1_700_000_000_000.
                    val data = pending.map {
                        GattCoreFramer.StepRecord(
                            Date(it.startEpochSeconds * 1_000L),
                            Date(it.endEpochSeconds * 1_000L),
                            it.steps.toInt(),
                        )
                    }
                    val activity = (service.application as? App)?.currentActivity
                    val inserted = GoogleHealthManager.insertDataAndAwait(data, activity, address)
                    Log.d(
                        "NordicStepCounter",
                        "health_insert_complete address=${debugAddress(address)} accepted=$inserted",
                    )
                    // A failed insert or mark returns false before any acknowledgement is sent.
                    if (!inserted) return@withAddressLock false
                    if (!store.markAccepted(address, pending)) return@withAddressLock false
                }

                // Reached even when nothing was pending, so a batch whose records were all seen
                // before is still acknowledged.
                val acknowledged = succeeded(
                    NordicWearableRuntime.stepCounterGateway.acknowledgeRecords(address),
                )
                Log.d(
                    "NordicStepCounter",
                    "sync_complete address=${debugAddress(address)} records=${event.records.size} acknowledged=$acknowledged",
                )
                acknowledged
            }
        }
    }

    /**
     * Only a Claimed result carrying BleResult.Success counts. LegacyExecuted is logged as a
     * failure with a null code and operation.
     */
    private fun succeeded(result: NordicStepCounterCommandExecutionResult): Boolean {
        val success = result is NordicStepCounterCommandExecutionResult.Claimed &&
            result.result is BleResult.Success
        if (!success) {
            val failure = when (result) {
                is NordicStepCounterCommandExecutionResult.Claimed ->
                    (result.result as? BleResult.Failure)?.failure
                is NordicStepCounterCommandExecutionResult.InvalidIdentity -> result.failure
                NordicStepCounterCommandExecutionResult.LegacyExecuted -> null
            }
            Log.w(
                "NordicStepCounter",
                "sync_command_failed address=${debugAddress(address)} " +
                    "code=${failure?.code} operation=${failure?.operation}",
            )
        }
        return success
    }

    private companion object {
        const val MAX_ATTEMPTS = 3
        const val RETRY_DELAY_MILLIS = 2_000L
        const val RESPONSE_TIMEOUT_MILLIS = 30_000L
    }
}
