/*
 * Event carrying whether the external-sync UI lock should be shown.
 */
package com.fendebex.pulse.ui.settings.app.midi.eventbus

class MidiShowExtSyncUIEvent(val showUILocker: Boolean)
