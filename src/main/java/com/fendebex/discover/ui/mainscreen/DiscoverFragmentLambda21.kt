/*
 * Function that casts its argument to UserType, allowing null, and returns the result of
 * DiscoverFragment.onUserTypeLoaded for its fragment.
 */
package com.fendebex.discover.ui.mainscreen

import com.fendebex.home.repository.model.UserType

class DiscoverFragmentLambda21(private val fragment: DiscoverFragment): Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        return DiscoverFragment.onUserTypeLoaded(fragment, p1 as UserType?)
    }
}
