package com.fendebex.pulse.extensions

import android.content.Context
import com.parse.FindCallback
import com.parse.GetCallback
import com.parse.ParseException
import com.parse.ParseQuery
import com.parse.SaveCallback
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub
import com.fendebex.pulse.ui.library.songs.events.SongEventHub

private fun getAppContext(): Context = App.instance().applicationContext

/**
 * Saves a [Setlist] locally (pins it to the local data store) and queues a cloud save.
 *
 * If a local setlist with the same name already exists for this library the name is
 * de-duplicated (e.g. "Live Set" → "Live Set (2)") and the save is retried.
 *
 * @param isDuplicate Whether this save originates from a duplicate action; forwarded to
 *   [SetlistEventHub.emitNewSetlist].
 */
@JvmOverloads
fun Setlist.saveLocally(isDuplicate: Boolean = false, context: Context = getAppContext()) {
    val queryExisting = ParseQuery.getQuery(Setlist::class.java)
    queryExisting.fromLocalDatastore()
    queryExisting.whereEqualTo("name", name)
    queryExisting.whereEqualTo("libraryId", libraryId)
    queryExisting.whereEqualTo("deletedLocally", false)
    queryExisting.findInBackground(FindCallback { objects, e ->
        if (e == null && objects != null && objects.isNotEmpty()) {
            // The query matched on name, so objects[0] has this setlist's own name; the recursive
            // call re-queries with the new one and repeats until no live setlist in the library
            // uses it.
            this.name = (objects[0] as Setlist).name?.let { generateDuplicateName(it) }
            saveLocally(isDuplicate, context)
        } else {
            val query = ParseQuery.getQuery(Setlist::class.java)
            query.fromLocalDatastore()
            query.orderByDescending("position")
            // The fetched setlist and any error are ignored; pinning proceeds whichever way the
            // lookup ends.
            query.getFirstInBackground(GetCallback { _, _ ->
                this.pinInBackground(SaveCallback { err ->
                    if (err == null) {
                        this.saveToCloudIfNeeded(context)
                        SetlistEventHub.emitNewSetlist(this, isDuplicate)
                    }
                })
            })
        }
    })
}

/**
 * Persists edits to an existing [Setlist] locally (re-pins it) and queues a cloud update.
 *
 * If more than one local setlist with this name exists in this library the name is
 * de-duplicated and the edit is retried.
 */
@JvmOverloads
fun Setlist.editLocally(context: Context = getAppContext()) {
    val queryExisting = ParseQuery.getQuery(Setlist::class.java)
    queryExisting.fromLocalDatastore()
    queryExisting.whereEqualTo("name", name)
    queryExisting.whereEqualTo("libraryId", libraryId)
    queryExisting.whereEqualTo("deletedLocally", false)
    queryExisting.findInBackground { objects, _ ->
        if (objects != null && objects.size > 1) {
            this.name = (objects[0] as Setlist).name?.let { generateDuplicateName(it) }
            editLocally(context)
        } else {
            this.pinInBackground(SaveCallback { err ->
                if (err == null) {
                    this.saveToCloudIfNeeded(context)
                    SetlistEventHub.emitUpdateSetlist(this)
                }
            })
        }
    }
}

/**
 * Soft-deletes a [Setlist]: marks it [Setlist.deletedLocally] = true, removes its
 * locally cached cover image, saves the change to the local data store, and optionally
 * queues the deletion for cloud sync.  Emits [SetlistEventHub.emitDeleteSetlist].
 *
 * @param position The position forwarded to the delete event.
 */
@JvmOverloads
fun Setlist.deleteLocally(
    position: Int,
    context: Context = getAppContext(),
    syncCloudOnDelete: Boolean = true
) {
    this.deletedLocally = true
    // Runs before the local update, so the cover image is removed even if that update fails.
    this.deleteLocalCoverImage(context)
    this.updateLocally { err ->
        if (err == null) {
            // When false, the deletion stays local until finalizePendingDeletedLocally queues the
            // cloud save or restoreDeletedLocally clears the flag.
            if (syncCloudOnDelete) {
                this.saveToCloudIfNeeded(context)
            }
            SetlistEventHub.emitDeleteSetlist(this, position)
        }
    }
}

@JvmOverloads
fun Setlist.finalizePendingDeletedLocally(context: Context = getAppContext()) {
    this.saveToCloudIfNeeded(context)
}

@JvmOverloads
fun Setlist.restoreDeletedLocally(position: Int, context: Context = getAppContext()) {
    this.deletedLocally = false
    this.updateLocally { err ->
        if (err == null) {
            this.saveToCloudIfNeeded(context)
            SetlistEventHub.emitNewSetlist(this, false, false)
        } else {
            SbLog.loge("restoreDeletedSetlist","Error restoring setlist ${err.message}")

        }
    }
}

/**
 * Appends [songs] to this setlist's [Setlist.songIds] list.
 *
 * If [isNewSetlist] is `false` the setlist is re-pinned and the cloud sync is queued
 * before the event is emitted; otherwise only the event is emitted.
 *
 * @param songs The songs to add, in the order they should appear in the setlist.
 * @param isNewSetlist When `true` the pin call is skipped.
 */
@JvmOverloads
fun Setlist.addSongsToSetlist(
    songs: ArrayList<Song>,
    isNewSetlist: Boolean,
    context: Context = getAppContext()
) {
    for (song in songs) {
        // Appends IDs without checking for ones already in the list.
        this.songIds.add(song.uniqueId)
    }

    if (!isNewSetlist) {
        this.pinInBackground(SaveCallback { err ->
            if (err == null) {
                this.saveToCloudIfNeeded(context)
                SetlistEventHub.emitAddedSongsToSetlist(this, songs)
            } else {
                SbLog.loge("adding to setlist failed ${err.message}")
            }
        })
    } else {
        // A new setlist is not pinned here, so the added IDs exist only on this object until it is
        // saved elsewhere.
        SetlistEventHub.emitAddedSongsToSetlist(this, songs)
    }
}

@JvmOverloads
fun Iterable<Setlist>.addSongsToEachSetlist(
    songs: ArrayList<Song>,
    context: Context = getAppContext()
) {
    for (setlist in this) {
        val setlistSongs = setlist.songs
        // When songs is null nothing is added, yet the setlist is still pinned and the event
        // emitted.
        setlistSongs?.addAll(songs)
        setlist.songs = setlistSongs
        setlist.pinInBackground(SaveCallback { err ->
            if (err == null) {
                setlist.saveToCloudIfNeeded(context)
                SetlistEventHub.emitAddedSongsToSetlist(setlist, songs)
            } else {
                SbLog.loge("adding to setlist failed ${err.message}")
            }
        })
    }
}

/**
 * Removes a [song] from this setlist's [Setlist.songs] list and pins the change
 * locally.  If [syncCloudOnDelete] is `true` the cloud sync is queued as well.
 * After a successful pin, [SongEventHub.emitRemoveSongFromSetlist] is fired.
 *
 * @param song     The song to remove.
 * @param position The position forwarded to the event.
 */
@JvmOverloads
fun Setlist.removeSongFromSetlist(
    song: Song,
    position: Int,
    context: Context = getAppContext(),
    syncCloudOnDelete: Boolean = true
) {
    val songs = this.songs
    // Removes only the first element equal to song. When songs is null nothing changes, but the
    // pin and event still happen.
    songs?.remove(song)
    this.songs = songs

    this.pinInBackground(SaveCallback { err ->
        if (err == null) {
            // When false, finalizePendingSongRemoval queues the cloud save later.
            if (syncCloudOnDelete) {
                this.saveToCloudIfNeeded(context)
            }
            SongEventHub.emitRemoveSongFromSetlist(song, position)
        }
    })
}

@JvmOverloads
fun Setlist.finalizePendingSongRemoval(context: Context = getAppContext()) {
    this.saveToCloudIfNeeded(context)
}

/**
 * Inserts a previously removed [song] back into this setlist's songs list at
 * the given [position] (clamped to valid bounds), unless a song with the same
 * unique ID is already present, and re-pins locally.
 *
 * @param song The song to restore.
 * @param position The index position to re-insert the song at.
 */
@JvmOverloads
fun Setlist.restoreSongToSetlist(
    song: Song,
    position: Int,
    context: Context = getAppContext()
) {
    val songs = this.songs ?: arrayListOf()
    // Clamps the index, e.g. position 10 with 3 songs inserts at 3 (end), and -1 inserts at 0.
    val safePosition = position.coerceIn(0, songs.size)
    if (songs.none { it?.uniqueId == song.uniqueId }) {
        songs.add(safePosition, song)
        this.songs = songs
    }

    // Runs even when the song was already present, so the setlist is still re-pinned and the
    // update event fires.
    this.pinInBackground(SaveCallback { err ->
        if (err == null) {
            this.saveToCloudIfNeeded(context)
            SetlistEventHub.emitUpdateSetlist(this)
        } else {
            SbLog.loge("restoreSongToSetlist", "Error restoring song to setlist ${err.message}")
        }
    })
}

/**
 * Updates this [Song] in the local data store (re-pins it) and queues a cloud sync.
 *
 * Also updates the first matching [SongSection] of the song locally and queues it for
 * cloud sync.  If more than one local song with this name exists in this library the
 * name is de-duplicated before saving.
 *
 * @param position The position forwarded to [SongEventHub.emitSongUpdated].
 */
@JvmOverloads
fun Song.editLocally(position: Int, context: Context = getAppContext()) {
    val songSectionsQuery = ParseQuery.getQuery(SongSection::class.java)
    songSectionsQuery.fromLocalDatastore()
    // Requires at least one entry in songSectionIds, otherwise this index throws. This lookup runs
    // independently of the name check below, with no ordering between them.
    songSectionsQuery.whereEqualTo("uniqueId", this.songSectionIds[0])
    songSectionsQuery.findInBackground(FindCallback { objects, e ->
        if (e == null) {
            if (objects != null && objects.isNotEmpty()) {
                (objects[0] as SongSection).updateLocally {
                    // Nothing to do
                }
                (objects[0] as SongSection).saveToCloudIfNeeded(context)
            }
        }
    })

    val queryExisting = ParseQuery.getQuery(Song::class.java)
    queryExisting.fromLocalDatastore()
    queryExisting.whereEqualTo("name", name)
    queryExisting.whereEqualTo("deletedLocally", false)
    queryExisting.whereEqualTo("libraryId", libraryId)
    queryExisting.findInBackground(FindCallback { objects, _ ->
        if (objects != null && objects.size > 1) {
            this.name = (objects[0] as Song).name?.let { generateDuplicateName(it) }
            editLocally(position, context)
        } else {
            this.pinInBackground(SaveCallback { err ->
                if (err == null) {
                    this.saveToCloudIfNeeded(context)
                    SongEventHub.emitSongUpdated(this, position)
                }
            })
        }
    })
}

/**
 * Saves a [Song] locally (pins it) and queues both the song and its
 * song sections for cloud sync.
 *
 * If a local song with the same name already exists for this library and has not been
 * deleted, the name is de-duplicated and the save is retried.
 */
@JvmOverloads
fun Song.saveLocally(context: Context = getAppContext()) {
    val queryExisting = ParseQuery.getQuery(Song::class.java)
    queryExisting.fromLocalDatastore()
    queryExisting.whereEqualTo("name", name)
    queryExisting.whereEqualTo("deletedLocally", false)
    queryExisting.whereEqualTo("libraryId", libraryId)
    queryExisting.findInBackground { objects, _ ->
        if (objects != null && objects.isNotEmpty()) {
            this.name = (objects[0] as Song).name?.let { generateDuplicateName(it) }
            saveLocally(context)
        } else {
            this.pinInBackground(SaveCallback { err ->
                if (err == null) {
                    // The event fires before the cloud saves are queued.
                    SongEventHub.emitNewSong(this)
                    this.saveToCloudIfNeeded(context)
                    this.saveSongSectionsToCloudIfNeeded(context, this)
                }
            })
        }
    }
}

/**
 * Soft-deletes this [Song] and its first [SongSection] locally, and removes the song
 * from every local [Setlist] that contains its ID, optionally queueing cloud syncs via
 * [saveToCloudIfNeeded].
 *
 * [SongEventHub.emitDeleteSong] fires with the list of affected [Setlist] objects.
 *
 * @param position The position of this song, forwarded to [SongEventHub.emitDeleteSong].
 */
@JvmOverloads
fun Song.removeFromSetlistsAndDelete(
    position: Int,
    context: Context = getAppContext(),
    syncCloudOnDelete: Boolean = true
) {
    val songIds = arrayListOf(this.uniqueId)
    val parseQuery = ParseQuery.getQuery(Setlist::class.java)
    parseQuery.fromLocalDatastore()
    // With a single ID, containsAll matches every local setlist whose songIds include this song.
    parseQuery.whereContainsAll("songIds", songIds)

    parseQuery.findInBackground(FindCallback { list, e ->
        if (e == null) {
            val safeList = list ?: emptyList()
            // Affected setlists are chosen by songIds, while the loop below edits the songs list.
            // The returned list is what emitDeleteSong carries, so a later finalize or restore can
            // re-sync them.
            val affectedSetlists = safeList
                .filterIsInstance<Setlist>()
                .filter { it.songIds.contains(this.uniqueId) }
            for (setlist in safeList.filterIsInstance<Setlist>()) {
                val setlistSongs = setlist.songs
                setlistSongs?.remove(this)
                setlist.songs = setlistSongs
                try {
                    // A synchronous pin; when it throws, that setlist is skipped for the cloud
                    // save and the loop continues.
                    setlist.pin()
                    if (syncCloudOnDelete) {
                        setlist.saveToCloudIfNeeded(context)
                    }
                } catch (ignored: ParseException) {
                    // Pin failures are ignored
                }
            }
            // Soft-delete the first section of the song
            if (this.sections.getOrNull(0) != null) {
                sections[0].deletedLocally = true
                this.sections[0].updateLocally {
                    // Nothing to do
                }
            }

            this.deletedLocally = true
            this.updateLocally { err ->
                if (err == null) {
                    if (syncCloudOnDelete) {
                        this.saveToCloudIfNeeded(context)
                    }
                    SongEventHub.emitDeleteSong(this, position, affectedSetlists)
                } else {
                    SbLog.loge("removeFromSetlistsAndDeleteSong", "Error in deleting ${err.message}")
                }
            }
        } else {
            // On a query error nothing is soft-deleted, and the log is written only when the
            // message is non-null.
            e.message?.let {
                SbLog.loge("removeFromSetlistsAndDeleteSong", it)
            }
        }
    })
}

@JvmOverloads
fun Song.finalizePendingDeletedLocally(
    affectedSetlists: List<Setlist> = emptyList(),
    context: Context = getAppContext()
) {
    // Affected setlists are queued before the song itself.
    affectedSetlists.forEach { it.saveToCloudIfNeeded(context) }
    this.saveToCloudIfNeeded(context)
}

@JvmOverloads
fun Song.restoreDeletedLocally(
    affectedSetlists: List<Setlist> = emptyList(),
    context: Context = getAppContext()
) {
    // Captured before the flags are cleared so the same sections can be re-saved after the song
    // update succeeds.
    val deletedSections = this.sections.filter { it.deletedLocally }
    deletedSections.forEach { it.deletedLocally = false }
    this.deletedLocally = false

    this.updateLocally { err ->
        if (err != null) {
            SbLog.loge("restoreDeletedSong", "Error restoring song ${err.message}")
            return@updateLocally
        }

        // Sections are updated locally only; no cloud save is queued for them here.
        deletedSections.forEach { section ->
            section.updateLocally { }
        }

        affectedSetlists.forEach { setlist ->
            val songId = this.uniqueId ?: return@forEach
            if (!setlist.songIds.contains(songId)) {
                // Builds a copy and reassigns it through the setter. The ID goes to the end of the
                // list, not back to its former position.
                val updatedSongIds = ArrayList(setlist.songIds)
                updatedSongIds.add(songId)
                setlist.songIds = updatedSongIds
                setlist.updateLocally { }
                setlist.saveToCloudIfNeeded(context)
            }
        }

        this.saveToCloudIfNeeded(context)
    }
}

private fun generateDuplicateName(name: String): String {
    // Expects a non-empty name; an empty string throws here. Examples: "Live Set" gives "Live Set
    // (2)", "Live Set (2)" gives "Live Set (3)", "Gig (b)" gives "Gig (b) (2)", and a bracketed
    // number too large for Int also gets " (2)" appended.
    val endsWith2Brackets = name[name.length - 1] == ')'
    return if (endsWith2Brackets) {
        var substring: String = name
        val indexOfBracketOpen = name.lastIndexOf('(')
        if (indexOfBracketOpen != -1) {
            if (name.length > 2) {
                substring = name.substring(indexOfBracketOpen + 1, name.length - 1)
                return substring.toIntOrNull()?.let {
                    // Keeps everything before the "(" including any space, so "A (9)" becomes "A
                    // (10)" and "A(9)" becomes "A(10)".
                    name.substring(0, indexOfBracketOpen) + "(${it.plus(1) })"
                } ?: "$name (2)"

            } else {
                "$name (2)"
            }
        } else {
            "$name (2)"
        }
    } else {
        "$name (2)"
    }
}
