/*
 * Instrument selection callbacks with empty default bodies, so implementers override only the
 * events they need.
 */
package com.fendebex.pulse.ui.instruments.instrument_interface

interface OnInstrumentClickListener {
    fun onInstrumentSelected() {}

    fun fadeOutClearSelectionButton() {}

    fun onAddInstrumentClicked() {}

    fun moveToPosition(positionToMove: Int) {}

    fun onInstrumentSelectedFromSettings(objectID: String?) {}
}
