/*
 * Provides a suspend run step that returns at once and does no work.
 */
package com.fendebex.bluetooth.wearable.metronome

private class EventsAwaitCloseBlock {
    suspend fun run() = Unit
}
