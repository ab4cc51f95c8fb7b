/*
 * Reads the item at the given index, then returns null for every index.
 */
package com.fendebex.pulse.ui.settings.compose

private class IndexedItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
