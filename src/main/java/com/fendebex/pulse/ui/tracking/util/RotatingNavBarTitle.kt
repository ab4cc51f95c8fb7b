/*
 * Picks one of six localized celebration titles at random for a finished practice session, adding
 * "!" to each.
 */
package com.fendebex.pulse.ui.tracking.util

import android.content.Context
import com.fendebex.commons.R

object RotatingNavBarTitle {
    /**
     * get a random std title for a completed practice session
     *
     * @param context to access R.string
     */
    fun getRandomTitleWithExclamation(context: Context): String {
        // All six strings are resolved on each call. indices.random() uses Kotlin's default
        // Random, so the same title can come up on two calls in a row.
        listOf(
            "${context.getString(R.string.CELEBRATE_PRACTICE_SESSION_NICE_EFFORT_TITLE)}!",
            "${context.getString(R.string.CELEBRATE_PRACTICE_SESSION_WELL_DONE_TITLE)}!",
            "${context.getString(R.string.CELEBRATE_PRACTICE_SESSION_GREAT_JOB_TITLE)}!",
            "${context.getString(R.string.CELEBRATE_PRACTICE_SESSION_NICE_WORK_TITLE)}!",
            "${context.getString(R.string.CELEBRATE_PRACTICE_SESSION_YOURE_ON_FIRE_TITLE)}!",
            "${context.getString(R.string.CELEBRATE_PRACTICE_SESSION_WAY_TO_GO_TITLE)}!"
        ).let { strings ->
            return strings[strings.indices.random()]
        }
    }

}
