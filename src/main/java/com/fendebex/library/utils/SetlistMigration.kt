/*
 * Singleton holding shared setlist migration state: objects to pin, paging counters, progress and
 * a pinning flag.
 */
package com.fendebex.library.utils

import com.parse.ParseObject

object SetlistMigration {

    val objectsToPin = arrayListOf<ParseObject>()
    var skip = 0
    var limit = 0
    var total = 0
    var progress = 0.0f
    var pinning = false
    var max = 10
}
