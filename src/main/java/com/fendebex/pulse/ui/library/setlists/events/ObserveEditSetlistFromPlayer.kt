/*
 * Connects the hub's edit-from-player stream to a callback; collection suspends the calling
 * coroutine until the stream ends or fails.
 */
package com.fendebex.pulse.ui.library.setlists.events

import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub.EditSetlistFromPlayerPayload

suspend fun observeEditSetlistFromPlayer(
    onEdit: (EditSetlistFromPlayerPayload) -> Unit,
) {
    SetlistEventHub.editSetlistFromPlayerEvents.collect(EditSetlistFromPlayerCollector(onEdit))
}
