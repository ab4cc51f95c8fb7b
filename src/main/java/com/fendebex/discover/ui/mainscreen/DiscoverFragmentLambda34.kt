/*
 * Observer that sends each nullable Throwable to DiscoverFragment.onError without any fragment
 * reference.
 */
package com.fendebex.discover.ui.mainscreen

import androidx.lifecycle.Observer

class DiscoverFragmentLambda34: Observer<Any?>{
    override fun onChanged(o: Any?) {
        DiscoverFragment.onError(o as Throwable?)
    }
}
