/*
 * Ignores modelClass and returns a new DiscoverDetailViewModel on the held repository, cast
 * unchecked to the requested type.
 */
package com.fendebex.home.ui.details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fendebex.home.repository.DiscoverRepository

/**
 * Builds DiscoverDetailViewModel on the given repository.
 */
class DiscoverDetailViewModelFactory(private val repository: DiscoverRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = DiscoverDetailViewModel(repository) as T
}
