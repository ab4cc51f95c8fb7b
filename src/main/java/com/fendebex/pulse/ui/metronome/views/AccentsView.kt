/*
 * Wraps an AccentItemsGroup inflated from a layout. The caller sets numerator and accents, then
 * calls updateView to push them into the group and wire its listeners. Accent edits and the done
 * button reach the caller only through the two callbacks, which do nothing while null.
 */
package com.fendebex.pulse.ui.metronome.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout
import com.fendebex.pulse.R
import com.fendebex.pulse.views.AccentItemsGroup

class AccentsView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs),
        AccentItemsGroup.AccentGroupListener {

    private val view = inflate(context, R.layout.view_accents, this)

    var onDismiss: (() -> Unit)? = null
    var changeAccentOnBeat: ((beat: Int, accent: Int) -> Unit)? = null

    var numerator: Int = 4
    var accents: ArrayList<Int> = ArrayList()

    override fun onAccentChange(beat: Int, accent: Int) {
        this.changeAccentOnBeat?.invoke(beat, accent)
    }

    fun updateView() {
        val accentView = view.findViewById<AccentItemsGroup>(R.id.accentsView)
        val doneView: Button = view.findViewById(R.id.doneView)
        // The fields are read only here, so changes made after updateView stay hidden until it
        // runs again.
        accentView.setMaxCount(this.numerator)
        accentView.setAccents(this.accents)
        accentView.setAccentGroupListener(this)

        doneView.setOnClickListener {
            this.onDismiss?.invoke()
        }
    }

}
