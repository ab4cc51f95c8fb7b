/*
 * Decides which home-screen rows and card section types are shown while the compile-time flag is
 * off, hiding five practice and song features. Rows are filtered by their concrete model class and
 * card sections by membership in a fixed set, so both lists must change together when a feature is
 * staged in or out. When the flag is true, both filters return every input unchanged.
 */
package com.fendebex.home.v4

import com.fendebex.home.v4.model.HomeRowModel
import com.fendebex.home.v4.model.HomeSectionType
import com.fendebex.home.v4.model.practice.PracticeReminderRowModel
import com.fendebex.home.v4.model.practice.RecentPracticeRowModel
import com.fendebex.home.v4.model.practice.TotalPracticeSessionsRowModel
import com.fendebex.home.v4.model.practice.TotalPracticeTimeRowModel
import com.fendebex.home.v4.model.songs.MostPlayedSongsRowModel

/**
 * Home V4 gate for **Total practice time / Practice reminder / Total practice sessions / Most played songs /
 * Recent practice**, which are hidden from the home screen.
 * Set [isStagedPracticeAndSongsContentEnabled] to `true` to show those features again.
 */
object HomeV4StagedSectionVisibility {

    const val isStagedPracticeAndSongsContentEnabled: Boolean = false

    /**
     * Mirrors the five row classes rejected in shouldShowRowInHomeScreen, so card sections and
     * rows hide the same features.
     */
    private val stagedOutSectionTypes: Set<HomeSectionType> = setOf(
        HomeSectionType.TOTAL_PRACTICE_TIME,
        HomeSectionType.PRACTICE_REMINDER,
        HomeSectionType.TOTAL_PRACTICE_SESSIONS,
        HomeSectionType.MOST_PLAYED_SONGS,
        HomeSectionType.RECENT_PRACTICE,
    )

    fun shouldShowRowInHomeScreen(row: HomeRowModel): Boolean {
        if (isStagedPracticeAndSongsContentEnabled) return true
        // Checks the runtime class, so any other HomeRowModel subtype, including a new one, is
        // shown by default.
        return when (row) {
            is TotalPracticeTimeRowModel -> false
            is PracticeReminderRowModel -> false
            is TotalPracticeSessionsRowModel -> false
            is MostPlayedSongsRowModel -> false
            is RecentPracticeRowModel -> false
            else -> true
        }
    }

    /**
     * Keeps input order, and an empty list yields an empty list.
     */
    fun visibleRowsForHome(rows: List<HomeRowModel>): List<HomeRowModel> = rows.filter(::shouldShowRowInHomeScreen)

    fun visibleCardSectionTypes(sections: List<HomeSectionType>): List<HomeSectionType> {
        if (isStagedPracticeAndSongsContentEnabled) return sections
        // For example, [X, MOST_PLAYED_SONGS, Y] becomes [X, Y], and repeats of non-staged types
        // are kept.
        return sections.filter { it !in stagedOutSectionTypes }
    }
}
