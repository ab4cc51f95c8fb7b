package com.fendebex.pulse.ui.common.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** A button that, while its action runs, takes no taps and shows dimmed. */
class ProgressButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatButton(context, attrs) {

    fun setInProgress(inProgress: Boolean) {
        isClickable = !inProgress
        alpha = if (inProgress) 0.5f else 1f
    }
}
