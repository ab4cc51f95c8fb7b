/*
 * A Runnable that runs DiscoverFragment.notifyDataChanged for the fragment it holds.
 */
package com.fendebex.discover.ui.mainscreen

class DiscoverFragmentExternalSyntheticLambda7(private val fragment: DiscoverFragment) : Runnable {
    override fun run() {
        DiscoverFragment.notifyDataChanged(fragment)
    }
}
