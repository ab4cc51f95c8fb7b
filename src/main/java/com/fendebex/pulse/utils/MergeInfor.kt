/*
 * Shared mutable merge flags and setlist and song counts, starting false or zero.
 */
package com.fendebex.pulse.utils

object MergeInfor {
    var isMergeSetlist : Boolean = false
    var isMergeSong : Boolean = false
    var setlistTotal : Int = 0
    var setlistLimit : Int = 0

    var songTotal : Int = 0
    var songLimit : Int = 0
}
