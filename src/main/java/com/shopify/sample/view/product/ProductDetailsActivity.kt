/*
 * Shows one product's detail screen. It reads the product id, title, price, currency and an
 * optional requested variant from the launching intent, renders a first view from those extras at
 * once, then re-renders whenever the view model's product data arrives. Every variant change,
 * whether automatic on load, picked in the bottom-sheet dialog or picked while adding to cart,
 * goes through onVariantSelected, which updates the title, gallery and price and then asks
 * setDiscountedPrice for a discount. Discounts come from cart-level pricing when the product
 * identifier supports it, otherwise from a discount snapshot, and both paths fetch missing data in
 * the background and re-render when it arrives. Each lifecycle callback is also forwarded to
 * lifecycleRegistry so that observers bound to this activity follow its state.
 */
package com.shopify.sample.view.product

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.shopify.sample.R
import com.shopify.sample.core.pricing.ShopifyCartPricing
import com.shopify.sample.core.pricing.ShopifyCartPricingRepository
import com.shopify.sample.core.pricing.ShopifyDiscountSnapshotRepository
import com.shopify.sample.databinding.ActivityProductDetailsBinding
import com.shopify.sample.domain.model.ProductDetails
import com.shopify.sample.util.Util
import com.shopify.sample.view.ScreenRouter
import com.shopify.sample.view.base.BaseSbShopLifecycleActivity
import com.shopify.sample.view.cart.CartClickActionEvent
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.shopify.ShopifyUtil
import com.fendebex.commons.campaigns.utils.DetailsScreenDiscountCounter
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.ui.setSbColorSchemeColors
import com.fendebex.commons.util.NumberUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.commons.util.strikeThrough
import com.fendebex.commons.util.visible
import java.util.HashMap

class ProductDetailsActivity : BaseSbShopLifecycleActivity() {
    /**
     * Base price currently shown. It is written from the intent extra, on variant selection, by
     * setDiscountedPrice and by renderCartPricing (as the cart subtotal), so it holds whatever the
     * most recent of those paths set.
     */
    var productPriceValue: Double = 0.0
    /**
     * Price of the first variant in the latest loaded product, used for the first discount render
     * before any variant is chosen.
     */
    var productValueToShowForDiscount: Double = 0.0
    lateinit var  binding: ActivityProductDetailsBinding
    private var productViewModel: ProductViewModel? = null
    /**
     * Starts as the intent's product id and is replaced by product.id once the product loads; it
     * is passed to both pricing repositories.
     */
    private var currentProductId: String? = null
    /**
     * Starts as the intent's title and is replaced by product.title on load;
     * currentCartPricingIdentifier tries it before currentProductId.
     */
    private var currentProductIdentifier: String? = null
    private var displayCurrencyCode: String? = null
    private var requestedVariantTitle: String? = null
    private var requestedVariantGid: String? = null
    /**
     * Makes the intent's requested variant apply only on the first product load, so a later
     * swipe-refresh keeps the user's current choice instead of snapping back.
     */
    private var didApplyRequestedVariant = false
    /**
     * Variant id of the most recent pricing request; background pricing callbacks compare against
     * it so a late reply for an earlier variant is not drawn over the current one.
     */
    private var pricingVariantId: String? = null


    /**
     * Intent extra keys. Only the id and title are required (onCreate finishes without them); the
     * price is read as a Double and defaults to 0.0, and the rest may be null.
     */
    companion object {
        const val EXTRAS_PRODUCT_ID = "product_id"
        const val EXTRAS_PRODUCT_TITLE = "product_title"
        const val EXTRAS_PRODUCT_PRICE = "product_price"
        const val EXTRAS_PRODUCT_IMAGE_URL = "product_image_url"
        const val EXTRAS_PRODUCT_CURRENCY_CODE = "product_currency_code"
        const val EXTRAS_PRODUCT_VARIANT_TITLE = "product_variant_title"
        const val EXTRAS_PRODUCT_VARIANT_ID = "product_variant_id"
    }

    /**
     * The toolbar back arrow simply closes this screen rather than navigating to a parent
     * activity.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * The cart item uses a custom action view, which does not route clicks through
     * onOptionsItemSelected, so the listener is set on the action view itself.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu, menu)
        menu.findItem(R.id.cart).actionView?.setOnClickListener {
            ScreenRouter.route(this, CartClickActionEvent())
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and inflation so every view created
        // afterwards picks it up.
        ThemeManager.applyTheme(CommonAppContext.context)
        super.onCreate(savedInstanceState)
        SystembarUtils.applyThemeAwareSystemBars(this, shouldHideNavigationBar = false)
        binding = ActivityProductDetailsBinding.inflate(getLayoutInflater())
        setContentView(binding.root)
        SystembarUtils.addBottomPaddingForNavigationBar(binding.root)
        SystembarUtils.setStatusBarCameraCutPadding(this, binding.appBar)

        val productId = intent.getStringExtra(EXTRAS_PRODUCT_ID)
        val productTitle = intent.getStringExtra(EXTRAS_PRODUCT_TITLE)
        this.displayCurrencyCode = intent.getStringExtra(EXTRAS_PRODUCT_CURRENCY_CODE)
        this.requestedVariantTitle = intent.getStringExtra(EXTRAS_PRODUCT_VARIANT_TITLE)
        this.requestedVariantGid = intent.getStringExtra(EXTRAS_PRODUCT_VARIANT_ID)

        // Validate that required extras are present
        if (productId == null || productTitle == null) {
            Log.e("MC_", "Missing required product data. productId: $productId, productTitle: $productTitle")
            finish()
            return
        }

        // Track the event
        trackEvent(productTitle, productId)

        // Get price only if we have both required values
        this.productPriceValue = intent.getDoubleExtra(EXTRAS_PRODUCT_PRICE, 0.0)
        // These seed the pricing identifiers so pricing works before the product has loaded.
        this.currentProductId = productId
        this.currentProductIdentifier = productTitle

        Util.checkNotNull(productId, "productId == null")
        Util.checkNotNull(productTitle, "productTitle == null")

        setSupportActionBar(binding.toolbar)
        // Setup toolbar with back arrow
        val backArrow = ContextCompat.getDrawable(this, com.fendebex.commons.R.drawable.arrow_back_dark)
        // Tints the back arrow with SRC_ATOP, which keeps the drawable's shape and replaces its
        // colour.
        backArrow?.setColorFilter(

            ContextCompat.getColor(this, com.fendebex.commons.R.color.SBTeal),
            android.graphics.PorterDuff.Mode.SRC_ATOP
        )

        supportActionBar?.apply {
            // An empty title leaves only the tinted back arrow visible in the toolbar.
            title = "" // Hide the title
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(backArrow)
        }

        // Initialize view model
        initViewModels(productId)
        // Render product image from intent
        val productImageUrl = intent.getStringExtra(EXTRAS_PRODUCT_IMAGE_URL)
        // Shows the single image passed in the intent right away; renderProduct replaces it with
        // the full gallery once the product loads. A null or blank URL gives an empty list.
        binding.imageGallery.renderImages(productImageUrl.toImageList())
        // Setup swipe refresh
        binding.swipeRefresh.setSbColorSchemeColors()
        // Pull-to-refresh re-fetches the product; the result goes through renderProduct again,
        // where didApplyRequestedVariant preserves the current variant.
        binding.swipeRefresh.setOnRefreshListener { productViewModel?.reFetch() }
        binding.productDescription.initViews(binding)

        // Immediately render the product name from the intent extra with the price passed in
        binding.productDescription?.let {
            // First paint uses the intent title and price so the screen is not blank while the
            // product loads; the add-to-cart and variant-picker listeners are attached here as
            // well.
            it.renderProduct(productTitle, productPriceValue, displayCurrencyCode)
            it.setOnAddToCartClickListener(object : ProductDescriptionView.OnAddToCartClickListener {
                override fun onAddToCartClick() {
                    addToCartIfVariantIsKnownOrShowBottomSheet()
                }
            })
            it.setOnSelectProductVariantClickListener(object : ProductDescriptionView.OnSelectProductVariantClickListener {
                override fun onSelectProductVariantClick() {
                    showProductVariantsBottomSheet(productViewModel?.productLiveData()?.value, addingToCart = false)
                }
            })

            if (productViewModel?.selectedVariant != null) {
                it.renderSelectedVariant(productViewModel?.selectedVariant?.title ?: "")
            }
        }
        // A variant dialog the system rebuilt, e.g. on a rotation, comes back without its listener.
        (supportFragmentManager.findFragmentByTag("ProductVariantDialog") as? ProductVariantMaterialDialog)
            ?.setAction1ClickListener { variantId, addToCart -> onVariantSelected(variantId, addToCart) }
        // Start-type events are forwarded after super and stop-type events before super, so
        // lifecycleRegistry observers see the same order the activity goes through.
        lifecycleRegistry?.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        
        // Set up campaign discount timer
        setCampaignDiscountTimer()
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry?.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleRegistry?.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        lifecycleRegistry?.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleRegistry?.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        lifecycleRegistry?.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }


    /**
     * Wires the three view-model streams: product data to renderProduct, progress to the refresh
     * spinner, and errors to a snackbar; null progress or error values are ignored.
     */
    private fun initViewModels(productId: String) {
        productViewModel = RealProductViewModel(productId, this)

        productViewModel?.productLiveData()?.observe(this) { product -> renderProduct(product) }
        productViewModel?.progressLiveData()?.observe(this) { progress -> if (progress != null) binding.swipeRefresh.isRefreshing = progress.show }
        productViewModel?.errorErrorCallback()?.observe(lifecycle) { error -> if (error != null) showDefaultErrorMessage() }
    }


    /**
     * Expects at least one variant. Example: variants [A id g1 price 20, B id g2 price 25] with
     * intent variant id g2: the first-variant price 20 is rendered and priced for g1, then,
     * because there are two variants and the request is unapplied, g2 is found and
     * onVariantSelected re-renders everything at 25. A single-variant product stops after the
     * first-variant pricing.
     */
    private fun renderProduct(product: ProductDetails) {
        currentProductId = product.id
        currentProductIdentifier = product.title
        binding.imageGallery.renderImages(defaultGalleryImages(product))
        productValueToShowForDiscount = Util.mapItems(product.variants) { variant: ProductDetails.Variant -> (variant.price).toDouble() }!![0]

        binding.productDescription?.renderProduct(product, displayCurrencyCode)

        setDiscountedPrice(productValueToShowForDiscount, product.variants.firstOrNull()?.id)

        // With one variant there is nothing to pick, so the first-variant rendering above stands.
        if (product.variants.size > 1) {
            val variantToUse = if (!didApplyRequestedVariant) {
                // Apply the requested variant once: by id first, then by title or option value.
                val requestedVariant = requestedVariantGid
                    ?.takeIf { it.isNotBlank() }
                    ?.let { gid -> product.variants.find { it.id == gid } }
                    ?: requestedVariantTitle?.takeIf { it.isNotBlank() }?.let { wanted ->
                        product.variants.find { variantMatchesShopifyRequest(wanted, it) }
                    }
                didApplyRequestedVariant = true
                requestedVariant ?: product.variants[0]
            } else {
                // On reloads the previously selected variant is looked up by id in the fresh list,
                // falling back to the first variant if it has disappeared.
                productViewModel?.selectedVariant?.let {
                    product.variants.find { variant -> variant.id == it.id } ?: product.variants[0]
                } ?: product.variants[0]
            }
            // addToCart is false because automatic selection must never add anything to the cart.
            onVariantSelected(variantToUse.id, addToCart = false)
        }
    }

    /**
     * Matches a requested variant name case-insensitively against the full title, each part of a
     * title split on "/" or "|", and each selected option value. Example: wanted " large " trims
     * to "large"; title "Blue / Large" splits into ["Blue", "Large"] and matches. Blank input
     * never matches.
     */
    private fun variantMatchesShopifyRequest(
        wanted: String,
        v: ProductDetails.Variant,
    ): Boolean {
        val w = wanted.trim()
        if (w.isEmpty()) return false
        if (v.title.equals(w, ignoreCase = true)) return true
        for (part in v.title.split(Regex("""\s*[/|]\s*"""))) {
            if (part.trim().equals(w, ignoreCase = true)) return true
        }
        for (o in v.selectedOptions) {
            if (o.value.trim().equals(w, ignoreCase = true)) return true
        }
        return false
    }


    /**
     * Shows the shop-page loading error title as a snackbar over the root view.
     */
    private fun showDefaultErrorMessage() {
        SnackBarManager.showSnackBarWithCustomIcon(
            com.fendebex.commons.R.drawable.ic_snackbar_tick,
            getString(com.fendebex.commons.R.string.SHOPIFY_ERROR_LOADING_SHOP_PAGE_TITLE),
            null, null,
            binding.root
        )
    }

    /**
     * Does nothing while the product has not loaded. The tag "ProductVariantDialog" is the same
     * one onCreate looks up to reattach the listener after recreation, and addingToCart is handed
     * back with the choice so a pick made during add-to-cart completes the add.
     */
    private fun showProductVariantsBottomSheet(product: ProductDetails?, addingToCart: Boolean) {
        if (product != null) {
            val dialogFragment = ProductVariantMaterialDialog.getInstance(
                getString(com.fendebex.commons.R.string.SHOP_VARIANT_SELECTION_TITLE),
                getString(com.fendebex.commons.R.string.DIALOG_BUTTON_SELECT),
                getString(com.fendebex.commons.R.string.DEVICE_SETTINGS_ACTIONSHEET_DECLINE),
                product.variants,
                addingToCart
            )

            dialogFragment.setAction1ClickListener { variantId, addToCart ->
                Log.d("MC_", "variant id = $variantId")
                onVariantSelected(variantId, addToCart)
            }
            dialogFragment.setAction2ClickListener { }

            dialogFragment.show(supportFragmentManager, "ProductVariantDialog")
        }
    }

    /**
     * Asks for a variant only when the product has several and none is selected yet; otherwise,
     * including before the product loads, it adds right away and leaves the outcome to the view
     * model.
     */
    private fun addToCartIfVariantIsKnownOrShowBottomSheet() {
        val product = productViewModel?.productLiveData()?.value
        val hasVariantSelected = productViewModel?.selectedVariant != null

        if (product != null && product.variants.size > 1 && !hasVariantSelected) {
            showProductVariantsBottomSheet(product, addingToCart = true)
        } else {
            addToCartAndShowSnackbar()
        }
    }

    /**
     * Only a true result shows the confirmation and opens the cart; false or a missing view model
     * leaves the screen unchanged.
     */
    private fun addToCartAndShowSnackbar() {
        val result = productViewModel?.addToCart(displayCurrencyCode)
        if (result == true) {
            SnackBarManager.showSnackBarWithCustomIcon(
                com.fendebex.commons.R.drawable.ic_baseline_white_24dp,
                getString(com.fendebex.commons.R.string.SHOP_ADDED_TO_CART),
                null, null, binding.root.parent as ViewGroup
            )
            ScreenRouter.route(this, CartClickActionEvent())
        }
    }

    /**
     * The view model resolves the id; if it yields no selected variant, nothing on screen changes.
     * The title, gallery (scrolled to the variant's image), price text and discount are updated
     * before any add to cart, so the cart add happens with the screen already showing the chosen
     * variant.
     */
    private fun onVariantSelected(variantId: String?, addToCart: Boolean) {
        productViewModel?.setSelectedVariant(variantId)
        val selectedVariant = productViewModel?.selectedVariant
        selectedVariant?.let { variant: ProductDetails.Variant ->
            Log.d("MC_", "Selected variant = ${variant.id}")
            Log.d("MC_", "Image URL = ${variant.imageUrl}")
            Log.d("MC_", "Metafield Images = ${variant.metafieldImages}")

            binding.productDescription?.renderSelectedVariant(variant.title)
            productViewModel?.productLiveData()?.value?.let { product ->
                binding.viewProductDescription.productTitle.setText(titleForSelectedVariant(product, variant))
                // Update image gallery with variant images
                binding.imageGallery?.renderImages(
                    galleryImagesForSelectedVariant(product, variant),
                    selectedImageUrl = variant.imageUrl
                )
            }
            binding.viewProductDescription.productPrice.setText(NumberUtils.formatPriceWithCurrencyCode(variant.price, this, displayCurrencyCode))
            productPriceValue = (variant.price).toDouble()

            setDiscountedPrice(productPriceValue, variant.id)

            if (addToCart) {
                addToCartAndShowSnackbar()
            }
        }
    }

    /**
     * The banner appears only when a discount campaign exists and its active status check returns
     * exactly true; the countdown starts only when the campaign has an end time.
     */
    private fun setCampaignDiscountTimer() {
        if (MarketingCampaign.isAnyDiscountCampaignAvailable()) {
            val marketingCampaignActiveStatus = MarketingCampaign.getMarketingCampaignActiveStatus(this, MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(this))
            if (marketingCampaignActiveStatus == true) {
                    binding.itemShopDetailCounter.apply {
                        visible()
                        MarketingCampaign.activeCampaign?.let { this.setBackgroundColor(it.halfOpacityColor) }
                        val endTimeForCampaign = MarketingCampaign.activeCampaign?.getEndTimeForCampaign()
                        if (endTimeForCampaign != null) {
                            DetailsScreenDiscountCounter.startCounter(this, endTimeForCampaign)
                        }
                    }
                }
            }
        }

    /**
     * Two paths. If the product supports cart pricing, a variant-specific cached price is
     * preferred, then the product-level cache; a product-level hit renders at once and still
     * fetches the variant's own pricing. With no cache the discount is hidden until a fetch
     * returns. Otherwise the snapshot discount is compared with price.
     */
    private fun setDiscountedPrice(price: Double, selectedVariantId: String? = null) {
        productPriceValue = price
        pricingVariantId = selectedVariantId

        currentCartPricingIdentifier()?.let { productIdentifier ->
            val variantCartPricing = ShopifyCartPricingRepository.cachedCartPricing(
                this,
                productIdentifier,
                currentProductId,
                selectedVariantId
            )
            val cachedCartPricing = variantCartPricing
                ?: ShopifyCartPricingRepository.cachedCartPricing(this, productIdentifier)

            if (cachedCartPricing != null) {
                renderCartPricing(cachedCartPricing)
                if (variantCartPricing == null) {
                    // Callbacks render only if selectedVariantId still equals pricingVariantId; a
                    // reply for a variant the user already switched away from is dropped.
                    ShopifyCartPricingRepository.fetchCartPricing(
                        this,
                        productIdentifier,
                        currentProductId,
                        selectedVariantId
                    ) { pricing ->
                        pricing?.takeIf { selectedVariantId == pricingVariantId }?.let { renderCartPricing(it) }
                    }
                }
                return
            }

            // The old discount is hidden so a previous variant's discounted price is not shown
            // against this variant while the fetch is pending.
            binding.viewProductDescription.productPrice.strikeThrough(false)
            binding.viewProductDescription.priceDiscounted.visibility = View.GONE

            ShopifyCartPricingRepository.fetchCartPricing(
                this,
                productIdentifier,
                currentProductId,
                selectedVariantId
            ) { pricing ->
                pricing?.takeIf { selectedVariantId == pricingVariantId }?.let { renderCartPricing(it) }
            }
            return
        }

        var productValueToShowDiscount = ShopifyDiscountSnapshotRepository.cachedDiscountedPrice(
            price.toFloat(),
            currentProductId
        )

        // With no snapshot yet, one is fetched and the method re-runs with the then-current
        // productPriceValue, so the discount appears once the snapshot arrives.
        if (ShopifyDiscountSnapshotRepository.cachedSnapshot() == null) {
            ShopifyDiscountSnapshotRepository.fetchSnapshot { snapshot ->
                if (snapshot != null) {
                    setDiscountedPrice(productPriceValue, selectedVariantId)
                }
            }
        }

        // Example: price 50 with a snapshot price of 40 strikes through 50 and shows 40; a result
        // of 50 or more hides the discounted line.
        if (productValueToShowDiscount < price) {
            binding.viewProductDescription.productPrice.strikeThrough(true)
            binding.viewProductDescription.priceDiscounted.visibility = View.VISIBLE
            binding.viewProductDescription.priceDiscounted.let {
                it.text = NumberUtils.formatPriceWithCurrencyCode(
                    productValueToShowDiscount,
                    this,
                    displayCurrencyCode
                )
            }
        } else {
            binding.viewProductDescription.productPrice.strikeThrough(false)
            binding.viewProductDescription.priceDiscounted.visibility = View.GONE
        }
    }

    /**
     * The title is tried before the id; null is returned when neither is supported, which sends
     * setDiscountedPrice to the snapshot path.
     */
    private fun currentCartPricingIdentifier(): String? {
        return currentProductIdentifier?.takeIf { ShopifyCartPricingRepository.supportsCartPricing(it) }
            ?: currentProductId?.takeIf { ShopifyCartPricingRepository.supportsCartPricing(it) }
    }

    /**
     * The cart subtotal replaces the shown price, and the discounted figure comes from the
     * repository. Like setDiscountedPrice, it fetches a missing snapshot and redraws itself once
     * it arrives; a subtotal of 30 with a discounted 27 strikes through 30 and shows 27.
     */
    private fun renderCartPricing(pricing: ShopifyCartPricing) {
        productPriceValue = pricing.subtotalAmount.toDouble()

        binding.viewProductDescription.productPrice.setText(
            NumberUtils.formatPriceWithCurrencyCode(
                pricing.subtotalAmount.toFloat(),
                this,
                displayCurrencyCode
            )
        )

        val discountedPrice = ShopifyCartPricingRepository.discountedPrice(this, pricing)

        if (ShopifyDiscountSnapshotRepository.cachedSnapshot() == null) {
            ShopifyDiscountSnapshotRepository.fetchSnapshot { snapshot ->
                if (snapshot != null) {
                    renderCartPricing(pricing)
                }
            }
        }

        if (discountedPrice < pricing.subtotalAmount) {
            binding.viewProductDescription.productPrice.strikeThrough(true)
            binding.viewProductDescription.priceDiscounted.visibility = View.VISIBLE
            binding.viewProductDescription.priceDiscounted.text = NumberUtils.formatPriceWithCurrencyCode(
                discountedPrice,
                this,
                displayCurrencyCode
            )
        } else {
            binding.viewProductDescription.productPrice.strikeThrough(false)
            binding.viewProductDescription.priceDiscounted.visibility = View.GONE
        }
    }

    /**
     * Builds a "viewedProduct" event with the product name and, when the id converts to a numeric
     * form, a ProductID. It is sent to the cloud function only for a current user with both an
     * object id and an e-mail, and a returned error is passed to sendErrorToFireBase.
     */
    private fun trackEvent(productTitle: String, shopifyProductId: String) {
        val properties =
            buildMap {
                put("Name", productTitle)
                ShopifyUtil.toNumericShopifyProductId(shopifyProductId)?.let { put("ProductID", it) }
            }
        val event = HashMap<String, Any>(1)
        event["event"] = "viewedProduct"
        // Only sent for a signed-in user with both an id and an e-mail
        ParseUtils().getCurrentUser()?.objectId?.let { userId ->
            event["userId"] = userId
            ParseUtils().getCurrentUser()?.email?.let { email ->
                event["email"] = email
                event["eventProperties"] = properties
                val activity = this
                ParseCloud.callFunctionInBackground("klaviyoEvent", event, FunctionCallback { `object`: HashMap<*, *>?, e: ParseException? -> e.sendErrorToFireBase(activity)  })
            }
        }
    }

    /**
     * Product-level images win; only when there are none is the gallery built from all variants'
     * images, de-duplicated.
     */
    private fun defaultGalleryImages(product: ProductDetails): List<String> {
        val productImages = product.images.toValidUniqueImages()
        return productImages.ifEmpty {
            product.variants.flatMap { variant -> variant.galleryImages() }.toValidUniqueImages()
        }
    }

    /**
     * Example: product images [a.jpg, b.jpg] and variant image "a_200x200.jpg?v=1": normalised it
     * equals a.jpg, so the product list is returned unchanged. An unmatched variant image is put
     * first, followed by the product images. With no product images the variant's own images are
     * used.
     */
    private fun galleryImagesForSelectedVariant(product: ProductDetails, variant: ProductDetails.Variant): List<String> {
        val productImages = product.images.toValidUniqueImages()
        if (productImages.isEmpty()) return variant.galleryImages()

        val variantImage = variant.imageUrl?.trim()?.takeIf { it.isNotEmpty() }
        return if (variantImage == null || productImages.hasMatchingImage(variantImage)) {
            productImages
        } else {
            listOf(variantImage).plus(productImages).toValidUniqueImages()
        }
    }

    /**
     * Examples: variant "Default Title" or blank gives the product title; product "Shirt Blue"
     * with variant "blue" stays "Shirt Blue" because the name is already contained; variant "Red"
     * gives "Shirt Blue - Red".
     */
    private fun titleForSelectedVariant(product: ProductDetails, variant: ProductDetails.Variant): String {
        val variantName = variant.title.trim()
        return if (variantName.isEmpty() || variantName.equals("Default Title", ignoreCase = true)) {
            product.title
        } else if (product.title.contains(variantName, ignoreCase = true)) {
            product.title
        } else {
            "${product.title} - $variantName"
        }
    }

    /**
     * The variant's main image comes first, followed by its metafield images.
     */
    private fun ProductDetails.Variant.galleryImages(): List<String> =
        (listOfNotNull(imageUrl) + metafieldImages).toValidUniqueImages()

    private fun String?.toImageList(): List<String> =
        listOfNotNull(this).toValidUniqueImages()

    /**
     * Trims each entry, drops blanks and removes duplicates, keeping the first occurrence, so
     * gallery order is preserved.
     */
    private fun List<String>.toValidUniqueImages(): List<String> =
        map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()

    /**
     * Compares after normalisation so size-suffixed or query-stringed copies of the same image
     * count as a match.
     */
    private fun List<String>.hasMatchingImage(imageUrl: String): Boolean {
        val normalized = imageUrl.normalizedShopifyImageUrl()
        return any { it.normalizedShopifyImageUrl() == normalized }
    }

    /**
     * Normalisation example: "cdn/Shirt_200x200.JPG?v=3" becomes "cdn/shirt_200x200.jpg", then
     * "cdn/shirt.jpg"; the lookahead removes a size suffix only when it sits directly before a
     * dot.
     */
    private fun String.normalizedShopifyImageUrl(): String =
        trim()
            .lowercase()
            .substringBefore("?")
            .replace(".progressive.", ".")
            .replace(Regex("_(pico|icon|thumb|small|compact|medium|large|grande|1024x1024|[0-9]+x[0-9]+)(?=\\.)"), "")
}
