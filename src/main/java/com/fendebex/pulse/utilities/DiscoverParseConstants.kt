/*
 * String keys for discover card fields, installation and transition name, including the dotted
 * path to a card's nested sections.
 */
package com.fendebex.pulse.utilities

object DiscoverParseConstants {
  const val DISCOVER_CARD_NESTED_SECTIONS = "discoverCard.sections"
  const val KEY_DISCOVER_CARD = "discoverCard"
  const val KEY_DISCOVER_CARD_ID = "id"
  const val KEY_INSTALLATION = "installation"
  const val KEY_TRANSITION_NAME = "transitionName"

  const val DISCOVER_CARD_SECTIONS = "sections"
  const val DISCOVER_CARD_CONTENT_PARENT = "parent"
}
