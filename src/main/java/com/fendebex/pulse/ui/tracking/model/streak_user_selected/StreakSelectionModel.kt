package com.fendebex.pulse.ui.tracking.model.streak_user_selected

// Model/Data class for each item
data class StreakSelectionModel(
    val title: String,
    var isSelected: Boolean = false
)
