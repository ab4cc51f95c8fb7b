/*
 * Click listener that forwards the fragment and the clicked view, which may be null, to
 * DiscoverFragment.onHeaderClicked.
 */
package com.fendebex.discover.ui.mainscreen

import android.view.View

class DiscoverFragmentLambda16(private val fragment: DiscoverFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        DiscoverFragment.onHeaderClicked(fragment, view)
    }
}
