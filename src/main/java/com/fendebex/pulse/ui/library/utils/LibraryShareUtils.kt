/*
 * Shares songs and setlists by saving a copy to the Parse server behind a SharedSong or
 * SharedSetlist record and turning that record's id into a dynamic link. It also imports such a
 * record back into the standard library on the device. Sharing runs duplicateForSharing,
 * saveAllInBackground and DeepLinkUtils.createDynamicLink in strict sequence. Importing fetches
 * the record, asks the user in a dialog and checks LibraryUtils limits. It then copies songs and
 * sections into the standard library, pins them in the local datastore and adds numbered suffixes
 * until names don't clash. Results reach the caller only through completion callbacks.
 */
package com.fendebex.pulse.ui.library.utils

import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.R
import com.fendebex.commons.util.convertToPngBitmap
import com.fendebex.commons.util.MeasureUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection
import com.fendebex.pulse.data.model.parseobjects.libraryshare.SharedSetlist
import com.fendebex.pulse.data.model.parseobjects.libraryshare.SharedSong
import com.fendebex.pulse.ui.library.data.Library
import com.fendebex.pulse.utilities.deeplink.DeepLinkUtils

object LibraryShareUtils {

    // share methods

    fun shareSong(song: Song, completion: (String?, Error?) -> Unit) {
        // Completion receives either the short link or an error, never both. Each failure branch
        // returns right after calling it, so the later steps don't run.
        song.duplicateForSharing { newSong, songSections, error ->
            if (error != null) {
                return@duplicateForSharing completion(null, error)
            } else if (newSong == null || songSections == null) {
                return@duplicateForSharing completion(null, Error("Unable to duplicate song"))
            }

            // The wrapper record is what the link points at. Its modelVersion is fixed at "1.0.0"
            // for every share.
            val sharedSong = SharedSong().apply {
                this.song = newSong
                modelVersion = "1.0.0"
            }
            // Sections and the wrapper are saved in one batch. newSong is not listed itself; it is
            // reached only as the wrapper's song reference.
            val listOfObjects = mutableListOf<ParseObject>().apply {
                addAll(songSections)
                add(sharedSong)
            }

            ParseObject.saveAllInBackground(listOfObjects) { error2 ->
                if (error2 != null) {
                    return@saveAllInBackground completion(null, Error(error2.message))
                }

                // This runs only after the save succeeds, because sharedSong.objectId is assigned
                // by the server during that save and the link is built from it.
                DeepLinkUtils.createDynamicLink(newSong, sharedSong.objectId) { shortLink, error3 ->
                    if (error3 != null) {
                        return@createDynamicLink completion(null, error3)
                    } else {
                        return@createDynamicLink completion(shortLink, null)
                    }
                }
            }
        }
    }

    /**
     * Follows the same sequence as shareSong, but the duplicate also carries its songs and their
     * sections, and all of them are saved in one batch before the link is made.
     */
    fun shareSetlist(context: Context, setlist: Setlist, completion: (String?, Error?) -> Unit) {
        setlist.duplicateForSharing(context) { newSetlist, newSongs, newSections, error ->
            if (error != null) {
                return@duplicateForSharing completion(null, error)
            } else if (newSetlist == null || newSongs == null || newSections == null) {
                return@duplicateForSharing completion(null, Error("Unable to duplicate setlist"))
            }

            val sharedSetlist = SharedSetlist().apply {
                this.setlist = newSetlist
                modelVersion = "1.0.0"
            }

            val listOfObjects = mutableListOf<ParseObject>().apply {
                addAll(newSections)
                addAll(newSongs)
                add(sharedSetlist)
            }

            ParseObject.saveAllInBackground(listOfObjects) { error2 ->
                if (error2 != null) {
                    return@saveAllInBackground completion(null, Error(error2.message))
                }

                DeepLinkUtils.createDynamicLink(newSetlist, sharedSetlist.objectId) { shortLink, error3 ->
                    if (error3 != null) {
                        return@createDynamicLink completion(null, error3)
                    } else {
                        return@createDynamicLink completion(shortLink, null)
                    }
                }
            }
        }
    }

    // handle Retrieve Song Shared

    fun handleRetrieveSongShared(context: Context, sharedSongId: String, completion: (Song?, Boolean?, Error?) -> Unit) {
        // Looks up the SharedSong by server objectId and includes its song pointer, so song.name
        // can be read without another fetch. Completion's Boolean is true only when
        // LibraryUtils.canAddSong refuses, and then there is no song and no error; errors come
        // with false. If the user declines, or the context is not an AppCompatActivity so no
        // dialog appears, completion is not called.
        val query = ParseQuery.getQuery(SharedSong::class.java)
        query.whereEqualTo("objectId", sharedSongId)
        query.include("song")

        query.findInBackground { objects, pe ->
            if (pe != null) {
                return@findInBackground completion(null, false, Error(pe.message))
            }

            // Only the first match is used. An empty or null result is reported as a missing
            // shared object.
            val sharedSong = objects?.firstOrNull() as SharedSong?
            if (sharedSong == null) {
                return@findInBackground completion(null, false, Error("Shared object does not exist"))
            }

            val song = sharedSong.song
            if (song == null) {
                return@findInBackground completion(null, false, Error("Shared object doesn't have a Song"))
            }
            val songName = song.name
            if (songName == null) {
                return@findInBackground completion(null, false, Error("Song has no name"))
            }

            // The resource text holds a literal $0 placeholder; a song named "Intro" puts "Intro"
            // in its place.
            val message = context.getString(R.string.ALERT_MESSATE_IMPORT_SONG).replace("\$0", songName, false)
            val dialog = BasicMaterialDialog.getInstance(
                    context.getString(R.string.ALERT_TITLE_IMPORT_SONG),
                    message, null, context.getString(R.string.BUTTON_ACTION_IMPORT), context.getString(R.string.GENERAL_DECLINE), null)

            // Work starts only when the first button is pressed, and the limit check comes before
            // any copy is made.
            dialog.setAction1ClickListener {
                LibraryUtils.canAddSong { canAdd ->
                    if (canAdd) {
                        saveSongToLocal(context, song) { newSong, error ->
                            if (error != null) {
                                completion(null, false, Error(error.message))
                            } else {
                                completion(newSong, false, null)
                                // After completion, the server record's import counter is raised.
                                // saveEventually keeps the change and sends it when a connection
                                // is available.
                                sharedSong.increment("timesUsed")
                                sharedSong.saveEventually()
                            }
                        }
                    } else {
                        completion(null, true, null)
                    }
                }
            }
            val activity = context as? AppCompatActivity
            if (activity != null) {
                dialog.show(activity.supportFragmentManager, "receiveSongDialog")
            }
        }
    }

    /**
     * Builds a fresh Song in the standard library that holds copies of the original's live
     * sections. The sections are read with a server query, not from the local datastore. It pins
     * the sections and then pins the song under a free name.
     */
    private fun saveSongToLocal(context: Context, song: Song, completion: (Song?, Error?) -> Unit) {
        val query = ParseQuery.getQuery(SongSection::class.java)
        query.whereEqualTo("deletedLocally", false)
        query.whereContainedIn("uniqueId", song.songSectionIds)

        query.findInBackground { objects, pe ->
            if (pe != null) {
                return@findInBackground completion(null, Error(pe.message))
            }
            if (objects == null) {
                return@findInBackground completion(null, Error("No SongSection found"))
            }

            val newSong = Song().initObject()
            newSong.name = song.name
            val libraryId = Library().standardLibrary.uniqueId
            newSong.libraryId = libraryId
            val listOfSectionsToPin = mutableListOf<ParseObject>()

            // Query results have no set order, so they are sorted by their position in
            // song.songSectionIds. For example, ids [s2, s1] with results s1, s2 produce the
            // copies in the order s2, s1. Ids that match no live section are left out of the copy.
            for (object1 in objects.sortedBy { song.songSectionIds.indexOf((it as SongSection).uniqueId) }) {
                val section = object1 as SongSection
                val newSection = section.duplicateForSharing()
                // One failed duplicate ends the import with an error before anything is pinned.
                if (newSection == null) {
                    return@findInBackground completion(null, Error("Unable duplicate SongSection "))
                } else {
                    newSection.libraryId = libraryId
                    newSong.songSectionIds.add(newSection.uniqueId)
                    listOfSectionsToPin.add(newSection)
                }
            }
            // Sections are pinned before the song so that its section ids point at stored
            // sections. The song is pinned only if this step succeeds.
            ParseObject.pinAllInBackground(listOfSectionsToPin) { e ->
                if (e != null) {
                    completion(null, Error(e.message))
                } else {
                    saveSongWithUniqueName(context, newSong) { newStoredSong ->
                        if (newStoredSong == null) {
                            completion(null, Error("Unable to save song"))
                        } else {
                            completion(newStoredSong, null)
                        }
                    }
                }
            }
        }
    }

    // handle Retrieve Setlist Shared

    fun handleRetrieveSetlistShared(context: Context, sharedSetlistId: String, completion: (Setlist?, Boolean?, Error?) -> Unit) {
        // Setlist counterpart of handleRetrieveSongShared, with the same meaning for the Boolean.
        // Before asking the user, it also fetches the live songs listed in setlist.songIds.
        val query = ParseQuery.getQuery(SharedSetlist::class.java)
        query.whereEqualTo("objectId", sharedSetlistId)
        query.include("setlist")

        query.findInBackground { objects, pe ->
            if (pe != null) {
                return@findInBackground completion(null, false, Error(pe.message))
            }
            val sharedSetlist = objects?.firstOrNull() as SharedSetlist?
            if (sharedSetlist == null) {
                completion(null, false, Error("Shared object does not exist"))
                return@findInBackground
            }
            val setlist = sharedSetlist.setlist
            if (setlist == null) {
                completion(null, false, Error("Shared object doesn't have a Setlist"))
                return@findInBackground
            }

            val query2 = ParseQuery.getQuery(Song::class.java)
            query2.whereEqualTo("deletedLocally", false)
            query2.whereContainedIn("uniqueId", setlist.songIds)
            query2.findInBackground { objects2, pe2 ->
                if (pe2 != null) {
                    completion(null, false, Error(pe2.message))
                } else if (objects2 == null || objects2.isEmpty()) {
                    completion(null, false, Error("No Song found"))
                } else {
                    val songs = mutableListOf<Song>()
                    // Rebuilds the setlist's order from songIds and drops ids with no match. For
                    // example, songIds [a, b, c] with results c, a gives songs [a, c].
                    for (index in 0 until setlist.songIds.size) {
                        val songId: String = setlist.songIds[index]
                        val tmpSong = objects2.firstOrNull { o -> (o as Song).uniqueId == songId } as Song?
                        if (tmpSong != null) {
                            songs.add(tmpSong)
                        }
                    }

                    val setlistName = setlist.name
                    if (setlistName == null) {
                        return@findInBackground completion(null, false, Error("Setlist has no name"))
                    }
                    Log.d("MC_", "the setlist name is $setlistName and size is ${objects2.size}")
                    // The count shown here, and the count passed to canAddSetlist, is
                    // objects2.size, the number of songs the query found. With 3 songs and the
                    // name "Gig", $1 becomes "3" and then $0 becomes "Gig". A single song uses the
                    // singular resource, which fills only $0.
                    val message = if (objects2.size == 1) {
                        context.getString(R.string.ALERT_MESSATE_IMPORT_SETLIST_SINGULAR).replace("\$0", setlistName, false)
                    }
                    else {
                        context.getString(R.string.ALERT_MESSATE_IMPORT_SETLIST).replace("\$1", objects2.size.toString(), false).replace("\$0", setlistName, false)
                    }

                    val dialog = BasicMaterialDialog.getInstance(
                            context.getString(R.string.ALERT_TITLE_IMPORT_SETLIST),
                            message, null, context.getString(R.string.BUTTON_ACTION_IMPORT), context.getString(R.string.GENERAL_DECLINE), null)

                    dialog.setAction1ClickListener {
                        LibraryUtils.canAddSetlist(objects2.size) { canAdd ->
                            if (canAdd) {
                                saveSetlistToLocal(context, setlist, songs) { newSetlist, error ->
                                    if (error == null && newSetlist != null) {
                                        completion(newSetlist, false, null)
                                        // Count how often the shared setlist was imported
                                        sharedSetlist.increment("timesUsed")
                                        sharedSetlist.saveEventually()
                                    } else {
                                        completion(null, false, Error(error?.message))
                                    }
                                }
                            } else {
                                completion(null, true, null)
                            }
                        }
                    }
                    val activity = context as? AppCompatActivity
                    if (activity != null) {
                        dialog.show(activity.supportFragmentManager, "handleRetrieveSetlistShared")
                    }
                }
            }
        }
    }

    /**
     * Copies the setlist, each of its songs and each song's sections into the standard library and
     * pins them locally. Two asynchronous paths run at once: one pin per song through
     * saveSongWithUniqueName, and one batch pin for all sections. The setlist itself is pinned
     * only after both paths finish.
     */
    private fun saveSetlistToLocal(context: Context, setlist: Setlist, songs: List<Song>, completion: (Setlist?, Error?) -> Unit) {
        val libraryId = Library().standardLibrary.uniqueId
        val newSetlist = Setlist(setlist.name, null).also {
            it.libraryId = libraryId
        }

        // If the shared setlist has a cover, its file bytes are converted to a PNG bitmap and set
        // as the new setlist's local cover.
        setlist.coverFile?.let {
            newSetlist.setLocalCoverBitmap(context, it.data.convertToPngBitmap())
        }

        // Collects the section ids of all songs, so a single query fetches every section needed.
        val sectionIds = mutableListOf<String>()
        for (song in songs) {
            sectionIds.addAll(song.songSectionIds)
        }

        val query = ParseQuery.getQuery(SongSection::class.java)
        query.whereEqualTo("deletedLocally", false)
        query.whereContainedIn("uniqueId", sectionIds)

        query.findInBackground { objects, pe ->
            if (pe != null) {
                return@findInBackground completion(null, Error(pe.message))
            }
            if (objects == null) {
                return@findInBackground completion(null, Error("No SongSection found"))
            }

            val listOfSongsToPin = mutableListOf<ParseObject>()
            val listOfSectionToPin = mutableListOf<ParseObject>()
            // These are shared by pinSetlistIfReady. songsToSave counts down once per song
            // callback, and sectionsPinned becomes true when the section batch is pinned.
            var songsToSave = songs.size
            var songSaveFailed = false
            var sectionsPinned = false

            // Called from both paths, and whichever finishes last proceeds. With two songs the
            // calls might run: song 1 (1 left, wait), sections (wait), song 2 (0 left, go). With
            // no songs, songsToSave starts at 0, so the setlist is saved as soon as the sections
            // are pinned. Any failed song turns the result into an error, and the setlist is then
            // not pinned.
            fun pinSetlistIfReady() {
                if (!sectionsPinned || songsToSave > 0) return
                if (songSaveFailed) return completion(null, Error("Unable to save song"))
                saveSetlistWithUniqueName(context, newSetlist) { newStoredSetlist ->
                    completion(newStoredSetlist, null)
                }
            }

            for (song in songs) {
                val newSong = Song().initObject()
                newSong.name = song.name
                newSong.libraryId = libraryId

                // The new setlist's song ids follow the order of songs, which already matches the
                // shared setlist.
                newSetlist.songIds.add(newSong.uniqueId)

                listOfSongsToPin.add(element = newSong)

                // Pins the song under a free name; the setlist waits for it.
                saveSongWithUniqueName(context, newSong) { storedSong ->
                    if (storedSong == null) songSaveFailed = true
                    songsToSave--
                    pinSetlistIfReady()
                }

                // Each fetched section is checked against this song only. The contains test skips
                // sections that belong to other songs, and the sort keeps this song's sections in
                // their original order.
                for (tmpSectionObject in objects.sortedBy { song.songSectionIds.indexOf((it as SongSection).uniqueId) }) {
                    val tmpSection = tmpSectionObject as SongSection
                    val needsToCopySection = song.songSectionIds.contains(tmpSection.uniqueId)
                    if (!needsToCopySection) {
                        continue
                    }
                    val newSection = tmpSection.duplicateForSharing()
                    if (newSection == null) {
                        // The error is reported here. Because sectionsPinned stays false,
                        // pinSetlistIfReady never proceeds after this.
                        completion(null, Error("Unable duplicate SongSection "))
                        return@findInBackground
                    }
                    newSection.libraryId = libraryId
                    newSong.songSectionIds.add(newSection.uniqueId)
                    listOfSectionToPin.add(newSection)
                }
            }

            val listToPin = mutableListOf<ParseObject>().apply {
                addAll(listOfSectionToPin)
            }

            // On a pin error, completion gets the error and sectionsPinned stays false, so the
            // setlist is never pinned.
            ParseObject.pinAllInBackground(listToPin) { e ->
                if (e != null) {
                    completion(null, Error(e.message))
                } else {
                    // The setlist is pinned last, after its sections and songs.
                    sectionsPinned = true
                    pinSetlistIfReady()
                }
            }
        }
    }

    // save song to local data storage as pin

    private fun saveSongWithUniqueName(context: Context, song: Song, completion: ((Song?) -> Unit)? = null) {
        // Pins the song in the local datastore under a name that no live song in its library uses.
        // On a clash it renames through getUniqueName and queries again. For example, "Intro",
        // with "Intro" and "Intro (2)" already stored, becomes "Intro (2)", then "Intro (3)", and
        // is pinned. A failed query counts as no clash. Completion is optional and receives null
        // if the pin fails.
        val query = ParseQuery.getQuery(Song::class.java)
        query.fromLocalDatastore()
        query.whereEqualTo("name", song.name)
        query.whereEqualTo("deletedLocally", false)
        query.whereEqualTo("libraryId", song.libraryId)

        query.findInBackground { objects, pe ->
            if (pe == null && objects != null && objects.size > 0) {
                // Any match has exactly the queried name, so this is the song's current name.
                val savedSongName = (objects[0] as Song).name!!
                song.name = getUniqueName(savedSongName)
                saveSongWithUniqueName(context, song, completion)
            } else {
                song.pinInBackground { e ->
                    if (e == null) {
                        completion?.let {
                            it(song)
                        }
                    } else {
                        completion?.let {
                            it(null)
                        }
                    }
                }
            }
        }
    }

    // save setlist as pin to local data storage

    private fun saveSetlistWithUniqueName(context: Context, setlist: Setlist, completion: (Setlist?) -> Unit) {
        // Uses the same rename-and-retry loop as saveSongWithUniqueName, but for setlists in one
        // library. A failed query again counts as no clash.
        val query = ParseQuery.getQuery(Setlist::class.java)
        query.fromLocalDatastore()
        query.whereEqualTo("name", setlist.name)
        query.whereEqualTo("libraryId", setlist.libraryId)
        query.whereEqualTo("deletedLocally", false)

        query.findInBackground { objects, pe ->
            if (pe == null && objects != null && objects.size > 0) {
                val savedSetlistName = (objects[0] as Setlist).name!!
                setlist.name = getUniqueName(savedSetlistName)
                saveSetlistWithUniqueName(context, setlist, completion)
            } else {
                setlist.pinInBackground { e ->
                    if (e == null) {
                        completion(setlist)
                    } else {
                        completion(null)
                    }
                }
            }
        }
    }

    // return unique name

    private fun getUniqueName(name: String): String {
        // Adds a numeric suffix or raises an existing one. "Intro" gives "Intro (2)". "Intro)" has
        // no '(' and gives "Intro) (2)". When MeasureUtils.isNumeric rejects the text inside the
        // parentheses, " (2)" is appended.
        val charArray = name.toCharArray()
        if (!charArray[charArray.size - 1].equals(')')) {
            return "$name (2)"
        }

        val indexOfOpen = name.lastIndexOf('(')
        if (indexOfOpen == -1) {
            return name + " (2)"
        }

        if (name.length > 2) {
            // Takes the text between the last '(' and the closing ')'. The base keeps everything
            // before '(', including its space, so "Intro (9)" becomes "Intro (10)".
            val index = name.substring(indexOfOpen + 1, name.length - 1)
            if (MeasureUtils.isNumeric(index)) {
                val incrementValue = Integer.valueOf(index) + 1
                val tmpBase = name.substring(0, indexOfOpen)
                return "$tmpBase($incrementValue)"
            }

        }
        return "$name (2)"
    }
}
