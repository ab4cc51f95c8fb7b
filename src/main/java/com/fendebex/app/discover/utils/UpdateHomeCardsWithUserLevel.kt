/*
 * Adjusts the list of home discover cards to the current Parse user's level. When that level is 2
 * or higher, the core and pulse home cards are removed. Otherwise the list comes back unchanged.
 */
package com.fendebex.app.discover.utils

import com.parse.ParseUser
import com.fendebex.app.discover.repository.model.DiscoverCard
import com.fendebex.user.utils.ParseUserUtils

object UpdateHomeCardsWithUserLevel {

    fun checkAndRemoveWearableItems(cards: ArrayList<DiscoverCard>): ArrayList<DiscoverCard> {
        if (isWearableUser()) {
            return removeWearableItems(cards)
        }
        return cards
    }

    // a user level of 2 or higher means the user owns a wearable
    private fun isWearableUser(): Boolean {
        val parseUserUtils = ParseUserUtils()
        // A missing level counts as 0, so the cards are kept.
        val userLevel = parseUserUtils.getUserLevel(ParseUser.getCurrentUser()) ?: 0
        return userLevel >= 2
    }

    private fun removeWearableItems(cards: ArrayList<DiscoverCard>): ArrayList<DiscoverCard> {
        // This is the same list object, so the caller's list is changed in place.
        val modifiedCards = cards
        val coreCard = modifiedCards.filter {
            it.id.contentEquals(DiscoverDummyConstants.DISCOVER_UID_CORE_HOME)
        }
        // Both cards must be present, because an empty filter result makes [0] throw. Only the
        // first match of each id is removed.
        modifiedCards.remove(coreCard[0])
        val pulseCard = modifiedCards.filter {
            it.id.contentEquals(DiscoverDummyConstants.DISCOVER_UID_PULSE_HOME)
        }
        modifiedCards.remove(pulseCard[0])
        return modifiedCards
    }
}
