/*
 * Turns a key function of index and item into a per-index lazy key.
 */
package com.fendebex.commons.ui

private class FendebexLazyRadioRowKey<T : Any>(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<FendebexRadioRowItem<T>>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
