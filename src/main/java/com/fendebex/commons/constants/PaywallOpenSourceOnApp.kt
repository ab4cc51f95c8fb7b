/*
 * Lists integer codes, one per constant, with no logic attached. The codes are neither contiguous
 * nor sorted, and later entries jump to values such as 55, 155, 188 and 1899. All values are
 * currently distinct, so a new code must be checked against every existing one rather than taken
 * as the next number.
 */
package com.fendebex.commons.constants

object PaywallOpenSourceOnApp {
    const val FROM_DEFAULT = 0
    const val FROM_LEARN = 1
    const val FROM_SUBSCRIPTION_CARD = 2
    const val FROM_ONBOARDING = 3
    const val FROM_DEEP_LINK = 4
    const val FROM_CONTEXT_MENU = 5
    const val FROM_MARKETING_CAMPAIGN_FOR_USER = 6
    const val FROM_DEEP_LINK_PLUS_OFFER = 7
    const val FROM_DEEP_LINK_STOMP = 8
    const val FROM_DEEP_LINK_PLUS_SEASONAL = 9
    const val FROM_DEEP_LINK_SUBSCRIBE_PLUS = 10
    const val FROM_APP_ICON_SELECTION = 11
    /**
     * No constant here uses 12; the sequence resumes at 13.
     */
    const val FROM_APP_SETTINGS = 13
    const val FROM_APP_LAUNCH_FIRST_TIME = 14
    const val FROM_INSTRUMENTS = 15
    const val FROM_DEEP_LINK_LAST_CHANCE_OFFER = 16
    const val FROM_DEEP_LINK_WELCOME_GIFT = 17
    const val FROM_DEEP_LINK_UNLOCK_CONTACT_TUNER = 18
    const val FROM_DEEP_LINK_RENEWAL_GIFT = 19
    const val FROM_DEEP_LINK_COMEBACK_GIFT = 20
    const val FROM_DEEP_LINK_TEN_HOUR_PRACTICE = 21
    const val FROM_DEEP_LINK_SECRET_DEAL = 22
    const val FROM_DEEP_LINK_ONBOARDING_DEAL = 23
    const val FROM_USER_SETTINGS = 155
    const val FROM_WELCOME_GIFT_DIALOG = 189
    /**
     * 188 is declared after 189; declaration order has no bearing on the values.
     */
    const val FROM_LIBRARY_INCREASE_STORAGE = 188
    const val FROM_CONTEXT_MENU_BEATS_TRAINER = 55
    const val FROM_HOME_PROMOTION = 66
    const val FROM_ADD_MISSING_SESSION = 200
    const val FROM_DEALS_UNVEILED_CLICK = 1367
    const val FROM_FORCED_PAYWALL = 1899
}
