package com.fendebex.home.v4.model

/**
 * A sealed interface representing a single, renderable section of the home screen.
 * Each data class that implements this represents one "row" or "card" on the UI.
 */
sealed interface HomeRowModel {
    /**
     * Sealed, so a when over rows must cover every implementing class.
     */
    val id: String
}
