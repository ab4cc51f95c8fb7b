package com.fendebex.pulse.ui.learn.compose

/**
 * Item key for the category rows of the screen: passes each index and the row at that index to [key].
 */
class ScreenIndexedKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * An index outside the list throws here, before key runs.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
