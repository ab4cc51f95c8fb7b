package com.fendebex.pulse.ui.subscriptions.new_paywall

/** Default content type for LazyColumn items: none. */
object OfferingsItemKeyDefault : (Any?) -> Any? {
    /**
     * Returns null for every item, whatever the item is.
     */
    override fun invoke(item: Any?): Any? = null
}
