package com.fendebex.pulse.ui.metronome.metro

import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Method to handle the selection of a song in the setlist.
 *
 * This operation runs on [Dispatchers.IO].
 *
 * Behaviour:
 *  - Updates `setlist.selectedIndex` to the newly selected index
 *  - Updates `loadedSong` to contain the new song
 *  - If the current page is not the load tab, it also loads the values from the song (tempo, etc.)
 *  - Signals that the song has changed and resumes playback if it was playing before the change
 */
suspend fun MetronomeViewModel.selectSongAtPosition(setlist: LoadedParseSetlist, position: Int) {
    withContext(Dispatchers.IO) {
        setlist.selectedIndex = position

        // Position must be a valid index into songs; selectedIndex is already set if this lookup
        // throws.
        val song = setlist.songs[position]
        // postValue is used because this runs on the IO dispatcher rather than the main thread.
        loadedSong.postValue(song)

        if (currentTabPosition != LOAD_PAGE) {
            updateLoadValuesFromSong(song)
        }

        songChanged.postValue(true)

        // Playback is only resumed here, never stopped.
        if (playingStatusBeforeSongChange) {
            isPlaying.postValue(true)
        }
    }
}
