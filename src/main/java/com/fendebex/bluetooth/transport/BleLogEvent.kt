/*
 * Carries one structured log entry: severity, source, event name, optional address and string
 * attributes.
 */
package com.fendebex.bluetooth.transport

data class BleLogEvent(
    val level: BleLogLevel,
    val source: String,
    val event: String,
    val identityAddress: String? = null,
    val attributes: Map<String, String> = emptyMap(),
)
