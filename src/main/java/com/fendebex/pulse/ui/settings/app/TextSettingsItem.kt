/*
 * Defines a settings row view with a label and a value, inflated from a binding and first filled
 * from XML attributes. The binding is declared before init, so the setters that init calls already
 * have views to write to. Each setter updates the bound view before it stores the field. The
 * active flag recolors only the value text.
 */
package com.fendebex.pulse.ui.settings.app

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.RowAppSettingsBinding

class TextSettingsItem @JvmOverloads constructor(
  context: Context, attributeSet: AttributeSet?, defaultStyle: Int = 0
) : FrameLayout(context, attributeSet, defaultStyle) {

  /**
   * Inflated into this layout; setters and setActiveState all reach the child views through it.
   */
  private val binding: RowAppSettingsBinding =
      RowAppSettingsBinding.inflate(LayoutInflater.from(context), this, true)

  /**
   * Setting the property also updates the label view, so code can change the text after inflation.
   */
  var textSettingLabel: String = ""
    set(value) {
      binding.itemLabel.text = value
      invalidate()
      field = value
    }

  var textSettingValue: String = ""
    set(value) {
      binding.itemValue.text = value
      invalidate()
      field = value
    }

  var textSettingIsActive: Boolean = false
    set(value) {
      setActiveState(value)
      invalidate()
      field = value
    }

  /**
   * Values missing from XML fall back to empty strings and false, and the attribute array is
   * recycled after the last read.
   */
  init {
    val attributes: TypedArray =
        context.obtainStyledAttributes(attributeSet, R.styleable.TextSettingsItem)

    textSettingLabel = attributes.getString(R.styleable.TextSettingsItem_textSettingLabel) ?: ""
    textSettingValue = attributes.getString(R.styleable.TextSettingsItem_textSettingValue) ?: ""
    textSettingIsActive = attributes.getBoolean(R.styleable.TextSettingsItem_textSettingIsActive, false)

    attributes.recycle()
  }

  /**
   * true selects the shared active color and false the inactive one, and only the value text's
   * color changes.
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
