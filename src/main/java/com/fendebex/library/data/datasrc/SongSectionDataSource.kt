/*
 * Loads one song's sections from the local datastore into an in-memory list, restricted to the
 * standard library, and then serves them by count and index. fetchSongSections reports its outcome
 * through a callback. sizeOfList and sectionAt reflect the song only after that callback has
 * reported success.
 */
package com.fendebex.library.data.datasrc

import com.fendebex.library.utils.LibraryConstants
import com.fendebex.library.utils.LibraryHelper
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection

class SongSectionDataSource(var song: Song?) : LibraryDataSource() {

    private val TAG = this::class.java.simpleName

    var sections: ArrayList<SongSection> = ArrayList()

    fun fetchSongSections(completion: (Boolean, Error) -> Unit) {

        // Cleared before anything else, so a null song or a failed query leaves the list empty
        // rather than holding an earlier song's sections.
        this.sections.clear()

        if (song == null) {
            completion(false, Error("Impossible to create a query without a song!"))
            return
        }

        val query = LibraryHelper.createQueryForDataSource(SongSection::class.java)
        if (query != null) {
            query.whereContainedIn(LibraryConstants.kUniqueId, song!!.songSectionIds)
            query.findInBackground { sections, e ->
                if (sections != null) {
                    // The callback's own parameter is also named sections and hides the field, so
                    // the field has to be written as this.sections.
                    this.sections.addAll(sections)

                    completion(true, Error(e))
                } else {
                    completion(false, Error("No Sections to attach"))
                }

            }
        } else {
            completion(false, Error("Impossible to create query"))
        }
    }

    override fun sizeOfList(): Int {
        return this.sections.size
    }

    fun sectionAt(index: Int): SongSection? {
        return if (this.sections.size > index) this.sections[index] else null
    }
}
