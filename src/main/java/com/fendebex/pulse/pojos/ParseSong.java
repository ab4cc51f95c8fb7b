/*
 * Parse-backed song holding a name and an ordered list of ParseSection objects.
 */
package com.fendebex.pulse.pojos;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;

@ParseClassName("ParseSong")
public class ParseSong extends ParseObject
{
    public final static String NAME = "name";
    public final static String SECTIONS = "sections";

    public ParseSong()
    {

    }

    @Override
    public String toString()
    {
        // Returns the name, so lists showing songs display their names; it is null when no name is
        // set.
        return getName();
    }

    public void setName(String name)
    {
        put(NAME, name);
    }

    public String getName()
    {
        return getString(NAME);
    }

    public void setSections(ArrayList<ParseSection> sections)
    {
        put(SECTIONS, sections);
    }

    public ArrayList<ParseSection> getSections()
    {
        // The cast needs the stored list to be an ArrayList; it returns null when no sections are
        // set.
        return (ArrayList<ParseSection>) this.<ParseSection>getList(SECTIONS);
    }
}
