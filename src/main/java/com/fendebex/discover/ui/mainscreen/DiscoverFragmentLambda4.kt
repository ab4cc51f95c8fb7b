/*
 * Play services failure listener with no fragment, which passes each failure exception straight to
 * DiscoverFragment.onTaskFailure.
 */
package com.fendebex.discover.ui.mainscreen

import com.google.android.gms.tasks.OnFailureListener

class DiscoverFragmentLambda4: OnFailureListener {
    override fun onFailure(e: Exception) {
        DiscoverFragment.onTaskFailure(e)
    }
}
