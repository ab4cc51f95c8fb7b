/*
 * Click listener that forwards the fragment and the clicked view, which may be null, to
 * DiscoverFragment.onProfileClicked.
 */
package com.fendebex.discover.ui.mainscreen

import android.view.View

class DiscoverFragmentLambda17(private val fragment: DiscoverFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        DiscoverFragment.onProfileClicked(fragment, view)
    }
}
