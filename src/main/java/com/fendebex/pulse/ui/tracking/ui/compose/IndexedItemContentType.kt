/*
 * Supplies a content type of null for every index, null item or not.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

class IndexedItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index]?.let { null }
}
