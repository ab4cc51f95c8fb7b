/*
 * Gives bottom sheet dialogs a light or dark style that follows the system theme, pins the window
 * to the bottom at full width, and tints the system bars to a themed surface color. getTheme
 * supplies the style to both onCreateDialog and setStyle. onStart styles the window once the
 * dialog is shown and adds a bottom scrim overlay, which onDismiss removes. Crashes from a bad
 * window token or from creating the decor caption dismiss the sheet instead of propagating.
 */
package com.fendebex.pulse.ui.base

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.annotation.StyleRes
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fendebex.commons.R
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.SystembarUtils

abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Set in onStart and removed and cleared in onDismiss; null before the sheet starts and after
     * it is dismissed.
     */
    private var bottomScrimOverlay: View? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : BottomSheetDialog(requireContext(), theme) {
            override fun setContentView(view: View) {
                try {
                    super.setContentView(view)
                } catch (e: NullPointerException) {
                    // A platform crash while creating the decor caption view only dismisses the sheet
                    if (e.stackTrace.any { it.className == "com.android.internal.policy.DecorView" && it.methodName == "createDecorCaptionView" }) {
                        dismissAllowingStateLoss()
                    } else {
                        throw e
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, theme)
    }

    override fun onStart() {
        try {
            // super.onStart shows the dialog; on a bad token the sheet is dismissed and none of
            // the window styling below runs.
            super.onStart()
        } catch (e: WindowManager.BadTokenException) {
            dismissAllowingStateLoss()
            return
        }

        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            attributes.windowAnimations = R.style.dialogBottomAnimation
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT

            setBackgroundDrawableResource(android.R.color.transparent)

            // One light flag drives both the navigation bar tint and the bar icon appearance, so
            // they always agree.
            val light = ColorsUtil.isSystemLight(requireContext())
            val surfaceColor = ColorsUtil.resolveColorInt(requireContext(), R.attr.SBSixthColor)

            SystembarUtils.setNavigationBarColorForDialog(this, surfaceColor, light)

            dialog?.window?.let { window ->
                bottomScrimOverlay = SystembarUtils.addBottomInsetScrimOverlay(
                    window, surfaceColor, activity
                )
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                insetsController?.setSystemBarsAppearance(
                    if (light) WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS else 0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                )
            } else {
                if (light) {
                    decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                } else {
                    // Older APIs set systemUiVisibility as a whole, so 0 also clears any other
                    // flags.
                    decorView.systemUiVisibility = 0
                }
            }
        }
    }

    @StyleRes
    override fun getTheme(): Int {
        // The system setting is read on every call, so the style matches the current light or dark
        // mode.
        return if (ColorsUtil.isSystemLight(requireContext())) {
            R.style.BaseBottomSheetDialogLight
        } else {
            R.style.BaseBottomSheetDialogDark
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        SystembarUtils.removeBottomInsetScrimOverlay(bottomScrimOverlay)
        bottomScrimOverlay = null
        super.onDismiss(dialog)
    }
}
