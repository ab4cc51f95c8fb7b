/*
 * Enumerates two library orderings, by name and by last played.
 */
package com.fendebex.pulse.data

enum class SbLibraryOrder {
    ByName,
    ByLastPlayed
}
