/*
 * No-argument function that calls DiscoverFragment.runPendingAction for its fragment and returns
 * that call's result.
 */
package com.fendebex.discover.ui.mainscreen

class DiscoverFragmentLambda15(private val fragment: DiscoverFragment): Function0<Any> {
    override fun invoke(): Any {
        return DiscoverFragment.runPendingAction(fragment)
    }
}
