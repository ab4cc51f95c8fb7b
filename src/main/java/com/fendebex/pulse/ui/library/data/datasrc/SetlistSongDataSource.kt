package com.fendebex.pulse.ui.library.data.datasrc

import com.parse.FindCallback
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.data.datasrc.DisplayableRecord
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection
import com.fendebex.pulse.utils.LibraryHelper

/**
 * Data source for the songs of a [Setlist], holding the records in the order of the setlist.
 *
 */
class SetlistSongDataSource(var setlist: Setlist?) : LibraryDataSource() {

    /**
     * Simple class name used as tag
     */
    private val TAG = javaClass.simpleName

    /**
     * Fetches the songs of the [setlist] and their sections, adding a record for each song
     * in the order of the setlist.
     * @param completion closure triggered with the result of the queries
     */
    fun fetchSongs(completion: (Boolean, Error?) -> Unit) {

        // Cleared before querying so that a refetch replaces the previous records.
        records.clear()

        //Checks if theres pointer on the [setlist]
        setlist?.let { currentSetlist ->

            //Creates Songs Query with containined uniqueId...
            LibraryHelper.createQueryForDataSource(Song::class.java)?.let { query ->

                query.whereContainedIn(
                        "uniqueId",
                        currentSetlist.songIds
                )

                // Songs come back in query order; the setlist order is rebuilt from songIds below.
                query.findInBackground(FindCallback { objects, e ->
                    if (objects != null) {

                        //Run Section Query
                        val sectionQuery = LibraryHelper.createQueryForDataSource(SongSection::class.java)
                        // If the section query cannot be created, control falls through to the "No
                        // Songs in Query" failure.
                        if (sectionQuery != null) {
                            sectionQuery.findInBackground(FindCallback { objects1, e1 ->
                                if (objects1 != null) {

                                    //Follows the order of the song ids of the setlist
                                    currentSetlist.songIds.forEach { songId ->

                                        //found the song that matches with the id...
                                        (objects as List<Song>).forEach { song ->
                                            // Each setlist id adds one record for its song. An id
                                            // repeated in the setlist adds repeated records, and an
                                            // id with no song adds none.
                                            if (song.uniqueId == songId) {
                                                records.add(DisplayableRecord(song, "", false))
                                            }
                                        }
                                    }
                                    // Success passes a non-null Error wrapping e1, so the Boolean
                                    // alone marks the outcome.
                                    completion(true, Error(e1))
                                } else {
                                    completion(false, Error("No Sections in Query"))
                                }
                            })
                            // Returning here means the failure completion below runs only when no
                            // section query was started.
                            return@FindCallback
                        }
                    }
                    // Reached when the song query returned null or the section query could not be
                    // created.
                    completion(false, Error("No Songs in Query"))
                })
            } ?: completion(false, Error("Impossible to create Query without Setlist"))
        } ?: completion(false, Error("Impossible to create Query without Setlist"))
    }

    /**
     * Returns the name of the assigned [Setlist].
     * @param placeholderIfNull as [String] will be the string assigned if [Setlist.name] is null
     * @return the name of the [Setlist] or [placeholderIfNull]
     */
    fun setlistName(placeholderIfNull: String): String {
        return setlist?.name ?: placeholderIfNull
    }

    /**
     * Appends a displayable record for the given [Song] and description. Nothing is appended if
     * either of them is null.
     *
     * @param song the [Song] of the record
     * @param description the [String] displayed for the record
     */
    fun appendDisplayableRecord(song: Song?, description: String?) {

        // The description is checked before the song. Either one being null only logs and leaves
        // records unchanged.
        description ?: run {
            SbLog.log("No description was assigned to the be indexed")
            return
        }

        song ?: run {
            SbLog.log("No song was assigned to the be indexed")
            return
        }

        records.add(DisplayableRecord(song, description, false))
    }

    /**
     * Will delete all display records from the current instance
     *
     */
    fun cleanDisplayableRecords() {

        if(!records.isEmpty())
            records.clear()
    }

    /**
     * Moves an index to other position on the list.
     * @param from the index where the object will come from
     * @param to the position from where the object will go to
     */
    fun moveIndexPosition(from: Int, to: Int) {

        // The target index refers to the list after removal. For example, moving 0 to 2 in
        // [a,b,c,d] gives [b,c,a,d]. Out-of-range indexes throw from ArrayList.
        val record = records[from]
        records.removeAt(from)
        records.add(to, record)
    }

    /**
     * Will delete the [DisplayableRecord] from the data source.
     * @param index where that the object will be deleted.
     */
    fun deleteIndexAtPosition(index: Int): DisplayableRecord {

        // Returns the removed record; an out-of-range index throws from ArrayList.removeAt.
        return records.removeAt(index)
    }
}
