/*
 * Event with no data; posting it is the whole message.
 */
package com.fendebex.pulse.ui.library.songs.eventbus;

public class OpenPlayerEvent {

    public OpenPlayerEvent() { }
}
