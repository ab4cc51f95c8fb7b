/*
 * Lists each link kind with the string identifier that DeepLinkParser compares to a link's last
 * path segment. fromId does that lookup and returns null for any string matching no identifier,
 * which sends the parser to its parameter-based branch.
 */
package com.fendebex.pulse.utilities.deeplink

enum class DeepLinkTypes(val identifier: String) {

    CONTENT_ITEM("learn-content-item"),
    CONTENT_CATEGORY("learn-content-category"),
    LIBRARY_SONG("library-song"),
    LIBRARY_SETLIST("library-setlist"),
    LIBRARY("library"),

    HOME("home"),
    PLAYER("player"),
    LEARN("learn"),
    PLUS_DEALS("plus-deals"),
    SHOP("shop"),
    OPEN("open"),

    // Tags
    CAMPAIGN("campaign"),
    SUBSCRIBE_PLUS("subscribe-plus"),

    // PAYWALL TAGS
    PLUS_OFFER("plus-offer"),
    STOMP("stomp-deal"),
    LAST_CHANCE_OFFER("last-chance-offer"),
    WELCOME_GIFT("welcome-gift"),
    PLUS_SEASONAL("plus-seasonal"),

    UNLOCK_CONTACT_TUNER("unlock-contact-tuning"),

    // PAYWALL TAGS
    RENEWAL_OFFER("renewal-offer"),
    RENEWAL_GIFT("renewal-gift"),
    COMEBACK_GIFT("comeback-gift"),
    TEN_HOURS_PRACTICE_GIFT("10h-practice-gift"),
    SECRET_DEAL("secret-deal"),
    ONBOARDING_DEAL("onboarding-deal"),

    // DEFAULT PAYWALL TAGS
    PROMPT_PRESENTATION_TEST("prompt-presentation-test"),
    DEFAULT_PAYWALL("default"),
    DEFAULT_SUBSCRIBERS_AUTO_RENEWAL_OFF("default-subscribers-auto-renewal-off"),
    ;

    companion object {
        /**
         * Matching is exact and case-sensitive, scanning values in declaration order and taking
         * the first hit, so identifiers must stay unique; for example, "renewal-gift" gives
         * RENEWAL_GIFT and "Home" gives null.
         */
        fun fromId(id: String): DeepLinkTypes? {
            return values().firstOrNull { it.identifier == id }
        }
    }
}
