/*
 * Two banner kinds: email verification and profile completion.
 */
package com.fendebex.pulse.ui.user.profile

internal enum class UserProfileBannerType {
    EMAIL_VERIFICATION,
    PROFILE_COMPLETION,
}
