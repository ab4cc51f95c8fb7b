/*
 * Holds one song's title, id and play count, with the count held both as text and as a number.
 */
package com.fendebex.pulse.ui.tracking.model

data class SongsPlayedItem(
    val songTitle: String? = "",
    var songsPlayedCount: String,
    val songId: String,
    var played: Int = 0
)
