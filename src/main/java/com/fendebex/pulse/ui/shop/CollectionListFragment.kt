/*
 * Hosts the shop's collection list as a Compose screen inside a fragment. The ComposeView passes
 * the view model, two click handlers and a reselect event flow to CollectionListScreen. A
 * collection click starts ProductListActivity with that collection's id and title, and a cart
 * click goes through ScreenRouter. Both actions are passed as blocks to
 * NetworkDialogUtils.runWithInternetCheck. Reselecting the main navigation tab reaches the screen
 * as a Unit event on the shared flow.
 */
package com.fendebex.pulse.ui.shop

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.shopify.sample.view.ScreenRouter
import com.shopify.sample.view.cart.CartClickActionEvent
import com.shopify.sample.view.products.ProductListActivity
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.pulse.ui.navigation.MainNavigationReselectHandler
import kotlinx.coroutines.flow.MutableSharedFlow

class CollectionListFragment : Fragment(), MainNavigationReselectHandler {

    private val viewModel: CollectionListViewModel by viewModels()
    /**
     * There is no replay, so a reselect reaches only collectors active at that moment. The
     * one-slot buffer lets tryEmit succeed without suspending while a collector is busy, and a
     * second reselect that arrives before the slot drains is dropped.
     */
    private val navigationReselectEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the view tree's lifecycle, so it is torn down
            // with the fragment's view rather than with the fragment itself.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                CollectionListScreen(
                    viewModel = viewModel,
                    onCollectionClick = { collectionId, collectionTitle ->
                        openCollection(collectionId, collectionTitle)
                    },
                    onNavigationClick = null,
                    onCartClick = { openCart() },
                    navigationReselectEvents = navigationReselectEvents
                )
            }
        }
    }

    override fun onMainNavigationReselected() {
        navigationReselectEvents.tryEmit(Unit)
    }

    private fun openCollection(id: String, title: String) {
        // Whether and when the block runs is decided by runWithInternetCheck, not here.
        NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
            val intent = Intent(requireContext(), ProductListActivity::class.java).apply {
                // The keys are plain string literals, so the receiving activity has to read these
                // exact names.
                putExtra("collection_id", id)
                putExtra("collection_title", title)
            }
            startActivity(intent)
        }
    }

    private fun openCart() {
        NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
            ScreenRouter.route(requireActivity(), CartClickActionEvent())
        }
    }
}
