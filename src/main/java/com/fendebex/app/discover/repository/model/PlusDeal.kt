/*
 * Models a PlusDeal Parse object whose text fields are maps from language code to text. The
 * localized getters read those maps for the device language and fall back to English.
 * fetchPlusDeals queries every PlusDeal in the background with its images included. It then hands
 * either the list or the error, never both, to the caller's callback. fullDescription joins the
 * localized short and added descriptions on first access.
 */
package com.fendebex.app.discover.repository.model

import com.parse.FindCallback
import com.parse.ParseClassName
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.parse.ParseDelegate
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Localized texts are maps from language code to text.
 */
@ParseClassName("PlusDeal")
class PlusDeal : ParseObject() {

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
   * Computed once by lazy, so later edits to either description or a locale change do not update
   * it; a null part prints as the text null.
   */
  val fullDescription: String by lazy {
    "%s\n%s".format(
        localizedShortDescription,
        localizedAddedDescription
    )
  }

  val localizedBrandName: String?
    get() {
      return brandName?.let {
        localizedString(it)
      }

    }

  val localizedShortDescription: String?
    get() {
      return shortDescription?.let {
        localizedString(it)
      }
    }

  val localizedAddedDescription: String?
    get() {
      return addedDescription?.let {
        localizedString(it)
      }
    }

  val localizedPerk: String?
    get() {
      return perk?.let {
        localizedString(it)
      }
    }

  /**
   * Example: with default language de and a map holding only en, the de lookup is null so the en
   * text is returned; with neither key present the result is null.
   */
  private fun localizedString(dictionMap: Map<String, String>): String? {
    if (dictionMap[Locale.getDefault().language] == null) {
      return dictionMap["en"]  //here is en
    }
    return dictionMap[Locale.getDefault().language]
  }

  var isShowAddedDescription = false

  companion object {

    fun fetchPlusDeals(callBack: (List<PlusDeal>?, ParseException?) -> Unit) {
      val query = ParseQuery<PlusDeal>("PlusDeal").apply {
        // include makes the images pointers come back as fetched PlusDealImage objects, so their
        // files can be read without another query.
        include("images")
      }

      query.findInBackground(FindCallback { objects, e ->
        if (e != null) {
          callBack.invoke(null, e)
        } else {
          callBack.invoke(objects, null)
        }
      })
    }
  }

}
