/*
 * No-argument function that returns the result of DiscoverFragment.runDeferredAction for the
 * fragment it was built with.
 */
package com.fendebex.discover.ui.mainscreen

class DiscoverFragmentLambda23(private val fragment: DiscoverFragment): Function0<Any> {
    override fun invoke(): Any {
        return DiscoverFragment.runDeferredAction(fragment)
    }
}
