/*
 * Casts each incoming value to Intent and passes it, with the held fragment, to
 * DiscoverFragment.onDiscoverResult; a null or non-Intent value makes the cast throw.
 */
package com.fendebex.discover.ui.mainscreen

import android.content.Intent

class DiscoverFragmentExternalSyntheticLambda5(private val fragment: DiscoverFragment) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        return DiscoverFragment.onDiscoverResult(fragment, value as Intent)
    }
}
