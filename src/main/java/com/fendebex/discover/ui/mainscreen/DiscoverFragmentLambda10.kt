/*
 * Dismiss listener that holds only the header binding, not the fragment, and passes it to
 * DiscoverFragment.onTrackingPopupDismissed each time the popup closes.
 */
package com.fendebex.discover.ui.mainscreen

import android.widget.PopupWindow
import com.fendebex.discover.databinding.LayoutHomeHeaderWithTrackingBinding

class DiscoverFragmentLambda10(private val binding: LayoutHomeHeaderWithTrackingBinding): PopupWindow.OnDismissListener {
    override fun onDismiss() {
        DiscoverFragment.onTrackingPopupDismissed(binding)
    }
}
