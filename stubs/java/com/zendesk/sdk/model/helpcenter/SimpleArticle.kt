// Stand-in for Zendesk's help-center article reference (com.zendesk:sdk, not served by a registry): the id and the
// title of an article, which the app hands to its article screen.
package com.zendesk.sdk.model.helpcenter

import java.io.Serializable

data class SimpleArticle(val id: Long?, val title: String?) : Serializable
