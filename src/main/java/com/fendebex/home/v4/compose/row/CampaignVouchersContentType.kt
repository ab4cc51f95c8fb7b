/*
 * Maps any in-range index to a null content type; items[index] still throws for an index outside
 * the list.
 */
package com.fendebex.home.v4.compose.row

internal class CampaignVouchersContentType(
        private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
