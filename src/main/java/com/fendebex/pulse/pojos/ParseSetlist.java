/*
 * Parse-backed setlist storing a name, ordered songs, a position, an author and raw image bytes
 * under key constants, plus a selected song index kept in memory.
 */
package com.fendebex.pulse.pojos;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;

/**
 * Setlist with its songs, position, author and image data.
 */
@ParseClassName("ParseSetlist")
public class ParseSetlist extends ParseObject
{
    public final static String NAME = "name";
    public final static String SONGS = "songs";
    public final static String POSITION = "position";
    public final static String AUTHOR = "author";
    public final static String IMAGE_DATA = "imageData";

    /**
     * Not stored under any key, so it is not part of the Parse data and resets to 0 on each new
     * instance.
     */
    private int selectedIndex = 0;

    public ParseSetlist()
    {

    }

    public void setName(String name)
    {
        put(NAME, name);
    }

    public String getName()
    {
        return getString(NAME);
    }

    public void setSongs(ArrayList<ParseSong> songs)
    {
        put(SONGS, songs);
    }

    public ArrayList<ParseSong> getSongs()
    {
        // Never returns null: a missing songs key yields an empty list; otherwise it returns a
        // fresh copy that can be edited without changing the stored list.
        return getList(SONGS) == null ? new ArrayList<ParseSong>() : new ArrayList<ParseSong>(getList(SONGS));
    }

    public void setPosition(int position)
    {
        put(POSITION, position);
    }

    public int getPosition()
    {
        return getInt(POSITION);
    }

    public void setAuthor(String author)
    {
        put(AUTHOR, author);
    }

    public String getAuthor()
    {
        return getString(AUTHOR);
    }

    public void setImageData(byte[] data)
    {
        put(IMAGE_DATA, data);
    }

    public byte[] getImageData()
    {
        return getBytes(IMAGE_DATA);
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
        // Returns null for an empty setlist; otherwise selectedIndex must be below the song count.
        // Each getSongs call makes a new copy.
        return getSongs().size() > 0 ? getSongs().get(selectedIndex) : null;
    }
}
