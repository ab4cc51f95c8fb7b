// Stand-in for Klaviyo's Android SDK (com.klaviyo:analytics, not served by a registry). Nothing is sent: the profile
// and the push token are kept in this process.
package com.klaviyo.analytics

import com.klaviyo.analytics.model.Profile

object Klaviyo {
    var profile: Profile = Profile()
        private set
    var pushToken: String? = null
        private set

    fun setProfile(profile: Profile): Klaviyo = apply { this.profile = profile }

    fun resetProfile(): Klaviyo = apply {
        profile = Profile()
        pushToken = null
    }

    fun setPushToken(pushToken: String): Klaviyo = apply { this.pushToken = pushToken }
}
