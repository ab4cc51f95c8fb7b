// Stand-in for the Vimeo API client's video model (com.vimeo.networking2 of vimeo-networking-java); see VimeoApiClient.kt.
package com.vimeo.networking2

import org.json.JSONObject

class Video(val download: List<DownloadableVideoFile>?) {
    companion object {
        internal fun fromJson(json: JSONObject): Video {
            val files = json.optJSONArray("download") ?: return Video(null)
            return Video((0 until files.length()).map { DownloadableVideoFile.fromJson(files.getJSONObject(it)) })
        }
    }
}
