/*
 * Collects the string keys used when reading discover card data and other values.
 */
package com.fendebex.home.utils

object DiscoverParseConstants {
    const val KEY_DISCOVER_CARD = "discoverCard"
    const val KEY_DISCOVER_CARD_ID = "id"
    const val DISCOVER_CARD_SECTIONS = "sections"
    /**
     * Expands at compile time to "discoverCard.sections", so renaming either part key changes this
     * path too.
     */
    const val DISCOVER_CARD_NESTED_SECTIONS = "$KEY_DISCOVER_CARD.$DISCOVER_CARD_SECTIONS"
    const val DISCOVER_CARD_CONTENT_PARENT = "parent"
    const val KEY_INSTALLATION = "installation"
    const val FRAGMENT_TAG = "fragment_tag"
    const val KEY_TRANSITION_NAME = "transitionName"
    const val IS_TRIAL_ELIGIBLE = "isTrialEligible"
    const val SUBSCRIPTION_DETAILS_TITLE = "subscriptionDetailTitle"
    const val Is_WEARABLE_USER = "isWearableUser"
}
