/*
 * Picks one of six localized celebration titles at random, each ending in an added period, for use
 * as a streak subtitle.
 */
package com.fendebex.discover.ui.custom.streaks_progress.utils

import android.content.Context
import com.fendebex.commons.R

object StreakSubTitle {
    fun getRandomTitleWithoutExclamation(mContext: Context): String {
        val array = arrayOf(
            "${mContext.resources.getString(R.string.CELEBRATE_PRACTICE_SESSION_NICE_EFFORT_TITLE)}.",
            "${mContext.resources.getString(R.string.CELEBRATE_PRACTICE_SESSION_WELL_DONE_TITLE)}.",
            "${mContext.resources.getString(R.string.CELEBRATE_PRACTICE_SESSION_GREAT_JOB_TITLE)}.",
            "${mContext.resources.getString(R.string.CELEBRATE_PRACTICE_SESSION_NICE_WORK_TITLE)}.",
            "${mContext.resources.getString(R.string.CELEBRATE_PRACTICE_SESSION_YOURE_ON_FIRE_TITLE)}.",
            "${mContext.resources.getString(R.string.CELEBRATE_PRACTICE_SESSION_WAY_TO_GO_TITLE)}."
        )

        // indices.random() draws uniformly from 0..5, so each title has a one-in-six chance, and
        // all six strings are looked up on every call.
        return array[array.indices.random()]
    }
}
