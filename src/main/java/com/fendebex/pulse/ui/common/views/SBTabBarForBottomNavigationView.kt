/*
 * Bottom navigation bar whose constructors inflate the home tab menu and apply one color state
 * list to both item text and icons. On Lollipop or later it zeroes the elevation and sets a ripple
 * background. setElevationInDp can apply a new elevation afterwards.
 */
package com.fendebex.pulse.ui.common.views

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.fendebex.commons.util.MeasureUtils
import com.fendebex.commons.util.VersionUtils
import com.fendebex.pulse.R

class SBTabBarForBottomNavigationView : BottomNavigationView {
    var attrs: AttributeSet?
    var defStyleAttr: Int? = null

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupMenu()
        this.attrs = attrs
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupMenu()
        this.attrs = attrs
    }

    constructor(context: Context) : super(context) {
        setupMenu()
    }

    /**
     * Runs after the superclass constructor but before each constructor body, so the two
     * constructors that take attrs replace this null with the value passed in.
     */
    init {
        attrs = null
    }

    private fun setupMenu() {
        if (context != null) {
            inflateMenu(R.menu.menu_bottom_tab_navigation_items_home)
            val colorsPaletteSbTabBar = ContextCompat.getColorStateList(context, R.color.colors_palette_sb_tab_bar)
            itemTextColor = colorsPaletteSbTabBar
            itemIconTintList = colorsPaletteSbTabBar
            if (VersionUtils.isLollipopOrUp()) {
                setElevation(0f)
                itemBackgroundResource = R.drawable.ripple_teal_unbounded_drawable
            }
        }
    }

    /**
     * Does nothing below Lollipop, the same version check setupMenu uses before it touches
     * elevation.
     */
    fun setElevationInDp(elevationInDp: Int) {
        if (VersionUtils.isLollipopOrUp()) {
            setElevation(MeasureUtils.dpToPixels(context.resources.displayMetrics.density, elevationInDp).toFloat())
        }
    }
}
