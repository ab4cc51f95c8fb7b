/*
 * Pairs an optional Song and description with a needsFetch flag.
 */
package com.fendebex.pulse.data.datasrc

import com.fendebex.pulse.data.model.parseobjects.Song

class DisplayableRecord(internal val song: Song?, internal val description: String?, val needsFetch: Boolean)
