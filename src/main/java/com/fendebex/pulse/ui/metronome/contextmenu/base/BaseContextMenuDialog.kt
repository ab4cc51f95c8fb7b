package com.fendebex.pulse.ui.metronome.contextmenu.base

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.fendebex.commons.R
import com.fendebex.pulse.ui.metronome.contextmenu.ContextMenuManager

/**
 * The plain-dialog counterpart of [BaseContextMenuBottomSheetDialog] (the tracking pickers): a
 * full-width window at the bottom; initView and initAction run in that order once the view
 * exists, and the listener hears every dismissal.
 */
abstract class BaseContextMenuDialog<L : BaseListener> : DialogFragment() {

    protected var listener: L? = null
    protected abstract fun initView()
    protected abstract fun initAction()
    protected val contextMenuManager by lazy { ContextMenuManager.getInstance(false) }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return
        window.setGravity(Gravity.BOTTOM)
        window.attributes.windowAnimations = R.style.dialogBottomAnimation
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initAction()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    fun setDialogListener(listener: L?) {
        this.listener = listener
    }
}
