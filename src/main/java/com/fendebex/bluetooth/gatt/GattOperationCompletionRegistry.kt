/*
 * Tracks pending GATT operation callbacks so that each one is delivered at most once, either
 * through its token's complete or through a cancellation. register adds a token under a normalized
 * owner key. complete removes the token before calling back, while cancel and cancelAll remove
 * matching tokens under the monitor. Since every removal shares one lock, a token raced by
 * completion and cancellation reaches its callback from only one side.
 */
package com.fendebex.bluetooth.gatt

import com.fendebex.bluetooth.transport.BleResult
import java.util.Locale

internal class GattOperationCompletionRegistry {

    fun <T> register(
        ownerKey: String,
        onCompleted: (BleResult<out T>) -> Unit,
    ): CompletionToken<T> {
        val canonicalOwnerKey = canonicalOwnerKey(ownerKey)
        return synchronized(monitor) {
            CompletionToken(
                owner = this,
                ownerKey = canonicalOwnerKey,
                onCompleted = onCompleted,
            ).also(pendingTokens::add)
        }
    }

    fun cancel(
        ownerKey: String,
        failure: BleResult.Failure,
    ) {
        val canonicalOwnerKey = canonicalOwnerKey(ownerKey)
        val cancelledTokens = synchronized(monitor) {
            pendingTokens
                .filter { it.ownerKey == canonicalOwnerKey }
                .also(pendingTokens::removeAll)
        }
        // Failures are delivered after the monitor is released, so callbacks never run while
        // holding the lock.
        cancelledTokens.forEach { it.deliverCancellation(failure) }
    }

    fun cancelAll(failure: BleResult.Failure) {
        val cancelledTokens = synchronized(monitor) {
            pendingTokens.toList().also { pendingTokens.clear() }
        }
        cancelledTokens.forEach { it.deliverCancellation(failure) }
    }

    private fun removeIfPending(token: CompletionToken<*>): Boolean = synchronized(monitor) {
        pendingTokens.remove(token)
    }

    /**
     * Example: " aa:bb " becomes "AA:BB", so keys that differ only in case or surrounding spaces
     * share tokens.
     */
    private fun canonicalOwnerKey(ownerKey: String): String {
        return ownerKey.trim().uppercase(Locale.ROOT)
    }

    class CompletionToken<T>(
        private val owner: GattOperationCompletionRegistry,
        internal val ownerKey: String,
        private val onCompleted: (BleResult<out T>) -> Unit,
    ) {

        fun complete(
            result: BleResult<out T>,
        ): Boolean {
            // Returns false without calling back when the token was already completed or
            // cancelled, so a repeated complete does nothing.
            if (!owner.removeIfPending(this)) return false
            deliverSafely(result)
            return true
        }

        internal fun deliverCancellation(failure: BleResult.Failure) {
            deliverSafely(failure)
        }

        /**
         * Exceptions thrown by the callback are swallowed, so one failing callback does not stop
         * cancel from reaching the remaining tokens.
         */
        private fun deliverSafely(result: BleResult<out T>) {
            runCatching {
                onCompleted(result)
            }
        }
    }

    private val monitor = Any()
    /**
     * A linked set keeps registration order, so cancellations are delivered oldest first.
     */
    private val pendingTokens = linkedSetOf<CompletionToken<*>>()
}
