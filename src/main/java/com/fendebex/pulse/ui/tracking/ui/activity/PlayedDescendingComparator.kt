/*
 * Orders songs by play count, highest first, by swapping the arguments passed to compareValues.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import com.fendebex.pulse.ui.tracking.model.SongsPlayedItem

private class PlayedDescendingComparator : Comparator<SongsPlayedItem> {
    override fun compare(first: SongsPlayedItem, second: SongsPlayedItem): Int {
        return compareValues(second.played, first.played)
    }
}
