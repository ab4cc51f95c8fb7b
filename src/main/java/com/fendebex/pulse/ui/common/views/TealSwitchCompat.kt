/*
 * Recolors a switch's thumb and track each time its checked state is set, using teal commons
 * colors when checked and gray ones otherwise. The colors are applied as multiply color filters on
 * the switch's existing drawables. All three constructors only forward to SwitchCompat.
 */
package com.fendebex.pulse.ui.common.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.fendebex.commons.R

class TealSwitchCompat : SwitchCompat {

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
    context,
    attrs,
    defStyle
  )

  override fun setChecked(checked: Boolean) {
    // changeColor reads the argument rather than isChecked, so it can run before the state is
    // stored.
    changeColor(checked)
    super.setChecked(checked)
  }

  private fun changeColor(isChecked: Boolean) {
    val thumbColor = if (isChecked) {
      ContextCompat.getColor(context, R.color.SBSwitchTealThumbColor)
    } else {
      ContextCompat.getColor(context, R.color.SBSwitchGrayThumbColor)
    }

    val trackColor = if (isChecked) {
      ContextCompat.getColor(context, R.color.SBSwitchTealTrackColor)
    } else {
      ContextCompat.getColor(context, R.color.SBSwitchGrayTrackColor)
    }

    // The ?. calls skip tinting when no drawable is set. MULTIPLY scales the drawable's own pixels
    // by the color instead of replacing them.
    thumbDrawable?.setColorFilter(
      thumbColor, PorterDuff.Mode.MULTIPLY
    )

    trackDrawable?.setColorFilter(
      trackColor, PorterDuff.Mode.MULTIPLY
    )
  }
}
