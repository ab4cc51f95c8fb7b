/*
 * Converts legacy, locally pinned Parse records (songs that embed their sections and setlists that
 * embed their songs) into new Song, SongSection and Setlist records linked by uniqueId lists.
 * migrate drives the whole run as one chain of callbacks: count the legacy songs, drop records
 * already marked modelVersion 1.0.0, reconcile the standard library with the server, page through
 * songs, then clean, count and page through setlists, and finally pin the new objects and unpin
 * the old ones. The paging passes share state through the SongMigration and SetlistMigration
 * objects (total, limit, skip and the lists of objects to pin and unpin), so total, limit and skip
 * must be set before each pass starts. setlistMigration reads SongMigration.songs, so the song
 * pass has to finish first. The remaining functions are standalone helpers that count, copy or
 * remove local records.
 */
package com.fendebex.library.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.convertToPngBitmap
import com.fendebex.library.data.Library
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.datastore.ParseUtilities

object MigrationUtil {
    private val TAG = this::class.java.simpleName

    /**
     * Reports through completion how many local Song records still have a sections field, which is
     * how this file tells a legacy song apart. If no query can be built, completion gets 0 and an
     * error and no count runs.
     */
    fun countNonMigratedSongs(completion: (count: Int, error: Error?) -> Unit) {
        val query: ParseQuery<Song>? = LibraryHelper.createQueryFromLocalDatastore(Song::class.java)

        if (query == null) {
            completion(0, Error("Impossible to create Query"))
            return
        }

        query.whereExists("sections")

        // A ParseException is wrapped in an Error. The count is passed on whether or not the call
        // failed, so callers must check the error first.
        query.countInBackground { count: Int, e: ParseException? ->
            completion(count, e?.let { Error(e) })
        }
    }

    /**
     * Finds the local records of the chosen type that still have the legacy marker field and
     * unpins them from that type's named pin. For songs it then also unpins, from the section pin,
     * every SongSection that lacks modelVersion. Completion reports success only after the last
     * unpin finishes.
     */
    fun removeLegacyRecords(type: SbMigrationType, completion: (success: Boolean, error: Error?) -> Unit) {

        // The three when blocks choose, per type, the Parse class, the field that marks a record
        // as legacy, and the pin name the records are unpinned from.
        val c = when (type) {
            SbMigrationType.Songs -> Song::class.java
            SbMigrationType.Setlists -> Setlist::class.java
        }

        val existsKey = when (type) {
            SbMigrationType.Songs -> "sections"
            SbMigrationType.Setlists -> "songs"
        }

        val pinningKey = when (type) {
            SbMigrationType.Songs -> "com.fendebex.metronome.song"
            SbMigrationType.Setlists -> "com.fendebex.metronome.setlist"
        }

        val query = LibraryHelper.createQueryFromLocalDatastore(c)

        if (query == null) {
            completion(false, Error("Cannot create query!"))
            return
        }

        query.whereExists(existsKey)
        query.findInBackground { list: MutableList<out ParseObject>?, e: ParseException? ->

            if (e == null) {
                list?.let {
                    // Unpinning with a name removes the listed objects only from that named pin.
                    // Objects pinned under another name or the default pin stay in the datastore.
                    ParseObject.unpinAllInBackground(pinningKey, it) { e ->

                        if (e == null) {

                            when (type) {
                                SbMigrationType.Songs -> {

                                    val sectionsQuery = LibraryHelper.createQueryFromLocalDatastore(SongSection::class.java)

                                    if (sectionsQuery == null) {
                                        completion(false, Error("Cannot create query!"))
                                        return@unpinAllInBackground
                                    }

                                    // A section with no modelVersion counts as legacy, in the same
                                    // way the songsMigration pass only sees songs that still have
                                    // sections.
                                    sectionsQuery.whereDoesNotExist("modelVersion")
                                    sectionsQuery.findInBackground { list: MutableList<SongSection>?, e: ParseException? ->
                                        if (e == null) {
                                            // unpins the sections found by this query from the section pin
                                            ParseObject.unpinAllInBackground("com.fendebex.metronome.songsection",
                                                    list ?: mutableListOf<SongSection>()) { e ->
                                                completion(e == null, e?.let { Error(it) })
                                            }
                                        } else {
                                            completion(false, Error(e))
                                        }
                                    }
                                }
                                else -> {
                                    // Setlists have no child records to clean up, so success is
                                    // reported once the setlist unpin has finished.
                                    completion(true, null)
                                }
                            }
                        } else {
                            completion(false, Error(e))
                        }
                    }
                }
            } else {
                completion(false, Error(e))
            }
        }
    }

    /**
     * Collects every local Song, and then every SongSection, whose modelVersion equals "1.0.0",
     * and unpins all of them in a single call. migrate runs this before the song pass, so records
     * already marked as migrated are removed before the pass builds new ones.
     */
    fun checkAndRemoveMigratedSongs(completion: (success: Boolean, error: Error?) -> Unit) {
        // One list holds both queries' results, so a single unpinAll removes songs and sections
        // together and reports one outcome.
        val allCheckedElements = ArrayList<ParseObject>()
        val songsQuery = LibraryHelper.createQueryFromLocalDatastore(Song::class.java)

        if (songsQuery == null) {
            completion(false, Error("Cannot create query!"))
            return
        }

        songsQuery.whereExists("modelVersion")
        songsQuery.whereEqualTo("modelVersion", "1.0.0")

        songsQuery.findInBackground { list: MutableList<Song>?, e: ParseException? ->
            if (e == null) {
                list?.let {
                    // Sections are only looked up when at least one matching song exists. With no
                    // 1.0.0 songs, completion reports success at once, even if 1.0.0 sections are
                    // pinned.
                    if (it.isNotEmpty()) {
                        allCheckedElements.addAll(it)

                        val sectionsQuery = LibraryHelper.createQueryFromLocalDatastore(SongSection::class.java)

                        if (sectionsQuery == null) {
                            completion(false, Error("Cannot create query!"))
                            return@findInBackground
                        }

                        sectionsQuery.whereExists("modelVersion")
                        sectionsQuery.whereEqualTo("modelVersion", "1.0.0")

                        sectionsQuery.findInBackground { list: MutableList<SongSection>?, e: ParseException? ->
                            if (e == null) {
                                list?.let {
                                    if (it.isNotEmpty()) {
                                        allCheckedElements.addAll(it)
                                    }
                                }
                                // unpinAll without a name works on the default pin, not on the
                                // named legacy pins.
                                ParseObject.unpinAllInBackground(allCheckedElements) {
                                    if (it == null) {
                                        completion(true, null)
                                    } else {
                                        completion(false, Error(it))
                                    }
                                }
                            } else {
                                completion(false, Error(e))
                            }
                        }
                    } else {
                        completion(true, null)
                    }
                } ?: completion(true, null)
            } else {
                completion(false, Error(e))
            }
        }
    }

    /**
     * The setlist counterpart of checkAndRemoveMigratedSongs. It unpins local Setlists whose
     * modelVersion is "1.0.0" and has no child records to collect.
     */
    fun checkAndRemoveMigratedSetlist(completion: (success: Boolean, error: Error?) -> Unit) {
        val allCheckedElements = ArrayList<ParseObject>()
        val setlistQuery = LibraryHelper.createQueryFromLocalDatastore(Setlist::class.java)

        if (setlistQuery == null) {
            completion(false, Error("Cannot create query!"))
            return
        }

        setlistQuery.whereExists("modelVersion")
        setlistQuery.whereEqualTo("modelVersion", "1.0.0")

        setlistQuery.findInBackground { list: MutableList<Setlist>?, e: ParseException? ->
            if (e == null) {
                list?.let {
                    if (it.isNotEmpty()) {
                        allCheckedElements.addAll(it)
                        ParseObject.unpinAllInBackground(allCheckedElements) { e ->
                            if (e == null) {
                                completion(true, null)
                            } else {
                                completion(false, Error(e))
                            }
                        }
                    } else {
                        completion(true, null)
                    }
                }
            } else {
                completion(false, Error(e))
            }
        }
    }


    /**
     * Counts local Setlists that still have a songs field. This is the legacy shape that
     * setlistMigration reads.
     */
    fun countNonMigratedSetlists(completion: (count: Int, error: Error?) -> Unit) {
        val query: ParseQuery<Setlist>? = LibraryHelper.createQueryFromLocalDatastore(Setlist::class.java)

        if (query == null) {
            completion(0, Error("Cannot create query!"))
            return
        }

        query.whereExists("songs")

        query.countInBackground { count: Int, e: ParseException? ->
            completion(count, e?.let { Error(e) })
        }


    }

    /**
     * Reconciles the current user's local standard library, meaning the one whose isGroupLibrary
     * is false, with the matching library on the server. When both exist with different uniqueIds,
     * records are converted to the server id, the local library is unpinned, and the server one is
     * pinned and made the persistent standard library. A user who is not registered, no network,
     * or no server library each end in completion(true, null), so the migration continues.
     */
    fun validateStandardLibrary(completion: (result: Boolean, error: Error?) -> Unit) {

        val currentUser = ParseUtilities.getCurrentUser()

        // With no current user, completion reports an error and the migration chain stops here.
        if (currentUser == null) {
            completion(false, Error("No current user"))
            return
        }

        val context = App.instance().applicationContext

        // Unregistered and offline users have nothing on the server to reconcile with, so success
        // is reported instead of an error.
        if (!ParseUtilities.isRegistered()) {
            completion(true, null)
            return
        }

        if (!ContextUtils.isConnected(context)) {
            completion(true, null)
            return
        }

        // No fromLocalDatastore here, so this query goes to the server.
        val queryRemote = ParseQuery.getQuery(Library::class.java)

        if (queryRemote == null) {
            completion(false, Error("Cannot create query!"))
            return
        }

        queryRemote.whereEqualTo("owner", currentUser)
        queryRemote.whereEqualTo("isGroupLibrary", false)

        // getFirstInBackground reports an error when no object matches. That case, and any network
        // failure, reaches the final else branch and is reported as success.
        queryRemote.getFirstInBackground { serverLibrary: Library?, e: ParseException? ->

            if (e == null) {

                serverLibrary?.let {

                    // If no local query can be built, the server library is neither pinned nor
                    // compared, and success is reported.
                    val queryLocal = LibraryHelper.createQueryFromLocalDatastore(Library::class.java)

                    if (queryLocal == null) {
                        completion(true, null)
                        return@getFirstInBackground
                    }

                    queryLocal.whereEqualTo("owner", currentUser)
                    queryLocal.whereEqualTo("isGroupLibrary", false)

                    // An error here includes the case where no local standard library exists. The
                    // else branch then pins the server library and makes it the standard library.
                    queryLocal.getFirstInBackground { localLibrary: Library?, e: ParseException? ->

                        if (e == null) {

                            localLibrary?.let {

                                val serverId = serverLibrary.uniqueId
                                val localId = localLibrary.uniqueId

                                if (serverId != null && localId != null) {

                                    if (serverId != localId) {

                                        // move the local records over to the cloud library before replacing it
                                        RevertUtils.convertRecordsOfLibraryId(localId, serverId) { result, error ->

                                            if (error == null) {
                                                // Each step has its own try block, so a failure
                                                // while unpinning still lets the server library be
                                                // pinned and made standard, and completion is still
                                                // called.
                                                try {
                                                    localLibrary.unpin()
                                                } catch (e: Exception) {
                                                    SbLog.log(e)
                                                }

                                                try {

                                                    // The owner is only set while a user is signed in.
                                                    // The current user is read again at this point,
                                                    // inside the callback.
                                                    if (ParseUtilities.getCurrentUser() != null) {
                                                        serverLibrary.setOwner(ParseUtilities.getCurrentUser())
                                                    }
                                                    serverLibrary.pin()
                                                } catch (e: Exception) {
                                                    SbLog.log(e)
                                                }


                                                try {
                                                    serverLibrary.setAsPersistentStandardLibrary()
                                                } catch (e: Exception) {
                                                    SbLog.log(e)
                                                }

                                                // On this path the result and error come from
                                                // convertRecordsOfLibraryId, and the error branch
                                                // below passes its error on.
                                                completion(result, error)
                                            } else {

                                                // If the conversion failed, the server library is
                                                // still pinned and made standard, but the conversion
                                                // error is reported. Unlike the success branch,
                                                // these calls have no try block, so an exception
                                                // from them leaves the callback before completion is
                                                // called.
                                                if (ParseUtilities.getCurrentUser() != null) {
                                                    serverLibrary.setOwner(ParseUtilities.getCurrentUser())
                                                }

                                                serverLibrary.pin()
                                                serverLibrary.setAsPersistentStandardLibrary()

                                                completion(false, error)
                                            }
                                        }
                                    } else {
                                        // Matching ids mean the local library already is the
                                        // server one, so nothing changes.
                                        completion(true, null)
                                    }
                                }
                            }
                        } else {
                            if (ParseUtilities.getCurrentUser() != null) {
                                serverLibrary.setOwner(ParseUtilities.getCurrentUser())
                            }
                            serverLibrary.pin()
                            serverLibrary.setAsPersistentStandardLibrary()
                            completion(true, null)
                        }
                    }
                }

                // A successful server query that returns no library skips the let block above, so
                // success is reported here.
                if (serverLibrary == null) {
                    completion(true, null)
                }
            } else {
                completion(true, null)
            }
        }
    }

    /**
     * Runs the full migration and reports progress from 0 to 1 through completion. A call with an
     * error or with success false ends the chain, except for the page updates described at the
     * songsMigration step. Songs must be migrated before setlists, because setlistMigration links
     * setlists to songs by name through SongMigration.songs.
     */
    fun migrate(completion: (progress: Float, success: Boolean, error: Error?) -> Unit) {

        // With no legacy songs the song pass ends at once and the setlists are still migrated.
        countNonMigratedSongs { count, error ->
            if (error != null) {
                completion(0f, false, error?.let { Error(error) })
                return@countNonMigratedSongs
            }

            // With no legacy songs there is no song pass to redo, so the migrated songs are kept
            val removeMigratedSongs: ((Boolean, Error?) -> Unit) -> Unit =
                if (count > 0) MigrationUtil::checkAndRemoveMigratedSongs else { done -> done(true, null) }
            removeMigratedSongs { success, error ->

                if (error != null) {
                    completion(0f, false, error?.let { Error(error) })
                    return@removeMigratedSongs
                }

                // Resets the song paging state. The limit is the smaller of the legacy count and
                // SongMigration.max: with 250 legacy songs and a max of 100, pages start at skip
                // 0, 100 and 200. With a count of 0 the limit is 0, and songsMigration returns at
                // once because skip 0 is not below total 0.
                SongMigration.total = count

                SongMigration.limit = if (count < SongMigration.max) count else SongMigration.max
                SongMigration.skip = 0

                validateStandardLibrary { success, error ->

                    if (error != null) {
                        completion(0f, false, error?.let { Error(error) })
                        return@validateStandardLibrary
                    }

                    // setlists are migrated only once all songs are done
                    songsMigration { p, success, error ->
                        if (error != null || p != 1f || !success) {
                            // songsMigration sends a progress update after each page with success
                            // false and no error. This branch forwards those updates as
                            // completion(p, false, null), so a caller must read p below 1 with a
                            // null error as progress, not failure.
                            completion(p, false, error?.let { Error(error) })
                            return@songsMigration
                        } else {
                            // The count is captured before checkAndRemoveMigratedSetlist runs, and
                            // becomes SetlistMigration.total below.
                            countNonMigratedSetlists { count, error ->

                                if (error != null) {
                                    completion(p, false, error?.let { Error(error) })
                                    return@countNonMigratedSetlists
                                }

                                checkAndRemoveMigratedSetlist { success, error ->

                                    if (error != null) {
                                        completion(p, false, error?.let { Error(error) })
                                        return@checkAndRemoveMigratedSetlist
                                    }

                                    // Resets the setlist paging state in the same way as for
                                    // songs. setlistMigration sends no progress updates and calls
                                    // completion only when it ends or fails.
                                    SetlistMigration.total = count

                                    SetlistMigration.limit = if (count < SongMigration.max) count else SetlistMigration.max
                                    SetlistMigration.skip = 0

                                    setlistMigration { p, success, error ->
                                        if (error == null && p == 1f && success) {

                                            // The new songs and sections are pinned before any
                                            // legacy record is unpinned. If pinning fails, the
                                            // legacy data is left in place and the error is
                                            // reported.
                                            ParseObject.pinAllInBackground(SongMigration.objectsToPin) { e ->
                                                if (e == null) {
                                                    SbLog.log("Songs Migrated!")

                                                    // This unpin has no callback, so it is not awaited
                                                    // and its result is not checked.
                                                    ParseObject.unpinAllInBackground(SongMigration.objectsToUnPin)

                                                    // Blocking find and unpinAll calls remove every
                                                    // local section and song without a libraryId. That
                                                    // covers any record not attached to a library, not
                                                    // only the ones listed in objectsToUnPin.
                                                    ParseQuery.getQuery(SongSection::class.java).fromLocalDatastore().whereDoesNotExist("libraryId").find()?.let { ParseObject.unpinAll(it) }
                                                    ParseQuery.getQuery(Song::class.java).fromLocalDatastore().whereDoesNotExist("libraryId").find()?.let { ParseObject.unpinAll(it) }

                                                    // Setlists are pinned only after the songs they
                                                    // point to have been pinned.
                                                    ParseObject.pinAllInBackground(SetlistMigration.objectsToPin) { e ->
                                                        if (e != null) {
                                                            completion(p, false, Error(e))
                                                            return@pinAllInBackground
                                                        }
                                                        SbLog.log("Setlist Migrated!")

                                                        ParseQuery.getQuery(Setlist::class.java).fromLocalDatastore().whereDoesNotExist("libraryId").find()?.let { ParseObject.unpinAll(it) }
                                                        // The three named legacy pins are dropped one after
                                                        // another. Errors from the first two are ignored,
                                                        // and only the last unpin's error reaches completion
                                                        // together with the final 1f.
                                                        ParseObject.unpinAllInBackground("com.fendebex.metronome.songsection") {
                                                            ParseObject.unpinAllInBackground("com.fendebex.metronome.song") {
                                                                ParseObject.unpinAllInBackground("com.fendebex.metronome.setlist") { e ->
                                                                    completion(1f, success, e?.let { Error(e) })
                                                                }
                                                            }
                                                        }
                                                    }

                                                } else {
                                                    completion(p, false, Error(e))
                                                }
                                            }
                                        } else {
                                            completion(p, false, error?.let { Error(error) })
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads one page of legacy songs per call and calls itself until skip reaches total. For each
     * song it builds a new Song and one SongSection from the song's first legacy section, and
     * queues them in SongMigration. Nothing is pinned here, because migrate pins the queued
     * objects at the end.
     */
    fun songsMigration(completion: (progress: Float, success: Boolean, error: Error?) -> Unit) {

        // Ends the recursion. This is also the path that reports completion(1f, true, null) once
        // the last page has moved skip past total.
        if (SongMigration.skip >= SongMigration.total) {
            completion(1f, true, null)
            return
        }

        val queryLocal = LibraryHelper.createQueryFromLocalDatastore(Song::class.java)

        if (queryLocal == null) {
            completion(0f, false, Error("Cannot create query!"))
            return
        }

        with(queryLocal) {

            // include fetches the section objects the songs point to, so their fields can be read
            // in this callback.
            include("sections")
            whereExists("sections")
            setLimit(SongMigration.limit)
            setSkip(SongMigration.skip)

            findInBackground { list: MutableList<Song>?, e: ParseException? ->
                if (e == null) {

                    list?.let {

                        list.forEach { song ->

                            if (song.get("name") != null && song.get("sections") != null) {

                                val songName = song.getString("name")
                                val songSections: ArrayList<SongSection?> = song.get("sections") as ArrayList<SongSection?>

                                // Only the first section is migrated, and any further sections of
                                // a song are dropped. A song with an empty sections list produces
                                // nothing.
                                val songSection = songSections.getOrNull(0)

                                songSection?.let {

                                    try {
                                        // All five fields must be present. A song missing any of
                                        // them is skipped without an error.
                                        if (songSection.get("bpm") != null &&
                                                songSection.get("numerator") != null &&
                                                songSection.get("denominator") != null &&
                                                songSection.get("accents") != null &&
                                                songSection.get("subdivisions") != null) {

                                            // These casts throw if a field holds another type. The
                                            // catch below then fails the whole migration with the
                                            // exception's message.
                                            val bpm = it.get("bpm") as Int
                                            val numerator = it.get("numerator") as Int
                                            val denumerator = it.get("denominator") as Int


                                            // Accents and subdivisions may be stored either as a
                                            // list or as an IntArray. Both forms end up as an
                                            // IntArray.
                                            val accents: IntArray = if (it.get("accents") is ArrayList<*>) {
                                                Utils.convertArray((it.get("accents") as ArrayList<Int>))
                                            } else {
                                                it.get("accents") as IntArray
                                            }

                                            val subdivisions: IntArray = if (it.get("subdivisions") is ArrayList<*>) {
                                                Utils.convertArray((it.get("subdivisions") as ArrayList<Int>))
                                            } else {
                                                it.get("subdivisions") as IntArray
                                            }


                                            val s = Song().initObject().apply {
                                                name = songName
                                            }

                                            // The new section's uniqueId is added to the new
                                            // song's songSectionIds, which is how the two are
                                            // linked. If the section has no uniqueId, the song is
                                            // left without a section.
                                            val ss = SongSection().initObject().apply {
                                                this.setValues(bpm, numerator, denumerator, accents, subdivisions)
                                            }.also {
                                                it.uniqueId?.let {
                                                    s.songSectionIds.add(it)
                                                }
                                            }

                                            // songs is kept separately from objectsToPin so that
                                            // setlistMigration can look up migrated songs by name.
                                            SongMigration.apply {
                                                songs.add(s)
                                                objectsToPin.add(s)
                                                objectsToPin.add(ss)
                                                objectsToUnPin.add(songSection)
                                                objectsToUnPin.add(song)
                                            }
                                        }
                                    } catch (e: Exception) {
                                        // Returning here stops the paging, so no later page is
                                        // read after a failed song.
                                        completion(0f, false, Error(e.message))
                                        return@findInBackground
                                    }
                                }
                            }
                        }
                    }

                    // Finishes early when nothing has been queued and this page reaches total.
                    // objectsToPin keeps objects from earlier pages, so once any song has been
                    // queued, this check no longer ends the pass and the check at the top does.
                    if (SongMigration.objectsToPin.isEmpty() && SongMigration.skip + SongMigration.limit >= SongMigration.total) {
                        completion(1f, true, null)
                        return@findInBackground
                    }

                    // next page
                    SongMigration.skip += SongMigration.limit

                    SbLog.log("SongMigration.skip: ${SongMigration.skip}")

                    if (SongMigration.skip > 0) {

                        // Progress is the share of songs read so far, capped at 1.0.
                        SongMigration.progress = (SongMigration.skip.toDouble() / SongMigration.total).coerceAtMost(1.0).toFloat()

                        completion(SongMigration.progress, false, null)
                    }

                    songsMigration(completion)

                } else {
                    // The ParseException is not passed on; completion gets this fixed message
                    // instead.
                    completion(0f, false, Error("Songs are null!"))
                }
            }
        }
    }

    /**
     * Pages through legacy setlists in the same way as songsMigration. Each setlist becomes a new
     * Setlist that keeps the name, gets a cover thumbnail and gets the uniqueIds of migrated songs
     * whose names match its legacy songs. It sends no intermediate progress.
     */
    fun setlistMigration(completion: (progress: Float, success: Boolean, error: Error?) -> Unit) {

        if (SetlistMigration.skip >= SetlistMigration.total) {
            completion(1f, true, null)
            return
        }

        val queryLocal = LibraryHelper.createQueryFromLocalDatastore(Setlist::class.java)

        if (queryLocal == null) {
            completion(0f, false, Error("Cannot create query!"))
            return
        }

        with(queryLocal) {

            include("songs")
            whereExists("songs")
            setLimit(SetlistMigration.limit)
            setSkip(SetlistMigration.skip)
            // Ordering by name gives each skip offset a fixed place in the result, so pages do not
            // overlap or leave gaps between calls.
            orderByAscending("name")

            findInBackground { list: MutableList<Setlist>?, e: ParseException? ->
                if (e == null) {

                    list?.let {
                        list.forEach { setlist ->
                            if (setlist.get("songs") != null) {

                                // The names of the migrated songs, in the same order as
                                // SongMigration.songs, so an index into this list also indexes
                                // that one.
                                val songsNamesPinned = SongMigration.songs.map { it.get("name") }

                                val setlistName = setlist.getString("name")

                                // The safe casts yield null for a field of any other type. A
                                // setlist without image bytes gets no cover, and one without a
                                // usable songs list is skipped.
                                val byteArray = setlist.get("imageFile") as? ByteArray

                                val songs = setlist.get("songs") as? ArrayList<ParseObject>

                                songs?.let {

                                    val s = Setlist(setlistName, null)

                                    val bitmap: Bitmap? = byteArray?.convertToPngBitmap()
                                    bitmap?.let {
                                        // The image is cropped and scaled to a 200 by 200
                                        // thumbnail. OPTIONS_RECYCLE_INPUT recycles the decoded
                                        // bitmap, so only the thumbnail is used after this line.
                                        val marlemeBmp: Bitmap = ThumbnailUtils.extractThumbnail(it, 200, 200, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
                                        s.setLocalCoverBitmap(App.instance().applicationContext, marlemeBmp)
                                    }

                                    SetlistMigration.objectsToPin.add(s)

                                    // link the setlist to the migrated songs with the same name
                                    songs.forEach { legacySong ->
                                        if (songsNamesPinned.contains(legacySong.get("name"))) {

                                            // indexOf returns the first match. If two migrated
                                            // songs are both named "Intro", every setlist entry
                                            // named "Intro" links to the first of them.
                                            val index = songsNamesPinned.indexOf(legacySong.get("name"))
                                            val uniqueId = SongMigration.songs.get(index).uniqueId

                                            uniqueId?.let {
                                                s.songIds.add(uniqueId)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Same early finish as in songsMigration. Setlists are queued even when none
                    // of their songs match, so any legacy setlist with a songs list keeps this
                    // check from firing later.
                    if (SetlistMigration.objectsToPin.isEmpty() && SetlistMigration.skip + SetlistMigration.limit >= SetlistMigration.total) {
                        completion(1f, true, null)
                        return@findInBackground
                    }

                    // next page
                    SetlistMigration.skip += SetlistMigration.limit
                    SbLog.log("SetlistMigration.skip: ${SetlistMigration.skip}")
                    setlistMigration(completion)
                } else {
                    completion(0f, false, Error(e))
                }
            }
        }
    }

    /**
     * Stores a flag in shared preferences that marks the cloud library migration as done. Nothing
     * in this file reads it.
     */
    fun migrationSuccess(context: Context) {
        SharedPreferencesUtils.setBoolean(context, "cloudLibraryMigrationCompleted", true)
    }

    /**
     * Returns true when any local legacy song (one with sections) or legacy setlist (one with
     * songs) exists. count() blocks until the datastore answers, so this runs on the calling
     * thread.
     */
    fun checkMustMigration(): Boolean {
        var result = false

        LibraryHelper.createQueryFromLocalDatastore(Song::class.java)?.apply {
            whereExists("sections")

            if (count() > 0) {
                result = true
            }
        }

        LibraryHelper.createQueryFromLocalDatastore(Setlist::class.java)?.apply {
            whereExists("songs")

            if (count() > 0) {
                result = true
            }
        }

        return result
    }

    /**
     * Makes a new copy of every local SongSection, Song and Setlist, up to 10000 of each. The
     * three queries run at the same time and are independent of each other. Copied songs take the
     * original's songSectionIds and copied setlists its songIds, so they point to the original
     * records, not to the new section copies.
     */
    fun duplicateData() {

        val songSectionQuery = ParseQuery.getQuery<SongSection>(SongSection::class.java)
        songSectionQuery.fromLocalDatastore()
        // Without this limit a ParseQuery returns at most its default page of 100 results.
        songSectionQuery.limit = 10000
        songSectionQuery.findInBackground { list, e ->
            list?.let {
                list.forEach {

                    // Sections missing bpm, numerator or denominator are not copied. Accents and
                    // subdivisions are not checked here.
                    if (it.bpm != null && it.numerator != null && it.denominator != null) {

                        SongSection().initObject().apply {
                            this.setValues(it.bpm!!, it.numerator!!, it.denominator!!, Utils.convertArray(it.accents), Utils.convertArray(it.subdivisions))
                        }.pinInBackground()
                    }
                }
            }
        }

        val songQuery = ParseQuery.getQuery<Song>(Song::class.java)
        songQuery.fromLocalDatastore()
        songQuery.limit = 10000
        songQuery.findInBackground { list, e ->
            list?.let {

                it.forEach {
                    val ss = Song().initObject().apply {
                        name = it.name
                        songSectionIds = it.songSectionIds
                    }
                    ss.pinInBackground()
                }
            }
        }

        val setlistQuery = ParseQuery.getQuery<Setlist>(Setlist::class.java)
        setlistQuery.fromLocalDatastore()
        setlistQuery.limit = 10000
        setlistQuery.findInBackground { list, e ->
            list?.let {

                it.forEach {
                    val set = Setlist(it.name, it.coverFile).apply {
                        songIds = it.songIds
                    }
                    set.pinInBackground()
                }
            }
        }
    }

    /**
     * Blocking removal of everything stored locally for one library: its sections, songs and
     * setlists, then the Library record itself. A loading indicator is shown around the work when
     * the caller is a MainActivity, and the library view is refreshed afterwards.
     */
    fun removeRecordsOfLibrary(context: Activity?, libraryId: String) {

        if (context is MainActivity) {
            context.showLoading(true)
        }

        val songSectionQuery = ParseQuery.getQuery<SongSection>(SongSection::class.java)
        songSectionQuery.fromLocalDatastore()
        songSectionQuery.whereEqualTo("libraryId", libraryId)
        // The child records are unpinned before the Library record, and each find blocks until the
        // datastore answers.
        ParseObject.unpinAll(songSectionQuery.find())

        val songQuery = ParseQuery.getQuery<Song>(Song::class.java)
        songQuery.fromLocalDatastore()
        songQuery.whereEqualTo("libraryId", libraryId)
        ParseObject.unpinAll(songQuery.find())

        val setlistQuery = ParseQuery.getQuery<Setlist>(Setlist::class.java)
        setlistQuery.fromLocalDatastore()
        setlistQuery.whereEqualTo("libraryId", libraryId)
        ParseObject.unpinAll(setlistQuery.find())

        val libraryQuery = ParseQuery.getQuery<Library>(Library::class.java)
        libraryQuery.fromLocalDatastore()
        libraryQuery.whereEqualTo("uniqueId", libraryId)
        // getFirst throws a ParseException when no local Library has this uniqueId. The exception
        // propagates out of this method before the refresh and hide-loading steps below run.
        libraryQuery.first.unpin()

        if (context is MainActivity) {
            context.refreshLibraryMainView()
            context.showLoading(false)
        }
    }
}
