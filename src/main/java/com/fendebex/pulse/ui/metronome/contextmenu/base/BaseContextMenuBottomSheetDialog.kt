/*
 * Provides the shared bottom sheet fragment for the metronome context menus, which a subclass
 * fills by building its views in initView and wiring handlers in initAction; onViewCreated calls
 * them in that order. onCreateDialog wraps the BottomSheetDialog so that a NullPointerException
 * thrown while creating the decor caption view dismisses the fragment instead of crashing. onStart
 * then places the window at the bottom, full width and transparent, with system bar colors and
 * icons matched to the light or dark system setting. Every dismissal is forwarded to the listener,
 * and shared menu state comes from ContextMenuManager, fetched lazily.
 */
package com.fendebex.pulse.ui.metronome.contextmenu.base

import android.annotation.TargetApi
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
import android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fendebex.commons.R
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.pulse.ui.metronome.contextmenu.ContextMenuManager

/**
 * L is the subclass's own listener type, which extends BaseListener with extra callbacks.
 */
abstract class BaseContextMenuBottomSheetDialog<L : BaseListener> : BottomSheetDialogFragment() {

    /**
     * Stays null until setDialogListener is called; every callback uses a safe call, so an unset
     * listener just skips notifications.
     */
    protected var listener: L? = null
    protected abstract fun initView()
    protected abstract fun initAction()
    /**
     * Resolved on first use and then reused for the rest of the fragment's life.
     */
    protected val contextMenuManager by lazy { ContextMenuManager.getInstance(false) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // theme here calls the overridden getTheme, so the dialog gets the light or dark style
        // chosen from the system setting.
        val dialog = object : BottomSheetDialog(requireContext(), theme) {
            override fun setContentView(view: View) {
                try {
                    super.setContentView(view)
                } catch (e: NullPointerException) {
                    // A failure while creating the decor caption view dismisses the dialog instead of crashing
                    val stackTrace: Array<StackTraceElement?> = e.stackTrace
                    // Only a frame from DecorView.createDecorCaptionView counts as recoverable;
                    // any other NullPointerException is rethrown after the loop.
                    for (element in stackTrace) {
                        val className: String? = element?.className
                        val methodName: String? = element?.methodName
                        if (className == "com.android.internal.policy.DecorView" &&
                            methodName == "createDecorCaptionView"
                        ) {
                            // Dismisses without state saving, so this works even if state was
                            // already saved, and returns without any content view being set.
                            this@BaseContextMenuBottomSheetDialog.dismissAllowingStateLoss()
                            return
                        }
                    }
                    throw e
                }
            }
        }
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle also uses getTheme, so light or dark is decided again each time the fragment is
        // created.
        setStyle(DialogFragment.STYLE_NORMAL, this.theme)

    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                window.setGravity(Gravity.BOTTOM)
                window.attributes.windowAnimations = R.style.dialogBottomAnimation
                window.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
                window.attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.setBackgroundDrawableResource(android.R.color.transparent)
                // Computed once and used for both the navigation bar color and the bar icon
                // appearance, so the two always agree.
                val isSystemLight =
                    ColorsUtil.isSystemLight(requireContext())
                SystembarUtils.setNavigationBarColorForDialog(
                    window,
                    ColorsUtil.resolveColorInt(requireContext(), R.attr.SBSixthColor),
                    isSystemLight
                )
                // On R and above, the mask limits the change to the two light-bar flags: a light
                // system sets both, a dark one clears both.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    window.insetsController?.setSystemBarsAppearance(
                        if (isSystemLight) APPEARANCE_LIGHT_NAVIGATION_BARS or APPEARANCE_LIGHT_STATUS_BARS else 0,
                        APPEARANCE_LIGHT_NAVIGATION_BARS or APPEARANCE_LIGHT_STATUS_BARS,
                    )
                } else {
                    if (isSystemLight) {
                        // On older versions the assignment replaces the whole systemUiVisibility
                        // value, including any flags set elsewhere.
                        window.decorView.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR or
                                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    } else {
                        window.decorView.systemUiVisibility = 0
                    }
                }
            }
        }
    }

    /**
     * Reads the context on each call, so requireContext throws if this runs while the fragment is
     * detached.
     */
    override fun getTheme(): Int = if (ColorsUtil.isSystemLight(requireContext())) {
        R.style.BaseBottomSheetDialogLight
    } else R.style.BaseBottomSheetDialogDark

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs before initAction, so change handlers attached in initAction are not in
        // place while initView sets the first values.
        initView()
        initAction()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every dismissal path, including dismiss() calls and the caption-view fallback
        // above.
        listener?.onDismiss()
    }

    fun setDialogListener(listener: L?) {
        this.listener = listener
    }

    companion object {
        /**
         * Argument keys for subclasses; a subclass reads DIALOG_WINDOW_HEIGHT in onStart as a
         * height in pixels.
         */
        val DIALOG_WINDOW_HEIGHT = "dialog_window_height"
        val CURRENT_BPM = "current_bpm"
    }
}
