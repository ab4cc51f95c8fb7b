/*
 * Holds a user's accumulated practice time, counted in whole minutes.
 */
package com.fendebex.home.v4.model.practice

data class PracticeLevelData(
    val totalPracticeMinutes: Int
)
