/*
 * Parse save callback tied to one fragment and one ParseFile, which reports that file and any save
 * error to DiscoverFragment.onFileSaved.
 */
package com.fendebex.discover.ui.mainscreen

import com.parse.ParseException
import com.parse.ParseFile
import com.parse.SaveCallback

class DiscoverFragmentLambda30(private val fragment: DiscoverFragment, private val file: ParseFile): SaveCallback {
    override fun done(e: ParseException?) {
        DiscoverFragment.onFileSaved(fragment, file, e)
    }
}
