package com.fendebex.pulse.ui.learn.views.instructor

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.LinearLayoutCompat
import com.fendebex.pulse.databinding.RowInstructorsBinding

/**
 * The learn screen's instructors row, beside ListTrending: it holds row_instructors, whose list
 * shows the instructors.
 */
class ListInstructors(
    context: Context,
    attrs: AttributeSet
) : LinearLayoutCompat(context, attrs) {

    init {
        RowInstructorsBinding.inflate(LayoutInflater.from(context), this, true)
    }
}
