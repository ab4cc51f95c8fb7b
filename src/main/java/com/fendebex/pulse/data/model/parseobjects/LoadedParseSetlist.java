/*
 * Wraps either a whole setlist or a single song as a Parse object, keeping the songs under one
 * "songs" field so callers read them the same way in both cases. setSetList stores the setlist and
 * copies its songs, while setSong stores a one-element list and removes the setlist. selectedIndex
 * lives only in memory and picks the song that getSelectedSong returns.
 */
package com.fendebex.pulse.data.model.parseobjects;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

@ParseClassName("LoadedParseSetlist")
public class LoadedParseSetlist extends ParseObject {

    public static final String SETLIST = "setlist";
    public static final String SONGS = "songs";
    public static final String NAME = "name";

    /**
     * A plain field, not written with put, so it is not part of the stored Parse data and starts
     * at 0 for each instance.
     */
    private int selectedIndex = 0;


    public LoadedParseSetlist() {
    }

    public void setSetList(Setlist setlist) {
        setSongs(setlist.getSongs());
        put(SETLIST, setlist);
    }

    public Setlist getSetlist() {
        return (Setlist) get(SETLIST);
    }

    private void setSongs(ArrayList<Song> songs) {
        put(SONGS, songs);
    }

    public void setSong(Song song) {
        ArrayList<Song> songs = new ArrayList<>();
        songs.add(song);
        put(SONGS, songs);
        // Without the setlist this entry counts as a single song, and getName then returns null.
        remove(SETLIST);
    }

    /**
     * Returns a copy of the stored songs, or an empty list if none are stored.
     *
     * @return ArrayList of Songs
     */
    public ArrayList<Song> getSongs() {
        List songs = getList(SONGS);
        if(songs != null) {
            return new ArrayList<>(songs);
        }

        return new ArrayList<>();
    }


    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public Song getSelectedSong() {
        Song result = null;
        // selectedIndex must be below the song count, or get throws IndexOutOfBoundsException.
        if (getSongs().size() > 0) {
            result = getSongs().get(selectedIndex);
        }
        return result;
    }

    public String getName() {
        if(has(SETLIST)) {
            Setlist setlist = (Setlist)getSetlist();
            return setlist.getName();
        }

        return null;
    }
}
