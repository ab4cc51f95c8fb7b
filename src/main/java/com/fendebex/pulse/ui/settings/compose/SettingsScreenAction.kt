/*
 * Names each action the settings screen can trigger; entries hold no data, so their order only
 * sets ordinals.
 */
package com.fendebex.pulse.ui.settings.compose

enum class SettingsScreenAction {
    APP_NOTIFICATIONS,
    SUGGEST_FEATURE,
    EMAIL_SUPPORT,
    WEBSITE,
    INSTAGRAM,
    FACEBOOK,
    YOUTUBE,
    TIKTOK,
    TWITTER,
    FOUNDER_INSTAGRAM,
    FOUNDER_FACEBOOK,
    FOUNDER_TIKTOK,
    FOUNDER_X,
    FOUNDER_YOUTUBE,
    WHATS_NEW,
    RATE_APP,
    SHARE_APP,
    TERMS_OF_USE,
    PRIVACY_POLICY,
    DEBUG_SCREEN
}
