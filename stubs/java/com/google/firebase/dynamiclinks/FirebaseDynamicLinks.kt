// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links, not served by a registry; the
// service itself is shut down). Links are built locally: the "short" link is the long form
// `<domainUriPrefix>/?link=<deep link>&apn=..&st=..&si=..`, and getDynamicLink(intent) reads the intent's data back:
// such a link gives its `link` parameter, any other URI is taken as the deep link itself.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDynamicLinks private constructor() {

    fun getDynamicLink(intent: Intent?): Task<PendingDynamicLinkData?> {
        val data = intent?.data ?: return Tasks.forResult(null)
        val link = data.getQueryParameter("link")?.let { Uri.parse(it) } ?: data
        return Tasks.forResult(PendingDynamicLinkData(link))
    }

    fun createDynamicLink(): DynamicLink.Builder = DynamicLink.Builder()

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = instance
    }
}

class PendingDynamicLinkData(val link: Uri?)

class ShortDynamicLink(val shortLink: Uri) {
    object Suffix {
        const val UNGUESSABLE = 1
        const val SHORT = 2
    }
}

class DynamicLink private constructor(val uri: Uri) {

    class Builder {
        private var link: Uri? = null
        var domainUriPrefix: String = ""
        internal var android: AndroidParameters? = null
        internal var social: SocialMetaTagParameters? = null

        fun setLink(link: Uri): Builder = apply { this.link = link }

        fun buildDynamicLink(): DynamicLink {
            val uri = Uri.parse(domainUriPrefix.trimEnd('/') + "/").buildUpon()
            link?.let { uri.appendQueryParameter("link", it.toString()) }
            android?.packageName?.let { uri.appendQueryParameter("apn", it) }
            social?.title?.let { uri.appendQueryParameter("st", it) }
            social?.imageUrl?.let { uri.appendQueryParameter("si", it.toString()) }
            return DynamicLink(uri.build())
        }

        fun buildShortDynamicLink(suffix: Int): Task<ShortDynamicLink> =
            if (link == null || domainUriPrefix.isEmpty()) {
                Tasks.forException(IllegalArgumentException("A dynamic link needs a link and a domain URI prefix"))
            } else {
                Tasks.forResult(ShortDynamicLink(buildDynamicLink().uri))
            }
    }

    class AndroidParameters(val packageName: String?) {
        class Builder(var packageName: String? = null) {
            fun build() = AndroidParameters(packageName)
        }
    }

    class SocialMetaTagParameters(val title: String?, val imageUrl: Uri?) {
        class Builder {
            var title: String? = null
            var imageUrl: Uri? = null
            fun build() = SocialMetaTagParameters(title, imageUrl)
        }
    }
}
