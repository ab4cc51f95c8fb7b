package com.fendebex.pulse.ui.user.profile

/**
 * Action requested for the profile image.
 */
enum class UserProfileImageAction {
    TAKE_PHOTO,
    CHOOSE_PHOTO,
    REMOVE_PHOTO,
}
