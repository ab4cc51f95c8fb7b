/*
 * Click listener that forwards the fragment and the clicked view to
 * DiscoverFragment.onActionButtonClicked on every click.
 */
package com.fendebex.discover.ui.mainscreen

import android.view.View

class DiscoverFragmentLambda37(private val fragment: DiscoverFragment): View.OnClickListener {
    override fun onClick(view: View?) {
        DiscoverFragment.onActionButtonClicked(fragment, view)
    }
}
