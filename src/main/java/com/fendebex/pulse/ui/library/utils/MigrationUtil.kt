/*
 * Converts the legacy local library, where songs hold a sections list and setlists hold a songs
 * list, into new Song, SongSection and Setlist records, then removes the old records from the
 * local datastore. migrate drives the whole run through nested callbacks. It counts legacy songs,
 * clears output left by an earlier run, checks the local standard library against the cloud one,
 * pages through songs and then setlists, and finally pins the new objects and unpins the legacy
 * ones. Paging state and the collected objects live in the shared SongMigration and
 * SetlistMigration holders, so the song pass must finish before the setlist pass, which links
 * setlists to songs by name. The remaining helpers run blocking queries or bulk copies against the
 * local datastore.
 */
package com.fendebex.pulse.ui.library.utils

import android.app.Activity
import android.content.Context
import android.media.ThumbnailUtils
import androidx.lifecycle.coroutineScope
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.convertToPngBitmap
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.library.data.Library
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.pulse.utils.LibraryHelper
import com.fendebex.pulse.utils.RevertUtils
import com.fendebex.pulse.utils.SetlistMigration
import com.fendebex.pulse.utils.SongMigration
import kotlinx.coroutines.launch

/**
 * Holds no progress of its own between calls: counters and collected objects are kept in
 * SongMigration and SetlistMigration, so each run must reset them before paging starts.
 */
object MigrationUtil {
    private val TAG = this::class.java.simpleName
    /**
     * Count the number of songs should be migrated
     */
    fun countNonMigratedSongs(completion: (Int, Error?) -> Unit) {
        // A song counts as unmigrated while it still has a sections field; records built by
        // songsMigration link their section through songSectionIds instead.
        val query = LibraryHelper.createQueryFromLocalDatastore<Song>(Song::class.java);
        if (query != null) {
            query.whereExists("sections")
            query.countInBackground { i, e ->
                run {
                    // The Parse exception is wrapped as the cause of a new Error, and the count is
                    // passed along unchanged next to it.
                    completion(i, if (e != null) Error(e) else null)
                }
            }
        } else {
            // Without a query the count is reported as 0 together with the error, so callers must
            // check the error before trusting the number.
            completion(0, Error("Impossible to create Query"))
        }
    }

    /**
     * Remove legacy songs/setlist records from Local Datastore
     */
    fun removeLegacyRecords(type: SbMigrationType, completion: (Boolean, Error?) -> Unit) {
        // The three when blocks choose, per type, the class to query, the legacy field that marks
        // an old record, and the pin label the old records were pinned under.
        val target = when (type) {
            SbMigrationType.Songs -> Song::class.java
            SbMigrationType.Setlists -> Setlist::class.java
        }
        val whereExists = when (type) {
            SbMigrationType.Songs -> "sections"
            SbMigrationType.Setlists -> "songs"
        }
        val legacy = when (type) {
            SbMigrationType.Songs -> "com.fendebex.metronome.song"
            SbMigrationType.Setlists -> "com.fendebex.metronome.setlist"
        }
        // The unchecked cast lets one generic local-datastore query serve both Song and Setlist.
        val query = LibraryHelper.createQueryFromLocalDatastore(target as Class<ParseObject>)
        if (query != null) {
            query.whereExists(whereExists)
            query.findInBackground { list, e ->
                run {
                    if (e == null) {
                        if (list != null) {
                            // Unpins the found records from the named legacy pin only; pins under
                            // other labels are not touched.
                            ParseObject.unpinAllInBackground(legacy, list) { e ->
                                if (e == null) {
                                    when (type) {
                                        SbMigrationType.Songs -> {
                                            // For songs, a second step removes sections without a
                                            // modelVersion field from their own legacy label, so
                                            // songs are unpinned before their sections.
                                            val query = LibraryHelper.createQueryFromLocalDatastore(SongSection::class.java as Class<ParseObject>);
                                            if (query != null) {
                                                query.whereDoesNotExist("modelVersion")
                                                query.findInBackground { sections, e ->
                                                    if (e == null) {
                                                        // A null result becomes an empty list, so the unpin
                                                        // still runs and the completion still fires.
                                                        ParseObject.unpinAllInBackground("com.fendebex.metronome.songsection", sections ?: listOf()) { e ->
                                                            completion(e == null, if (e != null) Error(e) else null)
                                                        }
                                                    } else {
                                                        completion(false, Error(e))
                                                    }
                                                }
                                            } else {
                                                completion(false, Error("Cannot create query!"))
                                            }
                                        }
                                        SbMigrationType.Setlists -> {
                                            // Setlists have no child records to clear, so success
                                            // is reported straight after the first unpin.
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
        } else {
            completion(false, Error("Cannot create query!"))
        }
    }

    /**
     * Some records have been migrated, it should be removed from Local Datastore
     */
    fun checkAndRemoveMigratedSongs(completion: (Boolean, Error?) -> Unit) {
        // Songs and sections whose modelVersion equals 1.0.0 are gathered into one list and
        // unpinned together; whereEqualTo alone already excludes records lacking the field.
        val target = "modelVersion"
        val whereValue = "1.0.0"

        // Filled by both nested query callbacks, so the two result sets can go into a single unpin
        // call.
        val list = arrayListOf<ParseObject>()
        val query = LibraryHelper.createQueryFromLocalDatastore<Song>(Song::class.java);
        if (query != null) {
            query.whereExists(target)
            query.whereEqualTo(target, whereValue)
            query.findInBackground { migrated, e ->
                run {
                    if (e == null) {
                        if (migrated != null) {
                            // Sections are only looked up when at least one matching song exists;
                            // with none, success is reported and any sections stamped 1.0.0 stay
                            // pinned.
                            if (migrated.isNotEmpty()) {
                                list.addAll(migrated)
                                val query = LibraryHelper.createQueryFromLocalDatastore<SongSection>(SongSection::class.java);
                                if (query != null) {
                                    query.whereExists(target)
                                    query.whereEqualTo(target, whereValue)
                                    query.findInBackground { migrated2, e ->
                                        if (e == null) {
                                            if (migrated2 != null) {
                                                list.addAll(migrated2)
                                            }
                                            // The songs and any sections are unpinned together in
                                            // one call.
                                            ParseObject.unpinAllInBackground(list) { e ->
                                                if (e == null) {
                                                    completion(true, null)
                                                } else {
                                                    completion(false, Error(e))
                                                }
                                            }
                                        } else {
                                            completion(false, Error(e))
                                        }
                                    }
                                } else {
                                    completion(false, Error("Cannot create query!"))
                                }
                            } else {
                                completion(true, null)
                            }
                        } else {
                            completion(true, null)
                        }
                    } else {
                        completion(false, Error(e))
                    }
                }
            }
        } else {
            completion(false, Error("Cannot create query!"))
        }
    }

    /**
     * Some records have been migrated, it should be removed from Local Datastore
     */
    fun checkAndRemoveMigratedSetlist(completion: (Boolean, Error?) -> Unit) {
        // Same check as for songs, for setlists alone, because they have no separate child records
        // to clear.
        val target = "modelVersion"
        val whereValue = "1.0.0"

        val list = arrayListOf<ParseObject>()
        val query = LibraryHelper.createQueryFromLocalDatastore<Setlist>(Setlist::class.java);
        if (query != null) {
            query.whereExists(target)
            query.whereEqualTo(target, whereValue)
            query.findInBackground { migrated, e ->
                run {
                    if (e == null) {
                        if (migrated != null) {
                            if (migrated.isNotEmpty()) {
                                list.addAll(migrated)
                                // The migrated setlists are unpinned from every pin in one call,
                                // with no pin label.
                                ParseObject.unpinAllInBackground(list) { e ->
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
        } else {
            completion(false, Error("Cannot create query!"))
        }
    }

    /**
     * Count the number of setlists should be migrated
     */
    fun countNonMigratedSetlists(completion: (Int, Error?) -> Unit) {
        // A setlist counts as unmigrated while it still has the legacy songs field; new setlists
        // hold songIds instead.
        val query = LibraryHelper.createQueryFromLocalDatastore<Setlist>(Setlist::class.java);
        if (query != null) {
            query.whereExists("songs")
            query.countInBackground { i, e ->
                run {
                    completion(i, if (e != null) Error(e) else null)
                }
            }
        } else {
            // As with songs, the count is 0 whenever the error is set.
            completion(0, Error("Cannot create query!"))
        }
    }

    /**
     * Validate whether Library stores in Cloud and Local Datastore is the same
     */
    fun validateStandardLibrary(completion: (Boolean, Error?) -> Unit) {
        // Outcomes: no user gives an error, an unregistered user or no connection succeed at once
        // with nothing changed, and otherwise the cloud library may replace the local one.
        val user = ParseUtilities.getCurrentUser()
        if (user != null) {
            if (!ParseUtilities.isRegistered()) {
                completion(true, null)
                return
            }
            if (!ContextUtils.isConnected(App.instance().applicationContext)) {
                completion(true, null)
                return
            }
            // This query goes to the cloud, while localLibraryQuery reads the local datastore.
            val cloudLibraryQuery = ParseQuery.getQuery<Library>(Library::class.java);
            if (cloudLibraryQuery != null) {
                // Only the user's own library counts: group libraries are filtered out in both
                // queries.
                cloudLibraryQuery.whereEqualTo("owner", user)
                cloudLibraryQuery.whereEqualTo("isGroupLibrary", false)
                cloudLibraryQuery.findInBackground { library, e ->
                    run {
                        if (e == null) {
                            // An empty cloud result, and a failed cloud query in the else further
                            // down, both report success with nothing changed, so the migration
                            // carries on with the local library as it is.
                            if (library != null && library.isNotEmpty()) {
                                val localLibraryQuery = LibraryHelper.createQueryFromLocalDatastore<Library>(Library::class.java);
                                if (localLibraryQuery != null) {
                                    localLibraryQuery.whereEqualTo("owner", user)
                                    localLibraryQuery.whereEqualTo("isGroupLibrary", false)
                                    // libraryACL holds the local matches; comparing first
                                    // uniqueIds picks one of three paths: same id, different ids,
                                    // or no usable local library.
                                    localLibraryQuery.findInBackground { libraryACL, e ->
                                        run {
                                            if (e == null) {
                                                if (libraryACL != null && libraryACL.isNotEmpty()) {
                                                    // Example: local id A and cloud id B. The records
                                                    // are converted with A passed first and B second,
                                                    // then library A is unpinned and library B is pinned
                                                    // with the current user as owner and made the
                                                    // persistent standard library.
                                                    if (library.first().uniqueId != libraryACL.first().uniqueId) {
                                                        RevertUtils.convertRecordsOfLibraryId(libraryACL.first().uniqueId, library.first().uniqueId) { success, e ->
                                                            if (e == null) {
                                                                // Each of the three follow-up steps has its own try,
                                                                // so a failure in one is only logged and the others
                                                                // still run.
                                                                try {
                                                                    libraryACL.first().unpin()
                                                                } catch (e: Exception) {
                                                                    SbLog.log(e)
                                                                }
                                                                try {
                                                                    if (ParseUtilities.getCurrentUser() != null) {
                                                                        library.first().owner = ParseUtilities.getCurrentUser()
                                                                    }
                                                                    library.first().pin();
                                                                } catch (e: Exception) {
                                                                    SbLog.log(e)
                                                                }
                                                                try {
                                                                    library.first().setAsPersistentStandardLibrary()
                                                                } catch (e: Exception) {
                                                                    SbLog.log(e)
                                                                }
                                                                // success comes from RevertUtils, so the caller can
                                                                // receive false with no error on this path.
                                                                completion(success, null)
                                                            } else {
                                                                // If moving the records fails, the cloud library is
                                                                // still pinned and made persistent, and the error is
                                                                // reported.
                                                                if (ParseUtilities.getCurrentUser() != null) {
                                                                    library.first().owner = ParseUtilities.getCurrentUser()
                                                                }
                                                                library.first().pin();
                                                                library.first().setAsPersistentStandardLibrary()
                                                                completion(false, e)
                                                            }
                                                        }
                                                    } else {
                                                        // Ids already match, so nothing is changed.
                                                        completion(true, null)
                                                    }
                                                } else {
                                                    // No local library was found: the cloud library is
                                                    // adopted directly, with the same owner, pin and
                                                    // persistence steps as after a conversion.
                                                    if (ParseUtilities.getCurrentUser() != null) {
                                                        library.first().owner = ParseUtilities.getCurrentUser()
                                                    }
                                                    library.first().pin();
                                                    library.first().setAsPersistentStandardLibrary()
                                                    completion(true, null)
                                                }
                                            } else {
                                                // A failed local query is handled like an empty one,
                                                // and the cloud library is adopted.
                                                if (ParseUtilities.getCurrentUser() != null) {
                                                    library.first().owner = ParseUtilities.getCurrentUser()
                                                }
                                                library.first().pin();
                                                library.first().setAsPersistentStandardLibrary()
                                                completion(true, null)
                                            }
                                        }
                                    }
                                } else {
                                    completion(true, null)
                                }
                            } else {
                                completion(true, null)
                            }
                        } else {
                            completion(true, null)
                        }
                    }
                }
            } else {
                completion(false, Error("Cannot create query!"))
            }
        } else {
            // Without a user none of the queries run.
            completion(false, Error("No current user"))
        }
    }

    /**
     * Entry point for the migration of songs and setlists
     */
    fun migrate(completion: (Float, Boolean, Error?) -> Unit) {
        // The outer completion receives progress, a complete flag and an error; complete is true
        // only from the final label unpin at the end of the chain.
        countNonMigratedSongs { i, e ->
            if (e != null) {
                completion(0f, false, if (e != null) Error(e) else null)
                return@countNonMigratedSongs
            }
            // With no legacy songs there is no song pass to redo, so the migrated songs are kept
            val removeMigratedSongs: ((Boolean, Error?) -> Unit) -> Unit =
                if (i > 0) MigrationUtil::checkAndRemoveMigratedSongs else { done -> done(true, null) }
            removeMigratedSongs { migrated, e ->
                run {
                    if (e != null) {
                        completion(0f, false, Error(e))
                    } else {
                        // Resets song paging: total is the legacy song count and limit is the
                        // smaller of that count and SongMigration.max. Example: if max were 20, 30
                        // songs would be read as pages at skip 0 and 20.
                        SongMigration.total = i
                        SongMigration.limit = if (i < SongMigration.max) i else SongMigration.max
                        SongMigration.skip = 0
                        // The library check runs before any song is read; its boolean result is
                        // ignored and only its error stops the run.
                        validateStandardLibrary { validated, e ->
                            run {
                                if (e != null) {
                                    completion(0f, false, Error(e))
                                } else {
                                    // Intermediate reports arrive with complete false and no
                                    // error, so they fall to the else branch at the end and are
                                    // forwarded as progress. Only the final report with progress
                                    // 1.0, complete set and no error moves on to setlists.
                                    songsMigration { progress, complete, e ->
                                        if (e == null && progress == 1.0f && complete) {
                                            // Setlists are handled only after every song page,
                                            // because setlistMigration looks up songs by name in
                                            // SongMigration.songs.
                                            countNonMigratedSetlists { i, e ->
                                                if (e != null) {
                                                    completion(progress, false, Error(e))
                                                } else {
                                                    // Unlike the song path, earlier setlist output is
                                                    // cleared whatever the count.
                                                    checkAndRemoveMigratedSetlist { migrated, e ->
                                                        run {
                                                            if (e != null) {
                                                                completion(progress, false, Error(e))
                                                            } else {
                                                                // Resets setlist paging in the same way as the song
                                                                // paging before the setlist pass starts.
                                                                SetlistMigration.total = i
                                                                SetlistMigration.limit = if (i < SongMigration.max) i else SetlistMigration.max
                                                                SetlistMigration.skip = 0
                                                                setlistMigration { progressSetlist, completeSetlist, e ->
                                                                    run {
                                                                        if (e == null && progressSetlist == 1.0f && completeSetlist) {
                                                                            // Nothing is written while paging: the new songs and
                                                                            // sections are pinned here in one batch, and only
                                                                            // after every setlist page succeeded.
                                                                            ParseObject.pinAllInBackground(SongMigration.objectsToPin) { e ->
                                                                                if (e == null) {
                                                                                    SbLog.log("Songs Migrated!");
                                                                                    // Started without a callback, so the steps below do
                                                                                    // not wait for it and a failure here is not
                                                                                    // reported.
                                                                                    ParseObject.unpinAllInBackground(SongMigration.objectsToUnPin)
                                                                                    // These find and unpinAll calls block the thread
                                                                                    // that delivered the pin callback. Every song or
                                                                                    // section without libraryId is removed, so objects
                                                                                    // pinned just above remain only if they carry a
                                                                                    // libraryId.
                                                                                    val query = ParseQuery.getQuery<SongSection>(SongSection::class.java).fromLocalDatastore()
                                                                                    query.whereDoesNotExist("libraryId").find()?.let { ParseObject.unpinAll(it) }
                                                                                    val songQuery = ParseQuery.getQuery<Song>(Song::class.java).fromLocalDatastore()
                                                                                    songQuery.whereDoesNotExist("libraryId").find()?.let { ParseObject.unpinAll(it) }
                                                                                    // Setlists are pinned after the song cleanup, so
                                                                                    // their songIds refer to songs that are already
                                                                                    // pinned.
                                                                                    ParseObject.pinAllInBackground(SetlistMigration.objectsToPin) { e ->
                                                                                        if (e != null) {
                                                                                            completion(progressSetlist, false, Error(e))
                                                                                            return@pinAllInBackground
                                                                                        }
                                                                                        SbLog.log("Setlist Migrated!");
                                                                                        // Setlists without libraryId are dropped the same
                                                                                        // way as songs and sections.
                                                                                        val setlistQuery = ParseQuery.getQuery<Setlist>(Setlist::class.java).fromLocalDatastore()
                                                                                        setlistQuery.whereDoesNotExist("libraryId").find()?.let { ParseObject.unpinAll(it) }
                                                                                        // Drop every record still pinned under the legacy labels
                                                                                        ParseObject.unpinAllInBackground("com.fendebex.metronome.songsection") {
                                                                                            // Errors from the songsection and song label unpins
                                                                                            // are ignored; only the setlist label's result
                                                                                            // reaches the completion, which reports progress 1.
                                                                                            ParseObject.unpinAllInBackground("com.fendebex.metronome.song") {
                                                                                                ParseObject.unpinAllInBackground("com.fendebex.metronome.setlist") { e ->
                                                                                                    completion(1f, completeSetlist, if (e != null) Error(e) else null)
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                } else {
                                                                                    completion(progressSetlist, false, Error(e))
                                                                                }
                                                                            }
                                                                        } else {
                                                                            // setlistMigration sends no intermediate reports, so
                                                                            // only its errors arrive here.
                                                                            completion(progressSetlist, false, if (e != null) Error(e) else null)
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // Also carries each song page's progress to the
                                            // caller, with complete false.
                                            completion(progress, false, if (e != null) Error(e) else null)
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
     * Migrate the songs with sections only
     */
    fun songsMigration(completion: (Float, Boolean, Error?) -> Unit) {
        // This ends the recursion: every page adds limit to skip, so there are ceil(total / limit)
        // pages. With no legacy songs total is 0 and this returns at once; otherwise limit is at
        // least 1 and skip always grows.
        if (SongMigration.skip >= SongMigration.total) {
            completion(1f, true, null)
            return
        }

        // Each page reruns the same query with the next skip; include loads the sections with the
        // song, so their fields can be read without another fetch.
        val songQuery = LibraryHelper.createQueryFromLocalDatastore<Song>(Song::class.java);
        if (songQuery != null) {
            songQuery.include("sections")
            songQuery.whereExists("sections")
            songQuery.limit = SongMigration.limit
            songQuery.skip = SongMigration.skip
            songQuery.findInBackground { list, e ->
                run {
                    if (e == null) {
                        list?.let { songsLocal ->
                            for (item in songsLocal) {
                                // Songs missing a name or sections are skipped and produce no new
                                // record.
                                if (item.get("name") == null || item.get("sections") == null) {
                                    continue;
                                }
                                val name = item.getString("name")
                                // Only the first section is carried over, so a song with several
                                // sections becomes a one-section song; an empty list gives null
                                // and skips the song.
                                val section = (item.get("sections") as ArrayList<*>).getOrNull(0) as SongSection?
                                section?.let { sectionItem ->
                                    try {
                                        // A section missing any of the five fields skips its song
                                        // without an error; return@let leaves only this song's
                                        // block.
                                        if (sectionItem.get("bpm") == null
                                                || sectionItem.get("numerator") == null
                                                || sectionItem.get("denominator") == null
                                                || sectionItem.get("accents") == null
                                                || sectionItem.get("subdivisions") == null) {
                                            return@let
                                        }
                                        // These casts throw if a field holds another type, and the
                                        // catch below turns that into an error.
                                        val bpm = sectionItem.get("bpm") as Int
                                        val numerator = sectionItem.get("numerator") as Int
                                        val denominator = sectionItem.get("denominator") as Int
                                        // accents and subdivisions may be stored either as a list
                                        // or as an IntArray; both end up as IntArray.
                                        val accents: IntArray = if (sectionItem.get("accents") is ArrayList<*>) {
                                            Utils.convertArray(sectionItem.get("accents") as ArrayList<Int>)!!
                                        } else {
                                            sectionItem.get("accents") as IntArray
                                        }
                                        val subdivisions: IntArray = if (sectionItem.get("subdivisions") is ArrayList<*>) {
                                            Utils.convertArray(sectionItem.get("subdivisions") as ArrayList<Int>)!!
                                        } else {
                                            sectionItem.get("subdivisions") as IntArray
                                        }

                                        // A new song and section are built, and the song refers to
                                        // its section by uniqueId rather than holding the object.
                                        val songToBeSaved = Song().initObject()
                                        songToBeSaved.name = name
                                        val songSection = SongSection().initObject()
                                        // bpm is read as Int from the legacy section and passed as
                                        // Float to the new one.
                                        songSection.setValues(bpm.toFloat(),numerator,denominator, accents, subdivisions)
                                        songSection.uniqueId?.let {
                                            songToBeSaved.songSectionIds.add(it)
                                        }

                                        // songs feeds the name lookup in setlistMigration,
                                        // objectsToPin is written by migrate at the end, and
                                        // objectsToUnPin keeps the legacy pair for removal.
                                        SongMigration.songs.add(songToBeSaved)
                                        SongMigration.objectsToPin.add(songToBeSaved)
                                        SongMigration.objectsToPin.add(songSection)
                                        SongMigration.objectsToUnPin.add(sectionItem)
                                        SongMigration.objectsToUnPin.add(item)
                                    } catch (ex: Exception) {
                                        // A cast failure reports an error with 0 progress and
                                        // stops the migration.
                                        completion(0f,false, Error(ex.message))
                                        // Returns from the page callback, so no later page is read
                                        // and no recursion follows.
                                        return@findInBackground
                                    }
                                }
                            }
                        }

                        // Early stop when nothing has been collected and this page reaches the
                        // end. objectsToPin grows across pages, so once anything is collected the
                        // run ends through the skip check at the top instead.
                        if (SongMigration.objectsToPin.isEmpty() && SongMigration.skip + SongMigration.limit >= SongMigration.total) {
                            completion(1f, true, null)
                            return@findInBackground
                        }
                        // Progress equals skip divided by total. Example: total 40, limit 20 gives
                        // 0.5 after the first page and 1.0 after the second; the next call then
                        // returns at the top with complete true.
                        SongMigration.skip += SongMigration.limit
                        SbLog.log("SongMigration.skip: ${SongMigration.skip}")
                        if (SongMigration.skip > 0) {
                            SongMigration.progress = (1f / (SongMigration.total.toDouble() / SongMigration.skip.toDouble())).toFloat()
                            completion(SongMigration.progress, false, null)
                        }
                        // Forwards each report from later pages unchanged, so the caller sees
                        // every page's progress and then one final result.
                        songsMigration { progress, complete, e ->
                            completion(progress, complete, e)
                        }
                    } else {
                        // A query failure reports a fixed message rather than the Parse exception.
                        completion(0f,false, Error("Songs are null!"))
                    }
                }
            }
        } else {
            completion(0f,false, Error("Cannot create query!"))
        }
    }

    /**
     * Migrate the setlists
     */
    fun setlistMigration(completion: (Float, Boolean, Error?) -> Unit) {
        // Same skip-based paging as songsMigration, but no progress is reported between pages.
        if (SetlistMigration.skip >= SetlistMigration.total) {
            completion(1f, true, null)
            return
        }
        val query = LibraryHelper.createQueryFromLocalDatastore<Setlist>(Setlist::class.java);
        if (query != null) {
            query.include("songs")
            query.whereExists("songs")
            query.limit = SetlistMigration.limit
            query.skip = SetlistMigration.skip
            // A fixed order keeps the skip-based pages from overlapping or missing setlists
            // between calls.
            query.orderByAscending("name")
            query.findInBackground { list, e ->
                run {
                    if (e == null) {
                        list?.let { setlistsLocal ->
                            for (item in setlistsLocal) {
                                if (item.get("songs") == null) {
                                    continue;
                                }
                                val m_name = item.getString("name")
                                // Both are as? casts: a cover of another type becomes null and the
                                // setlist gets no cover, and a songs value of another type skips
                                // the setlist.
                                val m_image_file = item.get("imageFile") as? ByteArray
                                val m_songs = item.get("songs") as? ArrayList<ParseObject>
                                m_songs?.let { songs ->
                                    val setlistToBeSaved = Setlist(m_name, null)
                                    // The stored cover bytes are decoded and cut to a 200 by 200
                                    // thumbnail; OPTIONS_RECYCLE_INPUT recycles the full-size
                                    // bitmap once the thumbnail exists.
                                    var m_image_bitmap = if (m_image_file != null) m_image_file.convertToPngBitmap() else null
                                    m_image_bitmap?.let { bitmap ->
                                        val thumbBitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
                                        val context = App.instance().applicationContext
                                        setlistToBeSaved.setLocalCoverBitmap(context, thumbBitmap)
                                    }

                                    // The setlist is queued before its songs are linked; songIds
                                    // are added to this same object afterwards.
                                    SetlistMigration.objectsToPin.add(setlistToBeSaved)

                                    // Songs are matched by name against songs built in this run,
                                    // and the first match wins. Example: if two migrated songs are
                                    // both named Intro, every entry named Intro gets the first
                                    // one's id; entries with no migrated song of that name are
                                    // left out.
                                    val songMigrated = SongMigration.songs.map { it.get("name") }
                                    for (songInSetlist in songs) {
                                        if (songMigrated.contains(songInSetlist.get("name"))) {
                                            val songIndex = songMigrated.indexOf(songInSetlist.get("name"))
                                            val songLocal = SongMigration.songs[songIndex]
                                            songLocal.uniqueId?.let {
                                                setlistToBeSaved.songIds.add(it)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Same early stop as in the song pass.
                        if (SetlistMigration.objectsToPin.isEmpty() && SetlistMigration.skip + SetlistMigration.limit >= SetlistMigration.total) {
                            completion(1f, true, null)
                            return@findInBackground
                        }
                        SetlistMigration.skip += SetlistMigration.limit
                        SbLog.log("SetlistMigration.skip: ${SetlistMigration.skip}")
                        setlistMigration { progress, complete, e ->
                            completion(progress, complete, e)
                        }
                    } else {
                        // Unlike the song pass, the Parse exception itself is wrapped here.
                        completion(0f,false, Error(e))
                    }
                }
            }
        } else {
            completion(0f,false, Error("Cannot create query!"))
        }
    }

    /**
     * Once application migration is done, flag this status in Shared Preference
     */
    fun migrationSuccess(context: Context) {
        // Only writes the flag; nothing in this object reads it back.
        SharedPreferencesUtils.setBoolean(context, "cloudLibraryMigrationCompleted", true)
    }

    fun checkMustMigration(): Boolean {
        // count() runs each query synchronously on the calling thread. A query that cannot be
        // created counts as having no legacy records.
        val songQuery = LibraryHelper.createQueryFromLocalDatastore<Song>(Song::class.java);
        var hasLegacySongs = false
        if (songQuery != null) {
            songQuery.whereExists("sections")
            if (songQuery.count() > 0) {
                hasLegacySongs = true
            }
        }
        // Setlists are counted even when legacy songs were found, and any legacy setlist returns
        // true at once.
        val setlistQuery = LibraryHelper.createQueryFromLocalDatastore<Setlist>(Setlist::class.java);
        if (setlistQuery != null) {
            setlistQuery.whereExists("songs")
            if (setlistQuery.count() > 0) {
                return true
            }
        }
        return hasLegacySongs
    }



    /**
     * Pins a new copy of every local SongSection, Song and Setlist, up to 10000 of each. The three
     * queries run side by side with no completion, so nothing signals when the copies are pinned.
     */
    fun duplicateData() {
        val query = ParseQuery.getQuery<SongSection>(SongSection::class.java)
        query.fromLocalDatastore()
        query.limit = 10000
        query.findInBackground { list, e ->
            if (list != null) {
                for (item in list) {
                    // Sections without bpm, numerator or denominator are not copied.
                    if(item.bpm != null && item.numerator != null && item.denominator != null) {
                        val songSection = SongSection().initObject()
                        songSection.setValues(item.bpm!!, item.numerator!!, item.denominator!!, Utils.convertArray(item.accents)!!, Utils.convertArray(item.subdivisions)!!)
                        songSection.pinInBackground()
                    }
                }
            }
        }

        val songQuery = ParseQuery.getQuery<Song>(Song::class.java)
        songQuery.fromLocalDatastore()
        songQuery.limit = 10000
        songQuery.findInBackground { list, e ->
            if (list != null) {
                for (item in list) {
                    val song = Song().initObject()
                    song.name = item.name
                    // The copy carries the same songSectionIds as the original song.
                    song.songSectionIds = item.songSectionIds
                    song.pinInBackground()
                }
            }
        }

        val setlistQuery = ParseQuery.getQuery<Setlist>(Setlist::class.java)
        setlistQuery.fromLocalDatastore()
        setlistQuery.limit = 10000
        setlistQuery.findInBackground { list, e ->
            if (list != null) {
                for (item in list) {
                    // Setlist copies reuse the original's cover file and song ids.
                    val setlist = Setlist(item.name, item.coverFile)
                    setlist.songIds = item.songIds
                    setlist.pinInBackground()
                }
            }
        }
    }

    /**
     * Removes every local section, song and setlist with the given libraryId, then the library
     * record itself. The finds and unpins block the calling thread; only a MainActivity gets the
     * loading indicator and refresh, while any other Activity or null gets no UI feedback.
     */
    fun removeRecordsOfLibrary(context: Activity?, libraryId: String) {
        if (context is MainActivity) {
            // showLoading is launched in the activity's lifecycle scope, which dispatches on the
            // main thread.
            context.lifecycle.coroutineScope.launch {
                context.showLoading(true)
            }
        }
        val query = ParseQuery.getQuery<SongSection>(SongSection::class.java)
        query.fromLocalDatastore()
        query.whereEqualTo("libraryId", libraryId)
        // Children are removed before the library record they belong to.
        ParseObject.unpinAll(query.find())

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
        // getFirst throws when no library matches; the exception then propagates to the caller and
        // the refresh below does not run.
        libraryQuery.first.unpin()

        if (context is MainActivity) {
            // Refreshes the library view before hiding the loading indicator.
            context.refreshLibraryMainView()
            context.lifecycle.coroutineScope.launch {
                context.showLoading(false)
            }
        }
    }
}
