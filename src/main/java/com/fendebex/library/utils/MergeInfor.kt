/*
 * Singleton holding shared, mutable merge flags and song and setlist limit and total counters.
 */
package com.fendebex.library.utils

object MergeInfor {

    var isMergeSong = false
    var isMergeSetlist = false

    var songLimit = 0
    var songTotal = 0
    var setlistLimit = 0
    var setlistTotal = 0

}
