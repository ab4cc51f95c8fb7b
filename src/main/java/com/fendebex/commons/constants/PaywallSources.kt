/*
 * Maps constant names to hyphenated label strings, one per constant, with no logic attached. Many
 * labels start with a word that also appears in PaywallCategories, such as Library or Learn.
 * perksUnveilDiscount and finishUpgradingToPlusPrompt exist in both objects with different values,
 * so references should keep the object name. paywallDeepLink and forcedPaywall hold exactly the
 * same text as the DEEPLINK and FORCED_PAYWALL categories.
 */
package com.fendebex.commons.constants

object PaywallSources {
    const val contextMenuOption = "Metronome-incremental-tempo-change"
    const val contextMenuOptionBeats = "Metronome-muted-beats-trainer"
    const val paywallDeepLink = "Deeplink"
    const val instrumentSelection = "Tracking-personalize-instruments"
    const val perksUnveilDiscount = "Deals-unveil-discount"
    const val appOnlyUserFirstStepsSkipped = "Onboarding-app-only"
    const val wearableOnboardingFinished = "Register-wearable"
    const val appUpdatePlusSubscriptionOnboardingFinished = "Plus-initial-launch"
    const val marketingCampaignForUser = "Glitter-campaign-alert"
    const val finishUpgradingToPlusPrompt = "Onboarding-second-app-open"
    const val advertisementHomeCard = "Home-product-card"
    const val advertisementLibraryFreeBadge = "Library-free-badge"
    const val advertisementLibraryMain = "Library-advertisement-button"
    const val advertisementLearnFreeBadge = "Learn-free-badge"
    const val advertisementUserSettingsBanner = "User-profile-banner"
    const val advertisementUserSettingsSubscriptionItem = "User-profile-subscription-menu"
    const val settingsFreeBadge = "Settings-free-badge"
    const val unlockAllVideosInLearn = "Learn-advertisement-button"
    const val contentVideoWatch = "Learn-watch-video"
    const val accountRegistrationPostOnboarding = "Account-registration-post-onboarding"
    const val accountLoginPostOnboarding = "Account-log-in-post-onboarding"
    const val homePromotion = "Home-discount-card"
    const val addMissingSessionFromDatePicker = "Tracking-add-missing-session-too-far-back"
    const val addMissingSessionFromAllSessions = "Tracking-add-missing-session-all-sessions"
    const val addMissingSessionFromCalendar = "Tracking-add-missing-session-calendar"
    /**
     * Library labels come as add-full and edit-capacity-exceeded variants for songs and setlists,
     * plus merge and import variants further down.
     */
    const val librarySongAdd = "Library-add-song-full"
    const val libraryMerge = "Library-merge-full"
    const val librarySetlistAdd = "Library-add-setlist-full"
    const val librarySongEdit = "Library-edit-song-capacity-exceeded"
    const val librarySetlistEdit = "Library-edit-setlist-capacity-exceeded"
    const val appIconSelection = "App-icon"
    const val forcedPaywall = "Forced-paywall"
    const val importingSetlistFromDeepLink = "Library-import-setlist-full"
    const val importingSongFromDeepLink = "Library-import-song-full"
}
