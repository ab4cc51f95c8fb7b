/*
 * Builds the multi-line debug text for one cached instrument: a type banner, then the header and
 * the key-value lines that DebugParseObjectFormat produces for the underlying Parse object.
 */
@file:JvmName("DebugInstrumentCacheActivityKt")

package com.fendebex.pulse.ui.debug_screen

import com.parse.ParseObject
import com.fendebex.pulse.ui.instruments.parse_model.InstrumentForUser

internal fun formatInstrumentDebugBlock(instrument: InstrumentForUser): String {
   val parseObject = instrument as ParseObject
   return "=== InstrumentForUser ===\n" + DebugParseObjectFormat.formatObjectHeader(parseObject) +
      "--- Parse keys ---\n" + DebugParseObjectFormat.formatKeyValueLines(parseObject)
}
