/*
 * A CardView that styles itself from the theme and recalculates its minimum height from the screen
 * every time its visibility is set. The three-argument constructor reads the SBBackgroundGrey
 * theme attribute for the background, adds elevation on Lollipop and up, and applies the same
 * content padding on all four sides. The shorter constructors delegate to it.
 */
package com.fendebex.pulse.ui.metronome.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import androidx.cardview.widget.CardView
import com.fendebex.commons.util.VersionUtils
import com.fendebex.pulse.R

class SBExternalSyncCardView : CardView {
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val attributes = intArrayOf(R.attr.SBBackgroundGrey)
        val typedArray = context.obtainStyledAttributes(attributes)
        // The default of 0 is used when the theme does not define the attribute.
        val backgroundColor = typedArray.getColor(0, 0)
        setBackgroundColor(backgroundColor)
        typedArray.recycle()
        if(VersionUtils.isLollipopOrUp()) {
            val elevation =
                resources.getDimension(R.dimen.cardview_ext_sync_elevation)
            setElevation(elevation)
        }
        val padding =
            resources.getDimension(R.dimen.cardview_ext_sync_padding).toInt()
        setContentPadding(padding, padding, padding, padding)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context) : this(context, null) {}

    override fun setVisibility(visibility: Int) {
        if(getContext() != null) {
            val metrics = DisplayMetrics()
            val activity = getContext() as? Activity
            if(activity != null) {
                val windowManager = activity.windowManager
                if(windowManager != null) {
                    val display = windowManager.getDefaultDisplay()
                    if(display != null) {
                        display.getMetrics(metrics)
                    }
                }
            }
            // When the context is not an Activity or no display is found, the metrics stay at zero
            // and the minimum height becomes 0. Otherwise it is a third of the display height, so
            // a 2400 px tall display gives 800.
            setMinimumHeight(metrics.heightPixels / 3)
        }
        super.setVisibility(visibility)
    }
}
