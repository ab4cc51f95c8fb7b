/*
 * Parse find callback that holds a mutable ObjectRef instead of the fragment. It passes that ref,
 * the result list and the error to DiscoverFragment.onQueryDone, so whatever is stored in the ref
 * is seen by its creator.
 */
package com.fendebex.discover.ui.mainscreen

import com.parse.FindCallback
import com.parse.ParseException
import com.parse.ParseObject
import kotlin.jvm.internal.Ref

class DiscoverFragmentLambda24(private val ref: Ref.ObjectRef<Any>): FindCallback<ParseObject> {
    override fun done(list: List<ParseObject>?, e: ParseException?) {
        DiscoverFragment.onQueryDone(ref, list, e)
    }
}
