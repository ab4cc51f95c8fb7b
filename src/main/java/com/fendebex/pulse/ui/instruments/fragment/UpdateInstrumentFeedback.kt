/*
 * Shows the instrument-updated snackbar, suspends 900 ms, then calls finish without passing the
 * added-instrument result.
 */
package com.fendebex.pulse.ui.instruments.fragment

import com.fendebex.commons.R

import kotlinx.coroutines.delay

suspend fun InstrumentEditorFragment.showInstrumentUpdatedAndFinish() {
    val instrumentUpdatedMessage = resources.getString(R.string.USER_POPUP_INSTRUMENT_UPDATED)
    showSnack(instrumentUpdatedMessage)
    delay(900L)
    finish()
}
