/*
 * Parse record that links a Song to a use count and model version; all three fields are nullable.
 */
package com.fendebex.pulse.data.model.parseobjects.libraryshare

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.pulse.data.model.parseobjects.Song

@ParseClassName("SharedSong")
class SharedSong : ParseObject() {
    var song by ParseDelegate<Song?>()
    var timesUsed by ParseDelegate<Int?>()
    var modelVersion by ParseDelegate<String?>()
}
