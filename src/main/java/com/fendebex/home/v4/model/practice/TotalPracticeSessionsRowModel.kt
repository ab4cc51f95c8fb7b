/*
 * Home row carrying the total practice session count, with a dismissible flag that defaults to
 * false.
 */
package com.fendebex.home.v4.model.practice

import com.fendebex.home.v4.model.DismissibleRowModel
import com.fendebex.home.v4.model.HomeRowModel

data class TotalPracticeSessionsRowModel(
    override val id: String = "total_practice_sessions",
    val totalSessions: Int = 0,
    override val isDismissible: Boolean = false,
) : HomeRowModel, DismissibleRowModel
