/*
 * Loads a library's songs in a chosen order, then loads song sections and turns each song into
 * display records. fetchSongs clears records, queries songs and hands a non-empty result to
 * fetchSections. fetchSections uses the song count to decide whether to match sections for all
 * songs or only for the first screen. Every path that reaches a query callback ends by calling the
 * completion once from there.
 */
package com.fendebex.library.data.datasrc

import com.parse.FindCallback
import com.fendebex.library.data.Library
import com.fendebex.library.data.SbLibraryOrder
import com.fendebex.library.utils.LibraryHelper
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection

class LibrarySongDataSource(var library: Library?) : LibraryDataSource() {
    private val TAG = javaClass.simpleName

    /**
     * Song count up to which every song's sections are matched at load time.
     */
    val performanceLimit = 200
    /**
     * Number of leading songs matched when the count exceeds performanceLimit.
     */
    val maxSongsDisplayedInScreen = 50


    fun fetchSongs(completion: (Boolean, Error?) -> Unit) {
        // Defaults to name order.
        fetchSongs(SbLibraryOrder.ByName, completion)
    }


    fun fetchSongs(ordered: SbLibraryOrder, completion: (Boolean, Error?) -> Unit) {
        records.clear()
        LibraryHelper.createQueryForDataSource(Song::class.java)?.let { query ->
            when (ordered) {
                SbLibraryOrder.ByName -> {
                    query.addAscendingOrder("name")
                }
                SbLibraryOrder.ByLastPlayed -> {
                    query.addDescendingOrder("playedAt")
                }
                else -> {
                }
            }

            // Without a library, the standard library of a new Library is used.
            query.whereEqualTo("libraryId", (library ?: Library().standardLibrary).uniqueId)

            // The query exception is ignored; only null results signal failure.
            query.findInBackground(FindCallback { results, _ ->
                if (results != null) {
                    if (results.size > 0) {
                        // For example, 150 songs gives fetchAll true, while 250 gives false and
                        // takes the partial path.
                        fetchSections(results.size <= performanceLimit, results, completion)
                    } else {
                        // An empty library succeeds with records left empty.
                        completion.invoke(true, null)
                    }
                } else {
                    completion.invoke(false, Error("No Songs in Query"))
                }
            })
        } ?: completion.invoke(false, Error("Impossible to create Query"))
    }

    /**
     * A song gets one record for each of its matching sections, so a song with 3 matching sections
     * appears 3 times. Songs with none are left out, but for a long list only the first screen is
     * matched and the songs after it get one record each, needing a fetch.
     */
    fun fetchSections(fetchAll: Boolean, songs: MutableList<Song>, completion: (Boolean, Error?) -> Unit) {
        LibraryHelper.createQueryForDataSource(SongSection::class.java)?.let { query ->
            query.findInBackground(FindCallback { results, parseException ->
                if (parseException == null) {
                    if (results != null) {
                        if (fetchAll) {
                            // Songs form the outer loop so records keep the song query's order.
                            for (song in songs) {
                                for (obj in results) {
                                    if (obj != null) {
                                        val indexSection = obj.uniqueId
                                        if (indexSection != null && song.songSectionIds.contains(indexSection)) {
                                            records.add(DisplayableRecord(song, "", false))
                                        }
                                    }
                                }
                            }
                            completion.invoke(true, null)
                        } else {
                            // Only the songs that fit on screen are resolved
                            for (counter in 0 until maxSongsDisplayedInScreen) {
                                // Reached from fetchSongs only with more than performanceLimit
                                // songs, so indices below 50 exist.
                                val song = songs[counter]
                                for (obj in results) {
                                    if (obj != null) {
                                        val indexSection = obj.uniqueId
                                        if (indexSection != null && song.songSectionIds.contains(indexSection)) {
                                            records.add(DisplayableRecord(song, "", false))
                                        }
                                    }
                                }
                            }
                            // The songs after them are listed as needing a fetch of their sections
                            for (counter in maxSongsDisplayedInScreen until songs.size) {
                                // With 250 songs, indices 50 to 249 add 200 records flagged
                                // needsFetch, for later use by fetchIfNeededAt.
                                records.add(DisplayableRecord(songs[counter], "", true))
                            }
                            completion.invoke(true, null)
                        }
                    } else {
                        completion.invoke(false, Error("No Sections in Query"))
                    }
                } else {
                    completion.invoke(false, Error(parseException))
                }
            })
        } ?: completion.invoke(false, Error("Impossible to create Query"))
    }

}
