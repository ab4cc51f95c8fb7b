/*
 * Delivers the hub's load events to a callback, keeping the caller suspended while collection
 * runs.
 */
package com.fendebex.pulse.ui.library.setlists.events

import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub.LoadSetlistPayload

suspend fun observeLoadSetlist(
    onLoad: (LoadSetlistPayload) -> Unit,
) {
    SetlistEventHub.loadSetlistEvents.collect(LoadSetlistCollector(onLoad))
}
