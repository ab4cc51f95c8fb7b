/*
 * Practice totals shown with instrument details; both default to zero.
 */
package com.fendebex.pulse.ui.instruments.compose

data class InstrumentDetailsStats(
    val totalPracticeMinutes: Int = 0,
    val practiceSessions: Int = 0
)
