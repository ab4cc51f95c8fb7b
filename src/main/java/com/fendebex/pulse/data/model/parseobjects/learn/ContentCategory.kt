/*
 * Models a content category stored in the Parse class ContentCategory, holding a localized name, a
 * priority and a list of ContentItem objects. Both fetch functions only match rows whose
 * modelVersion is 1.0.0. They also include the items together with each item's authors and tags,
 * so the nested objects come back filled in by the same query.
 */
package com.fendebex.pulse.data.model.parseobjects.learn

import com.parse.ParseClassName
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.pulse.utilities.extension.localizedString

@ParseClassName("ContentCategory")
class ContentCategory : ParseObject() {

    var name by ParseDelegate<HashMap<String, String>?>()
    var items by ParseDelegate<List<ContentItem>?>()
    var priority by ParseDelegate<Int?>()

    val localizedName: String?
        get() {
            val name = this.name ?: return null
            return this.localizedString(name)
        }

    companion object {
        fun fetchContentCategory(callBack: (List<ContentCategory>?, ParseException?) -> Unit) {
            val query = ParseQuery.getQuery(ContentCategory::class.java)
            query.whereEqualTo("modelVersion", "1.0.0")
            query.orderByDescending("priority")

            // The dotted include paths also fetch each item's authors and tags, and without them
            // those nested pointers would arrive unfetched.
            query.include("items")
            query.include("items.authors")
            query.include("items.tags")

            query.findInBackground { categories, e -> callBack(categories, e) }
        }

        fun fetchContentCategoryById(categoryId: String, callBack: (ContentCategory?, ParseException?) -> Unit) {
            val query = ParseQuery.getQuery(ContentCategory::class.java)
            query.whereEqualTo("modelVersion", "1.0.0")
            // Matching on objectId returns at most one category, so no ordering is applied here.
            query.whereEqualTo("objectId", categoryId)

            query.include("items")
            query.include("items.authors")
            query.include("items.tags")

            // No match or a failed query yields null instead of throwing
            query.findInBackground { categories, e -> callBack(categories?.firstOrNull(), e) }
        }
    }
}
