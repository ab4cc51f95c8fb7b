/*
 * Describes a mood option that starts selected by default.
 */
package com.fendebex.pulse.ui.tracking.model

/**
 * isSelected is a var, so changing it also changes the equals and hashCode results for this data
 * class.
 */
data class MoodItem(
    val name: String,
    val iconRes: Int,
    var isSelected: Boolean = true,
    val emojiID: Int
)
