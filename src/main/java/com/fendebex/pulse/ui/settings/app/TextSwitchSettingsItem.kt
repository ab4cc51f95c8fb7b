/*
 * Defines a settings row view with a label, a value and a switch, inflated from a binding and
 * first filled from XML attributes. As in the other rows, the binding is declared before init, and
 * each setter writes to its view and then stores the field. The isActive flag recolors only the
 * value text and never touches the switch, whose state callers read or change through getSwitch.
 */
package com.fendebex.pulse.ui.settings.app

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat

import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.RowAppSettingsSwitchBinding

class TextSwitchSettingsItem @JvmOverloads constructor(
  context: Context, attributeSet: AttributeSet?, defaultStyle: Int = 0
) : FrameLayout(context, attributeSet, defaultStyle) {

  /**
   * Declared before init so the setters invoked from init find the inflated views.
   */
  private val binding: RowAppSettingsSwitchBinding =
      RowAppSettingsSwitchBinding.inflate(LayoutInflater.from(context), this, true)

  var settingsLabel: String = ""
    set(value) {
      binding.itemLabel.text = value
      invalidate()
      field = value
    }

  var settingsValue: String = ""
    set(value) {
      binding.itemValue.text = value
      invalidate()
      field = value
    }

  /**
   * The flag has no link to the switch's checked state, so callers that want both in step must set
   * each one.
   */
  var isActive: Boolean = false
    set(value) {
      setActiveState(value)
      invalidate()
      field = value
    }

  init {
    val attributes: TypedArray =
        context.obtainStyledAttributes(attributeSet, R.styleable.TextSwitchSettingsItem)

    // Missing attributes give empty strings and false, and the array is recycled after these
    // reads.
    settingsLabel = attributes.getString(R.styleable.TextSwitchSettingsItem_settingsLabel) ?: ""
    settingsValue = attributes.getString(R.styleable.TextSwitchSettingsItem_settingsValue) ?: ""
    isActive = attributes.getBoolean(R.styleable.TextSwitchSettingsItem_isActive, false)

    attributes.recycle()
  }

  /**
   * Exposes the bound switch, so callers can attach listeners or set checked state.
   */
  fun getSwitch():SwitchCompat = binding.itemSwitch

  /**
   * Maps the flag to the shared active or inactive color for the value text.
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
