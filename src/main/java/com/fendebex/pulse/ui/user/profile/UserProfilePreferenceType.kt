/*
 * Eleven row kinds, from profile fields to log-out and account deletion.
 */
package com.fendebex.pulse.ui.user.profile

enum class UserProfilePreferenceType {
    NAME,
    EMAIL,
    PASSWORD,
    SUBSCRIPTION,
    MUSIC_STYLE,
    SKILL_LEVEL,
    BIRTHDAY,
    GENDER,
    COUNTRY,
    LOG_OUT,
    DELETE_ACCOUNT,
}
