/*
 * Ignores modelClass and returns a new DiscoverViewModel on its repository, cast unchecked to the
 * requested type, so each create call makes a new instance.
 */
package com.fendebex.discover.ui.mainscreen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fendebex.discover.repository.DiscoverRepository

/**
 * Builds DiscoverViewModel on the given repository.
 */
class DiscoverViewModelFactory(private val repository: DiscoverRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = DiscoverViewModel(repository) as T
}
