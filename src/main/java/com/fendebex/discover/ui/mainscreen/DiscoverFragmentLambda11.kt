/*
 * Observer that passes each value to DiscoverFragment.onTextChanged as a String. A null value
 * passes through, and a non-String value throws.
 */
package com.fendebex.discover.ui.mainscreen

import androidx.lifecycle.Observer

class DiscoverFragmentLambda11(private val fragment: DiscoverFragment): Observer<Any?> {
    override fun onChanged(o: Any?) {
        DiscoverFragment.onTextChanged(fragment, o as String?)
    }
}
