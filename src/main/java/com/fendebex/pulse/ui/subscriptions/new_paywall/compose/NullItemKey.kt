package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

/**
 * Function that returns null for every item.
 */
object NullItemKey : (Any) -> Any? {
    /**
     * Ignores its argument, so every item maps to null.
     */
    override fun invoke(item: Any): Any? = null
}
