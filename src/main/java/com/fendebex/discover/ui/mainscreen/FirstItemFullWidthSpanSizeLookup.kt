/*
 * Gives item 0 a span size of 2 and every other item 1, so with a span count of 2 the first item
 * fills its row.
 */
package com.fendebex.discover.ui.mainscreen

import androidx.recyclerview.widget.GridLayoutManager

class FirstItemFullWidthSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return if (position == 0) {
            2
        } else {
            1
        }
    }
}
