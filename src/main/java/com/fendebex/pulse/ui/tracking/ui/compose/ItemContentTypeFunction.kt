/*
 * Maps a lazy list index to the content type of the item at that index.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

class ItemContentTypeFunction(private val contentType: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
