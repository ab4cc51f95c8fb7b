/*
 * Shows the subdivision choices for one denominator in a number picker and reports the chosen
 * subdivision identifier. Setting denominator rebuilds the string array, so it must be set before
 * updateView; otherwise the lateinit array throws. Picker moves convert the selected string back
 * to an identifier and report it after a 200 ms pause.
 */
package com.fendebex.pulse.ui.metronome.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout
import com.shawnlin.numberpicker.NumberPicker
import com.fendebex.pulse.R
import com.fendebex.pulse.utilities.FontUtils
import com.fendebex.pulse.utilities.RhythmUtilities

class SubdivisionView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private val view = inflate(context, R.layout.view_subdivision, this)
    /**
     * Private to this view, so clearing its queue drops only this view's pending reports.
     */
    private val reportHandler = Handler(Looper.getMainLooper())

    var onDismiss: (() -> Unit)? = null
    var onSubdivisionSet: ((subdiv: Int) -> Unit)? = null

    var denominator: Int = 0
        set(value) {
            field = value
            subdivisionStringsArray = RhythmUtilities.getSubdivisionsStringArrayForDenominator(value)
        }

    var subdivision: Int = 0

    var windowHeight: Int = 0

    private lateinit var subdivisionStringsArray: Array<String>

    fun updateView() {
        val picker: NumberPicker = view.findViewById(R.id.subdivisionPicker)
        val doneView: Button = view.findViewById(R.id.doneView)

        val noteFont = FontUtils.getNoteTypeface(picker.context)

        if (noteFont != null) {
            picker.typeface = noteFont
            picker.setSelectedTypeface(noteFont)
        }

        // Stays 0, the first entry, if no string matches the current subdivision.
        var pickerPosition = 0
        for ((index, note) in subdivisionStringsArray.withIndex()) {
            if (note == RhythmUtilities.getStringForDenominatorAndSubdivisionIdentifier(denominator, subdivision)) {
                pickerPosition = index
                break
            }
        }

        picker.setOnValueChangedListener { numberPicker, _, _ ->
            subdivision = numberPicker.value + 1
            // The identifier comes from the string at the picker index, not from the index itself.
            subdivision = RhythmUtilities.getSubdivisionIdentifierForString(subdivisionStringsArray[numberPicker.value])
            // Only the last change within 200 ms is reported
            reportHandler.removeCallbacksAndMessages(null)
            reportHandler.postDelayed({ onSubdivisionSet?.invoke(subdivision) }, 200)
        }

        picker.minValue = 0
        // The range is fixed at 15 entries regardless of the array length.
        picker.maxValue = 14
        picker.value = pickerPosition
        picker.displayedValues = subdivisionStringsArray

        doneView.setOnClickListener { onDismiss?.invoke() }
    }
}
