/*
 * Renders a practice level row into a share image, then hands the image and a localized caption to
 * the share sheet launcher. Rendering and the string lookup run on the IO dispatcher. The share
 * call and toasts run back in the scope's own context. A failure in either stage shows the same
 * generic error toast.
 */
package com.fendebex.home.v4.practice

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fendebex.commons.R
import com.fendebex.home.v4.model.practice.PracticeLevelRowModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PracticeLevelShareLauncher {

    fun launch(scope: CoroutineScope, activity: AppCompatActivity, model: PracticeLevelRowModel) {
        scope.launch {
            // Any exception from rendering or the string lookup becomes null, so one check covers
            // both.
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    val bitmap = PracticeLevelShareImageRenderer.render(activity, model)
                    val shareText = activity.getString(R.string.LEVEL_SHARE_CONTENT_TEXT)
                    Pair(bitmap, shareText)
                }.getOrNull()
            }
            if (result == null) {
                Toast.makeText(activity, activity.getString(R.string.GENERAL_ALERT_TITLE_ERROR), Toast.LENGTH_SHORT).show()
                return@launch
            }
            // A failed cache write or chooser start is only reported; the bitmap below is recycled
            // either way.
            val shared = runCatching {
                PracticeShareSheetLauncher.shareBitmapAndText(
                    activity,
                    result.first,
                    result.second,
                    cacheFolder = "practice_level_share",
                    filePrefix = "practice_level"
                )
            }.isSuccess
            if (!shared) {
                Toast.makeText(activity, activity.getString(R.string.GENERAL_ALERT_TITLE_ERROR), Toast.LENGTH_SHORT).show()
            }
            // By now the PNG has either been written to the cache file or the write has failed,
            // so the bitmap is no longer needed.
            result.first.recycle()
        }
    }
}
