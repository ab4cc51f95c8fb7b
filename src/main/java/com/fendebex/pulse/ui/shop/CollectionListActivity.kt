package com.fendebex.pulse.ui.shop

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.shopify.sample.view.ScreenRouter
import com.shopify.sample.view.cart.CartClickActionEvent
import com.shopify.sample.view.products.ProductListActivity
import com.fendebex.commons.R
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager

class CollectionListActivity : AppCompatActivity() {

    /**
     * viewModels() keeps the same instance across configuration changes.
     */
    private val viewModel: CollectionListViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so it is already in place while the activity
        // is created.
        ThemeManager.applyTheme(CommonAppContext.context)
        super.onCreate(savedInstanceState)
        SystembarUtils.applyThemeAwareSystemBars(this, true)

        setContent {
            CollectionListScreen(
                viewModel = viewModel,
                onCollectionClick = { collectionId, collectionTitle ->
                    NetworkDialogUtils.runWithInternetCheck(this) {
                        val intent = Intent(this, ProductListActivity::class.java).apply {
                            // These extra keys are plain strings and must match the names
                            // ProductListActivity reads.
                            putExtra("collection_id", collectionId)
                            putExtra("collection_title", collectionTitle)
                        }
                        startActivity(intent)
                    }
                },
                onBack = {
                    finish()
                },
                onCartClick = {
                    NetworkDialogUtils.runWithInternetCheck(this) {
                        // Opening the cart goes through ScreenRouter with a click event.
                        ScreenRouter.route(this, CartClickActionEvent())
                    }
                }
            )
        }
    }

    @Suppress("DEPRECATION")
    override fun finish() {
        // The close animation is set after super.finish(). API 34+ uses
        // overrideActivityTransition; older versions need the deprecated
        // overridePendingTransition, hence the suppression.
        super.finish()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                OVERRIDE_TRANSITION_CLOSE,
                0,
                R.anim.slide_out_bottom
            )
        } else {
            overridePendingTransition(0, R.anim.slide_out_bottom)
        }
    }
}
