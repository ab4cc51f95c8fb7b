/*
 * Locates one calendar cell by flat and per-month indices; day and weekday may be null.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

private data class CellRef(
    val flatIndex: Int,
    val monthIndex: Int,
    val cellIndex: Int,
    val year: Int,
    val month: Int,
    val day: Int?,
    val weekday: Int?,
    val isToday: Boolean
)
