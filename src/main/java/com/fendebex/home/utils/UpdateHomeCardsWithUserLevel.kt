/*
 * Filters the discover card list by the current Parse user's level. Users at level 2 or above lose
 * the core two home and pulse home cards, and everyone else gets the list unchanged. The removal
 * mutates the ArrayList passed in and returns that same list.
 */
package com.fendebex.home.utils

import com.parse.ParseUser
import com.fendebex.home.repository.model.DiscoverCard
import com.fendebex.user.utils.ParseUserUtils

/*
    This is an util class that updates home cards array based on user level
*/

object UpdateHomeCardsWithUserLevel {

    fun checkAndRemoveWearableItems(cards: ArrayList<DiscoverCard>): ArrayList<DiscoverCard> {
        return if (isWearableUser()) {
            removeWearableItems(cards)
        } else {
            cards
        }
    }

    private fun isWearableUser(): Boolean {
        val parseUser = ParseUser.getCurrentUser()
        // A null level counts as 0, which keeps every card.
        val userLevel = ParseUserUtils().getUserLevel(parseUser) ?: 0
        return userLevel >= 2
    }

    private fun removeWearableItems(homeCards: ArrayList<DiscoverCard>): ArrayList<DiscoverCard> {
        // Precondition: the list holds a card with each id, because [0] on an empty filter result
        // throws IndexOutOfBoundsException; only the first match of each id is removed.
        val coreTwoHome = homeCards.filter { it.id.contentEquals(DiscoverDummyConstants.DISCOVER_UID_CORE_TWO_HOME) }
        homeCards.remove(coreTwoHome[0])
        val pulseHome = homeCards.filter { it.id.contentEquals(DiscoverDummyConstants.DISCOVER_UID_PULSE_HOME) }
        homeCards.remove(pulseHome[0])
        return homeCards
    }
}
