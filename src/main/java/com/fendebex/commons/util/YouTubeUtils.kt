/*
 * Opens a YouTube watch page for the given video id through a generic ACTION_VIEW intent, handled
 * by whichever app the system resolves for the link.
 */
package com.fendebex.commons.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.fendebex.commons.R

object YouTubeUtils {
  fun openYouTubeVideoInBrowser(
    context: Context,
    videoId: String?,
    useCustomTransition: Boolean
  ) {
    val videoUrl = "https://www.youtube.com/watch?v=$videoId"
    val browserIntent = Intent(
      Intent.ACTION_VIEW,
      Uri.parse(videoUrl)
    )
    // When no app can handle the link, startActivity throws ActivityNotFoundException, and a long
    // error toast is shown instead.
    try {
      context.startActivity(browserIntent)
    } catch (e: ActivityNotFoundException) {
      Toast.makeText(context, R.string.GENERAL_ERROR_URL_REQUEST_TITLE, Toast.LENGTH_LONG).show()
    }
  }
}
