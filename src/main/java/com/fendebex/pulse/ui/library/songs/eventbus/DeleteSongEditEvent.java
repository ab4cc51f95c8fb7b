/*
 * Event carrying a song to delete together with its list position, both fixed at construction.
 */
package com.fendebex.pulse.ui.library.songs.eventbus;

import com.fendebex.pulse.data.model.parseobjects.Song;

public class DeleteSongEditEvent {
    public final Song song;
    public final int position;

    public DeleteSongEditEvent(Song song, int position) {
        this.song = song;
        this.position = position;
    }
}
