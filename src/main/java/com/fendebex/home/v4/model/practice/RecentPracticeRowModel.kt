/*
 * Home row holding the current streak length and the set of practiced dates.
 */
package com.fendebex.home.v4.model.practice

import com.fendebex.home.v4.model.HomeRowModel
import java.time.LocalDate

data class RecentPracticeRowModel(
    override val id: String = "recent_practice",
    val currentStreak: Int = 0,
    val practicedDays: Set<LocalDate> = emptySet(),
) : HomeRowModel
