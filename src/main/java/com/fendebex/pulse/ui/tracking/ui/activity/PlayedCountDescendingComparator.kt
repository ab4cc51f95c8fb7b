/*
 * Orders songs by play count, highest first, by comparing the second item's count against the
 * first's.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import com.fendebex.pulse.ui.tracking.model.SongsPlayedItem

private class PlayedCountDescendingComparator : Comparator<SongsPlayedItem> {
    override fun compare(o1: SongsPlayedItem, o2: SongsPlayedItem): Int {
        return compareValues(o2.played, o1.played)
    }
}
