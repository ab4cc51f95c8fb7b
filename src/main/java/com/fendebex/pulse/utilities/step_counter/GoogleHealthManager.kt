/*
 * Converts step records from a wearable into Health Connect step entries, writes them, and then
 * shows a confirmation snackbar. `insertData` starts the work on an IO coroutine without waiting.
 * `insertDataAndAwait` does the work in order: it checks the sync preference, validates every
 * record, builds an optional dedup id, inserts in chunks, and then switches to the main thread for
 * the snackbar. The Health Connect client is created lazily and shared by all calls.
 */
package com.fendebex.pulse.utilities.step_counter

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.metadata.Metadata
import com.google.android.material.snackbar.Snackbar
import com.fendebex.bluetooth.gatt.framers.GattCoreFramer
import com.fendebex.commons.R
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.snackbar_manager.SnackbarPositioning
import com.fendebex.pulse.ui.base.App
import java.security.MessageDigest
import java.time.ZoneId
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object GoogleHealthManager {
    /**
     * Each `insertRecords` call gets at most this many entries, so 1,200 records go out as 500,
     * 500 and 200. If a later chunk fails, earlier chunks stay written and the method returns
     * false.
     */
    private const val HEALTH_CONNECT_BATCH_SIZE = 500
    /**
     * Ten digest bytes become a 20-character hex prefix in the dedup key.
     */
    private const val HASHED_ADDRESS_BYTES = 10

    /**
     * Created on first insert, which needs `App.instance()` to be available by then.
     */
    private val healthConnectClient by lazy {
        HealthConnectClient.getOrCreate(App.instance())
    }

    /**
     * The scope is not tied to any lifecycle, and the Boolean result is dropped. No
     * `sourceAddress` is passed, so these records get no `clientRecordId`.
     */
    fun insertData(listOfSteps: List<GattCoreFramer.StepRecord>, activity: Activity?) {
        CoroutineScope(Dispatchers.IO).launch {
            insertDataAndAwait(listOfSteps, activity)
        }
    }

    /**
     * Suspend variant of [insertData] that returns once the Health Connect insert completes.
     *
     * @param sourceAddress The wearable's address. When provided, it is used to build a
     *   deterministic [Metadata.clientRecordId] derived from a hash of the address, so that
     *   re-inserting the same batch deduplicates rather than doubles counts.
     * @return true if all steps were successfully written (or list was empty); false if sync is
     *   disabled or on failure.
     */
    suspend fun insertDataAndAwait(
        listOfSteps: List<GattCoreFramer.StepRecord>,
        activity: Activity?,
        sourceAddress: String? = null
    ): Boolean {
        // The flag is checked before the list, so an empty list with sync disabled still returns
        // false.
        if (!isGoogleSynEnabled()) {
            return false
        }
        if (listOfSteps.isEmpty()) {
            return true
        }

        return try {
            // The zone is read once, but offsets are taken per instant. A window that spans a DST
            // change therefore gets different start and end offsets.
            val zoneId = ZoneId.systemDefault()
            // A failed `require` throws `IllegalArgumentException`, which the outer catch handles.
            // One bad record aborts the whole batch before anything is inserted.
            val stepsRecords = listOfSteps.map { record ->
                require(record.steps in 0..1_000_000) { "Failed requirement." }
                val startTime = record.startDate.toInstant()
                val endTime = record.endDate.toInstant()

                // The check is strict, so a record whose start equals its end is rejected.
                require(endTime.isAfter(startTime)) { "Failed requirement." }

                // Deterministic dedup key from the wearable address + time window + step count.
                // Written to clientRecordId (Metadata) so that re-inserting the same batch is a
                // no-op in Health Connect.
                val clientRecordId = sourceAddress?.let { address ->
                    "sbsteps:${hashedWearableAddress(address)}:" +
                            "${startTime.epochSecond}:" +
                            "${endTime.epochSecond}:${record.steps}"
                }

                // Without an address, the entry gets plain metadata with no client id.
                StepsRecord(
                    startTime = startTime,
                    startZoneOffset = zoneId.rules.getOffset(startTime),
                    endTime = endTime,
                    endZoneOffset = zoneId.rules.getOffset(endTime),
                    count = record.steps.toLong(),
                    metadata = clientRecordId?.let { Metadata.unknownRecordingMethod(clientRecordId = it) }
                        ?: Metadata.unknownRecordingMethod()
                )
            }

            // Chunks are inserted one after another, each on the IO dispatcher.
            stepsRecords.chunked(HEALTH_CONNECT_BATCH_SIZE).forEach { chunk ->
                withContext(Dispatchers.IO) {
                    healthConnectClient.insertRecords(chunk)
                }
            }
            // A snackbar failure is only logged, so a completed insert still returns true.
            try {
                withContext(Dispatchers.Main.immediate) {
                    showSnackOfSuccess(activity)
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so it reaches the caller instead of being logged as a
                // UI failure.
                throw e
            } catch (e: Exception) {
                Log.w("NordicStepCounter", "Unable to show step sync confirmation", e)
            }
            true
        } catch (e: CancellationException) {
            // Rethrown so cancelling the coroutine is not reported as a failed insert returning
            // false.
            throw e
        } catch (e: Exception) {
            Log.e("NordicStepCounter", "Health Connect step insertion failed", e)
            false
        }
    }

    /**
     * Returns the first [HASHED_ADDRESS_BYTES] bytes of the SHA-256 digest of [address] as a
     * lowercase hex string. Used to build the dedup key in [Metadata.clientRecordId].
     */
    private fun hashedWearableAddress(address: String): String {
        // Trimming and upper-casing make " aa:bb " and "AA:BB" hash the same, so they produce the
        // same key.
        val normalized = address.trim().uppercase(Locale.ROOT)
        val digest = MessageDigest.getInstance("SHA-256").digest(normalized.toByteArray(Charsets.UTF_8))
        // Masking turns a signed byte into 0–255 before formatting, so -1 becomes "ff".
        return digest.take(HASHED_ADDRESS_BYTES).joinToString("") { byte ->
            String.format(Locale.ROOT, "%02x", byte.toInt() and 0xFF)
        }
    }

    private fun showSnackOfSuccess(activity: Activity?) {
        // Returns silently if there is no activity, no root view or no message string.
        if (activity == null) return
        val rootView = ContextUtils.getRootView(activity)
        if (rootView == null) return
        val snackBarParent = SnackbarPositioning.windowHost(rootView)
        val message: String =
            activity.resources?.getString(R.string.GOOGLE_HEALTH_SYNC_COMPLETED)
                ?: return
        val snackbar: Snackbar = Snackbar.make(snackBarParent, message, Snackbar.LENGTH_LONG)
        val view: View = snackbar.view
        view.setBackgroundResource(com.fendebex.pulse.R.drawable.shape_background_snack_bar)

        val textView: TextView =
            view.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
        textView.setCompoundDrawablesWithIntrinsicBounds(
            com.fendebex.pulse.R.drawable.ic_google_health_sync_snack,
            0,
            0,
            0
        )
        // The snackbar is shown only when resources are available. Positioning is applied before
        // `show`.
        activity.resources?.let { resources ->
            textView.setTextColor(resources.getColor(R.color.SBWhite))
            textView.compoundDrawablePadding =
                activity.resources.getDimensionPixelOffset(
                    R.dimen.metronome_horizontal_padding
                )
            SnackbarPositioning.apply(snackbar)
            snackbar.show()
        }
    }

    /**
     * Read on every call, and false when the key has never been stored.
     */
    fun isGoogleSynEnabled(): Boolean {
        return SharedPreferencesUtils.getBoolean(
            App.instance(),
            "is_google_sync_enabled",
            false
        )
    }

}
