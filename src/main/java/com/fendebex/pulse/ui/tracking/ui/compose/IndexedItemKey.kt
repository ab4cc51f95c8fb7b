/*
 * Builds each index's key from the index and the item stored there.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

class IndexedItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
