package com.fendebex.pulse.utilities

import android.graphics.Typeface
import com.fendebex.commons.util.CustomTypeface

/**
 * The pulse name of commons' CustomTypeface: a span drawing its text in the given typeface.
 */
class CustomTypefaceSpan(family: String, typeface: Typeface?) : CustomTypeface(family, typeface)
