package com.fendebex.home.v4.model

/**
 * An interface representing a single, renderable section of the home screen.
 * Each data class that implements this represents one "row" or "card" on the UI.
 */
interface HomeRowModel {
    val id: String
}
