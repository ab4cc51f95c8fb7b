/*
 * Drops the core two and pulse home cards from a discover card list when the current Parse user's
 * level is 2 or higher. The level is read again on each call. The same list is either changed in
 * place and returned, or returned as it is.
 */
package com.fendebex.discover.utils

import com.parse.ParseUser
import com.fendebex.home.repository.model.DiscoverCard
import com.fendebex.user.utils.ParseUserUtils

object UpdateHomeCardsWithUserLevel {
    private fun isWearableUser(): Boolean {
        val userLevel = ParseUserUtils().getUserLevel(ParseUser.getCurrentUser())
        // A missing level counts as not wearable.
        return if (userLevel != null) {
            userLevel >= 2
        } else {
            false
        }
    }

    private fun removeWearableItems(cards: ArrayList<DiscoverCard>): ArrayList<DiscoverCard> {
        val coreTwoObject = cards.filter { card ->
            card.id.contentEquals("dummy_core_two_home")
        }

        // Both ids must be in the list, because an empty filter result makes [0] throw.
        cards.remove(coreTwoObject[0])

        val pulseObject = cards.filter { card ->
            card.id.contentEquals("dummy_pulse_home")
        }
        cards.remove(pulseObject[0])
        return cards
    }

    fun checkAndRemoveWearableItems(cards: ArrayList<DiscoverCard>): ArrayList<DiscoverCard> {
        return if (isWearableUser()) {
            removeWearableItems(cards)
        } else {
            cards
        }
    }
}
