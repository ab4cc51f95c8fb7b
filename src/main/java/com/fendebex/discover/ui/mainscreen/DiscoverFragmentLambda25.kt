/*
 * No-argument function that returns the result of DiscoverFragment.runFollowUpAction for the
 * fragment it holds.
 */
package com.fendebex.discover.ui.mainscreen

class DiscoverFragmentLambda25(private val fragment: DiscoverFragment): Function0<Any> {
    override fun invoke(): Any {
        return DiscoverFragment.runFollowUpAction(fragment)
    }
}
