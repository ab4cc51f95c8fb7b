package com.fendebex.library.data

/**
 * Two orderings for libraries: by name, or by last played.
 */
enum class SbLibraryOrder {
    ByName, ByLastPlayed
}
