package com.fendebex.home.v4.model.scores

import com.fendebex.home.v4.model.DismissibleRowModel
import com.fendebex.home.v4.model.HomeRowModel

/**
 * RowModel for HighScores
 */
data class HighScoresRowModel(
    override val id: String = "high_scores",
    val title: String,
    val scores: List<HighScoreModel>,
    override val isDismissible: Boolean = true
) : HomeRowModel, DismissibleRowModel
