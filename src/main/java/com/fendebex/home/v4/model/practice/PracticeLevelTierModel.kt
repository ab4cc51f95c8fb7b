/*
 * Describes one tier spanning minLevel to maxLevel, with its name, hours and styling.
 */
package com.fendebex.home.v4.model.practice

/**
 * musicianPercentage may be null and travels with a separate loading flag.
 */
data class PracticeLevelTierModel(
    val minLevel: Int,
    val maxLevel: Int,
    val levelName: String,
    val practiceHours: String,
    val musicianPercentage: String?,
    val isMusicianPercentageLoading: Boolean,
    val accentColor: Int,
    val iconResId: Int
)
