/*
 * Shows the instrument-added snackbar, suspends 900 ms without blocking, then finishes the editor
 * with the added-instrument result.
 */
package com.fendebex.pulse.ui.instruments.fragment

import com.fendebex.commons.R

import kotlinx.coroutines.delay

suspend fun InstrumentEditorFragment.showInstrumentAddedAndFinish() {
    val instrumentAddedMessage = resources.getString(R.string.INSTRUMENT_ADDED_POPUP_MESSAGE)
    showSnack(instrumentAddedMessage)
    delay(900L)
    finishWithAddedInstrumentResult()
}
