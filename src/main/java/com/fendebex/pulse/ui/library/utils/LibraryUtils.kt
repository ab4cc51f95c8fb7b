/*
 * Keeps the song and setlist library in order and enforces how many of each a user may have.
 * Counting queries run in the background against the Parse local datastore and report through
 * callbacks. The limit checks, the credit handling and the add-permission checks all build on
 * those counts and on limits held in ParseUtilities. handleSaveLibraryCredit stores a credit in
 * shared preferences; applyLibraryCredit later turns it into a custom limit and then clears it.
 * The sort, compare and insert helpers share one ordering per SortMode, and two small helpers
 * slide a view in and out vertically.
 */
package com.fendebex.pulse.ui.library.utils

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.StringUtils
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.ui.library.data.Library
import com.fendebex.pulse.ui.library.data.SortMode
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import java.util.ArrayList
import java.util.Date

/**
 * Every member sits in the companion object, so callers use these helpers without an instance.
 */
class LibraryUtils {
    companion object {
        /**
         * Stamps each setlist that has no playedAt and pins only the changed ones in the
         * background; null or empty input does nothing, and nothing is pinned when no setlist
         * changed. The pin callback is empty, so pin failures are not reported.
         */
        @JvmStatic
        fun ensureLegacySetlistPlayedAtPinned(setlists: List<Setlist>?) {
            if (setlists.isNullOrEmpty()) return

            val normalizedSetlists = ArrayList<Setlist>()
            // One Date is shared, so every stamped setlist gets the identical instant; for
            // example, three setlists missing playedAt end up with equal times.
            val migrationDate = Date()
            setlists.forEach { setlist ->
                if (setlist.playedAt == null) {
                    setlist.playedAt = migrationDate
                    normalizedSetlists.add(setlist)
                }
            }

            if (normalizedSetlists.isNotEmpty()) {
                ParseObject.pinAllInBackground(normalizedSetlists) { }
            }
        }

        /**
         * True only for users without the plus entitlement whose count is strictly above
         * setlistLimit; with a limit of 10, a count of 10 gives false and 11 gives true.
         */
        fun isSetlistCountExceedLimit(setlistCount: Int): Boolean {
            return PaywallSubscriptionManager.getHasPlusEntitlement().not() && setlistCount > ParseUtilities.setlistLimit
        }

        /**
         * Same rule as for setlists, using songLimit; with the entitlement it is always false.
         */
        fun isSongCountExceedLimit(songCount: Int): Boolean {
            return PaywallSubscriptionManager.getHasPlusEntitlement().not() && songCount > ParseUtilities.songLimit
        }

        /**
         * Counts setlists in the standard library that are not marked deleted locally; the error
         * argument of countInBackground is ignored and the callback gets the number as delivered.
         */
        fun countSetlist(callBack: (Int) -> Unit) {
            val setlistQuery = ParseQuery.getQuery(Setlist::class.java)
            setlistQuery.fromLocalDatastore()
            setlistQuery.whereEqualTo("deletedLocally", false)
            // A fresh Library is built on each call just to read the standard library's id.
            setlistQuery.whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
            setlistQuery.countInBackground{ number, _ ->
                callBack(number)
            }
        }

        /**
         * Song counterpart of countSetlist, with the same filters and the same ignored error
         * argument.
         */
        fun countSong(completion: (Int) -> Unit) {
            val songQuery = ParseQuery.getQuery(Song::class.java)
            songQuery.fromLocalDatastore()
            songQuery.whereEqualTo("deletedLocally", false)
            songQuery.whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
            songQuery.countInBackground{ number, _ ->
                completion(number)
            }
        }

        /**
         * Runs both counts at once and stores a count under its credit key only when it is over
         * the limit. Each callback sets its own flag and then checks the other's, so completion
         * runs from whichever count finishes second. Completion may be null.
         */
        fun handleSaveLibraryCredit(context: Context, completion: (() -> Unit)?){
            var isCountSongDone = false
            var isCountSetlistDone = false

            countSong {number->
                isCountSongDone = true

                //save current song count to shared preferences when it exceeds the limit
                if (isSongCountExceedLimit(number)) {
                    SharedPreferencesUtils.setInt(context, "song_credit_key", number)
                }

                if (isCountSetlistDone) {
                    completion?.invoke()
                }
            }

            countSetlist {number->
                isCountSetlistDone = true

                //save current setlist count to shared preferences when it exceeds the limit
                if (isSetlistCountExceedLimit(number)) {
                    SharedPreferencesUtils.setInt(context, "setlist_credit_key", number)
                }

                if (isCountSongDone) {
                    completion?.invoke()
                }
            }

        }

        /**
         * Clears both stored credits unless both custom limits are still 0; while no custom limit
         * is set, the stored credits stay for a later applyLibraryCredit.
         */
        fun handleRemoveLibraryCreditIfWasApplied(context: Context){
            if(ParseUtilities.customSongLimit == 0 && ParseUtilities.customSetlistLimit == 0) return

            SharedPreferencesUtils.remove(context, "song_credit_key")
            SharedPreferencesUtils.remove(context, "setlist_credit_key")
        }


        /**
         * Reads the stored credits, which default to 0, and raises a custom limit to credit plus
         * one where the credit is above the base limit; for example, with songLimit 50 and a
         * stored 57, customSongLimit becomes 58. A credit at or below the base limit leaves its
         * custom limit as it was.
         */
        fun applyLibraryCredit(context: Context) {
            var songCredit = SharedPreferencesUtils.getInt(context, "song_credit_key", 0)
            var setlistCredit = SharedPreferencesUtils.getInt(context, "setlist_credit_key", 0)

            if(songCredit > ParseUtilities.songLimit) ParseUtilities.customSongLimit = songCredit + 1
            if(setlistCredit > ParseUtilities.setlistLimit) ParseUtilities.customSetlistLimit = setlistCredit + 1

            //after apply credit for user, remove these credit value from shared preferences
            handleRemoveLibraryCreditIfWasApplied(context)
        }

        /**
         * A stored 0 counts as no credit, because 0 is also the default for a missing key.
         */
        fun isExistLibraryCredit(context: Context): Boolean {
            return SharedPreferencesUtils.getInt(context, "song_credit_key", 0) != 0 || SharedPreferencesUtils.getInt(context, "setlist_credit_key", 0) != 0
        }

        /**
         * Allowed when the current count plus addSongNumber stays within songLimit; with a limit
         * of 50 and 48 songs, adding 2 is allowed and adding 3 is not. This compares against
         * songLimit directly and does not check the entitlement.
         */
        fun canAddSong(addSongNumber: Int = 1, complete: ((Boolean) -> Unit)) {
            countSong { numberOfCurrentSong ->
                complete(numberOfCurrentSong + addSongNumber <= ParseUtilities.songLimit)
            }
        }

        /**
         * Refuses at once when the setlist count has already reached setlistLimit; otherwise it
         * also checks that the setlist's songs fit. For example, with 9 of 10 setlists and 46 of
         * 50 songs, a setlist of 5 songs is refused.
         */
        fun canAddSetlist(songNumberOfSetlist: Int, complete: ((Boolean) -> Unit)) {
            countSetlist { currentSetlistsCount ->
                if (currentSetlistsCount >= ParseUtilities.setlistLimit) {
                    complete(false)
                } else canAddSong(songNumberOfSetlist) { canAdd -> complete(canAdd) }
            }
        }

        //handle slide up down for any view
        fun slideUp(view: View) {
            // The view is made visible first so it is drawn while it slides up from one
            // view-height below into place. The height is read at call time, so an unmeasured view
            // with height 0 appears without moving.
            view.visibility = View.VISIBLE
            val animate = TranslateAnimation(0f, 0f, view.height.toFloat(), 0f)
            animate.duration = 100
            view.startAnimation(animate)
        }

        /**
         * The view stays visible during the 100 ms slide down by its height and becomes GONE only
         * in onAnimationEnd.
         */
        fun slideDown(view: View) {
            // The view is hidden once the slide-out ends, so the slide-out is drawn.
            val animate = TranslateAnimation(0f, 0f, 0f, view.height.toFloat())
            animate.duration = 100
            animate.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    view.visibility = View.GONE
                }
                override fun onAnimationRepeat(animation: Animation?) {}
            })
            view.startAnimation(animate)
        }

        /**
         * Returns a new list and leaves the input untouched; Kotlin's sortedBy is stable, so ties
         * keep their input order. Names are compared after StringUtils.lowerCaseAndNoSpaces, and a
         * missing name becomes an empty string, so it comes first when ascending and last when
         * descending. In both date directions, missing dates fall back to 0 or Long.MAX_VALUE so
         * that undated items end up last.
         */
        fun sortSongBySortMode(songs: List<Song>, sortMode: SortMode): List<Song> {
            return when(sortMode) {
                SortMode.NAME_ASCENDING -> {
                    songs.sortedBy { it.name?.let { song -> StringUtils.lowerCaseAndNoSpaces(song) } ?: "" }
                }
                SortMode.NAME_DESCENDING -> {
                    songs.sortedByDescending { it.name?.let { song -> StringUtils.lowerCaseAndNoSpaces(song) } ?: "" }
                }
                SortMode.DATE_CREATED_RECENT_FIRST -> {
                    songs.sortedByDescending { song -> songCreatedAtTime(song, 0L) }
                }
                SortMode.DATE_CREATED_OLDEST_FIRST -> {
                    songs.sortedBy { song -> songCreatedAtTime(song, Long.MAX_VALUE) }
                }
                SortMode.LAST_PLAYED_RECENT_FIRST -> {
                    songs.sortedByDescending { song -> song.playedAt?.time ?: 0L }
                }
                SortMode.LAST_PLAYED_OLDEST_FIRST -> {
                    songs.sortedBy { song -> song.playedAt?.time ?: Long.MAX_VALUE }
                }
            }
        }

        /**
         * Setlist twin of sortSongBySortMode, with the same name keys and fallbacks; creation time
         * comes from setlistCreatedAtTime.
         */
        fun sortSetlistBySortMode(setLists: List<Setlist>, sortMode: SortMode): List<Setlist> {
            return when(sortMode) {
                SortMode.NAME_ASCENDING -> {
                    setLists.sortedBy { it.name?.let { name -> StringUtils.lowerCaseAndNoSpaces(name) } ?: "" }
                }
                SortMode.NAME_DESCENDING -> {
                    setLists.sortedByDescending { it.name?.let { name -> StringUtils.lowerCaseAndNoSpaces(name) } ?: "" }
                }
                SortMode.DATE_CREATED_RECENT_FIRST -> {
                    setLists.sortedByDescending { setlist -> setlistCreatedAtTime(setlist, 0L) }
                }
                SortMode.DATE_CREATED_OLDEST_FIRST -> {
                    setLists.sortedBy { setlist -> setlistCreatedAtTime(setlist, Long.MAX_VALUE) }
                }
                SortMode.LAST_PLAYED_RECENT_FIRST -> {
                    setLists.sortedByDescending { setlist -> setlist.playedAt?.time ?: 0L }
                }
                SortMode.LAST_PLAYED_OLDEST_FIRST -> {
                    setLists.sortedBy { setlist -> setlist.playedAt?.time ?: Long.MAX_VALUE }
                }
            }
        }

        /**
         * Expects songs to be in sortMode order already. It inserts before the first element the
         * new song strictly precedes and returns that index, or appends when it precedes none. For
         * example, with "a" and "c" ascending, inserting "b" fails against "a", succeeds against
         * "c", and returns 1. An empty list returns 0.
         */
        fun insertSongBySortMode(songs: MutableList<Song>, song: Song, sortMode: SortMode): Int {
            if (songs.isEmpty()) {
                songs.add(song)
                return 0
            }
            var index = -1
            for (songCompare in songs) {
                val add = compareSongBySortMode(song, songCompare, sortMode)
                if (add) {
                    // indexOf gives the first position equal to songCompare under Song's equality,
                    // and the insertion happens there.
                    index = songs.indexOf(songCompare)
                    songs.add(index, song)
                    break
                }
            }
            if (index < 0) {
                //add new item to last index
                songs.add(song)
                // The appended song is last, so its index is the new size minus one.
                index = songs.size - 1
            }
            return index
        }

        /**
         * True when songFirst strictly comes before songSecond. It uses the same keys and null
         * fallbacks as sortSongBySortMode, so an inserted item lands where a full sort would put
         * it, and equal keys go after existing equals.
         */
        fun compareSongBySortMode(songFirst: Song, songSecond: Song, sortMode: SortMode): Boolean {
            return when(sortMode) {
                SortMode.NAME_ASCENDING -> {
                    val songNameFirst = StringUtils.lowerCaseAndNoSpaces(songFirst.name ?: "")
                    val songNameSecond = StringUtils.lowerCaseAndNoSpaces(songSecond.name ?: "")
                    songNameFirst < songNameSecond
                }
                SortMode.NAME_DESCENDING -> {
                    val songNameFirst = StringUtils.lowerCaseAndNoSpaces(songFirst.name ?: "")
                    val songNameSecond = StringUtils.lowerCaseAndNoSpaces(songSecond.name ?: "")
                    songNameFirst > songNameSecond
                }
                SortMode.DATE_CREATED_RECENT_FIRST -> {
                    songCreatedAtTime(songFirst, 0L) > songCreatedAtTime(songSecond, 0L)
                }
                SortMode.DATE_CREATED_OLDEST_FIRST -> {
                    songCreatedAtTime(songFirst, Long.MAX_VALUE) < songCreatedAtTime(songSecond, Long.MAX_VALUE)
                }
                SortMode.LAST_PLAYED_RECENT_FIRST -> {
                    (songFirst.playedAt?.time?:0L) > (songSecond.playedAt?.time?:0L)
                }
                SortMode.LAST_PLAYED_OLDEST_FIRST -> {
                    (songFirst.playedAt?.time?:Long.MAX_VALUE) < (songSecond.playedAt?.time?:Long.MAX_VALUE)
                }
            }
        }

        /**
         * Setlist twin of insertSongBySortMode, with the same precondition that the list is
         * already sorted, the same strict-precedence rule and the same append fallback.
         */
        fun insertSetlistBySortMode(setlists: MutableList<Setlist>, setlist: Setlist, sortMode: SortMode): Int {
            if (setlists.isEmpty()) {
                setlists.add(setlist)
                return 0
            }
            var index = -1
            for (setlistCompare in setlists) {
                val add = compareSetlistBySortMode(setlist, setlistCompare, sortMode)
                if (add) {
                    index = setlists.indexOf(setlistCompare)
                    setlists.add(index, setlist)
                    break
                }
            }
            if (index < 0) {
                //add new item to last index
                setlists.add(setlist)
                index = setlists.size - 1
            }
            return index
        }

        /**
         * Strict precedence for setlists, matching sortSetlistBySortMode key for key.
         */
        fun compareSetlistBySortMode(first: Setlist, second: Setlist, sortMode: SortMode): Boolean {
            return when(sortMode) {
                SortMode.NAME_ASCENDING -> {
                    val nameFirst = StringUtils.lowerCaseAndNoSpaces(first.name ?: "")
                    val nameSecond = StringUtils.lowerCaseAndNoSpaces(second.name ?: "")
                    nameFirst < nameSecond
                }
                SortMode.NAME_DESCENDING -> {
                    val nameFirst = StringUtils.lowerCaseAndNoSpaces(first.name ?: "")
                    val nameSecond = StringUtils.lowerCaseAndNoSpaces(second.name ?: "")
                    nameFirst > nameSecond
                }
                SortMode.DATE_CREATED_RECENT_FIRST -> {
                    setlistCreatedAtTime(first, 0L) > setlistCreatedAtTime(second, 0L)
                }
                SortMode.DATE_CREATED_OLDEST_FIRST -> {
                    setlistCreatedAtTime(first, Long.MAX_VALUE) < setlistCreatedAtTime(second, Long.MAX_VALUE)
                }
                SortMode.LAST_PLAYED_RECENT_FIRST -> {
                    (first.playedAt?.time ?: 0L) > (second.playedAt?.time ?: 0L)
                }
                SortMode.LAST_PLAYED_OLDEST_FIRST -> {
                    (first.playedAt?.time ?: Long.MAX_VALUE) < (second.playedAt?.time ?: Long.MAX_VALUE)
                }
            }
        }

        /**
         * Creation time is the earliest of several stored dates, and missing ones are skipped; for
         * example, locallyCreatedAt 1000, createdAt 1500 and nameUpdatedAt 800 give 800. When
         * every date is missing, the caller's fallback is returned.
         */
        private fun songCreatedAtTime(song: Song, nullFallback: Long): Long {
            return oldestKnownTime(
                nullFallback,
                song.parseDate("locallyCreatedAt"),
                song.createdAt,
                song.parseDate("nameUpdatedAt"),
                song.parseDate("songSectionIdsUpdatedAt"),
                song.parseDate("playedAt"),
            )
        }

        /**
         * Same as songCreatedAtTime, with the setlist's cover and song-ids update dates also taken
         * into account.
         */
        private fun setlistCreatedAtTime(setlist: Setlist, nullFallback: Long): Long {
            return oldestKnownTime(
                nullFallback,
                setlist.parseDate("locallyCreatedAt"),
                setlist.createdAt,
                setlist.parseDate("nameUpdatedAt"),
                setlist.parseDate("coverFileUpdatedAt"),
                setlist.parseDate("songIdsUpdatedAt"),
                setlist.parseDate("playedAt"),
            )
        }

        /**
         * Gives null when the key is missing, when it holds something other than a Date, or when
         * get throws, so a bad field cannot break sorting.
         */
        private fun ParseObject.parseDate(key: String): Date? {
            return try {
                get(key) as? Date
            } catch (e: Exception) {
                null
            }
        }

        /**
         * The smallest millisecond value among the non-null dates, or nullFallback when there are
         * none or no dates are passed.
         */
        private fun oldestKnownTime(nullFallback: Long, vararg dates: Date?): Long {
            return dates.mapNotNull { it?.time }.minOrNull() ?: nullFallback
        }
    }
}
