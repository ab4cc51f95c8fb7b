package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleResult
import java.util.concurrent.atomic.AtomicReference

/**
 * Serializes one low-level request's terminal completion source.
 *
 * The callback result and coroutine cancellation race; whichever first moves the state out of
 * [RequestCompletionState.Pending] owns the outcome.
 */
internal class NordicRequestCompletionArbiter {
    private val state = AtomicReference<RequestCompletionState>(RequestCompletionState.Pending)

    /**
     * Only the first move out of Pending succeeds. After that, both this and tryCancel return
     * false and the state never changes again.
     */
    fun tryCommit(result: BleResult<Unit>): Boolean = state.compareAndSet(
        RequestCompletionState.Pending,
        RequestCompletionState.CallbackCommitted(result)
    )

    fun tryCancel(): Boolean = state.compareAndSet(
        RequestCompletionState.Pending,
        RequestCompletionState.CoroutineCancelled
    )

    /**
     * Returns null while pending or when cancellation won.
     */
    fun committedResult(): BleResult<Unit>? = (state.get() as? RequestCompletionState.CallbackCommitted)?.result

    fun isCancellationWinner(): Boolean = state.get() == RequestCompletionState.CoroutineCancelled

    private sealed interface RequestCompletionState {
        data object Pending : RequestCompletionState
        data class CallbackCommitted(
            val result: BleResult<Unit>
        ) : RequestCompletionState

        data object CoroutineCancelled : RequestCompletionState
    }
}
