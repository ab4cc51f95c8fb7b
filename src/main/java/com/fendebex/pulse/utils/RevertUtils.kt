/*
 * Restores library records that were synced and then changed, and moves locally stored records
 * from one library id to another. The two restore methods only choose which records qualify; the
 * restoring itself is left to each record. The conversion method chains three local-datastore
 * queries (sections, then songs, then setlists), each started from the previous callback. All
 * matches go into one shared list, which is pinned at the end and reported through the completion.
 */
package com.fendebex.pulse.utils

import com.parse.FindCallback
import com.parse.ParseObject
import com.parse.SaveCallback
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection
import com.fendebex.pulse.ui.library.data.LibraryRecord
import com.fendebex.pulse.utilities.datastore.ParseUtilities

object RevertUtils {
    private val TAG: String = javaClass.simpleName

    /**
     * Only records whose isItASyncedObjectThatHasChanged returns true are restored, and an empty
     * list does nothing.
     */
    fun <T : LibraryRecord> restoreDirtyIfNeeded(records: ArrayList<T>) {
        val dirtyObjects = records.filter {
            it.isItASyncedObjectThatHasChanged()
        }

        for (record in dirtyObjects) {
            record.restoreByComparingToItsSyncedVersionIfNeeded()
        }
    }

    /**
     * Single-record form of restoreDirtyIfNeeded, using the same check.
     */
    fun restoreIfNeeded(record: LibraryRecord) {
        if(record.isItASyncedObjectThatHasChanged()) {
            record.restoreByComparingToItsSyncedVersionIfNeeded()
        }
    }

    // Moves local sections, songs and setlists from one library id to another, then pins them all.
    fun convertRecordsOfLibraryId(from: String, to: String, completion: (Boolean, Error?) -> Unit) {
        // An unregistered user and identical ids both end here with the same failure, before any
        // query runs.
        if (!ParseUtilities.isRegistered() || from == to) {
            completion.invoke(false, Error("User is not logged in"))
            return
        }

        // All three callbacks share this list, and because they run one after another, entries are
        // appended in section, song, setlist order.
        val toStorePin = arrayListOf<ParseObject>()
        val sectionLocalQuery = LibraryHelper.createQueryFromLocalDatastore(SongSection::class.java)
            ?: return completion.invoke(false, Error("Impossible to set up Query"))

        sectionLocalQuery.whereEqualTo("libraryId", from)
        sectionLocalQuery.findInBackground(FindCallback { list, e ->
            if(e == null) {
                // A null result list counts as empty and null entries are skipped. Each match is
                // given the target id before it is collected.
                list?.forEach {
                    if (it != null) {
                        it.libraryId = to
                        toStorePin.add(it)
                    }
                }
            } else {
                // A failed section query reports its error and stops the chain, so no songs or
                // setlists are queried or pinned.
                completion.invoke(false, Error(e))
                return@FindCallback
            }
            val songLocalQuery = LibraryHelper.createQueryFromLocalDatastore(Song::class.java)
                ?: return@FindCallback

            songLocalQuery.whereEqualTo("libraryId", from)
            songLocalQuery.findInBackground(FindCallback { list, e ->
                if(e == null) {
                    list?.forEach {
                        if (it != null) {
                            it.libraryId = to
                            toStorePin.add(it)
                        }
                    }
                } else {
                    completion.invoke(false, Error(e))
                    return@FindCallback
                }
                val setlistLocalQuery = LibraryHelper.createQueryFromLocalDatastore(Setlist::class.java)
                    ?: return@FindCallback

                setlistLocalQuery.whereEqualTo("libraryId", from)
                setlistLocalQuery.findInBackground(FindCallback { list, e ->
                    if(e == null) {
                        list?.forEach {
                            if (it != null) {
                                it.libraryId = to
                                toStorePin.add(it)
                            }
                        }
                    } else {
                        completion.invoke(false, Error(e))
                        return@FindCallback
                    }
                    // This runs once, after the setlist query, so a single call pins every
                    // reassigned object. A save error becomes a failed completion.
                    ParseObject.pinAllInBackground(toStorePin, SaveCallback {
                        if(it == null) {
                            completion.invoke(true, null)
                        } else {
                            completion.invoke(false, Error(it))
                        }
                    })
                })
            })
        })
    }
}
