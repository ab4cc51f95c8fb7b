/*
 * Carries a single immutable Boolean, showUILocker, as the event's only data.
 */
package com.fendebex.pulse.ui.midi.eventbus

class MidiShowExtSyncUIEvent(val showUILocker: Boolean)
