/*
 * Builds shareable deep links for songs and setlists and reads the last path segment from an
 * incoming intent's data URI. Each entity overload packs a class tag and the shared object id into
 * a JSON payload, picks an image and a localized description, and passes them to the general
 * overload. That overload calls DeepLinkBuilder.generateDeepLink. Its completion gets either the
 * link string or an Error, with the other argument null.
 */
package com.fendebex.pulse.utilities.deeplink

import android.content.Intent
import android.util.Log
import com.fendebex.commons.R
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.ui.base.App
import org.json.JSONObject

object DeepLinkUtils {

    const val TAG = "MC_"

    fun createDynamicLink(
        song: Song?,
        sharedSongId: String,
        completion: (shareLink: String?, error: Error?) -> Unit
    ) {
        // If the song or its name is null, this returns without ever calling completion, so the
        // caller gets no callback.
        if (song != null && song.name != null) {
            val songImage = "https://files.example/downloads/deeplink/sharing-song.png"
            val songTitle: String? = song.name

            val params: MutableMap<String, String> = mutableMapOf()
            params["class"] = "SharedSong"
            // Gives a payload like {"class":"SharedSong","objectId":sharedSongId}. The id comes
            // from the parameter, not from the song object.
            params["objectId"] = sharedSongId

            val jsonObject = JSONObject(params)
            val description = App.instance().getString(R.string.LIBRARY_SONG_SHARE_DESCRIPTION)

            createDynamicLink(
                DeepLinkBuilder.generateRandomID(),
                songTitle,
                description,
                songImage,
                jsonObject,
                completion
            )
        }
    }

    fun createDynamicLink(
        setlist: Setlist?,
        sharedSetlistId: String,
        completion: (shareLink: String?, error: Error?) -> Unit
    ) {
        if (setlist != null && setlist.name != null) {
            // The image is null when the setlist has no cover file, and that null is passed on
            // unchanged.
            val setlistImage = setlist.coverFile?.url
            val setlistTitle: String? = setlist.name

            val params: MutableMap<String, String> = mutableMapOf()
            params["class"] = "SharedSetlist"
            params["objectId"] = sharedSetlistId

            val jsonObject = JSONObject(params)
            val description = App.instance().getString(R.string.LIBRARY_SETLIST_SHARE_DESCRIPTION)

            createDynamicLink(
                DeepLinkBuilder.generateRandomID(),
                setlistTitle, description, setlistImage, jsonObject, completion
            )
        }
    }

    fun createDynamicLink(
        identifier: String?,
        titleString: String?,
        description: String,
        imageUrlString: String?,
        params: JSONObject,
        completion: (shareLink: String?, error: Error?) -> Unit
    ) {
        Log.d(TAG, "started creating deeplink link for song")
        // A null identifier is replaced by a new random ID, and a null title becomes an empty
        // string.
        val id = identifier ?: DeepLinkBuilder.generateRandomID()
        val title = titleString ?: ""
        DeepLinkBuilder.generateDeepLink(
            id,
            title,
            description,
            imageUrlString,
            params
        ) { dynamicLinkUri, e ->
            if (dynamicLinkUri != null) {
                SbLog.log(TAG, "createDynamicLink success: $dynamicLinkUri")
                completion(dynamicLinkUri.toString(), null)
            } else {
                SbLog.log(TAG, "createDynamicLink error: $e")
                // The error keeps only the string form of e, which reads "null" when no exception
                // was supplied.
                completion(null, Error(e.toString()))
            }
        }
    }

    /**
     * Returns null when the intent carries no data URI; for a path ending in /song/abc it returns
     * "abc".
     */
    fun getLastPathSegmentFromIntent(intent: Intent): String? {
        val data = intent.data
        return data?.lastPathSegment
    }
}
