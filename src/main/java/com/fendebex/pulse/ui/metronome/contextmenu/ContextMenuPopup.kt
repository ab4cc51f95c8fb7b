/*
 * Shows a popup listing the metronome modifiers, highlights the one passed in, and hides the
 * turn-off entry when none is active. Construction inflates the layout, wires the item clicks and
 * sets the selection state, in that order, because the last two need the views that initView
 * finds. showPopup places the window beside fromView and registers the dismiss callback. Each item
 * click dismisses the window and then reports its Action to the listener. After showPopup, that
 * dismissal reports ON_DISMISS before the item's own action.
 */
package com.fendebex.pulse.ui.metronome.contextmenu

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.RelativeLayout
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.metronome.contextmenu.enums.MetronomeModifierType

class ContextMenuPopup(
    val context: Context,
    private val fromView: View,
    private val modifierType: MetronomeModifierType
) {
    /**
     * These lateinit views are assigned in initView, which init runs before anything else touches
     * them.
     */
    private lateinit var popupWindow: PopupWindow
    private lateinit var popupView: View
    private lateinit var turnOffModifierView: View
    private lateinit var songDurationView: View
    private lateinit var stopWatchView: View
    private lateinit var tempoChangeView: View
    private lateinit var mutedBeatsView: View

    /**
     * Stays null until setListener is called; clicks before that still dismiss the window, but
     * nothing is reported.
     */
    private var listener: ((Action) -> Unit)? = null

    enum class Action {
        TURN_OFF_MODIFIER,
        SONG_DURATION,
        STOP_WATCH,
        TEMPO_CHANGE,
        BEATS_TRAINER,
        ON_DISMISS
    }

    init {
        initView()
        initAction()
        updateView()
    }

    private fun initView() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent, so the window's size comes from the WRAP_CONTENT values
        // passed below.
        popupView = inflater.inflate(R.layout.popup_context_menu, null)
        // The final true makes the window focusable.
        popupWindow =
            PopupWindow(
                popupView,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                true
            )

        popupWindow.elevation = 20f
        turnOffModifierView = popupView.findViewById(R.id.ll_turn_off_modifier)
        songDurationView = popupView.findViewById(R.id.ll_song_duration)
        stopWatchView = popupView.findViewById(R.id.ll_stop_watch)
        tempoChangeView = popupView.findViewById(R.id.ll_inc_tempo_change)
        mutedBeatsView = popupView.findViewById(R.id.ll_muted_beats_trainer)

        popupWindow.isOutsideTouchable = true
    }

    private fun initAction() {
        turnOffModifierView.setOnClickListener {
            popupWindow.dismiss()
            listener?.invoke(Action.TURN_OFF_MODIFIER)
        }
        songDurationView.setOnClickListener {
            popupWindow.dismiss()
            listener?.invoke(Action.SONG_DURATION)
        }
        stopWatchView.setOnClickListener {
            popupWindow.dismiss()
            listener?.invoke(Action.STOP_WATCH)
        }
        tempoChangeView.setOnClickListener {
            popupWindow.dismiss()
            listener?.invoke(Action.TEMPO_CHANGE)
        }
        mutedBeatsView.setOnClickListener {
            popupWindow.dismiss()
            listener?.invoke(Action.BEATS_TRAINER)
        }
    }

    private fun updateView() {
        // Turning off is offered only when some modifier is active.
        turnOffModifierView.visibility =
            if (modifierType == MetronomeModifierType.NONE) View.GONE else View.VISIBLE

        // At most one item is selected, since modifierType holds a single value; layouts can style
        // the selected state.
        songDurationView.isSelected = (modifierType == MetronomeModifierType.SONG_DURATION)
        stopWatchView.isSelected = (modifierType == MetronomeModifierType.STOPWATCH)
        tempoChangeView.isSelected = (modifierType == MetronomeModifierType.TEMPO_CHANGE)
        mutedBeatsView.isSelected = (modifierType == MetronomeModifierType.BEATS_TRAINER)
    }

    fun showPopup() {
        val location = IntArray(2)
        fromView.getLocationOnScreen(location)

        // Measured before showing so that measuredWidth is known for the x offset below.
        popupView.measure(
            View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            ),
            View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )
        )
        // Puts the popup's right edge at the anchor's horizontal centre. For example, an anchor at
        // x 500 that is 100 wide, with a popup 300 wide, gives 500 - (300 - 50) = 250. The y value
        // puts the popup's top at the anchor's vertical centre.
        val x = location[0] - (popupView.measuredWidth - fromView.width * 0.5)
        val y = location[1] + fromView.height * 0.5

        popupWindow.showAtLocation(
            fromView,
            Gravity.TOP or Gravity.START,
            x.toInt(),
            y.toInt()
        )

        // Registered only here, so a popup that was never shown reports no ON_DISMISS.
        popupWindow.setOnDismissListener {
            listener?.invoke(Action.ON_DISMISS)
        }
    }

    /**
     * Replaces any earlier listener.
     */
    fun setListener(listener: (Action) -> Unit) {
        this.listener = listener
    }
}
