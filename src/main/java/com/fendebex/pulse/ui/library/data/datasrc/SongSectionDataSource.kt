package com.fendebex.pulse.ui.library.data.datasrc

import com.parse.FindCallback
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection
import com.fendebex.pulse.utils.LibraryHelper

/**
 * Data source for the sections of a [Song].
 */
class SongSectionDataSource(var song: Song?): LibraryDataSource() {

    /**
     * Simple class name used as tag
     */
    private val TAG = javaClass.simpleName

    /**
     * [ArrayList] in order to keep the organization intact.
     */
    var sections: ArrayList<SongSection> = arrayListOf()

    /**
     * Fetches all sections to attached Song and prepares for display its view
     */
    fun fetchSongSections(completion: (Boolean, Error?) -> Unit) {

        //Always cleans the array.
        sections.clear()

        //Checks the [song] is not null
        song?.let { currentSong ->

            //Create Query in order to fetch all sects.
            LibraryHelper.createQueryForDataSource(SongSection::class.java)?.let {

                //Contained all the IDs needed in order to fetch the data
                it.whereContainedIn(
                        "uniqueId",
                        currentSong.songSectionIds
                )

                // The query sets no order, so sections need not follow the order of
                // songSectionIds.
                it.findInBackground(FindCallback { objects, e ->
                    if (objects != null) {
                        sections.addAll(objects as List<SongSection>)

                        // Success passes a non-null Error wrapping e, so only the Boolean marks
                        // the outcome.
                        completion(true, Error(e))
                    } else {
                        completion(false, Error("No Sections to attach"))
                    }
                })

            } ?: completion(false, Error("Impossible to create query"))
        } ?: completion(false, Error("Impossible to create a query without a song!"))
    }


    /**
     * Returns the [SongSection] at the given index
     * @param index the position in [sections]
     * @return the [SongSection], or null if the index is past the end of the list
     */
    fun sectionAt(index: Int): SongSection? {

        // Any index at or past the end returns null.
        if (sections.size > index) {
            return sections[index]
        }

        return null
    }

    /**
     * Returns the [SongSectionDataSource.sections] count
     * @return the Int count of the sections associated with the [song]
     */
    override fun sizeOfList(): Int {
        // Counts sections instead of records.
        return sections.size
    }

}
