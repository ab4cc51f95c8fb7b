/*
 * Gives paywall rows a fixed identity, with the constants grouped by blank lines.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.model

enum class PaywallItemId {
    INTRODUCTION,

    TRIAL,

    ANNUAL,
    MONTHLY,

    UNLIMITED_LIBRARY,
    LIBRARY_CLOUD_BACKUP,
    INCREMENTAL,
    MUTED_BEATS,
    CUSTOM_SOUNDS,
    CUSTOMIZE_HOME,
    FULL_PRACTICE_CALENDAR,
    ADD_MISSING_SESSIONS,
    PERSONALIZED_INSTRUMENTS,
    NO_ADS,
    CUSTOMIZE_NAVIGATION,
    FIFTY_VIDEOS,
    TUNING_PROFILES,
    CUSTOM_APP_ICON,
    DISCOUNTS_MUSIC_BRANDS,

    ABOUT,
    RESTORE_TERMS,
    SOURCE_DISPLAY,
    MANAGE_SUBSCRIPTION,
    CHARTS,

    /**
     * NONE is the default for `TextItem.paywallItemId`, so a text row with no identity still holds
     * a non-null value.
     */
    NONE
}
