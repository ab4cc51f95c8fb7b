package com.fendebex.pulse.ui.tracking.ui.activity

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.tracking.util.PracticeSessionsDataUtil

/**
 * The level-up offer after a practice session. Nothing in the tree describes it beyond its call in
 * EndPracticeSessionActivity, so this is the smallest form that call needs: the offer is shown once
 * (until it has been answered) after a session that recorded events, as a plain dialog with the
 * level-up and cancel buttons.
 */
object EnhancedLevelUpHelper {

    fun shouldShowEnhancedLevelUpForTracking(events: List<List<Int>>?): Boolean =
        !events.isNullOrEmpty() && PracticeSessionsDataUtil.getCountOfLevelUpDialogShows(App.instance()) == 0

    fun showEnhancedLevelUpDialog(
        fragmentManager: FragmentManager,
        onLevelUpButtonClick: () -> Unit,
        onCloseButtonClick: () -> Unit,
        onLevelUpButtonText: String,
        onCancelButtonText: String,
    ) {
        if (fragmentManager.isStateSaved) return
        val dialog = LevelUpDialog()
        dialog.onLevelUp = onLevelUpButtonClick
        dialog.onClose = onCloseButtonClick
        dialog.levelUpText = onLevelUpButtonText
        dialog.cancelText = onCancelButtonText
        dialog.show(fragmentManager, "EnhancedLevelUpDialog")
    }

    class LevelUpDialog : DialogFragment() {
        var onLevelUp: (() -> Unit)? = null
        var onClose: (() -> Unit)? = null
        var levelUpText: String = ""
        var cancelText: String = ""

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Rebuilt by the system (a rotation, a restored process) without its texts and callbacks: it closes,
            // and the end-session screen offers the level-up again when it starts.
            if (onLevelUp == null) dismiss()
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            AlertDialog.Builder(requireContext())
                .setMessage(levelUpText)
                .setPositiveButton(levelUpText) { _, _ -> onLevelUp?.invoke() }
                .setNegativeButton(cancelText) { _, _ -> onClose?.invoke() }
                .create()
    }
}
