/*
 * Derives each index's key by calling the key function with that index and its list item.
 */
package com.fendebex.pulse.ui.settings.compose

private class IndexedItemKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
