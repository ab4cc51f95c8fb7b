package com.fendebex.pulse.ui.learn.compose

/**
 * Item key for the content of a category row: passes each index and the item at that index to [key].
 */
class CategoryIndexedKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * An index outside the list throws here, before key runs.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
