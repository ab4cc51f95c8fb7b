/*
 * Home row carrying total practice time in whole hours.
 */
package com.fendebex.home.v4.model.practice

import com.fendebex.home.v4.model.HomeRowModel

data class TotalPracticeTimeRowModel(
    override val id: String = "total_practice_time",
    val totalHours: Int = 0,
) : HomeRowModel
