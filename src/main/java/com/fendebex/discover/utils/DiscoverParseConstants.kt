/*
 * Key names for reading discover card data and passing card, installation, transition name and
 * fragment tag values.
 */
package com.fendebex.discover.utils

object DiscoverParseConstants {
    const val SUBSCRIPTION_DETAILS_TITLE = "subscriptionDetailTitle"
    const val IS_TRIAL_ELIGIBLE = "isTrialEligible"
    const val KEY_DISCOVER_CARD = "discoverCard"
    const val KEY_INSTALLATION = "installation"
    const val KEY_TRANSITION_NAME = "transitionName"
    const val FRAGMENT_TAG = "fragment_tag"
    /**
     * Dotted path that joins the discoverCard and sections keys.
     */
    const val DISCOVER_CARD_NESTED_SECTIONS = "discoverCard.sections"
    const val DISCOVER_CARD_CONTENT_PARENT = "parent"
    const val DISCOVER_CARD_SECTIONS = "sections"
    const val KEY_DISCOVER_CARD_ID = "id"
    const val Is_WEARABLE_USER = "isWearableUser"
}
