/*
 * Immutable event message carrying the setlist to edit from the player.
 */
package com.fendebex.pulse.ui.library.setlists.eventbus

import com.fendebex.pulse.data.model.parseobjects.Setlist

data class EditSetlistFromPlayerEvent(
    val setlist: Setlist
)
