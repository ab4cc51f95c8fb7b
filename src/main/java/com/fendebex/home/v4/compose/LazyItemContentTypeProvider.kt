/*
 * Maps an index to the content type of the item stored there.
 */
package com.fendebex.home.v4.compose

class LazyItemContentTypeProvider(
    private val contentType: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return contentType(items[index])
    }
}
