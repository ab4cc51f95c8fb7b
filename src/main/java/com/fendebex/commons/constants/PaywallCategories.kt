/*
 * Holds category label strings, mixing spaced and hyphenated forms. DEEPLINK and FORCED_PAYWALL
 * share their exact text with PaywallSources entries.
 */
package com.fendebex.commons.constants

object PaywallCategories {
    const val perksUnveilDiscount = "Deals"
    const val finishUpgradingToPlusPrompt = "Second app open"
    const val LIBRARY = "Library"
    const val LEARN = "Learn"
    const val GENERAL_AD = "General ad"
    const val APP_ICON = "App icon"
    const val METRONOME_EXERCISES = "Metronome exercises"
    const val DEEPLINK = "Deeplink"
    const val WEARABLE = "Wearable"
    const val TRACKING = "Tracking"
    const val FORCED_PAYWALL = "Forced-paywall"
}
