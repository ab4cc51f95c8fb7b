package com.fendebex.pulse.ui.library.data.datasrc

import com.parse.FindCallback
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.data.datasrc.DisplayableRecord
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection
import com.fendebex.pulse.utils.LibraryHelper

/**
 * Base implementation of [DataSourceContract] holding a list of [DisplayableRecord]s, each one
 * wrapping a [Song] together with the description shown for it.
 *
 */
open class LibraryDataSource : DataSourceContract {

    /**
     * Simple class name used as tag
     */
    private val TAG = javaClass.simpleName

    /**
     * The List of [DisplayableRecord] provided by this data source
     */
    var records: ArrayList<DisplayableRecord> = arrayListOf()

    /**
     * Returns the song of the record at the given index.
     * @return the Song, or null if the index is out of range or there is no song
     */
    fun songAt(index: Int): Song? {
        // The bound follows records, the list read below, since subclasses may override
        // sizeOfList() to count their own lists.
        if (index < 0 || index >= records.size) {
            SbLog.log("No song at this index")
            return null
        }

        return records[index]?.song
    }

    /**
     * Returns the description of the record at the given index.
     * @return the description, or an empty String if there is none
     */
    fun descriptionAt(index: Int): String {
        if (index < 0 || index >= records.size) {
            SbLog.log("No description at this index")
            return ""
        }

        // A record without a description yields the same empty string as an out-of-range index.
        return records[index]?.description ?: ""
    }

    /**
     * Tells whether the record at the given index needs to be fetched.
     * @return the view as a boolean on if the object needs any fetch
     */
    fun needsFetchAt(index: Int): Boolean {
        if (index < 0 || index >= records.size) {
            return false
        }

        return records[index]?.needsFetch ?: false
    }

    /**
     * Returns the songs of all records
     * @return list of Songs as a list of [Song]
     */
    fun songs(): List<Song?> {
        // Null records map to null entries, so the result keeps one entry per record, in record
        // order.
        return if(records.size > 0) records.asSequence().map { it?.song }.toList() else listOf()
    }

    /**
     * Will try to fetch a song in particular and assign that information into the records.
     * @param index on the records
     * @param completion closure that will be triggered during completion (success & error)
     */
    fun fetchIfNeededAt(index: Int, completion: (Boolean, Error?) -> Unit) {

        // An out-of-range index reports failure through completion instead of throwing.
        if (index < 0 || index >= records.size){
            completion(false, Error("Out of bounds!"))
            return
        }

        val record = records[index]
        // Only records flagged needsFetch start a query; otherwise completion reports that no
        // fetch is needed.
        if (record?.needsFetch == true) {
            val song = record.song
            if (song != null) {
                // The section query has no filter; sections are matched to the song through
                // songSectionIds in the callback.
                LibraryHelper.createQueryForDataSource(SongSection::class.java)?.let {
                    it.findInBackground(FindCallback { objects, e ->
                        if (e == null && objects != null) {

                            (objects as List<SongSection?>).forEach { section ->

                                //Replaces the record if the Song contains this SONG SECTION
                                val uniqueId = section?.uniqueId
                                if (uniqueId != null && song.songSectionIds.contains(uniqueId)) {
                                    // Replacing at the same index keeps list positions stable. The
                                    // new record has an empty description and needsFetch false, so
                                    // a later call does not query again.
                                    records.removeAt(index)
                                    records.add(index, DisplayableRecord(
                                            song, "", false
                                    ))
                                }
                            }
                            // Success is reported even when no section matched and the record was
                            // left unchanged.
                            completion(true, null)
                        } else {
                            completion(false, Error("No sections"))
                        }
                    })
                } ?: completion(false, Error("Error in query"))
            } else {
                // Reached when the record needs a fetch but holds no song.
                completion(false, Error("No need for fetch"))
            }
        } else {
            completion(false, Error("No need for fetch"))
        }
    }

    /**
     * Returns the size of [ArrayList] for all the [DisplayableRecord] on this [LibraryDataSource]
     * @return Int with the count of members in the [ArrayList]
     */
    override fun sizeOfList(): Int {
        return records.size
    }


}
