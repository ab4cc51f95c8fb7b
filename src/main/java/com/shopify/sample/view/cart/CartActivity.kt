/*
 * Drives the cart screen and its checkout round trip. The header and list views bind to a shared
 * CartHeaderViewModel. The checkout button builds a cartCreate request from the repository's
 * lines, the Parse user's email and a country code, and posts it off the main thread. A created
 * cart yields a checkout id, and its checkoutUrl is opened. That id is kept in saved state,
 * checked through the fetchCheckout use case on each resume while set, and the check is cancelled
 * on pause.
 */
package com.shopify.sample.view.cart

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.parse.ParseUser
import com.shopify.sample.BaseApplication
import com.shopify.sample.R
import com.shopify.sample.core.UseCase
import com.shopify.sample.core.network.RetrofitInstance
import com.shopify.sample.databinding.ActivityCartBinding
import com.shopify.sample.domain.model.BuyerIdentity
import com.shopify.sample.domain.model.CartCreateRequest
import com.shopify.sample.domain.model.CartInput
import com.shopify.sample.domain.model.CartItemRequest
import com.shopify.sample.domain.model.Variables
import com.shopify.sample.domain.model.create_cart_response.Cart
import com.shopify.sample.domain.repository.RealCartRepository
import com.fendebex.commons.util.CountryCode
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The cart. Checkout creates a Shopify cart from it and opens the cart's checkout page in the
 * browser; back in the app, once that checkout has an order, the cart is emptied and the screen
 * finishes with RESULT_OK.
 */
class CartActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "CartActivity"
        private const val STATE_CHECKOUT_ID = "checkout_id"
        private const val STOREFRONT_ACCESS_TOKEN = "YOUR_SHOPIFY_ACCESS_TOKEN"
        /**
         * Prefix for building a checkout's global id from the last path part of the cart id.
         */
        private const val CHECKOUT_GID_PREFIX = "gid://shopify/Checkout/"
        /**
         * The mutation asks for at most 250 lines and for userErrors, which createCart treats as
         * failure when non-empty. The $ signs are written as ${'$'} so Kotlin does not read them
         * as string templates.
         */
        private const val CART_CREATE_QUERY = """
            mutation cartCreate(${'$'}input: CartInput!) {
              cartCreate(input: ${'$'}input) {
                cart {
                  id
                  checkoutUrl
                  buyerIdentity { countryCode email }
                  discountCodes { code applicable }
                  lines(first: 250) {
                    nodes {
                      quantity
                      merchandise {
                        ... on ProductVariant {
                          id
                          title
                          price { amount currencyCode }
                        }
                      }
                    }
                  }
                }
                userErrors { field message }
              }
            }
        """
    }

    lateinit var binding: ActivityCartBinding
    /**
     * Set after a cart is created and cleared once the checkout reports an order. While it is set,
     * each resume checks for that order.
     */
    private var checkoutId: String? = null
    private var statusRequest: UseCase.Cancelable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCartBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Restores the id of a checkout still open in the browser, since the activity may be
        // recreated while the user is away.
        checkoutId = savedInstanceState?.getString(STATE_CHECKOUT_ID)

        val viewModel = ViewModelProvider(this)[CartHeaderViewModel::class.java]
        binding.cartHeader.bindViewModel(viewModel, this)
        binding.cartList.bindViewModel(viewModel, this)
        binding.pbCart.visibility = View.GONE
        binding.webCheckout.setText(R.string.CART_CHECKOUT)
        binding.webCheckout.setOnClickListener { startCheckout() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(STATE_CHECKOUT_ID, checkoutId)
    }

    override fun onResume() {
        super.onResume()
        // Coming back from the browser fires onResume, so this is where a finished purchase is
        // noticed. With no checkout started, nothing runs.
        checkoutId?.let { checkForOrder(it) }
    }

    override fun onPause() {
        // Cancels the pending status check and forgets it. onResume starts a fresh one.
        statusRequest?.cancel()
        statusRequest = null
        super.onPause()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun startCheckout() {
        val items = RealCartRepository.cart().cartItems()
        if (items.isEmpty()) return
        // The bar shows and the button stays disabled until the request ends, so a second tap
        // cannot start a second cart in the meantime.
        binding.pbCart.visibility = View.VISIBLE
        binding.webCheckout.isEnabled = false
        val countryCode = CountryCode.getShopifyCountryCode(this)
        val request = CartCreateRequest(
            query = CART_CREATE_QUERY,
            variables = Variables(
                input = CartInput(
                    lines = items.map { CartItemRequest(merchandiseId = it.productVariantId, quantity = it.quantity) },
                    buyerIdentity = BuyerIdentity(ParseUser.getCurrentUser()?.email, countryCode),
                    discountCodes = emptyList()
                )
            )
        )
        // lifecycleScope ties the request to the activity, so it is cancelled on destroy, and the
        // view updates after withContext run back on the main thread.
        lifecycleScope.launch {
            val cart = withContext(Dispatchers.IO) { createCart(request) }
            binding.pbCart.visibility = View.GONE
            binding.webCheckout.isEnabled = true
            if (cart == null) {
                SnackBarManager.showSnackBarWithCustomIcon(
                    com.fendebex.commons.R.drawable.ic_snackbar_tick,
                    getString(com.fendebex.commons.R.string.SHOPIFY_ERROR_LOADING_SHOP_PAGE_TITLE),
                    null, null,
                    binding.root
                )
                return@launch
            }
            // The cart's checkout carries the cart's token.
            checkoutId = CHECKOUT_GID_PREFIX + cart.id.substringAfterLast('/')
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(cart.checkoutUrl)))
        }
    }

    /**
     * The created cart, or null on a failed request or any user error.
     */
    private suspend fun createCart(request: CartCreateRequest): Cart? {
        // Any thrown exception, including from a data or cartCreate value that is not a JSON
        // object, ends as null, so the caller handles a single failure case.
        return try {
            val response = RetrofitInstance.shopifyApi.graphQlJson(STOREFRONT_ACCESS_TOKEN, request)
            if (!response.isSuccessful) {
                Log.d(TAG, "Cart create failed. code=${response.code()}")
                return null
            }
            val cartCreate = response.body()
                ?.getAsJsonObject("data")
                ?.getAsJsonObject("cartCreate")
                ?: return null
            val userErrors = cartCreate.getAsJsonArray("userErrors")
            if (userErrors != null && userErrors.size() > 0) {
                Log.d(TAG, "Cart create user errors = $userErrors")
                return null
            }
            // The cart object is mapped by Gson onto the response Cart class. A missing or
            // non-object cart gives null.
            cartCreate.get("cart")?.takeIf { it.isJsonObject }?.let { Gson().fromJson(it, Cart::class.java) }
        } catch (e: Exception) {
            Log.d(TAG, "Cart create error = ${e.message}")
            null
        }
    }

    private fun checkForOrder(id: String) {
        val app = application as? BaseApplication ?: return
        statusRequest = app.useCases().fetchCheckout().execute(id, object : UseCase.Callback1<Boolean> {
            override fun onResponse(ordered: Boolean) {
                if (ordered) {
                    // checkoutId is cleared before finishing so the order is handled only once.
                    // Clearing the shared repository empties the cart for every screen that
                    // watches it.
                    checkoutId = null
                    RealCartRepository.clear()
                    setResult(RESULT_OK)
                    finish()
                }
            }

            override fun onError(throwable: Throwable) {
                // The error is only logged and checkoutId stays set, so the next onResume asks
                // again.
                Log.d(TAG, "Checkout status error = ${throwable.message}")
            }
        }, this)
    }
}
