/*
 * Describes one failure: a required code, optional context fields, and isRetryable defaulting to
 * false.
 */
package com.fendebex.bluetooth.transport

data class BleFailure(
    val code: BleFailureCode,
    val diagnosticMessage: String? = null,
    val operation: String? = null,
    val identityAddress: String? = null,
    val platformStatus: Int? = null,
    val isRetryable: Boolean = false,
    val details: Map<String, String> = emptyMap(),
)
