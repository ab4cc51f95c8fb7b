package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

/**
 * Wrapper class for item content type function.
 */
class ItemContentTypeFunction<T: Any>(
    private val contentType: (item: T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * An index outside items throws; a null content type is returned unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
