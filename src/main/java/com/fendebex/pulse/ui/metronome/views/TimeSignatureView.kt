/*
 * Lets the user pick a time signature with two number pickers and reports both parts together. The
 * caller sets numerator, denominator and lightTheme, then calls updateView, which selects the
 * current values, applies theme colors and installs listeners. Both listeners share one handler,
 * so a move on either picker cancels the other's pending report, and one callback fires 200 ms
 * after the last move.
 */
package com.fendebex.pulse.ui.metronome.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout
import com.shawnlin.numberpicker.NumberPicker
import com.fendebex.commons.constants.MetronomeConstants
import com.fendebex.pulse.R

class TimeSignatureView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private val view = inflate(context, R.layout.view_time_signature, this)
    private val reportHandler = Handler(Looper.getMainLooper())

    var onDismiss: (() -> Unit)? = null
    var onTimeSignatureSet: ((num: Int, denom: Int) -> Unit)? = null

    var numerator: Int = 0
    var denominator: Int = 0
    var lightTheme: Boolean = false

    var windowHeight: Int = 0

    fun updateView() {
        val numeratorPicker: NumberPicker = view.findViewById(R.id.numeratorPicker)
        val denominatorPicker: NumberPicker = view.findViewById(R.id.denominatorPicker)
        val doneView: Button = view.findViewById(R.id.doneView)

        numeratorPicker.setOnValueChangedListener { numberPicker, _, _ ->
            numerator = MetronomeConstants.numeratorValues[numberPicker.value].toInt()
            reportHandler.removeCallbacksAndMessages(null)
            // The posted lambda reads the fields when it runs, so it reports both values as they
            // are then, not as they were at posting time.
            reportHandler.postDelayed({ onTimeSignatureSet?.invoke(numerator, denominator) }, 200)
        }

        numeratorPicker.minValue = 0
        // Fixed to 16 entries, independent of the length of numeratorValues.
        numeratorPicker.maxValue = 15

        // There is no break, so the last matching index wins; with no match the picker keeps its
        // previous value.
        MetronomeConstants.numeratorValues.forEachIndexed { index, numerator ->
            if (numerator == this.numerator.toString()) {
                numeratorPicker.value = index
            }
        }

        numeratorPicker.displayedValues = MetronomeConstants.numeratorValues

        if (lightTheme) {
            numeratorPicker.setSelectedTextColor(numeratorPicker.resources.getColor(com.fendebex.commons.R.color.firstColorDark))
            numeratorPicker.setTextColor(numeratorPicker.resources.getColor(com.fendebex.commons.R.color.SBPrimaryColorLightNew))
        } else {
            numeratorPicker.setSelectedTextColor(numeratorPicker.resources.getColor(com.fendebex.commons.R.color.SBPrimaryColorDark))
            numeratorPicker.setTextColor(numeratorPicker.resources.getColor(com.fendebex.commons.R.color.SBSecondaryColorDark))
        }

        denominatorPicker.setOnValueChangedListener { numberPicker, _, _ ->
            denominator = MetronomeConstants.denominatorValues[numberPicker.value].toInt()
            reportHandler.removeCallbacksAndMessages(null)
            reportHandler.postDelayed({ onTimeSignatureSet?.invoke(numerator, denominator) }, 200)
        }

        denominatorPicker.minValue = 0
        // Four entries, positions 0 to 3.
        denominatorPicker.maxValue = 3

        MetronomeConstants.denominatorValues.forEachIndexed { index, denominator ->
            if (denominator == this.denominator.toString()) {
                denominatorPicker.value = index
            }
        }

        denominatorPicker.displayedValues = MetronomeConstants.denominatorValues

        // Only lightTheme chooses the palette, and the choice is made once per updateView call.
        if (lightTheme) {
            denominatorPicker.setSelectedTextColor(denominatorPicker.resources.getColor(com.fendebex.commons.R.color.firstColorDark))
            denominatorPicker.setTextColor(denominatorPicker.resources.getColor(com.fendebex.commons.R.color.SBPrimaryColorLightNew))
        } else {
            denominatorPicker.setSelectedTextColor(denominatorPicker.resources.getColor(com.fendebex.commons.R.color.SBPrimaryColorDark))
            denominatorPicker.setTextColor(denominatorPicker.resources.getColor(com.fendebex.commons.R.color.SBSecondaryColorDark))
        }

        doneView.setOnClickListener { onDismiss?.invoke() }
    }

}
