/*
 * Contract for a view whose items follow host resume, pause and destroy.
 */
package com.fendebex.home.ui.custom.recyclerview

interface PlayableItemsContainer {

    fun onResume()
    fun onPause()
    fun onDestroy()
}
