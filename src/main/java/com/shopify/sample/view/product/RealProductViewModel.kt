/*
 * Holds one product's state for a screen. At construction it starts a storefront query for the
 * product, maps the response into ProductDetails and publishes it through a LiveData. It shows
 * progress while the request runs and sends failures to the user error callback.
 * setSelectedVariant and addToCart read product.value, so before the load completes the first
 * chooses nothing and the second returns false. Items put into the cart are recorded so
 * removeFromCart can take exactly those out again.
 */
package com.shopify.sample.view.product

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.shopify.buy3.Storefront
import com.shopify.sample.BaseApplication
import com.shopify.sample.domain.model.CartItem
import com.shopify.sample.domain.model.ProductDetails
import com.shopify.sample.domain.repository.ProductRepository
import com.shopify.sample.domain.repository.RealCartRepository
import com.shopify.sample.util.CallbackExecutors
import com.shopify.sample.view.ProgressLiveData
import com.shopify.sample.view.UserErrorCallback
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal

/**
 * Loads the product with productId from the shop of the app (a BaseApplication) as soon as it is
 * made. A failed load goes to the user error callback.
 */
class RealProductViewModel(private val productId: String, context: Context) : ProductViewModel {

    private val appContext = context.applicationContext
    private val product = MutableLiveData<ProductDetails>()
    private val progress = ProgressLiveData()
    private val userErrorCallback = UserErrorCallback()
    /**
     * Wraps the handler from CallbackExecutors as an RxJava scheduler whose tasks are posted to
     * it. The subscribe callbacks, including the LiveData setValue, therefore run on that
     * handler's looper.
     */
    private val mainThread = CallbackExecutors().handler().let { handler -> Schedulers.from { handler.post(it) } }
    /**
     * Kept so that a new fetch disposes the previous request; a reFetch during a load drops the
     * earlier result.
     */
    private var request: Disposable? = null
    private var chosenVariant: ProductDetails.Variant? = null
    /**
     * Every item this model has added, in order; removeFromCart empties it, so a second call
     * removes nothing.
     */
    private val addedItems = mutableListOf<CartItem>()

    override val selectedVariant: ProductDetails.Variant?
        get() = chosenVariant

    init {
        fetch()
    }

    override fun productLiveData(): LiveData<ProductDetails> = product

    override fun progressLiveData(): ProgressLiveData = progress

    override fun errorErrorCallback(): UserErrorCallback = userErrorCallback

    override fun setSelectedVariant(variantId: String?) {
        // Searches only the loaded product. Before loading, or for a null or unknown id, the
        // choice becomes null and addToCart falls back to the first variant.
        chosenVariant = product.value?.variants?.find { it.id == variantId }
    }

    override fun reFetch() {
        fetch()
    }

    override fun addToCart(displayCurrencyCode: String?): Boolean {
        val details = product.value ?: return false
        // Returns false when there is no product yet or when the product has no variants.
        val variant = chosenVariant ?: details.variants.firstOrNull() ?: return false
        // The image prefers the variant's own and falls back to the product's first. The currency
        // prefers the caller's code over the variant's.
        val item = CartItem(
            productId = details.id,
            productVariantId = variant.id,
            productTitle = details.title,
            variantTitle = variant.title,
            price = variant.price,
            quantity = 1,
            image = variant.imageUrl ?: details.images.firstOrNull(),
            displayCurrencyCode = displayCurrencyCode ?: variant.currencyCode
        )
        RealCartRepository.addCartItem(item)
        // Recorded only after the repository call, so removeFromCart can undo exactly this
        // addition.
        addedItems.add(item)
        return true
    }

    override fun removeFromCart() {
        addedItems.forEach { RealCartRepository.removeCartItem(it) }
        addedItems.clear()
    }

    private fun fetch() {
        request?.dispose()
        // This is a safe cast: any other Application reports an error and returns before progress
        // is shown.
        val app = appContext as? BaseApplication
        if (app == null) {
            userErrorCallback.notifyUserError(IllegalStateException("Application is not BaseApplication"))
            return
        }
        progress.show()
        // The catch covers only what is thrown while the chain is built and subscribed; failures
        // emitted later reach the error lambda. Either way progress is hidden, and request ends up
        // null on a throw.
        request = try {
            ProductRepository(app.graphClient()).product(productId, ::query, appContext)
                .map(::toProductDetails)
                .observeOn(mainThread)
                .subscribe({ details ->
                    progress.hide()
                    product.value = details
                }, { error ->
                    progress.hide()
                    userErrorCallback.notifyUserError(error)
                })
        } catch (e: IllegalArgumentException) {
            // The country code isn't one the Storefront knows.
            progress.hide()
            userErrorCallback.notifyUserError(e)
            null
        }
    }

    private fun query(product: Storefront.ProductQuery) {
        // Asks for the title, up to 250 images and up to 250 variants, each variant with its
        // title, price amount and currency, image and selected options. toProductDetails reads
        // only these fields.
        product
            .title()
            .images({ it.first(250) }) { images -> images.edges { edge -> edge.node { it.src() } } }
            .variants({ it.first(250) }) { variants ->
                variants.edges { edge ->
                    edge.node { variant ->
                        variant
                            .title()
                            .price { it.amount().currencyCode() }
                            .image { it.src() }
                            .selectedOptions { it.name().value() }
                    }
                }
            }
    }

    /** The storefront query asks for no metafields, so variants carry no metafield images. */
    private fun toProductDetails(product: Storefront.Product): ProductDetails =
        ProductDetails(
            id = product.id.toString(),
            title = product.title,
            images = product.images?.edges.orEmpty().mapNotNull { it.node?.src },
            variants = product.variants?.edges.orEmpty().mapNotNull { it.node }.map { variant ->
                ProductDetails.Variant(
                    id = variant.id.toString(),
                    title = variant.title,
                    price = BigDecimal(variant.price.amount),
                    currencyCode = variant.price.currencyCode?.name,
                    imageUrl = variant.image?.src,
                    metafieldImages = emptyList(),
                    selectedOptions = variant.selectedOptions.orEmpty().map {
                        // Options keep the response's order, and a variant without selectedOptions
                        // gets an empty list.
                        ProductDetails.SelectedOption(it.name, it.value)
                    }
                )
            }
        )
}
