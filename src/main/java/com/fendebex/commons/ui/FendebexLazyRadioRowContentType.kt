/*
 * Per-index content type for lazy radio rows; each valid index yields null.
 */
package com.fendebex.commons.ui

private class FendebexLazyRadioRowContentType<T : Any>(
    private val items: List<FendebexRadioRowItem<T>>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].let { null }
}
