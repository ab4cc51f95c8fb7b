/*
 * Orders songs alphabetically by name, ignoring case, so names differing only in case compare as
 * equal (0).
 */
package com.fendebex.pulse.data.model.pojos;

import com.fendebex.pulse.data.model.parseobjects.Song;

import java.util.Comparator;

public class SongComparator implements Comparator<Song> {

    @Override
    public int compare(Song one, Song two) {
        // A null name on either song throws NullPointerException here.
        return one.getName().compareToIgnoreCase(two.getName());
    }
}
