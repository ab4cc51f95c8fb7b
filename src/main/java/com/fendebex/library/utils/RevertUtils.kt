package com.fendebex.library.utils

import com.parse.ParseObject
import com.fendebex.library.data.LibraryRecord
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection
import com.fendebex.pulse.utilities.datastore.ParseUtilities

/***
 *  #
 *  #
 *  this class handles the revert (load) version of the LibraryRecords
 *  #
 *  #
 *  #
 ****/
object RevertUtils {

    private val TAG = this::class.java.simpleName

    /***
     *  -> LibraryRecord
     *  the given arg is an array of records already loaded into memory
     *  this function will loop the given records and verify if one of them
     *  has been modified locally. if so, it will restore it by comparing
     *  it with its synced version
     ****/
    fun <T : LibraryRecord> restoreDirtyIfNeeded(records: ArrayList<T>) {

        // Records that have not changed since their last sync are left untouched, and an empty
        // list does nothing.
        records.filter {
            it.isItASyncedObjectThatHasChanged()
        }.forEach {
            it.restoreByComparingToItsSyncedVersionIfNeeded()
        }

    }

    /***
     *  -> LibraryRecord
     *  the given arg is a LibraryRecord
     *  this function will verify if the given record has been modified locally
     *  and not synced yet -> isItASyncedObjectThatHasChanged()
     *  if so, it will restore it by comparing
     *  it with its synced version
     ****/
    fun restoreIfNeeded(record: LibraryRecord) {
        if (record.isItASyncedObjectThatHasChanged()) {
            record.restoreByComparingToItsSyncedVersionIfNeeded()
        }
    }

    /**
     * Convert Library Ids.
     *
     * For Songs:
     * we always load all SongSection and Song with libraryId 'from' par
     * we set the 'to' par as the SongSection and Song libraryId
     * we pin all those Song and SongSections locally again.
     *
     * For Setlists:
     * we always load all Setlists with libraryId 'from' par
     * we set the 'to' par as the SetlistIds libraryId
     * we pin all those Setlists locally again.
     ****/
    fun convertRecordsOfLibraryId(from: String, to: String, completion: (Boolean, Error?) -> Unit) {

        // Fails without running any query when the user is unregistered or when from equals to.
        // Both cases report the same error.
        if (!ParseUtilities.isRegistered() || from == to) {
            completion(false, Error("User is not logged in"))

        } else {

            // collects all objects to pin locally
            val objectsToPin = ArrayList<ParseObject>()

            // get songsections
            val query = LibraryHelper.createQueryFromLocalDatastore(SongSection::class.java)
            // Only a failure to build this first query reports an error here. The steps run one
            // after another: song sections, then songs, then setlists.
            if (query == null) {
                completion(false, Error("Impossible to set up Query"))
            } else {
                query.let {
                    it.whereEqualTo("libraryId", from)
                    it.findInBackground { list, e ->
                        if (e == null) {
                            // A null result list or a null entry is skipped. An empty result still
                            // goes on to the next query.
                            list?.forEach {
                                it?.let {
                                    it.libraryId = to
                                    objectsToPin.add(it)
                                }
                            }

                            // get songs
                            val songQuery = LibraryHelper.createQueryFromLocalDatastore(Song::class.java)
                            songQuery?.let { qry ->
                                qry.whereEqualTo("libraryId", from)
                                // Each query starts inside the previous callback, so only one
                                // callback at a time adds to objectsToPin.
                                qry.findInBackground { list, e ->
                                    if (e == null) {
                                        list?.forEach {
                                            it?.let {
                                                it.libraryId = to
                                                objectsToPin.add(it)
                                            }
                                        }

                                        // get setlists
                                        val setlistQuery = LibraryHelper.createQueryFromLocalDatastore(Setlist::class.java)
                                        setlistQuery?.let {
                                            it.whereEqualTo("libraryId", from)
                                            it.findInBackground { list, e ->
                                                if (e == null) {
                                                    list?.forEach {
                                                        it?.let {
                                                            it.libraryId = to
                                                            objectsToPin.add(it)
                                                        }
                                                    }

                                                    // pin songs, song sections and setlists locally
                                                    ParseObject.pinAllInBackground(objectsToPin) { e ->
                                                        if (e == null) {
                                                            // Reported as success even when no record carried
                                                            // the from id.
                                                            completion(true, null)
                                                        } else {
                                                            // Wraps the Parse exception as the cause of the
                                                            // reported Error.
                                                            completion(false, Error(e))
                                                        }
                                                    }
                                                }
                                                else {
                                                    completion(false, Error(e))
                                                }
                                            }
                                        }
                                    }
                                    else {
                                        completion(false, Error(e))
                                    }
                                }
                            }
                        } else {
                            // A failure at any step ends the chain before pinning. Objects already
                            // fetched keep their changed libraryId in memory.
                            completion(false, Error(e))
                        }
                    }
                }
            }
        }
    }
}
