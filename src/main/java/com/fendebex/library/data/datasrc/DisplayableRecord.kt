/*
 * One display row: a song, a description and a pending-fetch flag.
 */
package com.fendebex.library.data.datasrc

import com.fendebex.pulse.data.model.parseobjects.Song

class DisplayableRecord constructor(
        internal val song: Song?,
        internal val description: String?,
        val needsFetch: Boolean) {

}
