/*
 * Holds no fragment. Void has no instances, so only null gets past the cast to
 * DiscoverFragment.onTaskSucceeded, and anything else throws.
 */
package com.fendebex.discover.ui.mainscreen

class DiscoverFragmentLambda2: Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        return DiscoverFragment.onTaskSucceeded(p1 as Void?)
    }
}
