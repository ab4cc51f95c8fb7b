/*
 * Pairs a serial number and token with a pending restore state.
 */
package com.fendebex.pulse.services

data class ContactTunerPendingRestoreHandle(
    val serialNumber: String,
    val token: String,
    val state: ContactTunerPendingRestoreState,
)
