/*
 * Screen for one collection's products. It reads the collection id from its intent, gets a
 * ProductListViewModel built for that id, hands it to the list view and starts the load. Tapping a
 * product starts the details screen with the product's fields as extras. Load errors show a
 * snackbar, and the cart menu item routes to the cart through ScreenRouter.
 */
package com.shopify.sample.view.products

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.shopify.sample.R
import com.shopify.sample.databinding.ActivityProductListBinding
import com.shopify.sample.domain.model.Product
import com.shopify.sample.view.ScreenRouter
import com.shopify.sample.view.cart.CartClickActionEvent
import com.shopify.sample.view.product.ProductDetailsActivity
import com.fendebex.commons.util.snackbar_manager.SnackBarManager

/**
 * The products of one collection (extras "collection_id" and "collection_title"). A product opens
 * its details screen.
 */
class ProductListActivity : AppCompatActivity() {

    companion object {
        const val EXTRAS_COLLECTION_ID = "collection_id"
        const val EXTRAS_COLLECTION_TITLE = "collection_title"
    }

    private lateinit var binding: ActivityProductListBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val collectionId = intent.getStringExtra(EXTRAS_COLLECTION_ID)
        // Without a collection id the screen finishes before any layout is inflated, so binding
        // stays uninitialized.
        if (collectionId == null) {
            finish()
            return
        }
        binding = ActivityProductListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            // A missing title shows as an empty string.
            title = intent.getStringExtra(EXTRAS_COLLECTION_TITLE).orEmpty()
            setDisplayHomeAsUpEnabled(true)
        }

        // The factory carries the id into the model. ViewModelProvider hands back the same model
        // to this activity after a configuration change.
        val viewModel = ViewModelProvider(this, ProductListViewModelFactory(collectionId))[ProductListViewModel::class.java]
        binding.productList.bindViewModel(viewModel, this) { itemModel -> openProduct(itemModel.payload() as Product) }
        viewModel.error().observe(this) { error ->
            if (error != null) {
                // Only non-null errors reach here, and each one shows the same shop-page loading
                // message.
                SnackBarManager.showSnackBarWithCustomIcon(
                    com.fendebex.commons.R.drawable.ic_snackbar_tick,
                    getString(com.fendebex.commons.R.string.SHOPIFY_ERROR_LOADING_SHOP_PAGE_TITLE),
                    null, null,
                    binding.root
                )
            }
        }
        viewModel.fetchDataIfNecessary(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu, menu)
        // A menu item with an action view does not report clicks to onOptionsItemSelected itself,
        // so the action view's click is forwarded there.
        menu.findItem(R.id.cart).let { cart -> cart.actionView?.setOnClickListener { onOptionsItemSelected(cart) } }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.cart) {
            ScreenRouter.route(this, CartClickActionEvent())
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up finishes this activity instead of rebuilding a parent screen.
        finish()
        return true
    }

    private fun openProduct(product: Product) {
        startActivity(Intent(this, ProductDetailsActivity::class.java).apply {
            putExtra(ProductDetailsActivity.EXTRAS_PRODUCT_ID, product.id)
            putExtra(ProductDetailsActivity.EXTRAS_PRODUCT_TITLE, product.title)
            // The price extra is added only when the amount parses: "12.50" gives 12.5, while null
            // or unparsable text adds nothing.
            product.price.amount?.toDoubleOrNull()?.let { putExtra(ProductDetailsActivity.EXTRAS_PRODUCT_PRICE, it) }
            putExtra(ProductDetailsActivity.EXTRAS_PRODUCT_IMAGE_URL, product.image)
            putExtra(ProductDetailsActivity.EXTRAS_PRODUCT_CURRENCY_CODE, product.price.currencyCode?.name)
        })
    }
}
