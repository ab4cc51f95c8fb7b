/*
 * Holds the fixed web addresses that settings screens open: the maker's site and social pages, the
 * legal pages, support and feedback pages, and product videos and manuals. All are compile-time
 * constants except the feature form. suggestAFeatureUrlForCurrentUser builds that address anew on
 * each call from the current Parse user.
 */
package com.fendebex.pulse.ui.settings.device.fragments.utils

import android.net.Uri
import com.parse.ParseUser

/**
 * Web pages the settings screens open (the maker's site, socials, manuals, legal pages).
 */
object SettingsUrls {
    const val FENDEBEX_WEBSITE = "https://www.vendor.example/"
    const val FENDEBEX_INSTAGRAM = "https://www.instagram.com/exampleco"
    const val FENDEBEX_FACEBOOK = "https://m.facebook.com/exampleco"
    const val FENDEBEX_YOUTUBE = "https://www.youtube.com/@exampleco"
    const val FENDEBEX_TIKTOK = "https://www.tiktok.com/@exampleco"
    const val FENDEBEX_TWITTER = "https://mobile.twitter.com/exampleco"

    const val TERMS_OF_SERVICE = "https://www.metronome-maker.example/terms-of-paid-services"
    const val PRIVACY_POLICY = "https://www.metronome-maker.example/app-privacy-policy"
    const val PROTECTION_PLAN_TERMS_AND_CONDITIONS = "https://www.vendor.example/pages/protection-plan-terms"

    const val HELP_CENTRE_URL = "https://support.vendor.example/hc/en-us"
    const val CONTACT_SUPPORT = "https://help.metronome-app.example/hc/requests/new"
    const val SUGGEST_A_FEATURE = "https://www.vendor.example/pages/suggest-a-feature"

    const val HOW_TO_VIDEOS_CORE = "https://www.vendor.example/pages/how-to-videos-core"
    const val HOW_TO_VIDEOS_PULSE = "https://www.vendor.example/pages/how-to-videos-pulse"
    const val MANUAL_CORE = "https://www.vendor.example/pages/manual-core"
    const val MANUAL_PULSE = "https://www.vendor.example/pages/manual-pulse"

    /** The feature form, pre-filled with the signed-in user's e-mail when there is one. */
    fun suggestAFeatureUrlForCurrentUser(): String {
        // getCurrentUser returns null when nobody is signed in, and the safe call then yields
        // null. isNullOrBlank sends that case, and a blank address, to the plain form. Uri.encode
        // escapes characters such as @ and + so the address reaches the form as one query value.
        val email = ParseUser.getCurrentUser()?.email
        return if (email.isNullOrBlank()) SUGGEST_A_FEATURE
        else "$SUGGEST_A_FEATURE?email=${Uri.encode(email)}"
    }
}
