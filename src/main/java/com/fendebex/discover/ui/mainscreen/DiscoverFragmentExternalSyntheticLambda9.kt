/*
 * A Runnable that calls DiscoverFragment.refreshPrices on the fragment passed to its constructor.
 */
package com.fendebex.discover.ui.mainscreen

class DiscoverFragmentExternalSyntheticLambda9(private val fragment: DiscoverFragment) : Runnable {
    override fun run() {
        DiscoverFragment.refreshPrices(fragment)
    }
}
