// Stand-in for the Kotlin extensions of Firebase Dynamic Links (firebase-dynamic-links-ktx, not served by a
// registry); see ../FirebaseDynamicLinks.kt.
package com.google.firebase.dynamiclinks.ktx

import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.firebase.ktx.Firebase

val Firebase.dynamicLinks: FirebaseDynamicLinks
    get() = FirebaseDynamicLinks.getInstance()

fun FirebaseDynamicLinks.shortLinkAsync(suffix: Int, init: DynamicLink.Builder.() -> Unit): Task<ShortDynamicLink> =
    createDynamicLink().apply(init).buildShortDynamicLink(suffix)

fun DynamicLink.Builder.androidParameters(init: DynamicLink.AndroidParameters.Builder.() -> Unit) {
    // An unset package name stays null here, so no apn is added; Firebase's builder defaults it to
    // the app's own package.
    android = DynamicLink.AndroidParameters.Builder().apply(init).build()
}

fun DynamicLink.Builder.socialMetaTagParameters(init: DynamicLink.SocialMetaTagParameters.Builder.() -> Unit) {
    social = DynamicLink.SocialMetaTagParameters.Builder().apply(init).build()
}
