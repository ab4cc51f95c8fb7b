/*
 * Orders ParseSong objects alphabetically by name, ignoring letter case, for use in sorting.
 */
package com.fendebex.pulse.pojos;

import java.util.Comparator;

public class SongComperator implements Comparator<ParseSong> {

    @Override
    public int compare(ParseSong lhs, ParseSong rhs) {
        String lhsname = lhs.getName();
        String rhsname = rhs.getName();
        return lhsname.compareToIgnoreCase(rhsname);
    }

}
