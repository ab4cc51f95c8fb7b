/*
 * Activity-result callback that holds no fragment and passes only the result to
 * DiscoverFragment.handleDetachedResult. It throws if the result is null.
 */
package com.fendebex.discover.ui.mainscreen

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

class DiscoverFragmentLambda29: ActivityResultCallback<Any?> {
    override fun onActivityResult(o: Any?) {
        DiscoverFragment.handleDetachedResult(o as ActivityResult)
    }
}
