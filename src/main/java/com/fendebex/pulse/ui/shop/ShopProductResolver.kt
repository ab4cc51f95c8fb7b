package com.fendebex.pulse.ui.shop

import android.content.Context

import com.shopify.sample.BaseApplication
import com.shopify.sample.core.UseCase
import com.shopify.sample.domain.model.CollectionListItem
import com.shopify.sample.domain.model.Product
import com.shopify.sample.domain.usecases.UseCases

/**
 * Resolves the Shopify collection that contains a given product by scanning the shop's
 * collection list and searching the first page of each collection's products.
 */
object ShopProductResolver {

    /**
     * Result passed to onResolved when a collection containing the product is found.
     */
    data class ResolvedCollection(
        val collectionId: String,
        val collectionTitle: String
    )

    /**
     * Searches every non-internal collection for the given [productId].
     * Calls [onResolved] with the first collection that contains the product, or null if not found.
     * Always calls [onComplete] after [onResolved], so the caller can finish activity or navigate next.
     *
     * Uses existing UseCases: fetchCollectionList then fetchProducts(collectionId, null, 10).
     */
    fun resolveCollectionForProduct(
        context: Context,
        productId: String,
        onResolved: (ResolvedCollection?) -> Unit,
        onComplete: () -> Unit
    ) {
        /**
         * Use cases come only from BaseApplication. Any other application class resolves to null
         * at once, and onComplete still runs.
         */
        val appContext = context.applicationContext
        if (appContext !is BaseApplication) {
            onResolved(null)
            onComplete()
            return
        }
        val useCases = appContext.useCases()
        useCases.fetchCollectionList().execute(appContext, object : UseCase.Callback1<List<CollectionListItem>> {
            override fun onResponse(collectionsResult: List<CollectionListItem>) {
                // Skip the internal shop collection and collections with neither description nor image
                val usableCollections = collectionsResult
                    .filter { it.title != "The Metronome app shop" }
                    .filter { !it.description.isNullOrBlank() || !it.imageUrl.isNullOrBlank() }
                searchProductInCollections(
                    context = context,
                    collections = usableCollections,
                    index = 0,
                    productId = productId,
                    useCases = useCases,
                    onResolved = onResolved,
                    onComplete = onComplete
                )
            }
            // A failed collection list fetch is reported the same as a product that was not found.
            override fun onError(t: Throwable) {
                onResolved(null)
                onComplete()
            }
        })
    }

    /**
     * Checks one collection per request, in list order. Each response starts the next request, so
     * there is exactly one onResolved and onComplete pair per search.
     */
    private fun searchProductInCollections(
        context: Context,
        collections: List<CollectionListItem>,
        index: Int,
        productId: String,
        useCases: UseCases,
        onResolved: (ResolvedCollection?) -> Unit,
        onComplete: () -> Unit
    ) {
        // Running past the last collection, including an empty list, means not found.
        if (index >= collections.size) {
            onResolved(null)
            onComplete()
            return
        }
        val col = collections[index]
        // Only the first 10 products of each collection are checked. A product beyond them is not
        // found in that collection.
        useCases.fetchProducts().execute(
            col.id,
            null,
            10,
            object : UseCase.Callback1<List<Product>> {
                override fun onResponse(result: List<Product>) {
                    // The first match in list order wins, and the remaining collections are not
                    // queried.
                    if (result.any { it.id == productId }) {
                        onResolved(ResolvedCollection(collectionId = col.id, collectionTitle = col.title))
                        onComplete()
                        return
                    }
                    searchProductInCollections(
                        context = context,
                        collections = collections,
                        index = index + 1,
                        productId = productId,
                        useCases = useCases,
                        onResolved = onResolved,
                        onComplete = onComplete
                    )
                }
                // A failed fetch skips only this collection, and the search continues.
                override fun onError(t: Throwable) {
                    searchProductInCollections(
                        context = context,
                        collections = collections,
                        index = index + 1,
                        productId = productId,
                        useCases = useCases,
                        onResolved = onResolved,
                        onComplete = onComplete
                    )
                }
            },
            context
        )
    }
}
