/*
 * Lists the library sort orders, each tied to a fixed integer id that getId exposes and getById
 * maps back; ids 1 to 3 and 10 to 12 pair up as opposite directions for name, creation date and
 * last played.
 */
package com.fendebex.pulse.ui.library.data;

import java.io.Serializable;

public enum SortMode implements Serializable {

    NAME_ASCENDING(1),

    DATE_CREATED_RECENT_FIRST(2),

    LAST_PLAYED_RECENT_FIRST(3),

    NAME_DESCENDING(10),

    DATE_CREATED_OLDEST_FIRST(11),

    LAST_PLAYED_OLDEST_FIRST(12);

    private final int id;

    SortMode(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Any id not listed, such as 0, falls back to NAME_ASCENDING, so this never returns null.
     */
    public static SortMode getById(int id) {
        switch (id) {
            case 2:
                return DATE_CREATED_RECENT_FIRST;

            case 3:
                return LAST_PLAYED_RECENT_FIRST;

            case 10:
                return NAME_DESCENDING;

            case 11:
                return DATE_CREATED_OLDEST_FIRST;

            case 12:
                return LAST_PLAYED_OLDEST_FIRST;

            case 1:
            default:
                return NAME_ASCENDING;
        }
    }
}
