package com.fendebex.home.v4.model.scores

/**
 * Model for a high score item
 */
data class HighScoreModel(
    val id: String,
    val title: String,
    val value: String,
    val subtitle: String? = null
)
