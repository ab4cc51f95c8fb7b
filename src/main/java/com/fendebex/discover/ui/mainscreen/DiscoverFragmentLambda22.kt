/*
 * Function that passes its argument as a nullable Boolean to DiscoverFragment.onFlagLoaded and
 * returns that call's result.
 */
package com.fendebex.discover.ui.mainscreen

class DiscoverFragmentLambda22(private val fragment: DiscoverFragment): Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        return DiscoverFragment.onFlagLoaded(fragment, p1 as Boolean?)
    }
}
