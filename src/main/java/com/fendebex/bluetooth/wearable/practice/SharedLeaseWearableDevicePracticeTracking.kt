/*
 * Gates practice-tracking commands on a shared wearable lease by wrapping another
 * WearableDevicePracticeTracking. Each of the nine command methods passes through route, which
 * checks the lease-active callback before forwarding to the delegate. If the lease is inactive,
 * route returns a CLOSED failure instead. The events flow is exposed directly, without any lease
 * check.
 */
package com.fendebex.bluetooth.wearable.practice

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import kotlinx.coroutines.flow.Flow

internal class SharedLeaseWearableDevicePracticeTracking(
    private val delegate: WearableDevicePracticeTracking,
    private val identity: WearableIdentity,
    private val isLeaseActive: () -> Boolean,
) : WearableDevicePracticeTracking {
    /**
     * Events bypass the lease check, so collecting them does not depend on isLeaseActive.
     */
    override val events: Flow<WearablePracticeTrackingEvent> = delegate.events

    override suspend fun sendPause(): BleResult<Unit> = route("pause") { delegate.sendPause() }

    override suspend fun sendContinue(): BleResult<Unit> =
        route("continue") { delegate.sendContinue() }

    override suspend fun sendInstruments(payload: ByteArray): BleResult<Unit> =
        route("instruments") { delegate.sendInstruments(payload) }

    override suspend fun sendStreak(payload: ByteArray): BleResult<Unit> =
        route("streak") { delegate.sendStreak(payload) }

    override suspend fun sendActiveSession(payload: ByteArray): BleResult<Unit> =
        route("active_session") { delegate.sendActiveSession(payload) }

    override suspend fun sendSessionEnded(): BleResult<Unit> =
        route("session_ended") { delegate.sendSessionEnded() }

    override suspend fun requestCachedSession(): BleResult<Unit> =
        route("request_cached_session") { delegate.requestCachedSession() }

    override suspend fun requestActiveSession(): BleResult<Unit> =
        route("request_active_session") { delegate.requestActiveSession() }

    /**
     * The operation tag is "sync_success" rather than the method name, so failures report it as
     * wearable.shared.practice_tracking.sync_success.
     */
    override suspend fun acknowledgeSessionSync(): BleResult<Unit> =
        route("sync_success") { delegate.acknowledgeSessionSync() }

    /**
     * The lease is read fresh on every call and only before the command starts, so a release
     * during a suspended delegate call does not stop it. When inactive, the command lambda never
     * runs. For example, "pause" yields a failure whose operation is
     * "wearable.shared.practice_tracking.pause", carrying the identity's address.
     */
    private suspend fun route(
        operation: String,
        command: suspend () -> BleResult<Unit>,
    ): BleResult<Unit> =
        if (isLeaseActive()) command() else BleResult.Failure(
            BleFailure(
                code = BleFailureCode.CLOSED,
                diagnosticMessage = "The shared wearable lease has been released.",
                operation = "wearable.shared.practice_tracking.$operation",
                identityAddress = identity.address,
            ),
        )
}
