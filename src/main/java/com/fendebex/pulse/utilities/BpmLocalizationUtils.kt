/*
 * Formats, restricts and parses BPM text using the device's default locale, so typing, display and
 * parsing all use the same decimal separator.
 */
package com.fendebex.pulse.utilities

import android.text.InputType
import android.text.method.DigitsKeyListener
import android.widget.EditText
import com.fendebex.commons.util.RhythmUtilities
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.ParsePosition
import java.util.Locale
import kotlin.jvm.JvmStatic

object BpmLocalizationUtils {

  /**
   * A new format is built on each call, so it follows any change to the default locale. Grouping
   * is off and at most one fraction digit is kept, so 120.0 formats as "120".
   */
  private fun createNumberFormat(): NumberFormat =
    NumberFormat.getNumberInstance(Locale.getDefault()).apply {
      maximumFractionDigits = 1
      minimumFractionDigits = 0
      isGroupingUsed = false
    }

  @JvmStatic
  fun configureBpmEditText(editText: EditText) {
    val decimalSeparator = DecimalFormatSymbols.getInstance(Locale.getDefault()).decimalSeparator
    val acceptedCharacters = "0123456789$decimalSeparator"
    editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    editText.keyListener = DigitsKeyListener.getInstance(acceptedCharacters)
  }

  @JvmStatic
  fun formatBpmForDisplay(bpm: Float): String =
    createNumberFormat().format(RhythmUtilities.getBpmWithOnlyOneDecimalPoint(bpm).toDouble())

  @JvmStatic
  fun parseBpmInput(rawInput: String?): Float? {
    val normalizedInput = rawInput?.trim().orEmpty()
    if (normalizedInput.isEmpty()) return null

    val parsePosition = ParsePosition(0)
    val parsedNumber = createNumberFormat().parse(normalizedInput, parsePosition) ?: return null

    // Partial parses are rejected here. "12a" stops at index 2 of 3 and returns null, and so does
    // "1,200" in a US locale, because grouping is off and parsing stops at the comma.
    if (parsePosition.index != normalizedInput.length) return null
    return parsedNumber.toFloat()
  }
}
