/*
 * Parse model of a partner deal whose brand name, descriptions and perk are maps from language
 * code to text. Each localized getter returns null when its map is absent, and otherwise asks
 * localizedString for the device language entry with an English fallback. fetchPlusDeals queries
 * the PlusDeal class with its images included in the background and passes either the results or
 * the error to the callback.
 */
package com.fendebex.discover.repository.model

import com.parse.ParseClassName
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.parse.ParseDelegate
import java.util.Date
import java.util.Locale

@ParseClassName("PlusDeal")
class PlusDeal : ParseObject() {
    /**
     * Plain field, not stored in Parse, so it starts false on each instance.
     */
    var isShowAddedDescription: Boolean = false
    var priority: Int? by ParseDelegate()
    var startDate: Date? by ParseDelegate()
    var endDate: Date? by ParseDelegate()
    var discountCode: String? by ParseDelegate()
    var urlString: String? by ParseDelegate()
    var unveiledUrlString: String? by ParseDelegate()
    var brandName: HashMap<String, String>? by ParseDelegate()
    var shortDescription: HashMap<String, String>? by ParseDelegate()
    var addedDescription: HashMap<String, String>? by ParseDelegate()
    var perk: HashMap<String, String>? by ParseDelegate()
    var images: List<PlusDealImage>? by ParseDelegate()

    /**
     * Computed once on first access, so later changes to either description do not update it.
     */
    val fullDescription: String by lazy {
        String.format("%s\n%s", localizedShortDescription, localizedAddedDescription)
    }

    val localizedBrandName: String?
        get() {
            if(brandName != null) {
                return localizedString(brandName!!)
            }

            return null
        }

    val localizedShortDescription: String?
        get() {
            if(shortDescription != null) {
                return localizedString(shortDescription!!)
            }

            return null
        }

    val localizedAddedDescription: String?
        get() {
            if(addedDescription != null) {
                return localizedString(addedDescription!!)
            }

            return null
        }

    val localizedPerk: String?
        get() {
            if(perk != null) {
                return localizedString(perk!!)
            }

            return null
        }

    /**
     * Looks up Locale.getDefault().language, e.g. "de"; if that key is missing, returns the "en"
     * entry, which may itself be null.
     */
    private fun localizedString(dictionMap: Map<String, String>): String? {
        return if (dictionMap[Locale.getDefault().language] == null) {
            dictionMap["en"]
        } else dictionMap[Locale.getDefault().language]
    }

    companion object {
        fun fetchPlusDeals(callBack: (List<PlusDeal>?, ParseException?) -> (Unit)) {
            val query = ParseQuery<PlusDeal>("PlusDeal")
            // Including images makes each PlusDealImage pointer arrive fetched along with its
            // deal.
            query.include("images")
            query.findInBackground { objects, e ->
                if (e != null) {
                    callBack(null, e)
                }
                else {
                    callBack(objects, null)
                }
            }
        }
    }
}
