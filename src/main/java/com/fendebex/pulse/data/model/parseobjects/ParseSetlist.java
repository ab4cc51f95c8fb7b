/*
 * Stores a named setlist as a Parse object with its ordered ParseSong list, a position, an author
 * and raw image bytes. selectedIndex is an in-memory field, not stored with the Parse data, and
 * chooses which song getSelectedSong returns.
 */
package com.fendebex.pulse.data.model.parseobjects;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;

@ParseClassName("ParseSetlist")
public class ParseSetlist extends ParseObject {

    public static final String NAME = "name";
    public static final String SONGS = "songs";
    public static final String POSITION = "position";
    public static final String AUTHOR = "author";
    public static final String IMAGE_DATA = "imageData";

    private int selectedIndex = 0;

    public void setName(String name) {
        put(NAME, name);
    }

    public String getName() {
        return getString(NAME);
    }

    public void setSongs(ArrayList<ParseSong> songs) {
        put(SONGS, songs);
    }

    public ArrayList<ParseSong> getSongs() {
        // Returns a fresh copy, so changing the returned list does not change the stored songs
        // until setSongs is called.
        return new ArrayList<> (getList(SONGS));
    }

    public void setPosition(int position) {
        put(POSITION, position);
    }

    public int getPosition() {
        return getInt(POSITION);
    }

    public void setAuthor(String author) {
        put(AUTHOR, author);
    }

    public String getAuthor() {
        return getString(AUTHOR);
    }

    public void setImageData(byte[] imageData) {
        put(IMAGE_DATA, imageData);
    }

    public byte[] getImageData() {
        return getBytes(IMAGE_DATA);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public ParseSong getSelectedSong() {
        ParseSong result = null;

        // selectedIndex must be below the song count, or get throws IndexOutOfBoundsException.
        if (getSongs().size() > 0) {
            result = getSongs().get(selectedIndex);
        }

        return result;
    }

}
