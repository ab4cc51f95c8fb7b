// Stand-in for Klaviyo's profile (com.klaviyo:analytics, not served); see ../Klaviyo.kt.
package com.klaviyo.analytics.model

data class Profile(val externalId: String? = null, val email: String? = null)
