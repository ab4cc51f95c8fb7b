/*
 * Function that casts its argument to Exception, allowing null, and returns the result of
 * DiscoverFragment.onTaskFailed for the fragment.
 */
package com.fendebex.discover.ui.mainscreen

class DiscoverFragmentLambda20(private val fragment: DiscoverFragment): Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        return DiscoverFragment.onTaskFailed(fragment, p1 as Exception?)
    }
}
