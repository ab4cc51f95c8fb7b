/*
 * Saves a hidden Deeplink record holding preview metadata and a parameter payload through Parse's
 * saveInBackground, then builds the share URL from the fixed domain prefix and the identifier. The
 * caller's completion is invoked from the save callback, once on each path, with either a URL or
 * an error.
 */
package com.fendebex.pulse.utilities.deeplink

import android.net.Uri
import com.parse.SaveCallback
import com.fendebex.pulse.data.model.deeplink.Deeplink
import org.json.JSONObject

object DeepLinkBuilder {
    fun getDynamicLinksDomainUriPrefix(): String {
        return "https://app.acme.example"
    }

    fun generateDeepLink(
        identifier: String,
        name: String,
        description: String?,
        imageUrl: String?,
        parameters: JSONObject,
        completion: (Uri?, DeepLinkShareError?) -> Unit
    ) {
        val deeplink = Deeplink()

        // Set values for parameters
        deeplink.put("identifier", identifier)
        deeplink.put("metaTitle", name)
        // A null description or image is stored as an empty string, so the record always has both
        // meta fields.
        deeplink.put("metaDescription", description ?: "")
        deeplink.put("metaImageUrl", imageUrl ?: "")
        deeplink.put("parameters", parameters)
        deeplink.put("isHidden", true)

        // Save object in back-end
        deeplink.saveInBackground(
            SaveCallback { error ->
                 if (error != null) {
                    // A failed save wraps the Parse exception in LinkGenerationError, and no URL
                    // is built.
                    completion(null, DeepLinkShareError.LinkGenerationError(error))
                    return@SaveCallback
                }

                // Try to generate sharing URL
                val prefix = getDynamicLinksDomainUriPrefix()
                val postfix = identifier
                // With an identifier of "abc", the URL is the prefix followed by "/abc", so the
                // identifier ties the URL to the saved record.
                val urlString = "$prefix/$postfix"
                var url: Uri? = null
                try {
                    url = Uri.parse(urlString)
                } catch (exception: Exception) {
                    // Ignored; a missing URL is reported as incomplete data below
                }
                if (url != null) {
                    completion(url, null)
                    return@SaveCallback
                }

                // Reached only when parsing left url null.
                completion(null, DeepLinkShareError.IncompleteData)
            }
        )
    }

    /**
     * Picks each of length characters independently from 62 letters and digits; a length of zero
     * or less gives an empty string because the range is empty.
     */
    fun generateRandomID(length: Int = 16): String {
        val chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        return (1..length)
            .map { chars.random() }
            .joinToString("")
    }

    // Deep Link share error object
    sealed class DeepLinkShareError {
        object IncompleteData : DeepLinkShareError()
        data class LinkGenerationError(val throwable: Throwable) : DeepLinkShareError()
    }
}
