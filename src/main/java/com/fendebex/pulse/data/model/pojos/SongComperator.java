/*
 * Orders songs alphabetically by name, ignoring letter case, and needs both names to be non-null.
 */
package com.fendebex.pulse.data.model.pojos;

import com.fendebex.pulse.data.model.parseobjects.Song;

import java.util.Comparator;

public class SongComperator implements Comparator<Song> {
    @Override
    public int compare(Song s, Song otherSong) {
        return s.getName().compareToIgnoreCase(otherSong.getName());
    }
}
