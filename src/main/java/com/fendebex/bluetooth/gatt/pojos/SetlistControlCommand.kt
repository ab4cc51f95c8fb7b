/*
 * Lists three setlist control commands, each with a fixed integer code.
 */
package com.fendebex.bluetooth.gatt.pojos

enum class SetlistControlCommand(val command: Int) {
    SEND_SETLIST(0xd0),
    EXIT_SETLIST_MODE(0xd1),
    REQUEST_SONG_INDEX(0xc0)
}
