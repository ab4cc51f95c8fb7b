/*
 * Holds the values the user profile screen renders as one immutable data class, so a change yields
 * a new copy instead of mutating fields.
 */
package com.fendebex.pulse.ui.user.profile

import android.graphics.Bitmap
import com.fendebex.commons.R

/**
 * Defaults describe an unregistered user with no image, email treated as verified, no banners
 * shown, completion at 100 percent and an empty preference list.
 */
data class UserProfileUiState(
    val isRegistered: Boolean = false,
    val completeName: String = "",
    val email: String = "",
    val joinedDate: String = "",
    val subscriptionStatusIconRes: Int = R.drawable.ic_badge_free,
    val profileImageBitmap: Bitmap? = null,
    val hasProfileImage: Boolean = false,
    val isEmailVerified: Boolean = true,
    val hasPlusEntitlement: Boolean = false,
    val shouldShowSubscriptionBanner: Boolean = false,
    val shouldShowEmailVerificationBanner: Boolean = false,
    val shouldShowProfileCompletionBanner: Boolean = false,
    val profileCompletionPercent: Int = 100,
    val profileCompletionTitle: String = "",
    val preferences: List<UserProfilePreferenceUiState> = emptyList()
)
