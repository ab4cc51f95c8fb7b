/*
 * A Parse SaveCallback that forwards the save outcome, a ParseException or null on success, with
 * the held fragment to DiscoverFragment.onSaveDone.
 */
package com.fendebex.discover.ui.mainscreen

import com.parse.ParseException
import com.parse.SaveCallback

class DiscoverFragmentExternalSyntheticLambda8(private val fragment: DiscoverFragment) : SaveCallback {
    override fun done(e: ParseException?) {
        DiscoverFragment.onSaveDone(fragment, e)
    }
}
