/*
 * Observer that passes each value to DiscoverFragment.onItemsChanged as an ArrayList. A null value
 * passes through, and any other type throws.
 */
package com.fendebex.discover.ui.mainscreen

import androidx.lifecycle.Observer

class DiscoverFragmentLambda0(private val fragment: DiscoverFragment): Observer<Any?> {
    override fun onChanged(o: Any?) {
        DiscoverFragment.onItemsChanged(fragment, o as java.util.ArrayList<*>?)
    }
}
