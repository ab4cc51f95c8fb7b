/*
 * Parse-backed deal whose scheduling, code, link and image fields are read and written through
 * ParseDelegate, while its text fields are maps keyed by language code. Each getLocalized method
 * passes one such map to a shared lookup that prefers the device language and falls back to
 * English. fetchPlusDeals queries deals together with their images and hands the result to a
 * callback.
 */
package com.fendebex.home.repository.model

import com.parse.ParseClassName
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.parse.ParseDelegate
import java.util.Date
import java.util.Locale

@ParseClassName("PlusDeal")
class PlusDeal: ParseObject() {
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

    var isShowAddedDescription = false

    // Falls back to English when the current language has no entry
    private fun localizedString(dictionMap: Map<String, String>): String? {
        // With default language fr and a map holding only en, the fr lookup is null, so the en
        // entry is returned; if neither key exists, the result is null.
        return if (dictionMap[Locale.getDefault().language ?: ""] == null) {
            dictionMap["en"]
        } else {
            dictionMap[Locale.getDefault().language ?: ""]
        }
    }

    fun getLocalizedBranchName(): String? {
        return brandName?.let { localizedString(it) }
    }

    fun getLocalizedShortDescription(): String? {
        return shortDescription?.let { localizedString(it) }
    }

    fun getLocalizedAddedDescription(): String? {
        return addedDescription?.let { localizedString(it) }
    }

    fun getLocalizedPerk(): String? {
        return perk?.let { localizedString(it) }
    }

    /**
     * Built once on first access and then cached, so later text changes are not reflected; a
     * missing part is formatted as the text null.
     */
    val fullDescription: String by lazy {
        String.format("%s\n%s", getLocalizedShortDescription(), getLocalizedAddedDescription())
    }

    companion object {
        fun fetchPlusDeals(callBack: (List<PlusDeal>?, ParseException?) -> Unit) {
            val query = ParseQuery<PlusDeal>("PlusDeal")
            query.include("images")
            query.findInBackground { dealsFromParse, e ->
                if (e != null) {
                    // Handle the error
                    callBack(null, e)
                } else {
                    callBack(dealsFromParse, null)
                }
            }
        }
    }
}
