/*
 * Models a setlist as a Parse object kept in the local datastore. It holds an ordered list of song
 * unique ids, a name and a cover file, and each of these has its own updatedAt timestamp that
 * compareBy uses when restoring from the synced version. A cover image can be a ParseFile or a
 * local bitmap, which is cached in a field and stored in shared preferences under uniqueId. Cloud
 * saves unsubscribe LiveQueryManager before saving and resubscribe in the save callback. Sharing
 * copies are built by querying songs, then their sections, from the local datastore and creating
 * fresh objects from them.
 */
package com.fendebex.pulse.data.model.parseobjects

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.parse.ParseClassName
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.SaveCallback
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.parse.toParseFile
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.convertJpegToByteArrayWidthLimitSize
import com.fendebex.commons.util.convertPngToByteArray
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.library.data.Library
import com.fendebex.pulse.ui.library.data.LibraryRecord
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utils.LiveQueryManager
import java.io.File
import java.util.Date
import java.util.UUID

/**
 * The annotation registers the class under the Parse class name "Setlist", which
 * ParseQuery.getQuery(Setlist::class.java) resolves to.
 */
@ParseClassName("Setlist")
class Setlist() : LibraryRecord() {

    /**
     * In-memory cache of the cover bitmap. getLocalCoverBitmap fills it lazily from shared
     * preferences and deleteLocalCoverImage clears it. It is not a Parse field, so it is never
     * saved with the object.
     */
    private var localCoverBitmap: Bitmap? = null

    private val TAG = javaClass.simpleName

    /**
     * Assigning null removes the "libraryId" key instead of storing null, which is how
     * duplicateForSharing leaves its copy without any library link.
     */
    var libraryId: String?
        get() = get("libraryId") as? String
        set(newValue) {
            if (newValue != null) {
                this.put("libraryId", newValue)
            } else {
                this.remove("libraryId")
            }
        }

    var name: String? by ParseDelegate()
    /**
     * Reads as "" when the key has no value.
     */
    var canonicalName: String? by ParseDelegate<String?>().setDefault("")
    /**
     * The three *UpdatedAt dates are the timestamps that
     * restoreByComparingToItsSyncedVersionIfNeeded pairs with name, songIds and coverFile.
     */
    var nameUpdatedAt: Date by ParseDelegate()
    var playedAt: Date? by ParseDelegate()
    var songIds: ArrayList<String> by ParseDelegate()
    var coverFileUpdatedAt: Date by ParseDelegate()
    var songIdsUpdatedAt: Date by ParseDelegate()

    /**
     * Like libraryId, a null assignment removes the key, so a cleared cover leaves no stale file
     * reference.
     */
    var coverFile: ParseFile?
        get() = get("coverFile") as? ParseFile
        set(newValue) {
            if (newValue != null) {
                this.put("coverFile", newValue)
            } else {
                this.remove("coverFile")
            }
        }

    /**
     * Not stored; it is derived from songIds on every read. The getter runs a synchronous
     * local-datastore query on the calling thread. The setter replaces songIds with the ids of the
     * non-null songs that have an id and bumps songIdsUpdatedAt. Assigning null changes nothing.
     */
    var songs: ArrayList<Song?>?

        get() {
            var songsSorted: List<Song?>
            val songQuery = ParseQuery.getQuery(Song::class.java)
            songQuery.fromLocalDatastore()
            songQuery.whereContainedIn("uniqueId", songIds)

            try {
                val songsOfSetlist = songQuery.find()
                // An empty result, or any exception from find, yields an empty list rather than a
                // list of nulls.
                if (songsOfSetlist!!.isNotEmpty()) {
                    // Create a map of uniqueId to Song for quick lookup
                    val songMap = songsOfSetlist.associateBy { it.uniqueId }

                    // Reorder the songs according to the order in songIds
                    songsSorted = songIds.map { id -> songMap[id] }
                } else {
                    songsSorted = ArrayList()
                }
            } catch (e: Exception) {
                // Handle any exceptions that may occur during the query
                songsSorted = ArrayList()
            }

            // Returns a new ArrayList on each read, so changing it does not touch songIds.
            return ArrayList(songsSorted)
        }

        set(newSongs) {
            if (newSongs != null) {
                songIds = ArrayList<String>()
                for (newSong in newSongs) {
                    newSong?.let {
                        newSong.uniqueId?.let { uniqueId ->
                            songIds.add(uniqueId)
                        }
                    }
                }
                // Only this setter bumps the timestamp. addSong, deleteSong and saveLocally change
                // songIds without touching it.
                songIdsUpdatedAt = Date()
            }
        }

    /**
     * Fills every field a new setlist needs and assigns it to the standard library. Every date set
     * here shares one Date instance, so the timestamps are equal.
     */
    constructor(newName: String?, newImage: ParseFile?) : this() {
        val currentDate = Date()
        uniqueId = UUID.randomUUID().toString()
        flaggedForViolatingContentPolicy = false
        deletedLocally = false
        locallyCreatedAt = currentDate

        if (newName != null) {
            name = newName
        }

        libraryId = Library().standardLibrary.uniqueId

        if (newImage != null) {
            this.coverFile = newImage
        }

        this.coverFileUpdatedAt = currentDate
        modelVersion = "1.0.0"

        this.nameUpdatedAt = currentDate
        this.playedAt = currentDate
        this.songIds = ArrayList<String>()
    }

    /**
     * The bitmap is cached only after the primary constructor runs, because setLocalCoverBitmap
     * keys shared preferences by the uniqueId assigned there.
     */
    constructor(name: String?, coverFile: ParseFile?, coverBitmap: Bitmap?) : this(name, coverFile) {
        coverBitmap?.let {
            val context = App.instance().applicationContext
            setLocalCoverBitmap(context, it)
        }
    }

    /**
     * Initializer for instances made with the no-arg constructor. It sets the name to "" and no
     * cover file, and returns this so calls can chain, as duplicate(context) does.
     */
    fun initObject(): Setlist {
        val currentDate = Date()
        uniqueId = UUID.randomUUID().toString()
        flaggedForViolatingContentPolicy = false
        deletedLocally = false
        modelVersion = "1.0.0"
        locallyCreatedAt = currentDate

        libraryId = Library().standardLibrary.uniqueId

        this.nameUpdatedAt = currentDate
        this.playedAt = currentDate
        this.name = ""
        this.songIds = ArrayList<String>()

        this.coverFileUpdatedAt = currentDate
        return this
    }

    override fun setAllValuesUpdatedAtToNow() {
        // Each field gets its own Date() call, so the three values can differ by a few
        // milliseconds.
        this.nameUpdatedAt = Date()
        this.coverFileUpdatedAt = Date()
        this.songIdsUpdatedAt = Date()
    }

    /**
     * Rebuilds songIds from the given records in their order and runs beforeSaveLocally. Only when
     * that reports no error are the records pinned, and the pin result is passed to completion. A
     * null list reports an error and leaves songIds untouched.
     */
    override fun saveLocally(songs: ArrayList<LibraryRecord>?, completion: (Error?) -> Unit) {
        if (songs != null) {

            songIds.clear()
            songs.forEach { song ->
                song.uniqueId?.let {
                    songIds.add(it)
                }
            }

            // Pinning the records waits until beforeSaveLocally succeeds; any error it returns is
            // passed through unchanged.
            beforeSaveLocally { error ->
                if (error == null) {
                    val toSave = ArrayList<Song>()
                    toSave.addAll(songs as ArrayList<Song>)
                    ParseObject.pinAllInBackground(toSave) { parseException: com.parse.ParseException? ->
                        if (parseException != null) {
                            completion(Error(parseException))
                        } else {
                            completion(null)
                        }
                    }

                } else {
                    completion(error)
                }
            }
        }else{
            completion(Error("Impossible to save without songs"))
        }
    }

    /**
     * Nothing to prepare before deleting; it completes at once with no error.
     */
    override fun beforeDeleteLocally(completion: (Error?) -> Unit) {
        completion(null)
    }

    /**
     * Appends without checking for an existing entry, so one song can appear twice. A song with a
     * null uniqueId still triggers a pin of the unchanged setlist.
     */
    fun addSong(song: Song, completion: (Error?) -> Unit) {
        song.uniqueId?.let {
            songIds.add(it)
        }

        this.pinInBackground { error ->
            if (error != null) {
                completion(Error(error))
            } else {
                completion(null)
            }
        }
    }

    fun deleteSong(song: Song, completion: (Error?) -> Unit) {
        // remove drops only the first occurrence of the id. When the id is absent, completion runs
        // with no error and nothing is pinned.
        if (songIds.contains(song.uniqueId)) {
            songIds.remove(song.uniqueId)

            this.pinInBackground { error ->
                if (error != null) {
                    completion(Error(error))
                } else {
                    completion(null)
                }
            }
        } else {
            completion(null)
        }
    }

    /**
     * Builds a copy with a new uniqueId and the same name and cover file. Its songIds is a
     * separate copy, so later edits to either list do not affect the other. The copy is then
     * passed to the saveLocally(context) overload.
     */
    fun duplicate(context: Context,  completion: (Error?) -> Unit) {

        val parseFile : ParseFile? = this.coverFile
        val setlist = Setlist(name, parseFile)

        setlist.songIds = ArrayList(songIds)

        setlist.saveLocally(context) { error ->
            if (error != null) {
                completion(Error(error))
            } else {
                completion(null)
            }
        }
    }

    override fun deleteLocally(context: Context, completion: (Error?) -> Unit) {
        // A setlist with an objectId stays pinned with deletedLocally set to true. One that never
        // got an objectId is simply unpinned.
        if (objectId != null) {
            this.deletedLocally = true
            this.pinInBackground { error ->
                if (error != null) {
                    completion(Error(error))
                } else {
                    completion(null)
                }
            }
        } else {
            this.unpinInBackground() { error ->
                if (error != null) {
                    completion(Error(error))
                } else {
                    completion(null)
                }
            }
        }
    }

    /**
     * An empty name is replaced by the placeholder string. Setlists stored locally with this name
     * and uniqueId are then looked up, and when any match, the method recurses with the result of
     * checkName(newName).
     */
    private fun validateName(name: String, uniqueId: String?, completion: (String, Error?) -> Unit) {
        var newName = name

        if (newName.isEmpty()) {
            newName = getString("LIBRARY_CREATE_SETLIST_NAME_PLACEHOLDER") ?: ""
        }

        val query = ParseQuery.getQuery(Setlist::class.java)
        query?.let { q ->
            q.fromLocalDatastore()
            q.orderByAscending("setlist")
            q.whereEqualTo("name", newName)
            q.whereEqualTo("uniqueId", uniqueId)
            q.findInBackground { objects, e ->
                if (e == null) {
                    if (objects!!.size > 0) {
                        val checkNameResult = checkName(newName)
                        validateName(checkNameResult, uniqueId, completion)
                    }
                }
            }
        }
    }

    /**
     * Each call pairs a field with its timestamp for compareBy; all three synced fields are
     * covered.
     */
    override fun restoreByComparingToItsSyncedVersionIfNeeded() {
        this.compareBy("name", "nameUpdatedAt")

        this.compareBy("songIds", "songIdsUpdatedAt")

        this.compareBy("coverFile", "coverFileUpdatedAt")
    }

    fun file(data: File): ParseFile {
        return ParseFile(data)
    }

    /**
     * Encodes the bitmap as PNG named image.png; returns null if encoding yields no bytes.
     */
    fun file(bitmap: Bitmap): ParseFile? {
        val byteArray = bitmap.convertPngToByteArray()
        var parseFile: ParseFile? = null
        if (byteArray != null) {
            parseFile = byteArray.toParseFile("image.png")
        }
        return parseFile
    }

    /**
     * Bumps the cover timestamp right away, then swaps in a new ParseFile named image.png that
     * holds the same downloaded bytes. A download error leaves coverFile unchanged and is not
     * reported.
     */
    fun updateImageData() {
        this.coverFileUpdatedAt = Date()
        this.coverFile?.getDataInBackground { data, error ->
            if (error == null) {
                this.coverFile = data!!.toParseFile("image.png")
            }
        }
    }

    /**
     * The elvis branch runs only when coverFile is null, since getDataInBackground returns Unit,
     * so a missing cover completes with no error.
     */
    fun updateImageData(completion: (Error?) -> Unit) {
        this.coverFile?.getDataInBackground { data, error ->
            if (error == null) {
                this.coverFile = data!!.toParseFile("image.png")
                completion(error)
            } else {
                completion(Error(error))
            }
        } ?: completion(null)
    }

    /**
     * The live query is unsubscribed before saving and resubscribed in the save callback whether
     * or not the save failed. Errors are only sent to Firebase.
     */
    private fun performSave( context: Context) {
        LiveQueryManager.unsubscribe()
        this.saveInBackground(SaveCallback { error ->
            error?.let {
                it.sendErrorToFireBase(context)
            }

            LiveQueryManager.subscribe(context)
        })
    }

    /**
     * Does nothing while cloud sync is disabled. Once the server check reports no error, a local
     * bitmap is JPEG-encoded within 20 KiB and uploaded as image.jpg before the setlist is saved.
     * If that upload fails, coverFile is cleared so the setlist is saved without it.
     */
    public override fun saveToCloudIfNeeded(context: Context) {
        if (Utils.disableLibraryCloudSync) {
            return
        }
        this.isServerAccessibleAndUserSubscribed(context) { isServerAccessibleAndUserSubscribed, error ->
            if (error == null) {
                val coverBitmap = getLocalCoverBitmap(context)
                if (coverBitmap != null) {
                    val coverImageData = coverBitmap.convertJpegToByteArrayWidthLimitSize(20 * 1024) // 20 kibibytes
                    coverFile = coverImageData?.toParseFile("image.jpg")
                    if(coverFile!= null){
                        coverFile!!.saveInBackground(SaveCallback { error ->
                            if (error != null) {
                                error.sendErrorToFireBase(context)
                                coverFile = null
                            }
                            this.performSave( context)
                        })
                    }else{
                        this.performSave( context)
                    }
                } else {
                    this.performSave( context)
                }
            }

        }
    }

    /**
     * This setlist and the records are saved as one batch. Live query is resubscribed once the
     * batch finishes, whether or not it failed.
     */
    public override fun saveToCloudIfNeeded(context: Context, records: ArrayList<LibraryRecord>) {
        if (Utils.disableLibraryCloudSync) {
            return
        }

        this.isServerAccessibleAndUserSubscribed(context) { isServerAccessibleAndUserSubscribed, error ->
            if (error == null) {
                if (records != null) {
                    // The setlist comes first, followed by the records in their given order.
                    val toSave = ArrayList<LibraryRecord>()
                    toSave.add(this)
                    toSave.addAll(records.toList())
                    LiveQueryManager.unsubscribe()
                    ParseObject.saveAllInBackground(toSave) { error ->
                        error?.sendErrorToFireBase(context)
                        LiveQueryManager.subscribe(context)
                    }
                }
            }

        }
    }
    private fun migrateCoverFile(completion: (Error?) -> Unit) {
        this.fetchFromLocalDatastoreInBackground<Setlist> { objectObj, e ->
            if (e == null) {
                if (coverFile != null) {
                    coverFile = coverFile

                    completion(null)
                } else {
                    completion(null)
                }
            } else {
                completion(Error(e))
            }
        }
    }

    /**
     * When shared preferences hold nothing for uniqueId, the cache stays null and the next call
     * reads preferences again.
     */
    fun getLocalCoverBitmap(context: Context): Bitmap? {
        if (localCoverBitmap == null) {
            localCoverBitmap = SharedPreferencesUtils.getBitmap(context, uniqueId)
        }
        return localCoverBitmap
    }

    /**
     * Updates the cache and the copy in shared preferences together, so a later
     * getLocalCoverBitmap call on a fresh instance finds it.
     */
    fun setLocalCoverBitmap(context: Context, bitmap: Bitmap) {
        this.localCoverBitmap = bitmap
        SharedPreferencesUtils.setBitmap(context, uniqueId, bitmap)
    }

    /**
     * The cover file is preferred: its bytes are downloaded and handed to Glide. Without a cover
     * file, the local bitmap is loaded, even if it is null.
     */
    fun showCoverImage(context: Context, imageView: ImageView){
        if(coverFile != null) {
            coverFile!!.getDataInBackground { data, error ->
                Glide.with(context).load(data).into(imageView)
            }
        }else{
            val localCoverBitmap = getLocalCoverBitmap(context)
            Glide.with(context).load(localCoverBitmap).into(imageView)
        }
    }

    /**
     * True when there is either a cover file or a locally stored bitmap.
     */
    fun existCoverImage(context: Context): Boolean {
        if (coverFile != null) {
            return true
        }

        val localCoverBitmap = getLocalCoverBitmap(context)
        return localCoverBitmap != null
    }

    /**
     * Builds an unsaved copy synchronously. Because songs drops nulls in its setter, ids with no
     * local song are lost. For example, songIds [a, b] with b missing gives a copy with [a]. The
     * cover file is shared with a fresh timestamp, and the local bitmap is stored again under the
     * copy's uniqueId.
     */
    fun duplicate(context: Context): Setlist {
        val setlist = Setlist().initObject()

        setlist.name = name

        setlist.songs = songs

        if (coverFile != null) {
            setlist.coverFile = coverFile
            setlist.coverFileUpdatedAt = Date()
        }

        val localCoverBitmap = getLocalCoverBitmap(context)
        if (localCoverBitmap != null) {
            setlist.setLocalCoverBitmap(context, localCoverBitmap)
        }

        return setlist
    }

    /**
     * Clears both the cache and the shared-preferences entry, so existCoverImage then depends only
     * on coverFile.
     */
    fun deleteLocalCoverImage(context: Context) {
        localCoverBitmap = null
        SharedPreferencesUtils.remove(context, uniqueId)
    }

    // section + song
    fun duplicateForSharing(context: Context, completion: (Setlist?, ArrayList<Song>?, ArrayList<SongSection>?, Error?) -> Unit) {
        val duplicatedSetlist = Setlist(name, null)

        duplicatedSetlist.libraryId = null

        val localCoverBitmap = getLocalCoverBitmap(context)
        if (coverFile != null) {
            duplicatedSetlist.coverFile = coverFile

            duplicateSongAndSection(this, completion, duplicatedSetlist)
        } else if (localCoverBitmap != null) {
            val coverImageData = localCoverBitmap.convertJpegToByteArrayWidthLimitSize(20 * 1024) // 20 kibibytes

            val parsefile: ParseFile? = coverImageData?.toParseFile("image.jpg")

            if(parsefile != null){
                parsefile.saveInBackground(SaveCallback { error ->
                    if (error != null) {
                        error.sendErrorToFireBase(context)
                    }
                    if(error == null){
                        duplicatedSetlist.coverFile = parsefile
                    }
                    duplicateSongAndSection(this, completion, duplicatedSetlist)
                })
            }else{
                duplicateSongAndSection(this, completion, duplicatedSetlist)
            }

        } else {
            duplicateSongAndSection(this, completion, duplicatedSetlist)
        }
    }

    /**
     * Runs two chained background queries: first the setlist's songs that are not deleted locally,
     * then all of their sections that are not deleted locally. Each new song gets only the name
     * and copies of its own sections. Songs follow the query's order, not songIds.
     */
    private fun duplicateSongAndSection(
        setlist: Setlist, function: (Setlist?, ArrayList<Song>?, ArrayList<SongSection>?, Error?) -> Unit,
        duplicatedSetlist: Setlist
    ) {
        val duplicatedSongs: ArrayList<Song> = ArrayList()
        val duplicatedSongSections: ArrayList<SongSection> = ArrayList()

        val songQuery = ParseQuery.getQuery(Song::class.java)
        songQuery.fromLocalDatastore()
        songQuery.whereEqualTo("deletedLocally", false)
        songQuery.whereContainedIn("uniqueId", setlist.songIds)

        songQuery.findInBackground { objects, error ->
            if (error != null) {
                function(null, null, null, Error(error.message))
                return@findInBackground
            } else if (objects == null) {
                function(null, null, null, Error("No Song found"))
                return@findInBackground
            } else if (objects != null) {
                val songSectionIds: ArrayList<String> = ArrayList()
                // The section ids of all songs are gathered so that one query fetches every
                // section.
                objects.forEach { song -> songSectionIds.addAll(song.songSectionIds) }
                val songSectionQuery = ParseQuery.getQuery(SongSection::class.java)
                songSectionQuery.fromLocalDatastore()
                songSectionQuery.whereEqualTo("deletedLocally", false)
                songSectionQuery.whereContainedIn("uniqueId", songSectionIds)
                songSectionQuery.findInBackground { sections, error ->
                    if (error != null) {
                        function(null, null, null, Error(error.message))
                        return@findInBackground
                    } else if (sections == null) {
                        function(null, null, null, Error("No SongSection found"))
                        return@findInBackground
                    } else if (sections != null) {
                        objects.forEach { song ->
                            val duplicatedSong = Song().initObject()
                            duplicatedSong.name = song.name
                            duplicatedSong.libraryId = null

                            // The copy's songIds starts empty from the constructor, so it ends up
                            // holding only the new song ids.
                            duplicatedSetlist.songIds.add(duplicatedSong.uniqueId!!)
                            duplicatedSongs.add(duplicatedSong)

                            sections.forEach { section ->
                                // only duplicate the sections that belong to this song
                                if(song.songSectionIds.contains(section.uniqueId)){
                                    val duplicatedSection = section.duplicateForSharing()
                                    if (duplicatedSection != null) {
                                        duplicatedSong.songSectionIds.add(duplicatedSection.uniqueId!!)
                                        duplicatedSongSections.add(duplicatedSection)
                                    } else {
                                        function(null, null, null, Error("Unable duplicate SongSection "))
                                        // This labeled return leaves the whole section callback,
                                        // so the success completion below is not called after a
                                        // failed section copy.
                                        return@findInBackground
                                    }
                                }
                            }
                        }
                        // Success returns the new setlist, songs and sections unsaved; storing
                        // them is left to the caller.
                        function(duplicatedSetlist, duplicatedSongs, duplicatedSongSections, null)
                    }
                }
            }
        }
    }

}
