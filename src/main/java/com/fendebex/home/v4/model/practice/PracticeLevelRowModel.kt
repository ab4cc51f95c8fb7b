/*
 * Describes one home row showing a practice level, with preformatted display strings, styling and
 * optional click callbacks.
 */
package com.fendebex.home.v4.model.practice

import com.fendebex.home.v4.model.DismissibleRowModel
import com.fendebex.home.v4.model.HomeRowModel

/**
 * The default id is fixed, and isDismissible defaults to false, so the row stays non-dismissible
 * unless a caller overrides it.
 */
data class PracticeLevelRowModel(
    override val id: String = "practice_level",
    val level: Int,
    val progress: Float,
    val title: String,
    val levelName: String,
    val totalPracticeHours: String,
    val totalPracticeHoursTitle: String,
    val nextLevelText: String,
    val accentColor: Int,
    val iconResId: Int,
    val onClick: (() -> Unit)? = null,
    val onShareClick: (() -> Unit)? = null,
    override val isDismissible: Boolean = false
) : HomeRowModel, DismissibleRowModel
