/*
 * Maps the Parse "ContentItem" class: localized text fields kept as string maps, image files,
 * rating counters and a model version, with two background queries that load items by author or by
 * object id. The user's own rating of an item is kept only on the device, as a JSON entry in
 * shared preferences keyed by the item's object id. saveStateRatingToLocal writes that entry with
 * the current time, and getRatingState reads it back, treating it as unrated when the server's
 * ratingResetAt is later than the saved time.
 */
package com.fendebex.pulse.data.model.parseobjects.learn

import com.parse.ParseClassName
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.learn.views.RatingView
import com.fendebex.pulse.utilities.extension.localizedString
import org.json.JSONObject
import java.util.Date
import java.util.HashMap

@ParseClassName("ContentItem")
class ContentItem : ParseObject() {

    var tags: List<ContentTag>? by ParseDelegate()
    var authors: List<ContentAuthor>? by ParseDelegate()

    /**
     * Text fields are maps resolved to one string by localizedString in the getLocalized getters
     * below.
     */
    var name: HashMap<String, String>? by ParseDelegate()
    var featuredDescription: HashMap<String, String>? by ParseDelegate()

    var accessLevelNumber: Int? by ParseDelegate()

    var html: HashMap<String, String>? by ParseDelegate()

    var isNew: Boolean? by ParseDelegate()

    var vimeoId: HashMap<String, String>? by ParseDelegate()

    var thumbnailImageFile: ParseFile? by ParseDelegate()
    var imageFile: ParseFile? by ParseDelegate()
    var largeImageFile: ParseFile? by ParseDelegate()

    var duration: HashMap<String, String>? by ParseDelegate()

    /**
     * Compared in getRatingState against the time of the locally saved rating, so a later reset
     * hides older ratings.
     */
    var ratingResetAt: Date? by ParseDelegate()
    var negativeRating: Int? by ParseDelegate()
    var positiveRating: Int? by ParseDelegate()

    var modelVersion: String? by ParseDelegate()

    companion object {

        const val NEGATIVE_RATING_KEY = "negativeRating"
        const val POSITIVE_RATING_KEY = "positiveRating"

        // Keys of the JSON object saved per item in shared preferences: the numeric state and the
        // save time in milliseconds.
        const val STATE_MAP_KEY = "state"
        const val DATE_MAP_KEY = "date"

        // The callback runs when the background query finishes, with the matched list or with the
        // exception when the query fails.
        fun fetchContentItemsByAuthor(author: ContentAuthor, callBack: (List<ContentItem?>?, ParseException?) -> Unit) {
            val query = ParseQuery<ContentItem>(ContentItem::class.java)
            query.whereEqualTo("authors", author)
            query.include("contentItem")
            query.findInBackground { objects, e ->
                callBack(objects, e)
            }
        }

        // The callback gets the first match, or null when no object comes back.
        fun fetchContentItemsById(objectId: String, callBack: (ContentItem?, ParseException?) -> Unit) {
            val query = ParseQuery<ContentItem>(ContentItem::class.java)

            query.whereEqualTo("objectId", objectId)
            query.include("contentItem")
            query.include("tags")
            query.include("authors")
            query.findInBackground { objects, e ->
                callBack(objects?.firstOrNull(), e)
            }
        }
    }

    /**
     * Each getter returns null when its map field is unset, and otherwise the string
     * localizedString picks from the map.
     */
    fun getLocalizedName(): String? = name?.let { localizedString(it) }
    fun getLocalizedHtml(): String? = html?.let { localizedString(it) }
    fun getLocalizedVimeoId(): String? = vimeoId?.let { localizedString(it) }
    fun getLocalizedFeaturedDescription(): String? = featuredDescription?.let { localizedString(it) }
    fun getLocalizedDuration(): String? = duration?.let { localizedString(it) }

    fun getRatingState(): RatingView.State {
        var ratingState = RatingView.State.NOT_YET
        // The empty default means nothing was saved for this item, so the NOT_YET state above is
        // returned.
        val ratingInfo = SharedPreferencesUtils.getString(App.instance(), objectId.toString(), "")
        if (ratingInfo.isNotEmpty()) {
            val jsonObject = JSONObject(ratingInfo)
            // Both values are read through toString() because the state goes in as a Long; a
            // missing key makes get throw a JSONException.
            val stateNumber = jsonObject.get(STATE_MAP_KEY).toString().toInt()
            val stateDate = Date(jsonObject.get(DATE_MAP_KEY).toString().toLong())

            // A rating stored before the last rating reset no longer counts
            if (ratingResetAt?.let { it > stateDate } == true) {
                ratingState = RatingView.State.NOT_YET
            } else {
                ratingState = RatingView.State.fromInt(stateNumber)
            }
        }
        return ratingState
    }

    fun saveStateRatingToLocal(state: RatingView.State) {
        // The state value is stored as a Long next to Date().time, which is the format
        // getRatingState parses.
        val jsonObject = JSONObject(hashMapOf(
            STATE_MAP_KEY to state.value.toLong(),
            DATE_MAP_KEY to Date().time
        ))
        // Writing under the same object id replaces any earlier rating for this item.
        SharedPreferencesUtils.setString(App.instance(), objectId.toString(), jsonObject.toString())
    }
}
