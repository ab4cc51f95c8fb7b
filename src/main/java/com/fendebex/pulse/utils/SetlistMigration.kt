/*
 * Process-wide mutable state for setlist migration: counters, a progress value and objects
 * awaiting pinning.
 */
package com.fendebex.pulse.utils

import com.parse.ParseObject

object SetlistMigration {

    // region Setlist migration
    var pinning = false;
    var skip = 0;
    var limit = 0;
    var total = 0;
    var max = 10;
    var progress = 0f;
    val objectsToPin = ArrayList<ParseObject>();
    // endregion
}
