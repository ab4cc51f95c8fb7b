/*
 * Extension functions on MainService forward App Dock reads and writes for a wearable address to
 * the Nordic settings gateway, and run a Contact Tuner inclusion transaction with a timeout. Each
 * path runs in lifecycleScope. Configurations that were read or applied are re-encoded and
 * broadcast locally, so listeners get one message shape for reads, writes and inclusion. Outcomes
 * that are not claimed, that fail or that have an invalid identity are dropped quietly. The
 * inclusion path reports through an optional callback, and its try/catch/finally bookkeeping makes
 * sure that callback is invoked exactly once.
 */
package com.fendebex.pulse.services

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.settings.appdock.AppDockConfiguration
import com.fendebex.bluetooth.wearable.settings.appdock.AppDockConfigurationCodec
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommandOutcome
import com.fendebex.commons.util.ContextUtils
import com.fendebex.pulse.bluetooth.nordic.NordicDeviceSettingsCommandRouteResult
import com.fendebex.pulse.bluetooth.nordic.NordicWearableRuntime
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Upper bound of 50 seconds on the whole inclusion transaction, covering both the read and the
 * write.
 */
private const val APP_DOCK_TRANSACTION_TIMEOUT_MILLIS = 50_000L
/**
 * Public so that receivers of the App Dock broadcast can read the device address from the bundle.
 */
const val APP_DOCK_DEVICE_ADDRESS_EXTRA = "app_dock_device_address"
/**
 * Operation label put on every failure this file builds, so timeouts and ownership failures can be
 * traced to the inclusion flow.
 */
private const val APP_DOCK_TRANSACTION_OPERATION = "service.app_dock.contact_tuner"

/**
 * Publishes only a claimed, successful read; the runCatching keeps a broadcast error from failing
 * the launched coroutine.
 */
internal fun MainService.routeAppDockRead(macAddress: String) {
    lifecycleScope.launch {
        val route = NordicWearableRuntime.deviceSettingsGateway.readAppDockConfiguration(macAddress)
        when (route) {
            NordicDeviceSettingsCommandRouteResult.NotClaimed -> Unit

            is NordicDeviceSettingsCommandRouteResult.Claimed ->
                when (val result = route.result) {
                    is BleResult.Success ->
                        runCatching { publishAppDockConfiguration(macAddress, result.value) }
                    is BleResult.Failure -> Unit
                }

            is NordicDeviceSettingsCommandRouteResult.InvalidIdentity -> Unit
        }
    }
}

/**
 * Decoding happens before launching, so a payload that is malformed or decodes to null returns
 * here and nothing is sent to the device.
 */
internal fun MainService.routeAppDockWrite(macAddress: String, payload: ByteArray) {
    val decoded = runCatching { AppDockConfigurationCodec.decode(payload) }.getOrNull() ?: return
    lifecycleScope.launch {
        val route =
            NordicWearableRuntime.deviceSettingsGateway.setAppDockConfiguration(macAddress, decoded)
        when (route) {
            NordicDeviceSettingsCommandRouteResult.NotClaimed -> Unit

            is NordicDeviceSettingsCommandRouteResult.Claimed ->
                when (val result = route.result) {
                    is BleResult.Success ->
                        if (result.value is WearableSettingsCommandOutcome.Applied) {
                            // Broadcasts the decoded configuration that was sent, not a re-read,
                            // and only when the device reports it as Applied.
                            runCatching { publishAppDockConfiguration(macAddress, decoded) }
                        }

                    is BleResult.Failure -> Unit
                }

            is NordicDeviceSettingsCommandRouteResult.InvalidIdentity -> Unit
        }
    }
}

/** Start Contact Tuner App Dock inclusion on the Nordic wearable at [macAddress]. */
internal fun MainService.includeContactTunerInAppDock(
    macAddress: String,
    onCompleted: ((Boolean) -> Unit)? = null,
) {
    // A coroutine launched in a destroyed lifecycleScope would be cancelled, so the callback is
    // told false directly and an awaiting caller still resumes.
    if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
        onCompleted.invokeSafely(false)
        return
    }

    // UNDISPATCHED runs the coroutine in the caller's thread until its first suspension.
    lifecycleScope.launch(start = CoroutineStart.UNDISPATCHED) {
        // Tracks whether onCompleted was already reached, so the finally block reports failure only once.
        var callbackInvoked = false
        // The callback runs in exactly one of three places: after a normal result, in the
        // Exception catch, or in finally when cancellation skipped both.
        try {
            val result =
                withTimeoutOrNull(APP_DOCK_TRANSACTION_TIMEOUT_MILLIS) {
                    // The legacy route is given a lambda that can only return a retryable
                    // INVALID_STATE failure, so only the device lambda can produce success.
                    NordicWearableRuntime.deviceSettingsGateway.executeAppDockTransaction(
                        macAddress,
                        legacyTransaction = {
                            BleResult.Failure(
                                appDockFailure(
                                    macAddress = macAddress,
                                    code = BleFailureCode.INVALID_STATE,
                                    message = "Nordic App Dock ownership is unavailable.",
                                    operation = APP_DOCK_TRANSACTION_OPERATION,
                                    retryable = true,
                                )
                            )
                        },
                    ) { device ->
                        executeNordicContactTunerTransaction(device)
                    }
                }
                    ?: BleResult.Failure(
                        appDockFailure(
                            macAddress = macAddress,
                            code = BleFailureCode.OPERATION_TIMEOUT,
                            message = "Contact Tuner App Dock transaction timed out.",
                            operation = APP_DOCK_TRANSACTION_OPERATION,
                            retryable = true,
                        )
                    )

            // A publish failure is swallowed so it cannot change the completion value reported to
            // the callback.
            if (result is BleResult.Success) {
                result.value.nordicConfigurationToPublish?.let { configuration ->
                    runCatching {
                        publishAppDockConfiguration(
                            macAddress = macAddress,
                            configuration = configuration,
                        )
                    }
                }
            }

            callbackInvoked = true
            // Success alone is not enough: for example, a write that succeeds but is not Applied
            // yields completed false, so the callback gets false.
            onCompleted.invokeSafely(result is BleResult.Success && result.value.completed)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            // Any other exception counts as failure; withTimeoutOrNull handles its own timeout and
            // returns null, so a timeout never reaches this catch.
            callbackInvoked = true
            onCompleted.invokeSafely(false)
        } finally {
            // This branch runs only after a rethrown cancellation, and NonCancellable lets the
            // cancelled coroutine still report false.
            if (!callbackInvoked) {
                withContext(NonCancellable) { onCompleted.invokeSafely(false) }
            }
        }
    }
}

/** Suspend variant for use at suspend callers. */
internal suspend fun MainService.awaitContactTunerInAppDock(macAddress: String): Boolean =
    suspendCoroutine { continuation ->
        includeContactTunerInAppDock(macAddress = macAddress) { completed ->
            continuation.resume(completed)
        }
    }

/**
 * A read failure or write failure is returned unchanged. When moveToIncluded yields null, nothing
 * is written and completion is simply isIncluded of the current configuration.
 */
private suspend fun executeNordicContactTunerTransaction(
    device: WearableDevice
): BleResult<ContactTunerAppDockResult> =
    when (val configurationResult = device.settings.readAppDockConfiguration()) {
        is BleResult.Success -> {
            val current = configurationResult.value
            val updated = ContactTunerAppDockRestorer.moveToIncluded(current)
            if (updated == null) {
                BleResult.Success(
                    ContactTunerAppDockResult(
                        completed =
                            ContactTunerAppDockRestorer.isIncluded(current)
                    )
                )
            } else when (
                    val writeResult =
                        device.settings.submitAppDockConfiguration(updated)
                ) {
                    is BleResult.Success -> {
                        // Accepted outcomes other than Applied count as not completed, and takeIf
                        // then leaves nothing to publish.
                        val applied =
                            writeResult.value is WearableSettingsCommandOutcome.Applied
                        BleResult.Success(
                            ContactTunerAppDockResult(
                                completed = applied,
                                nordicConfigurationToPublish =
                                    updated.takeIf { applied },
                            )
                        )
                    }
                    is BleResult.Failure -> writeResult
                }
        }
        is BleResult.Failure -> configurationResult
    }

/**
 * Bundles the address with the codec-encoded configuration so receivers can decode it back with
 * AppDockConfigurationCodec.
 */
private fun MainService.publishAppDockConfiguration(
    macAddress: String,
    configuration: AppDockConfiguration,
) {
    val bundle =
        Bundle().apply {
            putString(APP_DOCK_DEVICE_ADDRESS_EXTRA, macAddress)
            putByteArray("AppDockReadData", AppDockConfigurationCodec.encode(configuration))
        }
    ContextUtils.createIntentAndBroadcastLocally(
        applicationContext,
        "com.fendebex.core.SB_APP_DOCK_READ_ACTION",
        bundle,
        null,
    )
}

/**
 * Defaults to non-retryable; every caller in this file passes true.
 */
private fun appDockFailure(
    macAddress: String,
    code: BleFailureCode,
    message: String,
    operation: String,
    retryable: Boolean = false,
): BleFailure =
    BleFailure(
        code = code,
        diagnosticMessage = message,
        operation = operation,
        identityAddress = macAddress,
        isRetryable = retryable,
    )

/**
 * A null callback is a no-op, and exceptions thrown by the callback are swallowed so they cannot
 * escape into the coroutine or cause a second invocation through the catch.
 */
private fun <T> ((T) -> Unit)?.invokeSafely(value: T) {
    this?.let { callback -> runCatching { callback(value) } }
}
