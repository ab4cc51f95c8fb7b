/*
 * Maps the Parse class that records how far a user has got in a content item's video and whether
 * it counts as watched. The companion query loads every record for one user in the background,
 * including the linked ContentItem.
 */
package com.fendebex.pulse.data.model.parseobjects.learn

import com.parse.ParseClassName
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.fendebex.commons.parse.ParseDelegate

@ParseClassName("ContentItemUserViewProgressVideo")
class ContentItemUserViewProgressVideo : ParseObject() {

    var progress: Number? by ParseDelegate()
    var isWatched: Boolean? by ParseDelegate()
    var contentItem: ContentItem? by ParseDelegate()
    var user: ParseUser? by ParseDelegate()

    companion object {

        const val USER_KEY = "user"
        const val CONTENT_ITEM_KEY = "contentItem"

        fun fetchContentProgressVideo(
            user: ParseUser,
            callBack: (List<ContentItemUserViewProgressVideo>?, ParseException?) -> Unit
        ) {
            val query = ParseQuery<ContentItemUserViewProgressVideo>(ContentItemUserViewProgressVideo::class.java)
            // Only records whose user pointer equals the given user match, and the callback gets
            // the list, or the exception when the query fails.
            query.whereEqualTo(USER_KEY, user)
            query.include(CONTENT_ITEM_KEY)
            query.findInBackground { objects, e ->
                callBack(objects, e)
            }
        }
    }
}
