/*
 * Defines a settings row view that shows an icon, a label and a value, inflated from a binding and
 * first filled from XML attributes. Kotlin runs property initializers in declaration order, so the
 * theme flag and the binding are ready before the init block calls the setters. Each setter writes
 * to the bound view first and then stores the value. The active flag changes only the value text's
 * color.
 */
package com.fendebex.pulse.ui.settings.app

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.RowAppSettingsIconBinding

class TextIconSettingsItem @JvmOverloads constructor(
  context: Context, attributeSet: AttributeSet?, defaultStyle: Int = 0
) : FrameLayout(context, attributeSet, defaultStyle) {

  /**
   * Read once from the shared app context rather than the view's context, so it chooses the icon
   * for the life of this view.
   */
  private val isLightTheme = ColorsUtil.isSystemLight(CommonAppContext.context)
  /**
   * The binding is attached to this layout and must stay declared above init, because the setters
   * called from init use it.
   */
  private val binding: RowAppSettingsIconBinding =
      RowAppSettingsIconBinding.inflate(LayoutInflater.from(context), this, true)

  /**
   * The getter returns the stored field, while the setter also pushes the text to the label view.
   */
  var iconSettingsLabel: String = ""
    set(value) {
      binding.itemLabel.text = value
      invalidate()
      field = value
    }

  var iconSettingsValue: String = ""
    set(value) {
      binding.itemValue.text = value
      invalidate()
      field = value
    }

  var iconIsActive: Boolean = false
    set(value) {
      setActiveState(value)
      invalidate()
      field = value
    }

  /**
   * Styled attributes must be released with recycle once read, and the step after the reads does
   * this.
   */
  init {
    val attributes: TypedArray =
        context.obtainStyledAttributes(attributeSet, R.styleable.TextIconSettingsItem)

    // -1 marks a missing attribute: for example, a light theme with no iconLight leaves the
    // layout's own image in place.
    val iconResourceId = if (isLightTheme) {
      attributes.getResourceId(R.styleable.TextIconSettingsItem_iconLight, -1)
    } else {
      attributes.getResourceId(R.styleable.TextIconSettingsItem_iconDark, -1)
    }
    if (iconResourceId != -1) {
      binding.badgeImageView.setImageResource(iconResourceId)
    }

    // An absent attribute yields null, which becomes an empty string so the view shows no text.
    iconSettingsLabel =
        attributes.getString(R.styleable.TextIconSettingsItem_iconSettingsLabel) ?: ""
    iconSettingsValue =
        attributes.getString(R.styleable.TextIconSettingsItem_iconSettingsValue) ?: ""
    iconIsActive = attributes.getBoolean(R.styleable.TextIconSettingsItem_iconIsActive, false)

    attributes.recycle()
  }

  /**
   * Resolves the color from the view's context, so the active and inactive colors follow that
   * context's resources.
   */
  private fun setActiveState(isActive: Boolean) {
    val color = if (isActive) {
      ContextCompat.getColor(context, com.fendebex.commons.R.color.settings_value_active_color)
    } else {
      ContextCompat.getColor(context, com.fendebex.commons.R.color.settings_value_inactive_color)
    }
    binding.itemValue.setTextColor(color)
  }
}
