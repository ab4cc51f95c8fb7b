/*
 * Function that casts its input to ParseUser, allowing null, and returns the result of
 * DiscoverFragment.onUserLoaded for the fragment.
 */
package com.fendebex.discover.ui.mainscreen

import com.parse.ParseUser

class DiscoverFragmentLambda19(private val fragment: DiscoverFragment): Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        return DiscoverFragment.onUserLoaded(fragment, p1 as ParseUser?)
    }
}
