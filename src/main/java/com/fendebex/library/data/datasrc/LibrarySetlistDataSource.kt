/*
 * Loads the setlists of one library, sorted by name, into its own list and reports that list's
 * size; inherited records are not touched.
 */
package com.fendebex.library.data.datasrc

import com.parse.FindCallback
import com.fendebex.library.data.Library
import com.fendebex.library.utils.LibraryHelper
import com.fendebex.pulse.data.model.parseobjects.Setlist

class LibrarySetlistDataSource(var library: Library?) : LibraryDataSource() {
    private val TAG = javaClass.simpleName

    var setlists = ArrayList<Setlist>()

    fun fetchSetlists(completion: (Boolean, Error?) -> Unit) {
        // Cleared before the query starts, so the list is empty until the callback adds results.
        setlists.clear()

        LibraryHelper.createQueryForDataSource(Setlist::class.java)?.let { query ->
            query.addAscendingOrder("name")
            // With no library given, the id of a fresh Library's standard library is queried.
            query.whereEqualTo("libraryId", library?.uniqueId ?: Library().standardLibrary.uniqueId)
            query.findInBackground(FindCallback { results, parseException ->
                if (results != null) {
                    setlists.addAll(results)
                    completion.invoke(true, null)
                } else {
                    completion.invoke(false, Error(parseException))
                }
            })
        } ?: completion.invoke(false, Error("Impossible to create Query"))
    }


    fun setlistAt(index: Int): Setlist? {
        // Returns null for any index at or past the end.
        return if (setlists.size > index) setlists[index] else null
    }

    /**
     * Counts setlists, not records; the inherited index accessors stay bounded by records.
     */
    override fun sizeOfList(): Int {
        return setlists.size
    }

}
