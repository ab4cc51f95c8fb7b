/*
 * Builds shareable deep links for learn content. Each link overload checks the fields it needs,
 * then checks connectivity. It then passes a title, description, image and a JSON payload naming
 * the object's class and objectId to DeepLinkBuilder.generateDeepLink, and forwards that result
 * unchanged. Missing data is reported at once as IncompleteData. An offline device gets
 * completion(null, null), so callers must handle a null URL with a null error.
 */
package com.fendebex.pulse.utilities.deeplink

import android.net.Uri
import com.fendebex.commons.util.NetworkUtils
import com.fendebex.pulse.data.model.parseobjects.learn.ContentCategory
import com.fendebex.pulse.data.model.parseobjects.learn.ContentItem
import com.fendebex.pulse.ui.base.App
import org.json.JSONObject

object ContentDynamicLinkGenerator {
    fun link(
        contentItem: ContentItem,
        completion: (Uri?, DeepLinkBuilder.DeepLinkShareError?) -> Unit
    ) {
        // Each required field returns through completion, so it runs once and nothing is saved
        // when objectId, localized name, localized HTML or thumbnail URL is null.
        val id = contentItem.objectId
            ?: return completion(null, DeepLinkBuilder.DeepLinkShareError.IncompleteData)

        val name = contentItem.getLocalizedName()
            ?: return completion(null, DeepLinkBuilder.DeepLinkShareError.IncompleteData)

        val html = contentItem.getLocalizedHtml()
            ?: return completion(null, DeepLinkBuilder.DeepLinkShareError.IncompleteData)

        val imageUrl = contentItem.thumbnailImageFile?.url
            ?: return completion(null, DeepLinkBuilder.DeepLinkShareError.IncompleteData)

        // Removes anything between angle brackets to get plain text for the link preview.
        var description = html.replace("<[^>]+>".toRegex(), "")
        if (description.isNotEmpty()) description = description.substring(1)
        val maxLength = 150
        // Caps the preview at 150 characters: a 200-character description becomes its first 150
        // characters plus an ellipsis, 151 in all, while 150 or fewer pass through unchanged.
        val shortDescription =
            if (description.length > maxLength) {
                description.take(maxLength) + "\u2026"
            } else {
                description
            }

        if (!NetworkUtils.isNetworkAvailable(App.instance().applicationContext)) {
            completion(null, null)
            return
        }

        val parameters = JSONObject()
        // The payload pairs the class name, read from a throwaway instance, with objectId to
        // identify the shared object.
        parameters.put("class", ContentItem().className)
        parameters.put("objectId", id)

        val deeplinkID = DeepLinkBuilder.generateRandomID()
        DeepLinkBuilder.generateDeepLink(
            deeplinkID,
            name,
            shortDescription,
            imageUrl,
            parameters
        ) { resultUrl, error -> completion(resultUrl, error) }
    }

    /**
     * Category links need only objectId and localized name; the description and image passed on
     * are fixed values, not taken from the category.
     */
    fun link(
        category: ContentCategory,
        completion: (Uri?, DeepLinkBuilder.DeepLinkShareError?) -> Unit
    ) {
        val id = category.objectId
            ?: return completion(null, DeepLinkBuilder.DeepLinkShareError.IncompleteData)

        val name = category.localizedName
            ?: return completion(null, DeepLinkBuilder.DeepLinkShareError.IncompleteData)

        if (!NetworkUtils.isNetworkAvailable(App.instance().applicationContext)) {
            completion(null, null)
            return
        }

        val parameters = JSONObject()
        parameters.put("class", ContentCategory().className)
        parameters.put("objectId", id)

        val deeplinkID = DeepLinkBuilder.generateRandomID()
        DeepLinkBuilder.generateDeepLink(
            deeplinkID,
            name,
            "Acme Learn",
            "https://acme-content-static.example/learnThumbnail.png",
            parameters
        ) { resultUrl, error -> completion(resultUrl, error) }
    }
}
