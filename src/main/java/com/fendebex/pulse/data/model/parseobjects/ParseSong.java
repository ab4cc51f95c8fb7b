/*
 * Stores a song as a Parse object with a name and an ordered list of ParseSection objects.
 * toString returns the name, so anything that shows a song by its string shows its name.
 */
package com.fendebex.pulse.data.model.parseobjects;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;

@ParseClassName("ParseSong")
public class ParseSong extends ParseObject {

    public static final String NAME = "name";
    public static final String SECTIONS = "sections";

    public ParseSong() {
    }

    @Override
    public String toString() {
        return getName();
    }

    public void setName(String name) {
        put(NAME, name);
    }

    public String getName() {
        return getString(NAME);
    }

    public void setSections(ArrayList<ParseSection> sections) {
        put(SECTIONS, sections);
    }

    public ArrayList<ParseSection> getSections() {
        // Casting through the raw ArrayList type gives a typed list without checking its elements.
        return (ArrayList<ParseSection>)(ArrayList)getList(SECTIONS);
    }
    
}
