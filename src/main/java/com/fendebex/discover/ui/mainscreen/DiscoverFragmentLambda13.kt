/*
 * Click listener bound to one fragment and one popup window, which forwards both and the clicked
 * view to DiscoverFragment.onPopupNegativeClicked.
 */
package com.fendebex.discover.ui.mainscreen

import android.view.View
import android.widget.PopupWindow

class DiscoverFragmentLambda13(private val fragment: DiscoverFragment, private val window: PopupWindow) : View.OnClickListener {
    override fun onClick(view: View?) {
        DiscoverFragment.onPopupNegativeClicked(fragment, window, view)
    }
}
