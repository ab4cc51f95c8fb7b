/*
 * Holds a resolver that is built on the first price request and passes it the update callback, so
 * callers can ask again once asynchronous prices arrive.
 */
package com.fendebex.home.v4.price

import android.content.Context
import com.fendebex.home.v4.model.product.FeaturedProductDisplayPrice

class HomeFeaturedPriceManager(
    private val context: Context,
    private val onPriceUpdated: (() -> Unit)? = null
) {
    private val resolver: HomeFeaturedPriceResolver by lazy {
        HomeFeaturedPriceResolver(
            context = context,
            onPriceUpdated = onPriceUpdated
        )
    }

    fun getDisplayPrice(productId: String): FeaturedProductDisplayPrice? =
        resolver.resolve(productId)
}
