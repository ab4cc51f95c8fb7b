/*
 * Parse record that links a Setlist to a use count and model version, each stored through
 * ParseDelegate.
 */
package com.fendebex.pulse.data.model.parseobjects.libraryshare

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.pulse.data.model.parseobjects.Setlist

@ParseClassName("SharedSetlist")
class SharedSetlist : ParseObject() {
    var setlist by ParseDelegate<Setlist?>()
    var timesUsed by ParseDelegate<Int?>()
    var modelVersion by ParseDelegate<String?>()
}
