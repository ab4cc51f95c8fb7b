/*
 * Observer that holds no fragment and casts each value to BasePaginatedListViewModel.State,
 * allowing null, before passing it to DiscoverFragment.onStateChanged.
 */
package com.fendebex.discover.ui.mainscreen

import androidx.lifecycle.Observer
import com.shopify.sample.view.base.BasePaginatedListViewModel

class DiscoverFragmentLambda33: Observer<Any?> {
    override fun onChanged(o: Any?) {
        DiscoverFragment.onStateChanged(o as BasePaginatedListViewModel.State?)
    }
}
