/*
 * Runnable that calls DiscoverFragment.runScheduledTask with the fragment it holds whenever it
 * runs.
 */
package com.fendebex.discover.ui.mainscreen

class DiscoverFragmentLambda26(private val fragment: DiscoverFragment): Runnable {
    override fun run() {
        DiscoverFragment.runScheduledTask(fragment)
    }
}
