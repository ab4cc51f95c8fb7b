package com.fendebex.discover.ui.mainscreen

import android.util.Log
import com.fendebex.home.repository.model.PricesFromStoreModel
import kotlinx.coroutines.flow.FlowCollector

internal class StorePricesCollector(private val fragment: DiscoverFragment) :
    FlowCollector<PricesFromStoreModel?> {

    override suspend fun emit(value: PricesFromStoreModel?) {
        // Null emissions are ignored, so the adapter keeps its previous prices.
        value?.let { pricesModel ->
            Log.d("MC_", "Data: Prices loaded. (from Flow)")

            // Update the adapter with the prices from the Flow
            fragment.adapter.setPrice(
                pricesModel.originalPrice,
                pricesModel.discountedPrice,
                pricesModel.discountBadgeTitle
            )

            // Rebuild the list so the cards pick up the new prices
            if (fragment.currentBaseCards.isNotEmpty()) {
                Log.d(
                    "MC_",
                    "Prices came in, rebuilding list with new prices."
                )
                // Skipped while currentBaseCards is empty, so an empty list is never submitted
                // before cards load.
                fragment.buildAndSubmitList(fragment.currentBaseCards)
            }
        }
    }
}
