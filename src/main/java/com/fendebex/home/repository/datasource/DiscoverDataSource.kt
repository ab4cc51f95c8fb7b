/*
 * Loads discover cards with Parse queries, either from the server or from the local datastore, and
 * fills each image or video section with localized data before reporting the list. Both loadData
 * variants run a background query, then pass the cards to
 * getLocalizedDataForListOfDiscoverCardContent. That method starts one lookup per section and
 * counts down the outstanding image and video lookups until it can report success.
 * getLocalizedDataForDiscoverCardContent picks one localized row per section and returns the
 * updated section through a ParseLocalizedDataListener. fetchDataWithId and saveData are left to
 * subclasses, and fetchData does nothing here.
 */
package com.fendebex.home.repository.datasource

import com.parse.ParseException
import com.parse.ParseInstallation
import com.parse.ParseQuery
import com.fendebex.commons.parse.logIfErrored
import com.fendebex.commons.util.LanguageUtils
import com.fendebex.home.repository.model.DiscoverCard
import com.fendebex.home.repository.model.DiscoverCardContent
import com.fendebex.home.repository.model.DiscoverCardContentImage
import com.fendebex.home.repository.model.DiscoverCardContentImageLocalizedData
import com.fendebex.home.repository.model.DiscoverCardContentVideo
import com.fendebex.home.repository.model.DiscoverCardContentVideoLocalizedData
import com.fendebex.home.repository.model.DiscoverCardImpression

abstract class DiscoverDataSource : DataSourceContract {

    /**
     * Loads the discover cards of the current installation.
     * @param isOffline read from the local datastore instead of the server
     */
    protected open fun loadData(
        isOffline: Boolean,
        discoverParseResultListener: DiscoverParseResultListener
    ) {
        // Queries impression rows filtered to the current installation, and each row points to its
        // card.
        val discoverCardImpressionParseQuery =
            ParseQuery.getQuery(DiscoverCardImpression::class.java)
        if (isOffline) {
            // Offline reads use only the local datastore; otherwise the query goes to the server.
            discoverCardImpressionParseQuery.fromLocalDatastore()
        }
        discoverCardImpressionParseQuery.whereEqualTo(
            "installation", ParseInstallation.getCurrentInstallation()
        )
        // Both includes bring the cards and their sections back as fetched objects, because the
        // localization step reads the sections and checks their types.
        discoverCardImpressionParseQuery.include("discoverCard")
        discoverCardImpressionParseQuery.include("discoverCard.sections")

        discoverCardImpressionParseQuery.findInBackground { objects, e ->
            if (e == null) {
                // An impression with no card becomes an empty DiscoverCard, so the list keeps one
                // entry per impression; for example, three impressions, one without a card, give
                // three cards.
                val discoverCards = objects.map<DiscoverCardImpression, DiscoverCard> { it.discoverCard ?: DiscoverCard() }.toList()
                val arrayList = ArrayList(discoverCards)

                // With no rows the empty list is reported at once, which is the same result the
                // helper would give with a pending count of zero.
                if (objects.size == 0) {
                    discoverParseResultListener.success(arrayList)
                } else {
                    getLocalizedDataForListOfDiscoverCardContent(arrayList, discoverParseResultListener)
                }
            } else {
                discoverParseResultListener.error(e)
            }
        }
    }

    open fun loadData(
        isOffline: Boolean,
        id: String,
        resultListener: DiscoverParseResultListener
    ) {
        val discoverCardParseQuery = ParseQuery.getQuery(
            DiscoverCard::class.java
        )

        if (isOffline) {
            discoverCardParseQuery.fromLocalDatastore()
        }
        // Cards are matched on their own id column, and sections are included so localization can
        // inspect them.
        discoverCardParseQuery.whereEqualTo("id", id)
        discoverCardParseQuery.include("sections")
        discoverCardParseQuery.findInBackground { objects, e ->
            if (e.logIfErrored("ContentValues:loadData()")) {
                // An empty result list reaches success through the zero-count path of the helper.
                val list = ArrayList(objects)
                getLocalizedDataForListOfDiscoverCardContent(list, resultListener)
            } else if (e != null) {
                resultListener.error(e)
            }
        }
    }

    /**
     * Updates the given cards' sections in place; a null list produces no callback at all.
     */
    private fun getLocalizedDataForListOfDiscoverCardContent(
        listOfDiscoverCard: ArrayList<DiscoverCard>?,
        discoverParseResultListener: DiscoverParseResultListener?
    ) {
        if (listOfDiscoverCard != null) {
            // Only image and video sections get a callback from the per-section lookup, so only
            // those are counted. For example, card A with an image and a video plus card B with an
            // image and one other section gives 3, and success fires after the third callback.
            var pendingSections = listOfDiscoverCard.sumOf { card ->
                card.sections?.count {
                    it is DiscoverCardContentImage || it is DiscoverCardContentVideo
                } ?: 0
            }
            // Nothing to localize (also an empty list): no section will call back.
            if (pendingSections == 0) {
                discoverParseResultListener?.success(listOfDiscoverCard)
            }
            // Every section is passed on, but sections of other types start no query and never
            // call back.
            for (i in listOfDiscoverCard.indices) {
                val listOfDiscoverCardContent = listOfDiscoverCard[i].sections
                if (listOfDiscoverCardContent != null) {
                    for (ii in listOfDiscoverCardContent.indices) {
                        val discoverCardContent = listOfDiscoverCardContent[ii]
                        getLocalizedDataForDiscoverCardContent(discoverCardContent, object : ParseLocalizedDataListener {
                            override fun success(discoverCardContent: DiscoverCardContent) {
                                // The localized section replaces the entry at its index in the
                                // list read from the card, and that list is written back to the
                                // card when the callback for the final index runs.
                                listOfDiscoverCardContent[ii] = discoverCardContent
                                if (ii == listOfDiscoverCardContent.size - 1) {
                                    listOfDiscoverCard[i].sections = listOfDiscoverCardContent
                                }
                                // Success fires once, after every localized section of every card
                                // has called back.
                                pendingSections--
                                if (pendingSections == 0) {
                                    discoverParseResultListener?.success(listOfDiscoverCard)
                                }
                            }

                            override fun error(e: ParseException) {
                                // Each failing lookup calls error and is never counted down, so
                                // success is not reported for that load.
                                discoverParseResultListener?.error(e)
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Looks up localized rows for one section by its parent pointer, always from the local
     * datastore whatever isOffline was.
     */
    private fun getLocalizedDataForDiscoverCardContent(
        discoverCardContent: DiscoverCardContent,
        parseLocalizedDataListener: ParseLocalizedDataListener
    ) {
        if (discoverCardContent is DiscoverCardContentImage) {
            val discoverCardContentImageParseQuery =
                ParseQuery.getQuery(DiscoverCardContentImageLocalizedData::class.java)
            discoverCardContentImageParseQuery
                    .whereEqualTo("parent", discoverCardContent)
                    .fromLocalDatastore()
            discoverCardContentImageParseQuery.findInBackground { objects, e ->
                if (e != null) {
                    parseLocalizedDataListener.error(e)
                } else if (objects.isNullOrEmpty()) {
                    parseLocalizedDataListener.success(discoverCardContent)
                } else {
                    // With rows fr then en and en as the default, the second row is chosen; with
                    // only fr and de, the last row, de, is chosen.
                    for (i in objects.indices) {
                        val discoverCardContentImageLocalizedData = objects[i] as DiscoverCardContentImageLocalizedData
                        // The first row in the default language is assigned and reported,
                        // otherwise the last row. An error is passed on; no rows report the
                        // content without localized data.
                        if (discoverCardContentImageLocalizedData.locale == LanguageUtils.getDefaultLanguageCode()) {
                            discoverCardContent.localizedData =
                                discoverCardContentImageLocalizedData
                            parseLocalizedDataListener.success(discoverCardContent)
                            break
                        } else if (i == objects.size - 1) {
                            discoverCardContent.localizedData =
                                discoverCardContentImageLocalizedData
                            parseLocalizedDataListener.success(discoverCardContent)
                        }
                    }
                }
            }
        } else if (discoverCardContent is DiscoverCardContentVideo) {
            val discoverCardContentImageParseQuery =
                ParseQuery.getQuery(DiscoverCardContentVideoLocalizedData::class.java)
            discoverCardContentImageParseQuery
                    .whereEqualTo("parent", discoverCardContent)
                    .fromLocalDatastore()
            discoverCardContentImageParseQuery.findInBackground { objects, e ->
                if (e != null) {
                    parseLocalizedDataListener.error(e)
                } else if (objects.isNullOrEmpty()) {
                    parseLocalizedDataListener.success(discoverCardContent)
                } else {
                    // Makes the same choice as the image branch: the first default-language row,
                    // otherwise the last row, reporting success once.
                    for (i in objects.indices) {
                        val discoverCardContentVideoLocalizedData = objects[i] as DiscoverCardContentVideoLocalizedData
                        if (discoverCardContentVideoLocalizedData.locale == LanguageUtils.getDefaultLanguageCode()) {
                            discoverCardContent.localizedData =
                                discoverCardContentVideoLocalizedData
                            parseLocalizedDataListener.success(discoverCardContent)
                            break
                        } else if (i == objects.size - 1) {
                            discoverCardContent.localizedData =
                                discoverCardContentVideoLocalizedData
                            parseLocalizedDataListener.success(discoverCardContent)
                        }
                    }
                }
            }
        }
    }

    // Does nothing by default.
    override fun fetchData(discoverParseResultListener: DiscoverParseResultListener) {
    }
}
