/*
 * Parse save callback that hands the fragment and the save error to DiscoverFragment.onSaveDone,
 * with a null error when the save succeeded.
 */
package com.fendebex.discover.ui.mainscreen

import com.parse.ParseException
import com.parse.SaveCallback

class DiscoverFragmentLambda1(private val fragment: DiscoverFragment): SaveCallback {
    override fun done(e: ParseException?) {
        DiscoverFragment.onSaveDone(fragment, e)
    }
}
