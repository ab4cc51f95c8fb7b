package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

/**
 * Wrapper class for item key function.
 */
class ItemKeyFunction<T: Any>(
    private val key: (item: T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException instead of returning a key.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
