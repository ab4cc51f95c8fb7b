/*
 * Receives a host's resume, pause and destroy calls for its items.
 */
package com.fendebex.app.discover.ui.custom.recyclerview

interface PlayableItemsContainer {

    fun onResume()

    fun onPause()

    fun onDestroy()
}
