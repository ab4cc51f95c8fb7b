/*
 * Observer that forwards the fragment and each value, cast to a nullable List, to
 * DiscoverFragment.onListChanged.
 */
package com.fendebex.discover.ui.mainscreen

import androidx.lifecycle.Observer

class DiscoverFragmentLambda35(private val fragment: DiscoverFragment): Observer<Any?> {
    override fun onChanged(o: Any?) {
        DiscoverFragment.onListChanged(fragment, o as List<*>?)
    }
}
