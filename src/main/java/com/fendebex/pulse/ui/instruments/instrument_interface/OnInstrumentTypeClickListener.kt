/*
 * Reports a chosen instrument type; both arguments default to null, so callers may pass either one
 * or neither.
 */
package com.fendebex.pulse.ui.instruments.instrument_interface

import com.fendebex.pulse.ui.instruments.model.InstrumentTypesWithFamilyModel

interface OnInstrumentTypeClickListener {
    fun onInstrumentTypeSelected(
        instrumentType: InstrumentTypesWithFamilyModel? = null,
        instrumentID: String? = null
    )
}
