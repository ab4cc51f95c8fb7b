/*
 * Checks that the user is registered and holds a streak above one, then builds the share image and
 * message on the IO dispatcher and hands them to the share sheet back on the caller's scope.
 * Unregistered users and a missing streak object end silently, while a streak of zero or one gets
 * a dialog instead. Any failure while rendering or sharing shows the same short error toast, and
 * the rendered bitmap is recycled when the coroutine finishes.
 */
package com.fendebex.home.v4.practice

import android.graphics.Bitmap
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fendebex.commons.R
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * UI entry for streak sharing: renders the share card + share message off the main thread, then opens the sheet.
 */
object StreakShareLauncher {

    /**
     * Returns at once; the rendering and sharing run in a coroutine on the given scope, so
     * cancelling that scope stops the share before the sheet opens.
     */
    fun launch(scope: CoroutineScope, activity: AppCompatActivity) {
        val parseUtils = ParseUtils()
        if (!parseUtils.isRegistered()) {
            return
        }
        val streakUser = PracticeTrackingStreak.streakUserObject ?: return
        // Any count of 1 or less counts as nothing to share: a streak of 1 shows the dialog, and a
        // streak of 2 goes on to render.
        if (streakUser.currentStreakCount <= 1) {
            showCantShare(activity)
            return
        }
        scope.launch {
            val payload = withContext(Dispatchers.IO) {
                // runCatching turns an exception from either the renderer or the message builder
                // into a null payload, so one error path covers both.
                runCatching {
                    val bitmap = StreakShareImageRenderer.render(activity, streakUser)
                    val text = buildPracticeStreakShareMessage(activity, streakUser)
                    SharePayload(text, bitmap)
                }.getOrNull()
            }
            if (payload == null) {
                Toast.makeText(
                    activity,
                    activity.getString(R.string.GENERAL_ALERT_TITLE_ERROR),
                    Toast.LENGTH_SHORT,
                ).show()
                return@launch
            }
            // Exceptions thrown while opening the share sheet are caught and reported with the
            // same generic error toast.
            val shared = runCatching {
                PracticeShareSheetLauncher.shareBitmapAndText(
                    activity,
                    payload.bitmap,
                    payload.text,
                    "streak_share",
                    "streak",
                )
            }.isSuccess
            if (!shared) {
                Toast.makeText(
                    activity,
                    activity.getString(R.string.GENERAL_ALERT_TITLE_ERROR),
                    Toast.LENGTH_SHORT,
                ).show()
            }
            // The bitmap is recycled as soon as the share call returns or fails. Anything that
            // still needs its pixels after that point must copy them first.
            payload.bitmap.recycle()
        }
    }

    /**
     * Shows a dialog with a single acknowledge button, added to the activity's fragment manager
     * under a fixed tag.
     */
    private fun showCantShare(activity: AppCompatActivity) {
        val dialog = BasicMaterialDialog.getInstance(
            activity.getString(R.string.CANT_SHARE_STREAK_ALERT_TITLE),
            activity.getString(R.string.CANT_SHARE_STREAK_ALERT_SUBTITLE),
            null,
            activity.getString(R.string.GENERAL_ALERT_BUTTON_NO_INTERNET_ACKNOWLEDGE),
            null,
        )
        dialog.show(activity.supportFragmentManager, "home_v4_streak_share_blocked")
    }

    /**
     * Carries the text and bitmap out of the IO block; the bitmap stays owned by the launch
     * coroutine until it is recycled.
     */
    private data class SharePayload(val text: String, val bitmap: Bitmap)
}
