// Stand-in for the Vimeo API client's download file model (com.vimeo.networking2 of vimeo-networking-java);
// see VimeoApiClient.kt.
package com.vimeo.networking2

import org.json.JSONObject

class DownloadableVideoFile(val link: String?, val size: Long?) {
    companion object {
        internal fun fromJson(json: JSONObject) = DownloadableVideoFile(
            link = if (json.isNull("link")) null else json.getString("link"),
            size = if (json.isNull("size")) null else json.getLong("size"),
        )
    }
}
