package com.fendebex.pulse.ui.library.data.datasrc

import com.parse.FindCallback
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.ui.library.data.Library
import com.fendebex.pulse.utils.LibraryHelper

/**
 * Data source for setlists. sizeOfList counts setlists instead of the inherited records.
 */
class LibrarySetlistDataSource(var library: Library?) : LibraryDataSource() {

    /**
     * Simple class name used as tag
     */
    private val TAG = javaClass.simpleName

    /**
     * The [Setlist]s fetched by [fetchSetlists]
     */
    var setlists: ArrayList<Setlist> = arrayListOf()

    /**
     * Fetches the setlists of [library], or of the standard library without one, ordered by name.
     * @param completion closure triggered with the result of the query
     */
    fun fetchSetlists(completion: (Boolean, Error?) -> Unit) {

        //Clean the list in case there was some information already for the Adapter of the View
        setlists.clear()

        //Tries to create a query and return nullable.
        LibraryHelper.createQueryForDataSource(Setlist::class.java)?.let {

            // Orders the setlists by name
            it.addAscendingOrder("name")

            //Restricts the query to the library
            it.whereEqualTo("libraryId", (library ?: Library().standardLibrary).uniqueId)

            //Fetches the setlists ordered for displaying at the end
            it.findInBackground(FindCallback { objects, e ->
                if (objects != null) {

                    //Add here the last found [Setlist] to list
                    setlists.addAll(objects as Collection<Setlist>)

                    //Finish the closure callback from presenter wih Success
                    completion(true, null)
                } else {

                    //Finish the closure callback from presenter with error
                    completion(false, Error(e))
                }
            })
        } ?: completion(false, Error("Impossible to create Query"))
    }

    /**
     * Returns the [Setlist] at the given index
     * @param index the position in [setlists]
     * @return the [Setlist], or null if the index is past the end of the list
     */
    fun setlistAt(index: Int): Setlist? {
        // Any index at or past the end returns null.
        if (index >= 0 && setlists.size > index) {
            return setlists[index]
        }
        return null
    }

    /**
     * Returns the size of the [setlists] on the [LibrarySetlistDataSource]
     * @return the Int count of the objects
     */
    override fun sizeOfList(): Int {

        // Overrides the records count so that the list shown follows setlists.
        return setlists.size
    }
}
