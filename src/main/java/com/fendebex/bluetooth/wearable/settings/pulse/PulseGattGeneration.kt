/*
 * Pairs connection and services generation numbers, compared together by data-class equality.
 */
package com.fendebex.bluetooth.wearable.settings.pulse

internal data class PulseGattGeneration(
    val connection: Long,
    val services: Long,
)
