/*
 * Shows a popup menu of preset actions anchored below a given view and reports the chosen item to
 * one callback as an Action. The constructor flags decide whether the edit-setlist and
 * load-setlist rows appear. Each showPopup call inflates a fresh layout and creates a new
 * PopupWindow. Choosing an item dismisses the window and sends that item's Action. Any dismissal,
 * including those caused by an item click or dismissPopup, also reports ON_DISMISS, so the
 * listener can receive two events for one choice.
 */
package com.fendebex.pulse.ui.metronome.views

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.fendebex.pulse.R

class PresetLoaderPopup(val context: Context) {

    private var popupWindow: PopupWindow? = null
    private var listener: ((Action) -> Unit)? = null
    private var editSetlistItemVisible: Boolean = false
    private var loadSetlistItemVisible: Boolean = false

    constructor(context: Context, editSetlistItemVisible: Boolean, loadSetlistItemVisible: Boolean) : this(context) {
        this.editSetlistItemVisible = editSetlistItemVisible
        this.loadSetlistItemVisible = loadSetlistItemVisible
    }

    fun showPopup(fromView: View) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.popup_preset_loader, null)

        // The final true makes the window focusable, so it takes input while it is shown.
        popupWindow = PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true)

        val editSetlist = popupView.findViewById<LinearLayout>(R.id.ll_edit_setlist)
        val loadSong = popupView.findViewById<LinearLayout>(R.id.ll_load_song)
        val loadSetlist = popupView.findViewById<LinearLayout>(R.id.ll_load_setlist)

        editSetlist.visibility = if (editSetlistItemVisible) View.VISIBLE else View.GONE
        // The load-song row has no flag and keeps whatever visibility the layout gives it.
        loadSetlist.visibility = if (loadSetlistItemVisible) View.VISIBLE else View.GONE

        editSetlist.setOnClickListener {
            popupWindow?.dismiss()
            listener?.invoke(Action.EDIT_SETLIST)
        }

        loadSong.setOnClickListener {
            popupWindow?.dismiss()
            listener?.invoke(Action.LOAD_SONG)
        }

        loadSetlist.setOnClickListener {
            popupWindow?.dismiss()
            listener?.invoke(Action.LOAD_SETLIST)
        }

        popupWindow?.isOutsideTouchable = true

        val fromViewLocation = IntArray(2)
        fromView.getLocationOnScreen(fromViewLocation)

        // The view is measured with no limits before it is shown, so measuredWidth can be used to
        // place it.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

        // For example, with the anchor at x = 500, width 100 and a popup width of 300, x = 500 -
        // (300 - 40) = 240. The popup's right edge then sits 40% of the way across the anchor.
        val xOffset = fromViewLocation[0] - (popupView.measuredWidth - fromView.width * 0.4)
        // For example, with the anchor at y = 100 and height 50, y = 100 + 45 = 145, just above
        // the anchor's bottom edge.
        val yOffset = fromViewLocation[1] + fromView.height * 0.9

        popupWindow?.showAtLocation(fromView, Gravity.START or Gravity.TOP, xOffset.toInt(), yOffset.toInt())

        // Set after showAtLocation, and it reports every later dismissal of this window to the
        // listener.
        popupWindow?.setOnDismissListener {
            listener?.invoke(Action.ON_DISMISS)
        }
    }

    fun dismissPopup() {
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        }
    }

    /**
     * Only one listener is kept, and a later call replaces it.
     */
    fun setListener(listener: ((Action) -> Unit)) {
        this.listener = listener
    }

    enum class Action {
        EDIT_SETLIST,
        LOAD_SONG,
        LOAD_SETLIST,
        ON_DISMISS
    }
}
