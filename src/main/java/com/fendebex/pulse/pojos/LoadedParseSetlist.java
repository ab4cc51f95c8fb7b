/*
 * Parse object recording the songs currently loaded, either a whole setlist or one song, plus a
 * selected index kept only in memory. setSetList copies the setlist's songs and keeps a link to
 * the setlist. setSong replaces the songs with a one-item list and removes that link, so getName
 * returns null afterwards.
 */
package com.fendebex.pulse.pojos;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;

/**
 * Holds the currently loaded songs, either from a setlist or a single song,
 * together with the index of the selected song
 */
@ParseClassName("LoadedParseSetlist")
public class LoadedParseSetlist extends ParseObject
{
    public final static String SETLIST = "setlist";
    public final static String SONGS = "songs";
    public final static String NAME = "name";

    /**
     * A plain field that is not put under any key, so it is not part of the stored data and starts
     * at 0 on every instance.
     */
    private int selectedIndex = 0;

    public LoadedParseSetlist()
    {

    }

    public void setSetList(ParseSetlist setlist)
    {
        setSongs(setlist.getSongs());
        put(SETLIST, setlist);
    }

    public ParseSetlist getSetlist()
    {
        return (ParseSetlist) get(SETLIST);
    }

    private void setSongs(ArrayList<ParseSong> songs)
    {
        put(SONGS, songs);
    }

    public void setSong(ParseSong song)
    {
        ArrayList<ParseSong> songs = new ArrayList<ParseSong>();
        songs.add(song);
        put(SONGS, songs);
        remove(SETLIST);
    }

    public ArrayList<ParseSong> getSongs()
    {
        // Returns a new list on each call; editing it does not change the stored songs.
        return new ArrayList<ParseSong>(getList(SONGS));
    }

    public void setSelectedIndex(int selected)
    {
        selectedIndex = selected;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public ParseSong getSelectedSong()
    {
        // Builds the list twice; when songs exist, selectedIndex must be below the song count or
        // get throws.
        return getSongs().size() > 0 ? getSongs().get(selectedIndex) : null;
    }

    public String getName()
    {
        return has(SETLIST) ? getSetlist().getName() : null;
    }
}
