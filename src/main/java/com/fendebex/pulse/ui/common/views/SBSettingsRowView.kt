/*
 * Builds a clickable settings row on ConstraintLayout whose look comes from XML attributes. Only
 * the two constructors given an AttributeSet read the styled attributes. They pass the values read
 * through setters for the ripple background, an optional separator, the icon id and the row's
 * minimum height. The code-only constructors just make the row clickable and focusable. Turning
 * clickability off also removes the ripple background.
 */
package com.fendebex.pulse.ui.common.views

import android.content.Context
import android.os.Build
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater

import com.fendebex.pulse.R

class SBSettingsRowView : ConstraintLayout {

    companion object {

        private const val TAG = "SBSettingsRowView"
        const val ICON_TYPE_SMALL = 0
        const val ICON_TYPE_BIG = 1
        private val iconType: Int? = null
        private val iconResourceId: Int? = null
        private val titleResourceId: Int? = null

        fun getTAG(): String {
            return TAG
        }
    }

    @JvmOverloads
    constructor(context: Context, titleResourceId: Int) : super(context) {
        this.isClickable = true
        this.isFocusable = true
    }

    @JvmOverloads
    constructor(context: Context, titleResourceId: Int, iconType: Int, iconResourceId: Int?) : super(context) {
        this.isClickable = true
        this.isFocusable = true
    }

    constructor(context: Context) : super(context) {
        this.isClickable = true
        this.isFocusable = true
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.isClickable = true
        this.isFocusable = true
        // Styling runs after the row is made clickable, so the setClickable override cannot clear
        // the background that the attributes choose.
        loadStyledAttributesAndSetTheUI(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.isClickable = true
        this.isFocusable = true
        loadStyledAttributesAndSetTheUI(context, attrs)
    }

    private fun loadStyledAttributesAndSetTheUI(context: Context, attrs: AttributeSet) {
        val a = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.SBSettingsRowView,
                0, 0)
        var shouldEnableRippleEffect: Boolean? = null
        var shouldEnableDividingDecorator: Boolean? = null
        var iconId: Int? = null
        var rowType: Int? = null
        try {
            // Defaults when an attribute is absent: ripple on, no separator, icon -1 and row type
            // 0.
            shouldEnableRippleEffect = a.getBoolean(R.styleable.SBSettingsRowView_rippleEffectEnabled, true)
            shouldEnableDividingDecorator = a.getBoolean(R.styleable.SBSettingsRowView_dividingDecoratorEnabled, false)
            iconId = a.getResourceId(R.styleable.SBSettingsRowView_iconId, -1)
            rowType = a.getInt(R.styleable.SBSettingsRowView_rowType, 0)
        } finally {
            // Recycled in finally so the TypedArray is returned even if a read throws; the values
            // are applied only after that.
            a.recycle()
        }

        setRippleEffectEnabled(shouldEnableRippleEffect)
        setDividingDecoratorEnabled(shouldEnableDividingDecorator)
        setIconId(iconId)
        setRowType(rowType)
    }

    override fun setClickable(clickable: Boolean) {
        super.setClickable(clickable)

        // Only disabling acts here: setting clickable back to true does not restore the ripple.
        if (!clickable) {
            setRippleEffectEnabled(false)
        }
    }

    private fun setRippleEffectEnabled(shouldRippleEffectBeDisplayed: Boolean?) {

        if (shouldRippleEffectBeDisplayed == null) return

        // From API 21 a bounded ripple drawable is used, and 0 as the resource id clears the
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (shouldRippleEffectBeDisplayed) {
                setBackgroundResource(R.drawable.ripple_teal_bounded_drawable)
            } else {
                setBackgroundResource(0)
            }

        } else {

            if (shouldRippleEffectBeDisplayed) {
                val context = this.context
                val attrs = intArrayOf(R.attr.mainsettings_selectable_background)
                // Older releases take the selectable background from the attribute as defined in
                // the AppTheme style, not from the context's current theme.
                val typedArray = context.theme.obtainStyledAttributes(R.style.AppTheme, attrs)
                val backgroundResource = typedArray.getResourceId(0, 0)
                val background = ContextCompat.getDrawable(this.context, backgroundResource)
                typedArray.recycle()
                setBackground(background)
            } else {
                background = null
            }
        }
    }

    private fun setDividingDecoratorEnabled(shouldDisplayIt: Boolean?) {
        if (shouldDisplayIt == null) return

        // Each true call inflates and adds another separator; each constructor calls this at most
        // once.
        if (shouldDisplayIt) {
            val inflater = this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated against the row, the separator keeps its layout's size and id; it is added
            // before the constraint set is taken from the row and applied.
            val decoratorView = inflater.inflate(R.layout.separator_settings, this, false)
            addView(decoratorView)
            val set = ConstraintSet()
            // Cloning copies the constraints of every child already in the row, so applying the
            // set keeps them and adds the separator's.
            set.clone(this)
            // 0 is ConstraintSet.PARENT_ID, so the separator's end is pinned to the row's end.
            set.connect(decoratorView.id, ConstraintSet.END, 0, ConstraintSet.END)
            set.setGuidelineEnd(1, 0)
            set.applyTo(this)
        }
    }

    private fun setRowType(rowType: Int?) {
        if (rowType == null) return

        // Type 0 takes the main settings row height and 1 the detail row minimum; any other value
        // leaves the minimum height unchanged.
        when (rowType) {
            0 -> minimumHeight = resources.getDimensionPixelSize(R.dimen.app_settings_row_height)
            1 -> minimumHeight = resources.getDimensionPixelSize(R.dimen.settings_details_row_min_height)
        }
    }

    // The icon id is read from the attributes but not applied to the row
    private fun setIconId(iconId: Int?) {
        if (iconId == null) return
    }

}
