/*
 * Models an author record stored in the Parse class ContentAuthor and loads the featured authors
 * from the server. The text fields are maps that the localized getters pass to localizedString,
 * and each getter returns null when its map is absent. The other fields are plain strings, a flag
 * and ParseFile images. fetchContentAuthor asks only for authors whose isFeaturedNumber is true,
 * highest priority first, and passes the resulting list or error to the callback from
 * findInBackground.
 */
package com.fendebex.pulse.data.model.parseobjects.learn

import com.parse.ParseClassName
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.pulse.utilities.extension.localizedString

@ParseClassName("ContentAuthor")
class ContentAuthor : ParseObject() {

    /**
     * Each delegated property reads and writes through ParseDelegate on this ParseObject, and the
     * map-typed ones are the inputs that the localized getters below hand to localizedString.
     */
    var name by ParseDelegate<HashMap<String, String>?>()
    var shortDescription by ParseDelegate<HashMap<String, String>?>()
    var longDescription by ParseDelegate<HashMap<String, String>?>()
    var socialTwitterUrlString by ParseDelegate<String?>()
    var socialInstagramUrlString by ParseDelegate<String?>()
    var socialWebsiteUrlString by ParseDelegate<String?>()
    var expertiseDescription by ParseDelegate<HashMap<String, String>?>()

    var isFeaturedNumber by ParseDelegate<Boolean?>()

    var introductionVideoVimeoId by ParseDelegate<String?>()

    var imageFile by ParseDelegate<ParseFile?>()
    var thumbnailImageFile by ParseDelegate<ParseFile?>()

    var introductionVideoDuration by ParseDelegate<String?>()
    var introductionVideoImageFile by ParseDelegate<ParseFile?>()
    var largeIntroductionVideoImageFile by ParseDelegate<ParseFile?>()

    val localizedName: String?
        get() {
            // All four localized getters share this pattern: a missing map returns null right
            // away, so localizedString is never called with null.
            val name = this.name ?: return null
            return this.localizedString(name)
        }

    val localizedShortDescription: String?
        get() {
            val shortDescription = this.shortDescription ?: return null
            return this.localizedString(shortDescription)
        }

    val localizedLongDescription: String?
        get() {
            val longDescription = this.longDescription ?: return null
            return this.localizedString(longDescription)
        }

    val localizedExpertiseDescription: String?
        get() {
            val expertiseDescription = this.expertiseDescription ?: return null
            return this.localizedString(expertiseDescription)
        }

    companion object {
        fun fetchContentAuthor(callBack: (List<ContentAuthor>?, ParseException?) -> Unit) {
            val query = ParseQuery.getQuery(ContentAuthor::class.java)
            query.whereEqualTo("isFeaturedNumber", true)
            query.orderByDescending("priority")
            query.include("ContentAuthor")

            // This runs asynchronously, so the callback fires later and receives the list of
            // authors or the ParseException just as findInBackground reports them.
            query.findInBackground { authors, e -> callBack(authors, e) }
        }
    }
}
