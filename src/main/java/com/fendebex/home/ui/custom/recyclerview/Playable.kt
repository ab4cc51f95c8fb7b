/*
 * Contract for a list item that can be resumed and paused.
 */
package com.fendebex.home.ui.custom.recyclerview

interface Playable {
    fun onResume()
    fun onPause()

}
