/*
 * When a video is fetched successfully, stores its first download link in
 * Utils.subscriptionVideoLink; errors are ignored.
 */
package com.fendebex.pulse.ui.metronome

import com.fendebex.home.utils.Utils
import com.vimeo.networking2.Video
import com.vimeo.networking2.VimeoCallback
import com.vimeo.networking2.VimeoResponse

class VimeoVideoCallback : VimeoCallback<Video?> {
    override fun onSuccess(response: VimeoResponse.Success<Video?>) {
        if (response.data != null) {
            // A null video, a null or empty download list, or a null first link leaves the stored
            // link unchanged.
            if (response.data!!.download != null && response.data!!.download!!.isNotEmpty() && response.data!!.download!![0].link != null) {
                val link = response.data!!.download!![0].link
                Utils.subscriptionVideoLink = link!!
            }
        }
    }

    override fun onError(error: VimeoResponse.Error) {
    }
}
