/*
 * Fluent holder for a Vimeo video id and success and failure callbacks. play() asks the shared
 * Vimeo API client for that video and passes the first download link to the success callback. The
 * callbacks are read only when the response arrives.
 */
package com.fendebex.pulse.ui.learn

import com.vimeo.networking2.VimeoApiClient
import com.vimeo.networking2.vimeoCallback

class VimeoUtils {
    private var videoId: String? = null
    private var onSuccess: ((String) -> Unit)? = null
    private var onFail: (() -> Unit)? = null

    fun setVimeoId(id: String): VimeoUtils {
        this.videoId = id
        return this
    }

    fun onPlaySuccess(onSuccess: (String) -> Unit): VimeoUtils {
        this.onSuccess = onSuccess
        return this
    }

    fun onPlayFail(onFail: () -> Unit): VimeoUtils {
        this.onFail = onFail
        return this
    }

    fun play(): VimeoUtils {
        VimeoApiClient.instance().fetchVideo(
            "/videos/$videoId",
            null,
            null,
            null,
            vimeoCallback({
                // With a null or empty download list, neither callback runs.
                if (it.data?.download?.isNotEmpty() == true) onSuccess?.invoke(it.data?.download!![0].link!!)
            }, {
                onFail?.invoke()
            })
        )
        return this
    }
}
