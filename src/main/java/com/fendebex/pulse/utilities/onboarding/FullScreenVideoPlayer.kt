package com.fendebex.pulse.utilities.onboarding

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.vimeo.networking2.VimeoApiClient
import com.vimeo.networking2.VimeoCallback
import com.vimeo.networking2.Video
import com.vimeo.networking2.VimeoResponse

object FullScreenVideoPlayer {

    /**
     * Fetches the video through VimeoApiClient and opens its first download link full screen
     * @param videoLink link of the video to fetch
     */
    fun playVideo(videoLink: String, activity: Activity?) {
        VimeoApiClient
            .instance()
            .fetchVideo(videoLink, null, null, null, object : VimeoCallback<Video> {
                override fun onSuccess(response: VimeoResponse.Success<Video>) {
                    // Only the first download entry is used; a null or empty download list or a
                    // null link opens nothing.
                    response.data.download?.firstOrNull()?.link?.let { fileLink ->
                        val intent = Intent()
                        // With a null activity the video is fetched but nothing is started.
                        activity?.apply {
                            intent.setClassName(
                                this,
                                "com.fendebex.pulse.ui.videos.PlayVideoFullActivity"
                            )
                            intent.putExtra("VIDEO_LINK", fileLink)
                            intent.putExtra("VIDEO_CLOSE_ACTION", true)
                            // If the player is already in the task, the activities above it are
                            // closed.
                            intent.flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                            this.startActivity(intent)
                        }
                    }
                }

                override fun onError(error: VimeoResponse.Error) {
                    // Errors are only logged, and the caller is never told.
                    Log.d(javaClass.simpleName, error.message)
                }
            })
    }
}
