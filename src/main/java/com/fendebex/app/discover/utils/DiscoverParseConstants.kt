/*
 * Field names and key strings for discover card data, including a dotted path that points to the
 * sections nested under discoverCard.
 */
package com.fendebex.app.discover.utils

object DiscoverParseConstants {

    const val KEY_DISCOVER_CARD = "discoverCard"
    const val KEY_INSTALLATION = "installation"
    const val DISCOVER_CARD_CONTENT_PARENT = "parent"
    const val DISCOVER_CARD_NESTED_SECTIONS = "discoverCard.sections"
    const val DISCOVER_CARD_SECTIONS = "sections"
    const val KEY_DISCOVER_CARD_ID = "id"


}
