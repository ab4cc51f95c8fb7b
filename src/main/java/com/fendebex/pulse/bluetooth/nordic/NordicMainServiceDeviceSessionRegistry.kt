/*
 * Keeps one owned session per wearable identity, each holding an exclusive device lease, and makes
 * every connect, forget and cleanup decision under one mutex while the slow Bluetooth work runs
 * after the lock is released. connect either reuses a session, waits for a forget or cleanup,
 * joins a running attempt, or creates a lazily started async attempt. The attempt registers a
 * settings claim, connects, and then marks the session READY or keeps or tears down the failed
 * session. Cleanup runs once per session through its cleanupCompletion: it unregisters the claim,
 * cancels or unpairs, disconnects, may remove the bond, releases the lease and drops the session
 * from the map. Session changes are published through publishSessionsLocked as an address-keyed
 * StateFlow, and close drains pending forgets before disconnecting everything.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.DiscoveredWearable
import com.fendebex.bluetooth.wearable.WearableConnectionState
import com.fendebex.bluetooth.wearable.WearableFleet
import com.fendebex.bluetooth.wearable.WearableIdentity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import com.fendebex.bluetooth.transport.BleFailure
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive
import com.fendebex.bluetooth.transport.BleConnectionOptions
import com.fendebex.bluetooth.transport.BleConnectionPriority
import com.fendebex.bluetooth.transport.BleRetryPolicy
import kotlinx.coroutines.launch
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.wearable.WearableDeviceLease
import com.fendebex.bluetooth.wearable.WearableDeviceState
import kotlinx.coroutines.Job

/**
 * latestDiscovery supplies the newest discovery for an identity so acquisition can use it, and
 * scope owns every connect attempt and device state collector launched here.
 */
internal class NordicMainServiceDeviceSessionRegistry(
    private val fleet: WearableFleet,
    internal val settingsLifecycle: NordicMainServiceSettingsLifecycle,
    private val latestDiscovery: (WearableIdentity) -> DiscoveredWearable?,
    internal val beforeAutomaticReconnect: suspend () -> BleResult<Unit>,
    private val scope: CoroutineScope,
) {
    /**
     * Guards sessions, forgets and the session fields that decisions depend on. Kotlin's Mutex is
     * not reentrant, so code running inside withLock, such as publishSessionsLocked and
     * createConnectAttempt, must never take it again.
     */
    internal val mutex = Mutex()
    /**
     * Insertion order is kept, so disconnectAll and the published map list devices in the order
     * their sessions were created.
     */
    internal val sessions = LinkedHashMap<WearableIdentity, OwnedSession>()
    /**
     * While an identity has an entry, connect waits on it and later forget calls share its result
     * instead of starting another forget.
     */
    internal val forgets = LinkedHashMap<WearableIdentity, CompletableDeferred<BleResult<Unit>>>()
    /**
     * Rebuilt as a whole map on each publish, keyed by device address.
     */
    private val _state = MutableStateFlow<Map<String, NordicMainServiceDeviceSessionState>>(emptyMap())
    val state: StateFlow<Map<String, NordicMainServiceDeviceSessionState>> = _state.asStateFlow()

    /**
     * Written by close without the lock and read inside it by connect and forget, so it is
     * volatile for cross-thread visibility.
     */
    @Volatile
    internal var closed = false

    /**
     * Returns the outcome of the attempt it starts or joins, or an immediate result when the
     * device is already ready or the registry is closed.
     */
    suspend fun connect(identity: WearableIdentity, reconnecting: Boolean): BleResult<Unit> {
        // Starts over once a pending forget or cleanup of this device has finished.
        while (true) {
            // Only the decision is made under the lock; awaits happen afterwards so other calls
            // are not blocked while a device connects.
            val decision: ConnectDecision = mutex.withLock {
                if (closed) {
                    ConnectDecision.Completed(closedFailure(OPERATION_CONNECT, identity))
                } else {
                    // A pending forget takes precedence over any existing session, so a connect
                    // cannot revive a device that is being forgotten.
                    val pendingForget = forgets[identity]
                    if (pendingForget != null) {
                        ConnectDecision.WaitForForget(pendingForget)
                    } else {
                        val session = sessions[identity]
                        if (session != null) {
                            // A session in cleanup is about to be removed; after waiting, the loop
                            // finds the map entry gone and creates a fresh session with a new
                            // lease.
                            val cleanupCompletion = session.cleanupCompletion
                            if (cleanupCompletion != null) {
                                ConnectDecision.WaitForCleanup(cleanupCompletion)
                            } else {
                                val existingAttempt = session.connectAttempt
                                // A null attempt compares as not false, so only an attempt that is
                                // still running is joined rather than duplicated.
                                if (existingAttempt?.isCompleted == false) {
                                    ConnectDecision.AwaitAttempt(session, existingAttempt)
                                } else if (session.lease.device.state.value.connectionState == WearableConnectionState.READY) {
                                    ConnectDecision.Completed(BleResult.Success(Unit))
                                } else {
                                    // The session is kept but not ready, so the attempt retries on
                                    // the same lease. registerClaim is false because the claim is
                                    // registered only when the session is created, and
                                    // retainOnFailure keeps the session on failure.
                                    ConnectDecision.StartAttempt(
                                        session = session,
                                        attempt = createConnectAttempt(
                                            session = session,
                                            reconnecting = reconnecting,
                                            registerClaim = false,
                                            retainOnFailure = true,
                                        ),
                                    )
                                }
                            }
                        } else when (val reserved = acquireExclusive(identity)) {
                            is BleResult.Failure -> ConnectDecision.Completed(reserved)
                            is BleResult.Success -> {
                                // A new session starts in CLAIMING_SETTINGS. Its first attempt
                                // registers the claim, and on failure it tears down the whole
                                // session instead of keeping it.
                                val owned = OwnedSession(
                                    identity = identity,
                                    lease = reserved.value.lease,
                                    phase = NordicMainServiceDeviceSessionPhase.CLAIMING_SETTINGS,
                                    reconnecting = reconnecting,
                                )
                                sessions[identity] = owned
                                // The collector starts right after insertion, so later device
                                // state changes republish the snapshot for this session.
                                startDeviceStateCollection(owned)
                                publishSessionsLocked()
                                ConnectDecision.StartAttempt(
                                    session = owned,
                                    attempt = createConnectAttempt(
                                        session = owned,
                                        reconnecting = reconnecting,
                                        registerClaim = true,
                                        retainOnFailure = false,
                                    ),
                                )
                            }
                        }
                    }
                }
            }
            // Runs the chosen action after the lock has been released.
            when (decision) {
                is ConnectDecision.Completed -> return decision.result
                is ConnectDecision.AwaitAttempt -> return awaitConnectAttempt(
                    identity = identity,
                    session = decision.session,
                    deferred = decision.attempt,
                    cancelWithCaller = false,
                )

                is ConnectDecision.StartAttempt -> {
                    // The attempt was created LAZY, so its Deferred is stored on the session
                    // before any of its code runs. It is started only here, after the decision has
                    // been published.
                    decision.attempt.start()
                    return awaitConnectAttempt(
                        identity = identity,
                        session = decision.session,
                        deferred = decision.attempt,
                        cancelWithCaller = true,
                    )
                }

                is ConnectDecision.WaitForForget -> {
                    // A failed forget is passed back to the connect caller. On success the loop
                    // decides again, usually creating a new session.
                    val forgetResult = decision.forget.await()
                    if (forgetResult is BleResult.Failure) return forgetResult
                    // A caller cancelled during the wait stops here instead of going round the
                    // loop again.
                    currentCoroutineContext().ensureActive()
                }

                is ConnectDecision.WaitForCleanup -> {
                    // The cleanup result is not returned. The next pass finds the session removed
                    // and starts over.
                    decision.cleanup.await()
                    currentCoroutineContext().ensureActive()
                }
            }
        }
    }

    /**
     * Waits for a pending forget first and ignores its result. With no session left, the call
     * reports success, so repeated disconnects are harmless.
     */
    suspend fun disconnect(identity: WearableIdentity): BleResult<Unit> {
        val pendingForget = mutex.withLock { forgets[identity] }
        pendingForget?.await()
        val session = mutex.withLock { sessions[identity] } ?: return BleResult.Success(Unit)
        // Cancels any running attempt, but requests no unpair and no bond removal.
        return cleanupSession(
            session,
            null,
            true,
            false,
            false,
        )
    }

    /**
     * Marks the session's intentionalDisconnectRequested flag. With no session for the identity it
     * still succeeds and changes nothing.
     */
    suspend fun suppressAutomaticReconnect(identity: WearableIdentity): BleResult<Unit> =
        mutex.withLock {
            sessions[identity]?.let { session ->
                session.intentionalDisconnectRequested = true
                publishSessionsLocked()
            }
            BleResult.Success(Unit)
        }

    /**
     * Runs NonCancellable so that every snapshotted session is cleaned up even if the caller is
     * cancelled partway through.
     */
    suspend fun disconnectAll(): BleResult<Unit> = withContext(NonCancellable) {
        // Works on a copy because cleanupSession removes entries from sessions while the loop is
        // running.
        val current = mutex.withLock { sessions.values.toList() }
        var firstFailure: BleFailure? = null
        for (session in current) {
            val result = cleanupSession(
                session,
                null,
                true,
                false,
                false,
            )
            // Every session is cleaned up even after a failure. For example, if the second of
            // three sessions fails to unregister and the third fails to release, the second one's
            // failure is returned.
            if (firstFailure == null && result is BleResult.Failure) {
                firstFailure = result.failure
            }
        }
        firstFailure?.let { BleResult.Failure(it) } ?: BleResult.Success(Unit)
    }

    /**
     * The first caller for an identity registers a completion and runs the forget; concurrent
     * callers await that same completion.
     */
    suspend fun forget(
        identity: WearableIdentity,
        legacyForget: suspend () -> Unit,
    ): BleResult<Unit> {
        val decision = mutex.withLock {
            when {
                closed -> ForgetDecision.Completed(
                    closedFailure("nordic.main_service.device.forget", identity),
                )
                // A duplicate forget gets the result of the forget already running.
                forgets[identity] != null -> ForgetDecision.Await(forgets.getValue(identity))
                else -> {
                    val completion = CompletableDeferred<BleResult<Unit>>()
                    forgets[identity] = completion
                    // These flags are set before the lock is released, so a running attempt sees
                    // forgetRequested and leaves teardown to the forget path instead of cleaning
                    // up on its own.
                    sessions[identity]?.let { session ->
                        session.forgetRequested = true
                        session.prepareForUnpairRequested = true
                        session.removeBondRequested = true
                        session.phase = NordicMainServiceDeviceSessionPhase.FORGETTING
                        publishSessionsLocked()
                    }
                    // The session may be null, in which case the forget runs without a retained
                    // session.
                    ForgetDecision.Execute(completion, sessions[identity])
                }
            }
        }
        return when (decision) {
            is ForgetDecision.Completed -> decision.result
            is ForgetDecision.Await -> decision.completion.await()
            is ForgetDecision.Execute -> withContext(NonCancellable) {
                forgetWithDecision(decision, identity, legacyForget)
            }
        }
    }

  /**
   * Marks the session as forgetting, cancels any unfinished attempt, cancels the connection, and
   * waits for the attempt to end before reporting the cancel result.
   */
  internal suspend fun suppressConnectForForget(session: OwnedSession): BleResult<Unit> {
    return withContext(NonCancellable) {
      val connectAttempt =
        mutex.withLock {
          session.forgetRequested = true
          session.phase = NordicMainServiceDeviceSessionPhase.FORGETTING
          publishSessionsLocked()
          // Only an attempt that is still running is captured. A finished one needs no
          // cancellation.
          session.connectAttempt?.takeUnless { it.isCompleted }
        }
      // Because forgetRequested is already true, the cancelled attempt rethrows without running
      // its own cleanup.
      connectAttempt?.cancel(CancellationException("Device forget superseded connection setup."))
      val cancelResult =
        safeCleanupResult("nordic.main_service.device.cancel", session.identity) {
          cancelForgetConnection(session)
        }
      // Joining makes sure the attempt has fully finished before the forget continues.
      connectAttempt?.join()
      mutex.withLock {
        // FORGETTING is reasserted only if the map still holds this exact session object, in case
        // the phase changed while the attempt wound down.
        if (sessions[session.identity] === session) {
          session.phase = NordicMainServiceDeviceSessionPhase.FORGETTING
          publishSessionsLocked()
        }
      }
      // Only the connection cancel outcome is reported; the attempt's own result is discarded.
      cancelResult
    }
  }

  suspend fun close(): BleResult<Unit> {
    return withContext(NonCancellable) {
      // Set before anything else, so connect and forget calls made from now on return a CLOSED
      // failure while pending work drains.
      closed = true
      val forgetCompletions =
        mutex.withLock {
          // Copied under the lock; the awaits below run without it.
          forgets.values.toList()
        }
      // Pending forgets finish before disconnecting; the first failure seen is reported.
      var firstFailure: BleFailure? = null
      for (forget in forgetCompletions) {
        // Pending forgets finish before disconnectAll, and a failure from a forget is reported
        // ahead of any disconnect failure.
        val result = forget.await()
        if (firstFailure == null && result is BleResult.Failure) {
          firstFailure = result.failure
        }
      }
      val disconnectResult = disconnectAll()
      if (firstFailure == null && disconnectResult is BleResult.Failure) {
        firstFailure = disconnectResult.failure
      }
      firstFailure?.let { BleResult.Failure(it) }
        ?: BleResult.Success(Unit)
    }
  }

  /**
   * Runs without suspending, so connect can call it while holding the mutex. The discovery
   * overload is used when a recent discovery exists; otherwise the identity overload is used. Its
   * failure result is returned as it is, and a thrown exception becomes an UNKNOWN failure.
   */
  private fun acquireExclusive(identity: WearableIdentity): BleResult<AcquiredLease> {
    return try {
      val discovery = latestDiscovery(identity)
      when (
        val result =
          discovery?.let(fleet::acquireExclusiveDevice)
            ?: fleet.acquireExclusiveDevice(identity)
      ) {
        is BleResult.Success -> BleResult.Success(AcquiredLease(result.value))
        is BleResult.Failure -> result
      }
    } catch (e: Exception) {
      unexpectedFailure("nordic.main_service.device.acquire", identity)
    }
  }

  /**
   * Changes session fields and calls publishSessionsLocked, so the caller must hold the mutex, as
   * connect does. The returned Deferred must be started by the caller.
   */
  internal fun createConnectAttempt(
    session: OwnedSession,
    reconnecting: Boolean,
    registerClaim: Boolean,
    retainOnFailure: Boolean,
    beforeConnect: (suspend () -> BleResult<Unit>)? = null,
  ): Deferred<BleResult<Unit>> {
    // Lazy start means the body cannot touch the mutex or the session until the caller releases
    // the lock and calls start.
    val task =
      scope.async(start = CoroutineStart.LAZY) {
        executeConnectAttempt(
          session = session,
          reconnecting = reconnecting,
          registerClaim = registerClaim,
          retainOnFailure = retainOnFailure,
          beforeConnect = beforeConnect,
        )
      }
    session.connectAttempt = task
    // lastFailure is cleared so the published snapshot drops the failure left by an earlier
    // RECONNECT_FAILED attempt.
    session.reconnecting = reconnecting
    session.lastFailure = null
    // For example, registerClaim true always gives CLAIMING_SETTINGS, even when reconnecting.
    // registerClaim false with reconnecting true gives RECONNECTING.
    session.phase =
      when {
        registerClaim -> NordicMainServiceDeviceSessionPhase.CLAIMING_SETTINGS
        reconnecting -> NordicMainServiceDeviceSessionPhase.RECONNECTING
        else -> NordicMainServiceDeviceSessionPhase.CONNECTING
      }
    publishSessionsLocked()
    // A lazy attempt cancelled before it starts never runs its body or its catch blocks. This
    // handler then completes registrationCompletion with a CANCELLED failure, so cleanupSession,
    // which awaits it, does not wait forever.
    if (registerClaim) {
      task.invokeOnCompletion {
        if (!session.registrationCompletion.isCompleted) {
          session.registrationCompletion.complete(
            cancelledFailure("nordic.main_service.settings.register", session.identity),
          )
        }
      }
    }
    return task
  }

    // Runs one connect attempt: optional preparation, optional settings claim registration,
    // the connect itself, and then either admits the session as ready or retains/cleans up the failure.
    private suspend fun executeConnectAttempt(
        session: OwnedSession,
        reconnecting: Boolean,
        registerClaim: Boolean,
        retainOnFailure: Boolean,
        beforeConnect: (suspend () -> BleResult<Unit>)?
    ): BleResult<Unit> =
        try {
            // Cancellation is caught below and rethrown. Any other exception is turned into a
            // returned UNKNOWN failure.
            attemptConnect(session, reconnecting, registerClaim, retainOnFailure, beforeConnect)
        } catch (cancellation: CancellationException) {
            // The registration outcome is settled first, so a cleanup waiting for the claim can go
            // on.
            if (!session.registrationCompletion.isCompleted) {
                session.registrationCompletion.complete(
                    cancelledFailure(
                        "nordic.main_service.settings.register",
                        session.identity
                    )
                )
            }
            // If a cleanup is already running or a forget owns the teardown, a second cleanup is
            // not started here.
            if (session.cleanupCompletion != null || session.forgetRequested) {
                throw cancellation
            }
            // Otherwise the cancelled attempt tears down the session itself, retained sessions
            // included. cancelAttempt is false because this code is the attempt.
            cleanupSession(
                session,
                cancelledFailure("nordic.main_service.device.connect", session.identity).failure,
                cancelAttempt = false,
                removeBond = false,
                prepareForUnpair = false
            )
            throw cancellation
        } catch (exception: Exception) {
            // The exception is not rethrown, so anyone awaiting the attempt receives a failure
            // result instead.
            val failure = unexpectedFailure("nordic.main_service.device.connect", session.identity)
            if (!session.registrationCompletion.isCompleted) {
                session.registrationCompletion.complete(failure)
            }
            // While a forget is pending, the forget path does the teardown.
            if (!session.forgetRequested) {
                cleanupSession(session, failure.failure, cancelAttempt = false, removeBond = false, prepareForUnpair = false)
            }
            failure
        }

    private suspend fun attemptConnect(
        session: OwnedSession,
        reconnecting: Boolean,
        registerClaim: Boolean,
        retainOnFailure: Boolean,
        beforeConnect: (suspend () -> BleResult<Unit>)?
    ): BleResult<Unit> {
        val identity = session.identity
        // A failed preparation is published as a kept failure and returned without cleanup. If
        // this attempt registers a claim, the completion handler set in createConnectAttempt then
        // fills registrationCompletion with a CANCELLED failure.
        beforeConnect?.let { prepare ->
            when (
                val preparation = safeResult(
                    "nordic.main_service.device.connect.prepare",
                    identity
                ) {
                    prepare()
                }
            ) {
                is BleResult.Success -> Unit
                is BleResult.Failure -> {
                    publishRetainedConnectFailure(session, preparation.failure)
                    return preparation
                }
            }
        }
        if (registerClaim) {
            // Registration exceptions become an UNKNOWN failure. Cancellation still propagates to
            // executeConnectAttempt.
            val registration = safeResult("nordic.main_service.settings.register", identity) {
                settingsLifecycle.register(identity, session.lease)
            }
            // Completed with either outcome, which unblocks any cleanup waiting for the claim.
            session.registrationCompletion.complete(registration)
            when (registration) {
                is BleResult.Success -> mutex.withLock {
                    // The claim is stored only on the session that is still current.
                    // cleanupSession can still read it from registrationCompletion otherwise.
                    if (sessions[identity] === session) {
                        session.claim = registration.value
                    }
                }
                is BleResult.Failure -> {
                    // A failed registration always ends the session unless a forget already owns
                    // its teardown.
                    if (!session.forgetRequested) {
                        cleanupSession(
                            session,
                            registration.failure,
                            cancelAttempt = false,
                            removeBond = false,
                            prepareForUnpair = false
                        )
                    }
                    return registration
                }
            }
        }

        // Stops before connecting if the attempt was cancelled during registration.
        currentCoroutineContext().ensureActive()
        mutex.withLock {
            // The phase moves to CONNECTING or RECONNECTING only while the session is still
            // current and not being torn down, so a later phase is never overwritten.
            if (
                sessions[identity] === session &&
                session.cleanupCompletion == null &&
                !session.forgetRequested
            ) {
                session.phase = if (reconnecting) {
                    NordicMainServiceDeviceSessionPhase.RECONNECTING
                } else {
                    NordicMainServiceDeviceSessionPhase.CONNECTING
                }
                publishSessionsLocked()
            }
        }
        // Exceptions from connectSession become an UNKNOWN failure, while cancellation is
        // rethrown.
        val connectResult = safeResult("nordic.main_service.device.connect", identity) {
            connectSession(session, reconnecting)
        }
        // A kept session moves to RECONNECT_FAILED and keeps its lease. A new session is cleaned
        // up and removed.
        if (connectResult is BleResult.Failure) {
            if (retainOnFailure) {
                publishRetainedConnectFailure(session, connectResult.failure)
            } else {
                cleanupSession(
                    session,
                    connectResult.failure,
                    cancelAttempt = false,
                    removeBond = false,
                    prepareForUnpair = false
                )
            }
            return connectResult
        }
        // Checked again under the lock because a cleanup or forget may have started while the
        // connect was in flight.
        val success = mutex.withLock {
            if (
                sessions[identity] !== session ||
                session.cleanupCompletion != null ||
                session.forgetRequested
            ) {
                // The session was superseded, so no failure is attached and the method falls
                // through to the CANCELLED result at the end.
                ConnectSuccessAdmission(
                    admitted = false,
                    failure = null
                )
            } else {
                val readiness = session.lease.device.state.value
                // The connect reported success but the device is no longer READY. The device's own
                // lastFailure is used, or else a NOT_CONNECTED failure carrying its generation
                // counters.
                if (readiness.connectionState != WearableConnectionState.READY) {
                    ConnectSuccessAdmission(
                        admitted = false,
                        failure = readiness.lastFailure ?: connectDidNotRemainReadyFailure(session, readiness)
                    )
                } else {
                    session.phase = NordicMainServiceDeviceSessionPhase.READY
                    // Set when an attempt is admitted, and never reset in this class.
                    session.hasReachedReady = true
                    session.lastFailure = null
                    publishSessionsLocked()
                    ConnectSuccessAdmission(
                        admitted = true,
                        failure = null
                    )
                }
            }
        }
        if (success.admitted) {
            return connectResult
        }
        // The not-ready failure is handled the same way as a failed connect, depending on
        // retainOnFailure.
        success.failure?.let { failure ->
            if (retainOnFailure) {
                publishRetainedConnectFailure(session, failure)
            } else {
                cleanupSession(session, failure, cancelAttempt = false, removeBond = false, prepareForUnpair = false)
            }
            return BleResult.Failure(failure)
        }
        // Reached only when the session was superseded during the connect.
        return cancelledFailure("nordic.main_service.device.connect", identity)
    }

    /**
     * Does nothing if the session has been replaced, is in cleanup, or is being forgotten, so a
     * stale attempt cannot overwrite their phases.
     */
    private suspend fun publishRetainedConnectFailure(
        session: OwnedSession,
        failure: BleFailure,
    ) {
        mutex.withLock {
            if (
                sessions[session.identity] !== session ||
                session.cleanupCompletion != null ||
                session.forgetRequested
            ) {
                return
            }
            // The session stays in the map with its lease. The next connect finds it not READY and
            // starts a retry on it.
            session.phase = NordicMainServiceDeviceSessionPhase.RECONNECT_FAILED
            session.lastFailure = failure
            publishSessionsLocked()
        }
    }

    /**
     * Three outcomes when the attempt is cancelled. If a forget cancelled it and the caller is
     * still active, a CANCELLED failure is returned without cleanup. If the caller itself was
     * cancelled, the owner also cancels and tears down the attempt, and the exception is rethrown.
     * Otherwise the session is cleaned up and a CANCELLED failure is returned.
     */
    private suspend fun awaitConnectAttempt(
        identity: WearableIdentity,
        session: OwnedSession,
        deferred: Deferred<BleResult<Unit>>,
        cancelWithCaller: Boolean,
    ): BleResult<Unit> = try {
        // Any other result, including a failure, is returned from the attempt as it is.
        deferred.await()
    } catch (cause: CancellationException) {
        val failure = cancelledFailure("nordic.main_service.device.connect", identity)
        when {
            // The forget path owns teardown, so the caller only gets the failure.
            session.forgetRequested && coroutineContext.isActive -> failure
            // The caller itself was cancelled: optionally cancel the attempt and clean up, then rethrow.
            !coroutineContext.isActive -> {
                if (cancelWithCaller) {
                    deferred.cancel(cause)
                    // The caller is already cancelled, so NonCancellable is needed for the join
                    // and cleanup to run at all.
                    withContext(NonCancellable) {
                        deferred.join()
                        cleanupSession(
                            session = session,
                            primaryFailure = failure.failure,
                            cancelAttempt = false,
                            removeBond = false,
                            prepareForUnpair = false,
                        )
                    }
                }
                throw cause
            }
            else -> {
                // The attempt was cancelled from elsewhere, for example by a cleanup with
                // cancelAttempt set. If that cleanup is still running, this call just awaits its
                // shared result.
                cleanupSession(
                    session = session,
                    primaryFailure = failure.failure,
                    cancelAttempt = false,
                    removeBond = false,
                    prepareForUnpair = false,
                )
                failure
            }
        }
    }

    // Cleanup runs at most once per session; later callers await the result of the running cleanup.
    suspend fun cleanupSession(
        session: OwnedSession,
        primaryFailure: BleFailure?,
        cancelAttempt: Boolean,
        removeBond: Boolean,
        prepareForUnpair: Boolean,
    ): BleResult<Unit> {
        // Runs NonCancellable so that cleanupCompletion is always completed. Otherwise a connect
        // waiting in WaitForCleanup could be blocked forever.
        return withContext(NonCancellable) {
            val decision =
                mutex.withLock {
                    // Flags are added under the lock even when joining a running cleanup. That
                    // cleanup reads them only at its later steps, so they take effect only if set
                    // before those reads.
                    if (removeBond) {
                        session.removeBondRequested = true
                    }
                    if (prepareForUnpair) {
                        session.prepareForUnpairRequested = true
                    }
                    // A second caller shares the first cleanup's result instead of repeating its
                    // steps.
                    val completion = session.cleanupCompletion
                    if (completion != null) {
                        CleanupDecision.Await(completion)
                    } else {
                        val completion = CompletableDeferred<BleResult<Unit>>()
                        session.cleanupCompletion = completion
                        // The phase becomes FORGETTING when a forget is pending, and DISCONNECTING
                        // otherwise.
                        session.phase =
                            if (session.forgetRequested) {
                                NordicMainServiceDeviceSessionPhase.FORGETTING
                            } else {
                                NordicMainServiceDeviceSessionPhase.DISCONNECTING
                            }
                        publishSessionsLocked()
                        CleanupDecision.Execute(completion)
                    }
                }
            when (decision) {
                is CleanupDecision.Await -> decision.completion.await()
                is CleanupDecision.Execute -> {
                    // A primaryFailure passed in outranks any step failure. Otherwise the first
                    // failing step wins: with no primary failure, a failed unregister followed by
                    // a failed release reports the unregister failure.
                    var cleanupFailure = primaryFailure
                    if (cancelAttempt) {
                        // The attempt is only cancelled here, not joined.
                        session.connectAttempt?.cancel(CancellationException("Session cleanup requested."))
                    }
                    // The stored claim is used when present. Otherwise this waits until
                    // registrationCompletion is completed, by the registration itself, the
                    // completion handler, or the catch in executeConnectAttempt.
                    val claim =
                        when (val claimResult = session.claim?.let { BleResult.Success(it) } ?: session.registrationCompletion.await()) {
                            is BleResult.Success -> claimResult.value
                            else -> null
                        }
                    if (claim != null) {
                        val unregisterResult =
                            safeCleanupResult("nordic.main_service.settings.unregister", session.identity) {
                                settingsLifecycle.unregister(claim)
                            }
                        if (cleanupFailure == null && unregisterResult is BleResult.Failure) {
                            cleanupFailure = unregisterResult.failure
                        }
                    }
                    // When unpairing is requested, prepareForUnpair replaces the connection
                    // cancel.
                    val unpairRequested = session.prepareForUnpairRequested
                    val cancelResult =
                        if (unpairRequested) {
                            null
                        } else {
                            safeCleanupResult("nordic.main_service.device.cancel", session.identity) {
                                cancelSessionConnection(session)
                            }
                        }
                    if (cleanupFailure == null && cancelResult is BleResult.Failure) {
                        cleanupFailure = cancelResult.failure
                    }
                    val unpairResult =
                        if (unpairRequested) {
                            safeCleanupResult("nordic.main_service.device.unpair", session.identity) {
                                session.lease.device.prepareForUnpair()
                            }
                        } else {
                            null
                        }
                    if (cleanupFailure == null && unpairResult is BleResult.Failure) {
                        cleanupFailure = unpairResult.failure
                    }
                    // Disconnect is always attempted, whatever happened in the earlier steps.
                    val disconnectResult =
                        safeCleanupResult("nordic.main_service.device.disconnect", session.identity) {
                            disconnectSession(session)
                        }
                    if (cleanupFailure == null && disconnectResult is BleResult.Failure) {
                        cleanupFailure = disconnectResult.failure
                    }
                    // The bond is removed only when removal was requested, the unpair path ran,
                    // and the disconnect succeeded. For example, a forget sets all three flags,
                    // but if the disconnect fails the bond is kept and bondRemovalAttempted stays
                    // false.
                    if (session.removeBondRequested && unpairRequested && disconnectResult is BleResult.Success) {
                        session.bondRemovalAttempted = true
                        val removeBondResult =
                            safeCleanupResult("nordic.main_service.device.remove_bond", session.identity) {
                                session.lease.device.removeBond()
                            }
                        if (cleanupFailure == null && removeBondResult is BleResult.Failure) {
                            cleanupFailure = removeBondResult.failure
                        }
                    }
                    // The lease is always released, even after earlier failures.
                    val releaseResult =
                        safeCleanupResult("nordic.main_service.device.release", session.identity) {
                            session.lease.release()
                        }
                    if (cleanupFailure == null && releaseResult is BleResult.Failure) {
                        cleanupFailure = releaseResult.failure
                    }
                    // Stops the device state collector so it no longer republishes this session.
                    session.stateCollection?.cancel()
                    mutex.withLock {
                        // Removes the entry only if it is still this exact object, so a newer
                        // session for the same identity is left alone.
                        if (sessions[session.identity] === session) {
                            sessions.remove(session.identity)
                        }
                        publishSessionsLocked()
                    }
                    val operationResult =
                        cleanupFailure
                            ?.let { BleResult.Failure(it) }
                            ?: BleResult.Success(Unit)
                    // Completing the shared completion lets waiting cleanup callers and connect
                    // loops continue.
                    decision.completion.complete(operationResult)
                    operationResult
                }
            }
        }
    }

    /**
     * Cancels, unpairs and disconnects the device, removes its bond only when the disconnect
     * succeeded, then releases the lease. Reports the first failure seen, if any.
     */
    internal suspend fun removeBondWithoutRetainedSession(identity: WearableIdentity): BleResult<Unit> = withContext(NonCancellable) {
        // Takes its own exclusive lease without the mutex and without creating a session. A failed
        // acquisition is returned directly. Each later step still runs after an earlier failure,
        // except that bond removal needs a successful disconnect.
        val acquired = when (val acquisition = acquireExclusive(identity)) {
            is BleResult.Failure -> return@withContext acquisition
            is BleResult.Success -> acquisition.value
        }
        var firstFailure: BleFailure? =
            when (val result = safeCleanupResult("nordic.main_service.device.cancel", identity) { acquired.lease.device.cancelConnection() }) {
                is BleResult.Failure -> result.failure
                is BleResult.Success -> null
            }
        (safeCleanupResult("nordic.main_service.device.unpair", identity) {
            acquired.lease.device.prepareForUnpair()
        } as? BleResult.Failure)?.let { unpair -> if (firstFailure == null) firstFailure = unpair.failure }
        val disconnectResult = safeCleanupResult("nordic.main_service.device.disconnect", identity) { acquired.lease.device.disconnect() }
        (disconnectResult as? BleResult.Failure)?.let { disconnect -> if (firstFailure == null) firstFailure = disconnect.failure }
        if (disconnectResult is BleResult.Success) {
            (safeCleanupResult("nordic.main_service.device.remove_bond", identity) {
                acquired.lease.device.removeBond()
            } as? BleResult.Failure)?.let { removeBond -> if (firstFailure == null) firstFailure = removeBond.failure }
        }
        (safeCleanupResult("nordic.main_service.device.release", identity) { acquired.lease.release() }
            as? BleResult.Failure)?.let { release -> if (firstFailure == null) firstFailure = release.failure }
        firstFailure?.let { BleResult.Failure(it) } ?: BleResult.Success(Unit)
    }

    /**
     * The collector runs in scope until cleanupSession cancels it at the end of teardown.
     */
    private fun startDeviceStateCollection(session: OwnedSession) {
        session.stateCollection = scope.launch {
            // Republishes the snapshot whenever this session's device state changes.
            session.lease.device.state.collect {
                mutex.withLock {
                    // A collector for a session that has already been replaced or removed does not
                    // publish.
                    if (sessions[session.identity] === session) {
                        publishSessionsLocked()
                    }
                }
            }
        }
    }

    /**
     * Must be called with the mutex held. Connection and bond state are read from each device at
     * publish time. If two identities share an address, the one later in map order wins.
     */
    internal fun publishSessionsLocked() {
        _state.value = sessions.values.associate { session ->
            session.identity.address to NordicMainServiceDeviceSessionState(
                address = session.identity.address,
                phase = session.phase,
                connectionState = session.lease.device.state.value.connectionState,
                bondState = session.lease.device.state.value.bondState,
                reconnecting = session.reconnecting,
                lastFailure = session.lastFailure,
            )
        }
    }

    /**
     * reconnecting maps straight to autoConnect. The MTU, priority and retry settings are the same
     * for every connect.
     */
    internal fun connectionOptions(reconnecting: Boolean): BleConnectionOptions = BleConnectionOptions(
        autoConnect = reconnecting,
        requestedMtu = 35,
        priority = BleConnectionPriority.HIGH,
        retryPolicy = BleRetryPolicy(retryCount = 2, delayMillis = 500, exponentialBackoff = true),
    )

    /**
     * Unlike safeCleanupResult, cancellation is rethrown here, so a cancelled attempt reaches the
     * cancellation handling in executeConnectAttempt.
     */
    private suspend fun <T> safeResult(
        operation: String,
        identity: WearableIdentity,
        block: suspend () -> BleResult<T>,
    ): BleResult<T> = try {
        block()
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        unexpectedFailure(operation, identity)
    }

    /**
     * Wraps the lease returned by a successful acquireExclusive.
     */
    private data class AcquiredLease(
        val lease: WearableDeviceLease,
    )

    /**
     * Records whether a cleanupSession caller runs the teardown or awaits the cleanup that is
     * already running.
     */
    private sealed interface CleanupDecision {
        data class Await(
            val completion: Deferred<BleResult<Unit>>,
        ) : CleanupDecision

        data class Execute(
            val completion: CompletableDeferred<BleResult<Unit>>,
        ) : CleanupDecision
    }

    /**
     * Returned by connect and forget once closed is set.
     */
    private fun closedFailure(
        operation: String,
        identity: WearableIdentity,
    ): BleResult.Failure =
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.CLOSED,
                diagnosticMessage = "Nordic MainService device sessions are closed.",
                operation = operation,
                identityAddress = identity.address,
            ),
        )

    /**
     * The caught exception itself is not kept; only the operation and address are recorded, and
     * the failure is marked retryable.
     */
    internal fun unexpectedFailure(
        operation: String,
        identity: WearableIdentity,
    ): BleResult.Failure =
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.UNKNOWN,
                diagnosticMessage = "Unexpected failure in the Nordic MainService device session registry.",
                operation = operation,
                identityAddress = identity.address,
                isRetryable = true,
            ),
        )

    /**
     * Marked retryable, since the operation was interrupted rather than rejected.
     */
    internal fun cancelledFailure(
        operation: String,
        identity: WearableIdentity,
    ): BleResult.Failure =
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.CANCELLED,
                diagnosticMessage = "Nordic device session operation was cancelled.",
                operation = operation,
                identityAddress = identity.address,
                isRetryable = true,
            ),
        )

    /**
     * The details record the connection state and generation counters seen when admission was
     * refused.
     */
    private fun connectDidNotRemainReadyFailure(
        session: OwnedSession,
        state: WearableDeviceState,
    ): BleFailure =
        BleFailure(
            code = BleFailureCode.NOT_CONNECTED,
            diagnosticMessage = "Nordic device did not remain ready when connection setup completed.",
            operation = "nordic.main_service.device.connect",
            identityAddress = session.identity.address,
            isRetryable = true,
            details = mapOf(
                "connectionState" to state.connectionState.name,
                "connectionGeneration" to state.connectionGeneration.toString(),
                "serviceGeneration" to state.serviceGeneration.toString(),
            ),
        )

    // Turns exceptions thrown by the cleanup block into failure results.
    private suspend fun <T> safeCleanupResult(
        operation: String,
        identity: WearableIdentity,
        block: suspend () -> BleResult<T>,
    ): BleResult<T> =
        try {
            // Each cleanup step is wrapped so that one failing step does not stop the steps after
            // it.
            block()
        } catch (_: CancellationException) {
            // Cancellation becomes a CANCELLED failure instead of ending the whole cleanup.
            cancelledFailure(operation, identity)
        } catch (_: Exception) {
            unexpectedFailure(operation, identity)
        }

    /**
     * The outcome of the lock-held decision in connect, acted on once the lock is released.
     */
    private sealed interface ConnectDecision {
        data class AwaitAttempt(
            val session: OwnedSession,
            val attempt: Deferred<BleResult<Unit>>,
        ) : ConnectDecision

        data class StartAttempt(
            val session: OwnedSession,
            val attempt: Deferred<BleResult<Unit>>,
        ) : ConnectDecision

        data class WaitForCleanup(
            val cleanup: Deferred<BleResult<Unit>>,
        ) : ConnectDecision

        data class WaitForForget(
            val forget: Deferred<BleResult<Unit>>,
        ) : ConnectDecision

        data class Completed(
            val result: BleResult<Unit>,
        ) : ConnectDecision
    }

    /**
     * admitted false with a null failure means the session was superseded, not that the connect
     * failed.
     */
    private data class ConnectSuccessAdmission(val admitted: Boolean, val failure: BleFailure?)

    /**
     * Records whether a forget call returns at once, awaits a running forget, or runs the forget
     * itself, possibly without a session.
     */
    internal sealed interface ForgetDecision {
        data class Await(val completion: Deferred<BleResult<Unit>>) : ForgetDecision

        data class Execute(
            val completion: CompletableDeferred<BleResult<Unit>>,
            val session: OwnedSession?,
        ) : ForgetDecision

        data class Completed(val result: BleResult<Unit>) : ForgetDecision
    }

    /**
     * Mutable per-device state. The volatile flags are also read outside the mutex, for example in
     * the cancellation handling of executeConnectAttempt.
     */
    internal class OwnedSession(
        val identity: WearableIdentity,
        val lease: WearableDeviceLease,
        var phase: NordicMainServiceDeviceSessionPhase,
        var reconnecting: Boolean,
    ) {
        /**
         * Callers check isCompleted before completing it, so the first outcome wins.
         */
        val registrationCompletion = CompletableDeferred<BleResult<NordicSettingsClaim>>()

        @Volatile
        var prepareForUnpairRequested: Boolean = false

        @Volatile
        var removeBondRequested: Boolean = false

        @Volatile
        var forgetRequested: Boolean = false

        @Volatile
        var bondRemovalAttempted: Boolean = false

        @Volatile
        var intentionalDisconnectRequested: Boolean = false

        /**
         * Non-null from the moment a cleanup starts; connect then waits on it instead of using the
         * session.
         */
        @Volatile
        var cleanupCompletion: CompletableDeferred<BleResult<Unit>>? = null

        /**
         * The most recent attempt; each createConnectAttempt replaces it.
         */
        var connectAttempt: Deferred<BleResult<Unit>>? = null

        var stateCollection: Job? = null

        var lastFailure: BleFailure? = null

        var hasReachedReady: Boolean = false

        /**
         * Set only after a successful registration while the session is still current.
         */
        var claim: NordicSettingsClaim? = null
    }

    /**
     * Operation names attached to failures, matching the literal strings passed to the failure
     * builders above.
     */
    private companion object {
        const val OPERATION_ACQUIRE = "nordic.main_service.device.acquire"
        const val OPERATION_CANCEL = "nordic.main_service.device.cancel"
        const val OPERATION_CONNECT = "nordic.main_service.device.connect"
        const val OPERATION_CONNECT_PREPARE = "nordic.main_service.device.connect.prepare"
        const val OPERATION_DEVICE_UNPAIR = "nordic.main_service.device.unpair"
        const val OPERATION_DISCONNECT = "nordic.main_service.device.disconnect"
        const val OPERATION_FORGET = "nordic.main_service.device.forget"
        const val OPERATION_REGISTER = "nordic.main_service.settings.register"
        const val OPERATION_RELEASE = "nordic.main_service.device.release"
        const val OPERATION_REMOVE_BOND = "nordic.main_service.device.remove_bond"
        const val OPERATION_UNREGISTER = "nordic.main_service.settings.unregister"
    }
}
