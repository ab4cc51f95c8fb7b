// Stand-in for the Vimeo API client (com.vimeo.networking2 of vimeo-networking-java, not served by a registry).
// It fetches video metadata over HTTP from the Vimeo-like server in stubs/vimeo-server/, found through the
// system property "vimeo.api.url" (default http://127.0.0.1:8766/).
package com.vimeo.networking2

import android.os.Handler
import android.os.Looper
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class VimeoApiClient private constructor(private val baseUrl: String) {

    private val httpClient = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Fetches the video at [uri], either an API path ("/videos/<id>") or a full API link
     * ("https://api.vimeo.com/me/videos/<id>", of which only the path is used), and reports the
     * result to [callback] on the main thread.
     */
    fun fetchVideo(
        uri: String,
        fieldFilter: String?,
        queryParams: Map<String, String>?,
        cacheControl: CacheControl?,
        callback: VimeoCallback<Video>,
    ) {
        val path = uri.toHttpUrlOrNull()?.encodedPath ?: uri
        val url = baseUrl.toHttpUrl().newBuilder(path.trimStart('/'))?.apply {
            if (fieldFilter != null) addQueryParameter("fields", fieldFilter)
            queryParams?.forEach { (key, value) -> addQueryParameter(key, value) }
        }?.build()
        if (url == null) {
            deliver { callback.onError(VimeoResponse.Error("Invalid video uri: $uri")) }
            return
        }
        val request = Request.Builder().url(url).apply {
            if (cacheControl != null) cacheControl(cacheControl)
        }.build()
        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                deliver { callback.onError(VimeoResponse.Error(e.message ?: e.toString())) }
            }

            override fun onResponse(call: Call, response: Response) {
                val result = response.use {
                    val body = it.body?.string().orEmpty()
                    if (!it.isSuccessful) {
                        VimeoResponse.Error("HTTP ${it.code}: $body")
                    } else {
                        try {
                            VimeoResponse.Success(Video.fromJson(JSONObject(body)))
                        } catch (e: Exception) {
                            VimeoResponse.Error("Unreadable video response: ${e.message}")
                        }
                    }
                }
                deliver {
                    when (result) {
                        is VimeoResponse.Success -> callback.onSuccess(result)
                        is VimeoResponse.Error -> callback.onError(result)
                    }
                }
            }
        })
    }

    private fun deliver(block: () -> Unit) {
        mainHandler.post(block)
    }

    companion object {
        const val BASE_URL_SETTING = "vimeo.api.url"
        const val DEFAULT_BASE_URL = "http://127.0.0.1:8766/"

        @Volatile
        private var client: VimeoApiClient? = null

        @JvmStatic
        fun instance(): VimeoApiClient =
            client ?: synchronized(this) {
                client ?: VimeoApiClient(System.getProperty(BASE_URL_SETTING) ?: DEFAULT_BASE_URL).also { client = it }
            }
    }
}
