/*
 * A ConstraintLayout row for settings screens that is always clickable and focusable. Only the two
 * AttributeSet constructors, the ones used by layout inflation, read the styled attributes. They
 * then apply, in order, the ripple, an optional separator, the icon id and a minimum height chosen
 * by row type. Rows created in code get only the clickable and focusable flags. Turning
 * clickability off also turns the ripple off.
 */
package com.fendebex.commons.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.fendebex.commons.R
import com.fendebex.commons.util.setRippleEffectEnabled

class SBSettingsRowView : ConstraintLayout {

    /**
     * ICON_TYPE_SMALL and ICON_TYPE_BIG are also the row-type values matched in setRowType.
     */
    companion object {
        const val ICON_TYPE_SMALL = 0
        const val ICON_TYPE_BIG = 1

        val TAG: String = SBSettingsRowView::class.java.simpleName
        private val titleResourceId: Int? = null
        private val iconType: Int? = null
        private val iconResourceId: Int? = null
    }

    constructor(context: Context, titleResourceId: Int) : super(context) {
        isClickable = true
        isFocusable = true
    }

    constructor(context: Context, titleResourceId: Int, iconType: Int, iconResourceId: Int?) : super(context) {
        isClickable = true
        isFocusable = true
    }

    constructor(context: Context) : super(context) {
        isClickable = true
        isFocusable = true
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        isClickable = true
        isFocusable = true
        loadStyledAttributesAndSetTheUI(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        isClickable = true
        isFocusable = true
        loadStyledAttributesAndSetTheUI(context, attrs)
    }

    /**
     * Reads four attributes with these defaults: ripple on, no separator, icon -1 and row type 0,
     * which is the small height.
     */
    private fun loadStyledAttributesAndSetTheUI(context: Context, attrs: AttributeSet) {
        val theme = context.theme
        // Retrieve the values of the attributes defined in the layout file
        val typedArray = theme.obtainStyledAttributes(
            attrs,
            R.styleable.SBSettingsRowView,
            0, 0
        )
        // These need starting values because they are assigned inside the try block. They match
        // the defaults passed to the getters below.
        var rippleEffect = true
        var dividingDecorator = false
        var iconResourceId = -1
        var rowType = 0

        // The recycle in finally returns the TypedArray even if a read throws. In that case the
        // exception propagates and none of the setters below run.
        try {
            rippleEffect = typedArray.getBoolean(R.styleable.SBSettingsRowView_SBRippleEffect, true)
            dividingDecorator = typedArray.getBoolean(R.styleable.SBSettingsRowView_SBDividingDecorator, false)
            iconResourceId = typedArray.getResourceId(R.styleable.SBSettingsRowView_SBIcon, -1)
            rowType = typedArray.getInt(R.styleable.SBSettingsRowView_SBRowType, 0)
        } finally {
            // Make sure to recycle the typed array after using it to release resources
            typedArray.recycle()
        }
        // The values are applied only after the array is recycled, since all of them are now held
        // in locals.
        this.setRippleEffectEnabled(rippleEffect)
        setDividingDecoratorEnabled(dividingDecorator)
        setIconId(iconResourceId)
        setRowType(rowType)
    }

    private fun setIconId(iconResourceId: Int?) {}

    /**
     * The constructors' isClickable = true goes through this override. Setting clickable back to
     * true later does not turn the ripple on again.
     */
    override fun setClickable(clickable: Boolean) {
        super.setClickable(clickable)
        if (!clickable) this.setRippleEffectEnabled(false)
    }

    private fun setDividingDecoratorEnabled(enable: Boolean?) {
        // False and null both leave the row unchanged. The separator is added as a child, with its
        // layout's size and id, before the constraint set is taken from the row and applied.
        if (enable == true) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflating against this row gives the separator layout params from its layout.
            // Passing false for attachToRoot leaves the explicit addView below as the only attach.
            val separatorView = inflater.inflate(R.layout.separator_settings, this, false)
            this.addView(separatorView)
            val set = ConstraintSet()
            // The set is cloned after addView so that it includes the new separator before its end
            // is tied to the parent's end.
            set.clone(this)
            set.connect(separatorView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            set.setGuidelineEnd(1, 0)
            set.applyTo(this)
        }
    }

    /**
     * Other values, or null, leave the minimum height unchanged. For example, rowType 1 takes the
     * height from settings_details_row_min_height.
     */
    private fun setRowType(rowType: Int?) {
        when (rowType) {
            ICON_TYPE_SMALL -> {
                this.minimumHeight = resources.getDimensionPixelSize(R.dimen.app_settings_row_height)
            }
            ICON_TYPE_BIG -> {
                this.minimumHeight = resources.getDimensionPixelSize(R.dimen.settings_details_row_min_height)
            }
        }
    }
}
