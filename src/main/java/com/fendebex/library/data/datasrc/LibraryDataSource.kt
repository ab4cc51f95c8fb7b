/*
 * Keeps an ordered list of display records and answers index lookups on it, returning an empty
 * default (null, "" or false) when the index is out of range. fetchIfNeededAt runs a background
 * section query for one record still marked as needing a fetch. On a match, it swaps in a copy
 * marked as fetched before calling the completion. Subclasses fill records from their own queries.
 */
package com.fendebex.library.data.datasrc

import com.parse.FindCallback
import com.fendebex.commons.util.SbLog
import com.fendebex.library.utils.LibraryHelper
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection

/**
 * Every index accessor bounds-checks against records, the list it reads, so a subclass that
 * overrides sizeOfList() does not change which indices count as valid.
 */
open class LibraryDataSource : DataSourceContract {
    private val TAG = javaClass.simpleName

    /**
     * Shared by all accessors and filled or reordered by subclasses; the order here is the display
     * order.
     */
    var records = ArrayList<DisplayableRecord>()

    fun songAt(index: Int): Song? {
        if (index in 0 until records.size) {
            return records[index]?.song
        } else {
            SbLog.log("No song at this index")
        }
        return null
    }

    fun descriptionAt(index: Int): String {
        if (index in 0 until records.size) {
            return records[index]?.description ?: ""
        } else {
            SbLog.log("No description at this index")
        }
        return ""
    }

    /**
     * Unlike songAt and descriptionAt, an out-of-range index returns false without logging.
     */
    fun needsFetchAt(index: Int): Boolean =
            if (index in 0 until records.size) records[index]?.needsFetch ?: false else false

    /**
     * Keeps one entry per record, so a song listed under several records repeats, and null songs
     * stay in place.
     */
    fun songs(): List<Song?> {
        if (records.size > 0) {
            return records.asSequence().map{it?.song}.toList()
        }
        return emptyList()
    }

    /**
     * The completion runs from the query's callback, so on the query path it fires after this
     * method returns; every early exit calls it with false and an Error.
     */
    fun fetchIfNeededAt(index: Int, completion: (Boolean, Error?) -> Unit) {
        if (index in 0 until records.size) {
            records[index]?.let {
                if (it.needsFetch) {
                    it.song?.let { song ->
                        LibraryHelper.createQueryForDataSource(SongSection::class.java)?.let { query ->
                            query.findInBackground(FindCallback { results, parseException ->
                                if (parseException == null && results != null) {
                                    for (obj in results) {
                                        if (obj != null) {
                                            val indexSection = obj.uniqueId
                                            if (indexSection != null && song.songSectionIds.contains(indexSection)) {
                                                records.removeAt(index)
                                                // Replaces the record in place so its position
                                                // holds; further matching sections just replace it
                                                // again with an equal record.
                                                records.add(index, DisplayableRecord(song, "", false))
                                            }
                                        }
                                    }
                                    // Reports true even if no section matched, in which case the
                                    // record still needs a fetch.
                                    completion.invoke(true, null)
                                } else {
                                    completion.invoke(false, Error("No sections"))
                                }
                            })
                        } ?: completion.invoke(false, Error("Error in query"))
                    } ?: completion.invoke(false, Error("No need for fetch"))
                } else {
                    completion.invoke(false, Error("No need for fetch"))
                }
            }
        } else {
            completion.invoke(false, Error("Out of bounds!"))
        }
    }

    override fun sizeOfList(): Int {
        return records.size
    }
}
