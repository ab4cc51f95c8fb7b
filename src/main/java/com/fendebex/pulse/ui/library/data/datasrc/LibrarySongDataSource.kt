package com.fendebex.pulse.ui.library.data.datasrc

import com.parse.FindCallback
import com.fendebex.pulse.data.SbLibraryOrder
import com.fendebex.pulse.data.datasrc.DisplayableRecord
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection
import com.fendebex.pulse.ui.library.data.Library
import com.fendebex.pulse.utils.LibraryHelper

/**
 * Data source for library songs. A song gets one record per matching section, so a song with
 * several matching sections appears several times.
 */
class LibrarySongDataSource(var library: Library?) : LibraryDataSource() {

    /**
     * Simple class name used as tag
     */
    private val TAG = javaClass.simpleName

    /**
     * Song count up to which the sections of all songs are matched
     */
    val performanceLimit = 200

    /**
     * Number of leading songs whose sections are matched when the song count
     * exceeds [performanceLimit]
     */
    val maxSongsDisplayedInScreen: Int = 50

    /**
     * Fetches the songs ordered by name together with their sections.
     * @param completion closure triggered with the result of the queries
     */
    fun fetchSongs(completion: (Boolean, Error?) -> Unit) {

        // Defaults to name order.
        fetchSongs(SbLibraryOrder.ByName, { complete, error ->
            completion(complete, error)
        })
    }

    /**
     * Records are cleared before querying, so a refetch replaces the list rather than extending
     * it.
     */
    fun fetchSongs(ordered: SbLibraryOrder, completion: (Boolean, Error?) -> Unit) {

        //Clean the list in case there was some information already for the Adapter of the View
        records.clear()

        //Tries to create a query and return nullable.
        LibraryHelper.createQueryForDataSource(Song::class.java)?.let {

            // Assigns the order of the query
            when (ordered) {
                // Names in ascending order, or the most recently played first.
                SbLibraryOrder.ByName -> it.addAscendingOrder("name")
                SbLibraryOrder.ByLastPlayed -> it.addDescendingOrder("playedAt")
            }

            //Restricts the query to the library, or the standard library without one
            it.whereEqualTo("libraryId", (library ?: Library().standardLibrary).uniqueId)

            //Fetches the songs in the requested order
            it.findInBackground(FindCallback { objects, e ->
                if (objects != null) {
                    // An empty result is a success that leaves records empty and runs no section
                    // query.
                    if (objects.isNotEmpty()) {

                        // Above performanceLimit only a leading slice is matched. For example, 150
                        // songs are all matched, but of 500 songs only indexes 0 to 49 are
                        // matched.
                        fetchSections(objects.size <= performanceLimit, objects as List<Song>, { complete, error ->
                            completion(complete, error)
                        })
                    } else {
                        completion(true, null)
                    }
                } else {
                    completion(false, Error("No Songs in Query"))
                }
            })
        } ?: completion(false, Error("Impossible to create Query"))
    }

    /**
     * Sections come from one query with no filter and are matched to songs by uniqueId in
     * songSectionIds. Records follow song order.
     */
    fun fetchSections(fetchAll: Boolean, songs: List<Song>, completion: (Boolean, Error?) -> Unit) {

        //Tries to create a query and return nullable.
        LibraryHelper.createQueryForDataSource(SongSection::class.java)?.let {

            //Fetches the sections and adds a record for each match with a song
            it.findInBackground(FindCallback { objects, e ->
                if (e == null) {
                    if (objects != null) {
                        if (fetchAll) {
                            songs.forEach { song ->
                                (objects as List<SongSection?>).forEach { section ->

                                    //Searches for a record on the Song and if any is a SONG SECTION
                                    val uniqueId = section?.uniqueId
                                    if (uniqueId != null
                                            && song.songSectionIds.contains(uniqueId)) {
                                        records.add(DisplayableRecord(
                                                song, "", false
                                        ))
                                    }
                                }
                            }
                            completion(true, null)
                        } else {
                            // The first 50 songs are matched. fetchSongs passes fetchAll as false
                            // only for more than 200 songs, so songs[i] stays in range on that path.
                            for (i in 0 until maxSongsDisplayedInScreen) {
                                val song = songs[i]
                                (objects as List<SongSection?>).forEach { section ->

                                    //Searches for a record on the Song and if
                                    //any is a SONG SECTION
                                    val uniqueId = section?.uniqueId
                                    if (uniqueId != null
                                            && song.songSectionIds.contains(uniqueId)) {
                                        records.add(DisplayableRecord(
                                                song, "", false
                                        ))
                                    }


                                }
                            }
                            // The songs after them are listed as needing a fetch of their sections
                            for (i in maxSongsDisplayedInScreen until songs.size) {
                                records.add(DisplayableRecord(songs[i], "", true))
                            }
                            completion(true, null)
                        }
                    } else {
                        completion(false, Error("No Sections in Query"))
                    }
                } else {
                    completion(false, Error(e))
                }
            })
        } ?: completion(false, Error("Impossible to create Query"))
    }

}
