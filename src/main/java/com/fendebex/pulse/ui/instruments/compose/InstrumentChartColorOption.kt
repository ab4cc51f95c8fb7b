/*
 * Defines the fixed palette of chart colors an instrument can use, each with a stable index, a
 * display color and a title string. Lookups by index fall back to TEAL. nextAvailableIndex picks
 * the color after the last instrument's color and wraps around the palette.
 */
package com.fendebex.pulse.ui.instruments.compose

import androidx.compose.ui.graphics.Color
import com.fendebex.commons.R
import com.fendebex.pulse.ui.instruments.parse_model.InstrumentForUser

enum class InstrumentChartColorOption(
    val index: Int,
    val color: Color,
    val titleRes: Int
) {
    TEAL(0, Color(0xFF00B59C), R.string.COLOR_DISPLAY_NAME_TEAL),
    BLUE(1, Color(0xFF5C7CFA), R.string.COLOR_DISPLAY_NAME_BLUE),
    ORANGE(2, Color(0xFFE67702), R.string.COLOR_DISPLAY_NAME_ORANGE),
    PURPLE(3, Color(0xFF9F5AFA), R.string.COLOR_DISPLAY_NAME_PURPLE),
    RED(4, Color(0xFFEF4E4E), R.string.COLOR_DISPLAY_NAME_RED),
    PINK(5, Color(0xFFE366AB), R.string.COLOR_DISPLAY_NAME_PINK),
    LIME(6, Color(0xFFA7D129), R.string.COLOR_DISPLAY_NAME_LIME),
    SKY(7, Color(0xFF38BDF8), R.string.COLOR_DISPLAY_NAME_SKY),
    ZEST(8, Color(0xFFFFDC60), R.string.COLOR_DISPLAY_NAME_ZEST),
    PEACH(9, Color(0xFFFF9E80), R.string.COLOR_DISPLAY_NAME_PEACH);

    companion object {
        val default: InstrumentChartColorOption = TEAL

        /**
         * An unknown index, such as -1 or 12, gives the default rather than failing.
         */
        fun fromIndex(index: Int): InstrumentChartColorOption =
            entries.firstOrNull { it.index == index } ?: default

        fun all(): List<InstrumentChartColorOption> = entries.toList()

        /**
         * If the last instrument uses index 9 (PEACH), ordinal 9 + 1 wraps mod 10 to TEAL, index
         * 0. An empty list, a null color or an unknown index all give the default.
         */
        fun nextAvailableIndex(instruments: List<InstrumentForUser>): Int {
            val mostRecentInstrumentColor = instruments.lastOrNull()?.instrumentColorIndex
                ?: return default.index

            val mostRecentOption = entries.firstOrNull { it.index == mostRecentInstrumentColor }
                ?: return default.index
            return entries[(mostRecentOption.ordinal + 1) % entries.size].index
        }
    }
}
