/*
 * Supplies ViewModelProvider with a ProductListViewModel for the given collection id.
 */
package com.shopify.sample.view.products

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Makes the ProductListViewModel of one collection.
 */
class ProductListViewModelFactory(private val collectionId: String) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any requested class to which ProductListViewModel can't be assigned fails require with
        // IllegalArgumentException.
        require(modelClass.isAssignableFrom(ProductListViewModel::class.java)) { "Unknown view model $modelClass" }
        return ProductListViewModel(collectionId) as T
    }
}
