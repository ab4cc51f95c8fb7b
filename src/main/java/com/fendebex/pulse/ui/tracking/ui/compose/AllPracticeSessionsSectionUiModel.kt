/*
 * One month-year group with its display label, session count, preformatted total duration and
 * session items.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

data class AllPracticeSessionsSectionUiModel(
    val monthYear: String,
    val sessionCount: Int,
    val totalDuration: String,
    val sessions: List<AllPracticeSessionItemUiModel>,
)
