/*
 * Handles the first refreshed setlist. If it has songs, the activity resends the setlist
 * controller data; otherwise the service sends a setlist exit command to all.
 */
package com.fendebex.pulse.ui.metronome

import androidx.lifecycle.Observer
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist
import com.fendebex.pulse.services.sendSetlistExitCommandToAll
import com.fendebex.pulse.ui.metronome.metro.MetronomeViewModel

class SetlistRefreshObserver(
    private val viewModel: MetronomeViewModel,
    private val activity: MainActivity
) : Observer<LoadedParseSetlist?> {
    override fun onChanged(refreshed: LoadedParseSetlist?) {
        // Only the first emission is handled
        viewModel.loadedSetList.removeObserver(this)
        val actualRefreshed = refreshed
        // A null setlist, null songs and an empty song list all lead to the exit command.
        if (actualRefreshed != null && actualRefreshed.songs != null && actualRefreshed.songs.size > 0) {
            activity.checkAndSendSetlistControllerData()
        } else {
            // No command is sent while the main service is null.
            activity.mainService?.sendSetlistExitCommandToAll()
        }
    }
}
