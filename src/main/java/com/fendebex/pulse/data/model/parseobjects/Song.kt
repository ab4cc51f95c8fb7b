/*
 * Song is a Parse object for one library record, kept in the local datastore, that refers to its
 * sections by the unique ids in songSectionIds. initObject fills every field and must run before
 * the song is saved. saveLocally rebuilds the id list from the given section records and pins
 * them. saveToCloudIfNeeded and deleteToCloud send one batch to the server and pause the live
 * query subscription while it runs. deleteLocally flags or unpins the sections, and
 * afterDeleteLocally removes the song's id from setlists that list it. Each edited field has an
 * *UpdatedAt timestamp, which restoreByComparingToItsSyncedVersionIfNeeded uses to settle
 * conflicts with the synced copy.
 */
package com.fendebex.pulse.data.model.parseobjects

import android.content.Context
import android.text.SpannableStringBuilder
import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.ui.library.data.Library
import com.fendebex.pulse.ui.library.data.LibraryRecord
import com.fendebex.pulse.ui.library.data.datasrc.SongSectionDataSource
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utils.LiveQueryManager
import java.util.Date
import java.util.UUID

@ParseClassName("Song")
class Song : LibraryRecord() {
    private val TAG = javaClass.simpleName

    /**
     * This is a plain Kotlin property, not stored through ParseDelegate or put(), so it lives only
     * in memory and is never pinned or saved.
     */
    public var accentAndSubdivision: SpannableStringBuilder? = null

    var libraryId: String?
        get() {
            try {
                if (!has("libraryId")) {
                    val o = fetchIfNeeded<ParseObject>()
                    if (o is Song) {
                    }
                }
                return getString("libraryId")
            } catch (e: Exception) {
                SbLog.log("Error fetching libraryId: " + e.message)
            }

            return null
        }
        set(libraryId) {
            // Setting null removes the key, so has("libraryId") is false afterwards and the next
            // read goes through fetchIfNeeded again.
            if (libraryId != null) {
                put("libraryId", libraryId)
            } else {
                remove("libraryId")
            }
        }

    /**
     * These fields are read and written through ParseDelegate. Each *UpdatedAt date is paired with
     * its field in restoreByComparingToItsSyncedVersionIfNeeded.
     */
    var songSectionIds: ArrayList<String> by ParseDelegate()
    var nameUpdatedAt: Date? by ParseDelegate()
    var playedAt: Date? by ParseDelegate()
    var songSectionIdsUpdatedAt: Date? by ParseDelegate()
    var name: String? by ParseDelegate()

    /**
     * All three timestamps share the same `now`, and a fresh UUID becomes uniqueId. The method
     * returns this so calls can chain, as in Song().initObject() in duplicateForSharing.
     */
    fun initObject(): Song {
        val now = Date()
        this.uniqueId = UUID.randomUUID().toString()
        this.flaggedForViolatingContentPolicy = false
        this.deletedLocally = false
        this.modelVersion = "1.0.0"
        this.locallyCreatedAt = now
        this.libraryId = Library().standardLibrary.uniqueId
        this.songSectionIds = ArrayList()
        this.nameUpdatedAt = now
        this.playedAt = now
        this.songSectionIdsUpdatedAt = now
        this.name = ""
        return this
    }

    /**
     * This touches the same two timestamps that restoreByComparingToItsSyncedVersionIfNeeded
     * compares, so both fields count as newer than the synced copy.
     */
    override fun setAllValuesUpdatedAtToNow() = run {
        this.nameUpdatedAt = Date()
        this.songSectionIdsUpdatedAt = Date()
    }

    /**
     * songSectionIds is replaced by the records' ids in the order given, and records with a null
     * uniqueId are skipped. A null list fails at once and leaves the ids unchanged.
     */
    override fun saveLocally(sections: ArrayList<LibraryRecord>?, completion: (Error?) -> Unit) {
        if (sections != null) {
            songSectionIds.clear()
            for (section in sections) {
                val sectionId = section.uniqueId
                if (sectionId != null)
                    songSectionIds.add(sectionId)
            }

            // Pinning starts only after beforeSaveLocally reports no error. Only the passed
            // records are in the pin batch.
            beforeSaveLocally { error ->
                if (error == null) {
                    val objectsToBePinned = ArrayList<LibraryRecord>()
                    objectsToBePinned.addAll(sections)
                    val objectsToBePinnedCasted: ArrayList<ParseObject> =
                        objectsToBePinned as ArrayList<ParseObject>
                    ParseObject.pinAllInBackground(objectsToBePinnedCasted) { parseException ->
                        val error = if (parseException != null) Error(parseException) else null
                        completion(error)
                    }
                } else {
                    completion(error)
                }
            }
        } else {
            completion(Error("Impossible to save without song sections"))
        }
    }

    override fun beforeDeleteLocally(completion: (Error?) -> Unit) {
        completion(null)
    }

    /**
     * Nothing is sent when Utils.disableLibraryCloudSync is set or the server check returns an
     * error. Otherwise this song and all records are saved in one batch.
     */
    override fun saveToCloudIfNeeded(context: Context, records: ArrayList<LibraryRecord>) {
        if (!Utils.disableLibraryCloudSync) {
            isServerAccessibleAndUserSubscribed(context) { isPremium, error ->
                if (error == null && records != null) {
                    val objectsToBeSynced = ArrayList<ParseObject>()
                    objectsToBeSynced.add(this)
                    objectsToBeSynced.addAll(records.toList() as List<ParseObject>)

                    // The live query subscription is dropped for the batch and restored once the
                    // save finishes, whether it succeeds or fails.
                    LiveQueryManager.unsubscribe()
                    ParseObject.saveAllInBackground(objectsToBeSynced) { error ->
                        LiveQueryManager.subscribe(context)
                    }
                }
            }
        }
    }

    /**
     * This looks through setlists in the local datastore that belong to the standard library.
     */
    override fun afterDeleteLocally(context: Context) {
        val songQuery = ParseQuery.getQuery(Setlist::class.java)
        if (songQuery != null) {
            songQuery.fromLocalDatastore()
            songQuery.whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
            songQuery.findInBackground { setlists, e ->
                if (setlists != null && setlists.size > 0) {
                    // Remove the song from dependant setlists instead of deleting them
                    val uniqueId = this.uniqueId
                    if (uniqueId != null) {

                        val setlistsToBeDeleted = ArrayList<ParseObject>()

                        // Only setlists whose songIds contain this song are changed.
                        // ArrayList.remove drops only the first matching id.
                        val dependantSetlists = setlists.filter { it -> (it as Setlist).songIds.contains(uniqueId) }
                        for (setlist in dependantSetlists) {
                            val songs = ArrayList<String>((setlist as Setlist).songIds!!)
                            songs.remove(uniqueId)
                            setlist.songIds = songs

                            setlistsToBeDeleted.add(setlist)
                        }

                        // Despite the name, this list holds the edited setlists, which are
                        // re-pinned and not deleted. The song itself is also in the cloud batch
                        // that saveToCloudIfNeeded builds.
                        ParseObject.pinAllInBackground(setlistsToBeDeleted) { error ->
                            if (error == null) {
                                val setlists: ArrayList<LibraryRecord> = setlistsToBeDeleted as ArrayList<LibraryRecord>
                                this.saveToCloudIfNeeded(context, setlists)
                            } else {
                                SbLog.log(error)
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * A section already flagged deletedLocally is skipped. A section with an objectId exists on
     * the server, so it is re-pinned with the flag set for later sync. A section without one is
     * simply unpinned.
     */
    override fun deleteLocally(context: Context, completion: (Error?) -> Unit) {
        val sectionsToUpdate = ArrayList<SongSection>()
        val sectionsToRemove = ArrayList<SongSection>()

        val dataSrc = SongSectionDataSource(this)
        dataSrc.fetchSongSections { result, error ->
            if (error == null) {
                // Example: for three sections, one already flagged, one with an objectId and one
                // without, the first is skipped, the second is pinned and the third is unpinned.
                for (section in dataSrc.sections) {
                    if (!section.deletedLocally) {
                        section.deletedLocally = true
                        if (section.objectId != null) {
                            sectionsToUpdate.add(section)
                        } else {
                            sectionsToRemove.add(section)
                        }
                    }
                }

                if (sectionsToUpdate.size > 0) {
                    ParseObject.pinAllInBackground(sectionsToUpdate) { error ->
                        if (error == null && sectionsToRemove.size > 0) {
                            ParseObject.unpinAllInBackground(sectionsToRemove) { unpinError ->
                                val _error = if(unpinError != null) Error(unpinError) else null
                                completion(_error)
                            }
                        } else {
                            val _error = if(error != null) Error(error) else null
                            completion(_error)
                        }
                    }
                } else if (sectionsToRemove.size > 0) {
                    ParseObject.unpinAllInBackground(sectionsToRemove) { error ->
                        val _error = if(error != null) Error(error) else null
                        completion(_error)
                    }
                } else {
                    // This is reached when no section needed a change, including when the song has
                    // no sections, and it is reported as a failure.
                    completion(Error("Impossible to remove Song"))
                }
            } else {
                completion(Error("Impossible to fetch Song Section to be removed"))
            }
        }
    }

    /**
     * The batch holds the song plus the sections that are on the server (they have an objectId)
     * and are not flagged deletedLocally.
     */
    override fun deleteToCloud(context: Context) {
        isServerAccessibleAndUserSubscribed(context, completion = { isPremium, error ->
            if (error == null) {
                val objectsToRemove = ArrayList<ParseObject>()

                val dataSrc = SongSectionDataSource(this)
                dataSrc.fetchSongSections { result, error ->
                    if (error == null) {
                        objectsToRemove.add(this)
                        val sections = dataSrc.sections.filter { it -> !it.deletedLocally && (it.objectId != null) }
                        for(section in sections)
                            objectsToRemove.add(section)

                        // The live query subscription is dropped for the batch and restored once
                        // the delete finishes.
                        LiveQueryManager.unsubscribe()
                        ParseObject.deleteAllInBackground(objectsToRemove) { error ->
                            LiveQueryManager.subscribe(context)
                        }
                    } else {
                        SbLog.log(error)
                    }
                }
            }
            else {
                SbLog.log(error)
            }
        })
    }

    /**
     * An empty name falls back to the string stored under the placeholder key, or to "" if none is
     * stored. While the query finds a local Song with this name and uniqueId, the name is passed
     * through checkName and checked again recursively. The callback receives the first name that
     * does not match.
     */
    private fun validateName(nameToCheck: String, uniqueId: String, completion: (name: String, e: Error?) -> Unit) {
        var fixedName = nameToCheck

        if (fixedName.length == 0)
            fixedName = getString("LIBRARY_CREATE_RHYTHM_NAME_PLACEHOLDER") ?: ""

        var query = ParseQuery.getQuery(Song::class.java)
        // If getQuery returns null, completion is never called.
        if (query != null) {
            query.fromLocalDatastore()
            query.whereEqualTo("name", fixedName)
            query.whereEqualTo("uniqueId", uniqueId)

            query.findInBackground { results, error ->
                if (error == null && results != null && results.isNotEmpty()) {
                    val checkedName = checkName(fixedName)
                    validateName(checkedName, uniqueId) { validatedName, error ->
                        var _error: Error? = null
                        if (error != null) {
                            _error = Error(error)
                        }
                        completion(validatedName, _error)
                    }
                } else {
                    completion(fixedName, null)
                }
            }
        }
    }

    /**
     * Each field is compared with its paired timestamp: name with nameUpdatedAt, and
     * songSectionIds with songSectionIdsUpdatedAt.
     */
    override fun restoreByComparingToItsSyncedVersionIfNeeded() {
        compareBy("name", "nameUpdatedAt")
        compareBy("songSectionIds", "songSectionIdsUpdatedAt")
    }

    /**
     * This returns at most one section, the one whose uniqueId matches the first entry in
     * songSectionIds. The list is empty when there are no ids. query.first blocks the calling
     * thread.
     */
    val sections: ArrayList<SongSection>
        get() {
        var sections = ArrayList<SongSection>()
        val query = ParseQuery.getQuery(SongSection::class.java)

        if (songSectionIds != null && songSectionIds.isNotEmpty()) {
            val sectionId = if (this.songSectionIds.size > 0) this.songSectionIds[0] else ""
            query.fromLocalDatastore()
            query.whereEqualTo("uniqueId", sectionId)
            try {
                val section = query.first as SongSection
                sections.add(section)
            } catch (e: Exception) {
                // If the first section can't be found, fall back to a single default section
                val section = SongSection().initObject()
                section.setDefaults()
                sections.add(section)
            }
        }

        return sections
    }

    /**
     * Each section is pinned in the background and its id is appended. Existing ids are kept, so
     * passing sections that are already listed adds duplicate ids. A null list changes nothing,
     * including the timestamp.
     */
    fun setSections(sections: ArrayList<SongSection>?) {
        if (sections != null) {
            for (section in sections) {
                section.pinInBackground()
                this.songSectionIds.add(section.uniqueId.toString())
            }
            this.songSectionIdsUpdatedAt = Date()
        }
    }

    /**
     * Only sections with deletedLocally false whose ids appear in songSectionIds are copied. They
     * are copied in the order the query returns them.
     */
    fun duplicateForSharing(completion: (copy: Song?, sections: ArrayList<SongSection>?, e: Error?) -> Unit) {
        val query = ParseQuery.getQuery(SongSection::class.java)
        query.fromLocalDatastore()
        query.whereEqualTo("deletedLocally", false)
        query.whereContainedIn("uniqueId", songSectionIds)

        query.findInBackground { results, error ->
            if (error != null)
                completion(null, null, Error(error.message))
            else if (results == null)
                completion(null, null, Error("No SongSection found"))
            else {
                // The copy gets its own uniqueId from initObject, keeps the name and has libraryId
                // removed. Its section ids point to the copied sections, not the originals.
                val song = Song().initObject()
                song.name = this.name
                song.libraryId = null
                var sections = ArrayList<SongSection>()
                for (result in results) {
                    val sectionCopy = (result as SongSection).duplicateForSharing()
                    if (sectionCopy != null) {
                        sections.add(sectionCopy)
                        song.songSectionIds.add(sectionCopy.uniqueId)
                    } else {
                        // If any section fails to copy, the whole copy is dropped and completion
                        // gets an error with no song and no sections.
                        completion(null, null, Error("Unable duplicate SongSection "))
                        return@findInBackground
                    }
                }
                completion(song, sections, null)
            }
        }
    }
}
