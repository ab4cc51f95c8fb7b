/*
 * Shows a loading screen built entirely in code. It is a centered horizontal LinearLayout with a
 * dark teal background, holding an animated ball-scale indicator 200 units square in teal. The
 * indicator starts animating as soon as the view is created.
 */
package com.fendebex.pulse.ui.common.views

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.fendebex.commons.R
import com.fendebex.commons.util.MeasureUtils
import com.wang.avi.AVLoadingIndicatorView
import com.wang.avi.indicators.BallScaleMultipleIndicator

class SBLoadingDialogFragment : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Back presses and outside touches do not close this dialog, so the code that shows it
        // must dismiss it.
        isCancelable = false

        val layout = LinearLayout(activity)
        val indicatorView = AVLoadingIndicatorView(requireContext())

        layout.orientation = LinearLayout.HORIZONTAL
        layout.gravity = Gravity.CENTER
        context?.let { layout.setBackgroundColor(ContextCompat.getColor(it, R.color.SBTealDarker)) }
        layout.addView(indicatorView)

        // Uses scaledDensity, which includes the user's font scale, so the indicator grows when
        // the system font size is larger.
        val sizeInPixels = MeasureUtils.dpToPixels(
            resources.displayMetrics.scaledDensity,
            200
        )

        val lp = LinearLayout.LayoutParams(sizeInPixels, sizeInPixels)

        lp.gravity = Gravity.CENTER

        indicatorView.layoutParams = lp
        indicatorView.setIndicator(BallScaleMultipleIndicator())
        context?.let { indicatorView.setIndicatorColor(ContextCompat.getColor(it, R.color.SBTeal)) }
        indicatorView.show()

        return layout
    }
}
