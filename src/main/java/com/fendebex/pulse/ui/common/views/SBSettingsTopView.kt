/*
 * Provides a RelativeLayout container that applies uniform padding and the default card elevation
 * when it is constructed. It sets its ripple background each time it is attached to a window.
 */
package com.fendebex.pulse.ui.common.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.fendebex.commons.R

/**
 * This is settings view.
 * It uses 16dp padding.
 * It has ripple effect for UI.
 */
class SBSettingsTopView : RelativeLayout  {

    /**
     * Delegates with null attributes, so code-created instances get the same padding and elevation
     * as inflated ones.
     */
    constructor(context: Context) : this(context, null)
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0) : super(context, attrs, defStyleAttr, defStyleRes) {
        val padding = resources.getDimension(R.dimen.spacing_16dp).toInt()
        setPadding(padding, padding, padding, padding)
        elevation = resources.getDimension(R.dimen.cardview_default_elevation)
    }

    /**
     * The background is set on every attach, replacing any background given in XML or set in code
     * before attachment.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setRippleEffectEnabled()
    }

    private fun setRippleEffectEnabled() =
            setBackgroundResource(R.drawable.ripple_teal_main_settings_view)
}
