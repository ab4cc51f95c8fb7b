package com.fendebex.pulse.ui.tracking.ui.compose

/**
 * Maps a lazy list index to the key of the item at that index.
 */
class ItemKeyFunction(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
