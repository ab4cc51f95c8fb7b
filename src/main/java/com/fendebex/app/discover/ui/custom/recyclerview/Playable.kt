/*
 * Lets a view holder be resumed and paused by its list.
 */
package com.fendebex.app.discover.ui.custom.recyclerview

interface Playable {
    fun onResume()

    fun onPause()
}
