/*
 * Activity-result callback that hands the fragment and the result to
 * DiscoverFragment.handleLauncherResult. The cast does not allow null, so a null result throws.
 */
package com.fendebex.discover.ui.mainscreen

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

class DiscoverFragmentLambda28(private val fragment: DiscoverFragment): ActivityResultCallback<Any?> {
    override fun onActivityResult(o: Any?) {
        DiscoverFragment.handleLauncherResult(fragment, o as ActivityResult)
    }
}
