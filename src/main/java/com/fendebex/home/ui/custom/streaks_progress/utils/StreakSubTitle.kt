/*
 * Picks one of six localized celebration phrases at random and appends a period to it, giving a
 * calmer variant of the celebration titles.
 */
package com.fendebex.home.ui.custom.streaks_progress.utils

import android.content.Context
import com.fendebex.commons.R

object StreakSubTitle {
    fun getRandomTitleWithoutExclamation(mContext: Context): String {
        val titles = arrayOf(
            mContext.resources.getString(R.string.CELEBRATE_PRACTICE_SESSION_NICE_EFFORT_TITLE) + ".",
            mContext.resources.getString(R.string.CELEBRATE_PRACTICE_SESSION_WELL_DONE_TITLE) + ".",
            mContext.resources.getString(R.string.CELEBRATE_PRACTICE_SESSION_GREAT_JOB_TITLE) + ".",
            mContext.resources.getString(R.string.CELEBRATE_PRACTICE_SESSION_NICE_WORK_TITLE) + ".",
            mContext.resources.getString(R.string.CELEBRATE_PRACTICE_SESSION_YOURE_ON_FIRE_TITLE) + ".",
            mContext.resources.getString(R.string.CELEBRATE_PRACTICE_SESSION_WAY_TO_GO_TITLE) + ".",
        )
        // indices.random() draws uniformly from 0..5, so each phrase has a one-in-six chance and
        // repeated calls may return the same phrase.
        return titles[titles.indices.random()]
    }
}
