package com.fendebex.pulse.ui.metronome.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatRadioButton
import com.fendebex.fonts.R

/**
 * Custom radio button to toggle typeface on checked changed
 */
class CreateLoadRadioButton(
    context: Context,
    attrs: AttributeSet,
) : AppCompatRadioButton(context, attrs) {

    val typeFaceSemiBold: Typeface = context.resources.getFont(R.font.inter_semibold)
    val typeFaceRegular: Typeface = context.resources.getFont(R.font.inter_regular)

    /**
     * Semibold while pressed; on release or cancel it follows the check state. Returning false lets the button still handle the
     * touch and toggle. On release the check listener then runs and sets semibold again.
     */
    val touchListener = View.OnTouchListener { _, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> typeface = typeFaceSemiBold
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                typeface = if (isChecked) typeFaceSemiBold else typeFaceRegular
        }
        false
    }

    init {
        setOnTouchListener(touchListener)

        setOnCheckedChangeListener { _, isChecked ->
            typeface = if (isChecked) {
                typeFaceSemiBold
            } else {
                typeFaceRegular
            }
        }

        // The listener is attached after the check state from attrs is applied, so the starting
        // typeface is set here.
        typeface = if (isChecked) {
            typeFaceSemiBold
        } else {
            typeFaceRegular
        }
    }
}
