/*
 * Function that casts its argument to a nullable Intent and returns the result of
 * DiscoverFragment.onIntentReceived for its fragment.
 */
package com.fendebex.discover.ui.mainscreen

import android.content.Intent

class DiscoverFragmentLambda36(private val fragment: DiscoverFragment): Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        return DiscoverFragment.onIntentReceived(fragment, p1 as Intent?)
    }
}
