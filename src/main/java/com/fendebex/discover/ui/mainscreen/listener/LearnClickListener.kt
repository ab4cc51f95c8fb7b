/*
 * Callback with a single hook that fires when learn is clicked.
 */
package com.fendebex.discover.ui.mainscreen.listener

interface LearnClickListener {
    fun clickedOnLearn()
}
