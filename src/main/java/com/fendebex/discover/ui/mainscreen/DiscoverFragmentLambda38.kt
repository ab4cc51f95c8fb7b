/*
 * Click listener that forwards the fragment and the clicked view, which may be null, to
 * DiscoverFragment.onMoreButtonClicked.
 */
package com.fendebex.discover.ui.mainscreen

import android.view.View

class DiscoverFragmentLambda38(private val fragment: DiscoverFragment): View.OnClickListener {
    override fun onClick(view: View?) {
        DiscoverFragment.onMoreButtonClicked(fragment, view)
    }
}
