/*
 * Event carrying a count of setlists, fixed at construction.
 */
package com.fendebex.pulse.ui.library.songs.eventbus;

public class AddedSetlistsEvent {
    public final int number;

    public AddedSetlistsEvent(int number) {
        this.number = number;
    }
}
