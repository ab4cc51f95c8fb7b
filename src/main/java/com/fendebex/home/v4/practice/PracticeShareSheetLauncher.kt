/*
 * Shares a PNG and caption text through the system chooser. The bitmap is first compressed into a
 * timestamped file under a subfolder of the app cache. That file is exposed as a FileProvider
 * content URI, with read access granted to the receiving app. The text travels both as EXTRA_TEXT
 * and as a second ClipData item.
 */
package com.fendebex.home.v4.practice

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.fendebex.commons.R
import java.io.File
import java.io.FileOutputStream

object PracticeShareSheetLauncher {

    fun shareBitmapAndText(
        activity: AppCompatActivity,
        bitmap: Bitmap,
        text: String,
        cacheFolder: String,
        filePrefix: String
    ) {
        val file = writeBitmapToCache(activity, bitmap, cacheFolder, filePrefix)
        shareCachedImageAndText(activity, file, text, clipLabel = filePrefix)
    }

    fun shareCachedImageAndText(
        activity: AppCompatActivity,
        file: File,
        text: String,
        clipLabel: String
    ) {
        // getUriForFile throws unless a provider with this package-derived authority is declared
        // and its paths cover the cache subfolder.
        val authority = "${activity.packageName}.provider"
        val uri = FileProvider.getUriForFile(activity, authority, file)
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_TEXT, text)
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Putting the URI in clipData lets the read-grant flag carry through when the chooser
            // forwards the intent.
            val data = ClipData.newUri(activity.contentResolver, clipLabel, uri)
            data.addItem(ClipData.Item(text))
            clipData = data
        }
        activity.startActivity(
            Intent.createChooser(shareIntent, activity.getString(R.string.GENERAL_ACTION_SHARE))
        )
    }

    private fun writeBitmapToCache(
        context: Context,
        bitmap: Bitmap,
        cacheFolder: String,
        filePrefix: String
    ): File {
        val dir = File(context.cacheDir, cacheFolder)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // The millisecond timestamp gives each share its own name, such as
        // practice_level_<millis>.png. Older files are not deleted here, and PNG ignores the
        // quality value of 100.
        val file = File(dir, "${filePrefix}_${System.currentTimeMillis()}.png")
        FileOutputStream(file).use { out ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        }
        return file
    }
}
