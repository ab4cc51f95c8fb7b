/*
 * Loads the songs of one setlist into records in the setlist's own order, and lets callers add,
 * move, remove and clear records by hand. fetchSongs first queries the songs whose uniqueId is in
 * the setlist's songIds. It then runs a section query whose results only gate success. A null
 * setlist fails at once without querying.
 */
package com.fendebex.library.data.datasrc

import com.parse.FindCallback
import com.fendebex.commons.util.SbLog
import com.fendebex.library.utils.LibraryHelper
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection

class SetlistSongDataSource(var setlist: Setlist?) : LibraryDataSource() {
    private val TAG = javaClass.simpleName

    fun fetchSongs(completion: (Boolean, Error?) -> Unit) {

        // Cleared up front, so records stay empty while both queries are pending.
        records.clear()

        setlist?.let {
            LibraryHelper.createQueryForDataSource(Song::class.java)?.let { query ->
                query.whereContainedIn("uniqueId", it.songIds)

                query.findInBackground(FindCallback { songs, itemException ->

                    if (songs != null) {

                        LibraryHelper.createQueryForDataSource(SongSection::class.java)?.let { query2 ->
                            query2.findInBackground(FindCallback { results, parseException ->
                                results?.let { it2 ->
                                    //Collect all
                                    for(uniqueSongId in it.songIds){
                                        for(song in songs){
                                            if(song.uniqueId == uniqueSongId){
                                                records.add(DisplayableRecord(song, "", false))
                                            }
                                        }
                                    }
                                    completion.invoke(true, Error(parseException))
                                } ?: completion.invoke(false, Error("No Sections in Query"))
                            })
                        } ?: completion.invoke(false, Error("No Songs in Query"))
                    } else {
                        completion.invoke(false, Error("No Songs in Query"))
                    }
                })
            }
        } ?: completion.invoke(false, Error("Impossible to create Query without Setlist"))
    }

    fun setlistName(placeholderIfNull: String): String {
        setlist?.let {
            return it.name ?: placeholderIfNull
        }
        return placeholderIfNull
    }

    /**
     * A record is added only when both song and description are non-null; otherwise the missing
     * one is logged and records stay unchanged.
     */
    fun appendDisplayableRecord(song: Song?, description: String?) {
        description?.let { nDescription ->
            song?.let { nSong ->
                val preComposedRecord = DisplayableRecord(nSong, nDescription, false)
                records.add(preComposedRecord)
            } ?: SbLog.log("No song was assigned to the be indexed")
        } ?: SbLog.log("No description was assigned to the be indexed")
    }

    fun cleanDisplayableRecords(){
        if (records.isNotEmpty()){
            records.clear()
        }
    }

    /**
     * With records A, B, C, moving 0 to 2 removes A to get B, C, then inserts at 2, giving B, C,
     * A.
     */
    fun moveIndexPosition(from: Int, to: Int){
        val aux = records[from]
        records.removeAt(from)
        records.add(to, aux)
    }

    /**
     * Returns the removed record; an out-of-range index throws as ArrayList.removeAt does.
     */
    fun deleteIndexAtPosition(indexToDelete: Int): DisplayableRecord{
        return records.removeAt(indexToDelete)
    }

}
