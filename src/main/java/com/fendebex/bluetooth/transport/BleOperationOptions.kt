/*
 * Bundles a positive operation timeout and a retry policy with optional expected connection and
 * service generations. Only timeout and retry policy are in the primary constructor, so the
 * generated equals, hashCode, toString, componentN and copy ignore the expectations. The secondary
 * constructor sets them, requiring both or neither, each non-negative. withRetryPolicy and the
 * four-argument copy rebuild through that constructor so the expectations carry over.
 */
package com.fendebex.bluetooth.transport

data class BleOperationOptions(
    val timeoutMillis: Long = DEFAULT_OPERATION_TIMEOUT_MILLIS,
    val retryPolicy: BleRetryPolicy = BleRetryPolicy(),
) {
    init {
        require(timeoutMillis > 0L) { "Operation timeout must be positive." }
    }

    // Generation expectations live outside the primary constructor, so they take no part in equality.
    private var scopedExpectedConnectionGeneration: Long? = null
    private var scopedExpectedServiceGeneration: Long? = null

    val expectedConnectionGeneration: Long?
        get() = scopedExpectedConnectionGeneration

    val expectedServiceGeneration: Long?
        get() = scopedExpectedServiceGeneration

    /**
     * The connection generation the transport must still be on; null when the caller opted out.
     */
    val transportGeneration: Long?
        get() = scopedExpectedConnectionGeneration

    constructor(
        timeoutMillis: Long = DEFAULT_OPERATION_TIMEOUT_MILLIS,
        retryPolicy: BleRetryPolicy = BleRetryPolicy(),
        expectedConnectionGeneration: Long?,
        expectedServiceGeneration: Long? = null,
    ) : this(timeoutMillis, retryPolicy) {
        // Passing only expectedConnectionGeneration = 5 fails here, because the service
        // expectation then defaults to null.
        require((expectedConnectionGeneration == null) == (expectedServiceGeneration == null)) {
            "Connection and service generation expectations must be supplied together."
        }
        expectedConnectionGeneration?.let { generation ->
            require(generation >= 0L) { "Expected connection generation cannot be negative." }
        }
        expectedServiceGeneration?.let { generation ->
            require(generation >= 0L) { "Expected service generation cannot be negative." }
        }
        // Runs after the primary constructor's initializers have set both fields to null.
        scopedExpectedConnectionGeneration = expectedConnectionGeneration
        scopedExpectedServiceGeneration = expectedServiceGeneration
    }

    /**
     * Passes both expectations along; the generated copy calls the primary constructor and would
     * reset them to null.
     */
    fun withRetryPolicy(retryPolicy: BleRetryPolicy): BleOperationOptions = BleOperationOptions(
        timeoutMillis = timeoutMillis,
        retryPolicy = retryPolicy,
        expectedConnectionGeneration = expectedConnectionGeneration,
        expectedServiceGeneration = expectedServiceGeneration,
    )

    /**
     * expectedConnectionGeneration has no default, so this overload is picked only when that
     * argument is given. The service expectation keeps its current value, so
     * copy(expectedConnectionGeneration = null) on options holding both expectations throws.
     */
    fun copy(
        timeoutMillis: Long = this.timeoutMillis,
        retryPolicy: BleRetryPolicy = this.retryPolicy,
        expectedConnectionGeneration: Long?,
        expectedServiceGeneration: Long? = this.expectedServiceGeneration,
    ): BleOperationOptions = BleOperationOptions(
        timeoutMillis = timeoutMillis,
        retryPolicy = retryPolicy,
        expectedConnectionGeneration = expectedConnectionGeneration,
        expectedServiceGeneration = expectedServiceGeneration,
    )

    companion object {
        const val DEFAULT_OPERATION_TIMEOUT_MILLIS: Long = 10_000L
    }
}
