/*
 * Builds a lazy list key for an index by passing the index and items[index] to key.
 */
package com.fendebex.home.v4.compose.row

internal class CampaignVouchersKey(
        private val key: (index: Int, item: Any?) -> Any?,
        private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
            key.invoke(index, items[index])
}
