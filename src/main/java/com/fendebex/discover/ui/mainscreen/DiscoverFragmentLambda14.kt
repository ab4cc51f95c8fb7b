/*
 * Click listener that holds the header binding, the fragment and a popup window. It passes all
 * three, in that order, with the clicked view to DiscoverFragment.onTrackingPopupClicked.
 */
package com.fendebex.discover.ui.mainscreen

import android.view.View
import android.widget.PopupWindow
import com.fendebex.discover.databinding.LayoutHomeHeaderWithTrackingBinding

class DiscoverFragmentLambda14(
    private val binding: LayoutHomeHeaderWithTrackingBinding,
    private val fragment: DiscoverFragment,
    private val window: PopupWindow
): View.OnClickListener {
    override fun onClick(view: View?) {
        DiscoverFragment.onTrackingPopupClicked(binding, fragment, window, view)
    }
}
