/*
 * A Runnable that calls DiscoverFragment.scrollToTop on the fragment it was built with.
 */
package com.fendebex.discover.ui.mainscreen

class DiscoverFragmentExternalSyntheticLambda6(private val fragment: DiscoverFragment) : Runnable {
    override fun run() {
        DiscoverFragment.scrollToTop(fragment)
    }
}
