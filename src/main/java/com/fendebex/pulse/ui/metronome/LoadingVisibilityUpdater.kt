/*
 * Shows or hides the activity's loading view, depending on a flag fixed at construction.
 */
package com.fendebex.pulse.ui.metronome

import android.view.View

internal class LoadingVisibilityUpdater(private val isShow:Boolean, private val activity: MainActivity) {
    fun update(){
        // GONE, unlike INVISIBLE, also releases the view's layout space.
        if(isShow) activity.binding.loadingView.visibility = View.VISIBLE
        else activity.binding.loadingView.visibility = View.GONE
    }
}
