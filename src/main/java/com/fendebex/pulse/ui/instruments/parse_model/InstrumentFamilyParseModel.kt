/*
 * Maps the InstrumentFamily Parse class and provides a less-than test on its order field.
 */
package com.fendebex.pulse.ui.instruments.parse_model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate

@ParseClassName("InstrumentFamily")
class InstrumentFamilyParseModel : ParseObject() {

    var name by ParseDelegate<Map<String, String>?>()
    var order by ParseDelegate<Int?>()

    companion object {
        fun compareInstruments(
            instrumentOne: InstrumentFamilyParseModel?,
            instrumentTwo: InstrumentFamilyParseModel?
        ) = if (instrumentOne?.order ?: 0 < instrumentTwo?.order ?: 0) {
            true
        } else false
    }
}
