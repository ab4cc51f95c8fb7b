/*
 * Activity-result callback that hands the fragment and the result to
 * DiscoverFragment.handleActivityResult. The cast does not allow null, so a null result throws.
 */
package com.fendebex.discover.ui.mainscreen

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

class DiscoverFragmentLambda27(private val fragment: DiscoverFragment): ActivityResultCallback<Any?> {
    override fun onActivityResult(o: Any?) {
        DiscoverFragment.handleActivityResult(fragment, o as ActivityResult)
    }
}
