/*
 * Loads Discover cards from Parse, from the server or the local datastore, then fills in localized
 * data for each card's image and video sections before handing the list to a
 * DiscoverParseResultListener. Both loadData methods run a card query with the sections included,
 * so nested content arrives with the cards, and pass non-empty results to
 * getLocalizedDataForListOfDiscoverCardContent. That method counts the image and video sections
 * and starts one local-datastore lookup per section through
 * getLocalizedDataForDiscoverCardContent. It reports success once a shared pending counter,
 * decremented by each section callback, reaches zero. Results are delivered from Parse
 * findInBackground callbacks.
 */
package com.fendebex.discover.repository.datasource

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

/**
 * Subclasses can override both loadData methods, while the localization helpers stay private to
 * this class.
 */
abstract class DiscoverDataSource : DataSourceContract {

    override fun fetchData(discoverParseResultListener: DiscoverParseResultListener) {

    }

    // Uses the localized data matching the default language, otherwise the last one found.
    private fun getLocalizedDataForDiscoverCardContent(
        discoverCardContent: DiscoverCardContent,
        parseLocalizedDataListener: ParseLocalizedDataListener
    ) {
        // Only image and video content have localized data, and any other content type gets no
        // callback, which is why the list method counts only these two types.
        if (discoverCardContent is DiscoverCardContentImage) {
            val query = ParseQuery.getQuery(
                DiscoverCardContentImageLocalizedData::class.java
            )
            // Matches localized rows whose parent pointer is this content object, reading only
            // what has been pinned locally.
            query.whereEqualTo("parent", discoverCardContent)
                .fromLocalDatastore()
            // Localized data is read only from the local datastore. An error is passed to the
            // listener; a null or empty result reports the content without localized data.
            query.findInBackground { objects: List<DiscoverCardContentImageLocalizedData>?, e: ParseException? ->
                if (e != null) {
                    parseLocalizedDataListener.error(e)
                } else if (objects.isNullOrEmpty()) {
                    parseLocalizedDataListener.success(discoverCardContent)
                } else {
                    // For example, with locales [fr, de] and default de, the match is at index 1
                    // and the loop stops; with default en nothing matches, so at index 1 (size -
                    // 1) the de entry is used. Exactly one success is reported either way.
                    for ((index, `object`) in objects.withIndex()) {
                        if (`object`.locale ==
                            LanguageUtils.getDefaultLanguageCode()
                        ) {
                            discoverCardContent.localizedData = `object`
                            parseLocalizedDataListener.success(discoverCardContent)
                            break
                        } else {
                            if (index == objects.size - 1) {
                                discoverCardContent.localizedData = `object`
                                parseLocalizedDataListener.success(discoverCardContent)
                            }
                        }
                    }
                }
            }
        } else if (discoverCardContent is DiscoverCardContentVideo) {
            // Same lookup and selection as the image branch, run against the video localized data
            // class.
            val query = ParseQuery.getQuery(
                DiscoverCardContentVideoLocalizedData::class.java
            )
            query.whereEqualTo("parent", discoverCardContent)
                .fromLocalDatastore()
            query.findInBackground { objects: List<DiscoverCardContentVideoLocalizedData>?, e: ParseException? ->
                if (e != null) {
                    parseLocalizedDataListener.error(e)
                } else if (objects.isNullOrEmpty()) {
                    parseLocalizedDataListener.success(discoverCardContent)
                } else {
                    for ((index, `object`) in objects.withIndex()) {
                        if (`object`.locale ==
                            LanguageUtils.getDefaultLanguageCode()
                        ) {
                            discoverCardContent.localizedData = `object`
                            parseLocalizedDataListener.success(discoverCardContent)
                            break
                        } else {
                            if (index == objects.size - 1) {
                                discoverCardContent.localizedData = `object`
                                parseLocalizedDataListener.success(discoverCardContent)
                            }
                        }
                    }
                }
            }
        }
    }

    protected open fun loadData(
        isOffline: Boolean,
        discoverParseResultListener: DiscoverParseResultListener
    ) {
        // Queries impressions rather than cards, so only cards linked by an impression to the
        // current installation are returned.
        val query = ParseQuery.getQuery(DiscoverCardImpression::class.java)
        // Offline reads come from the local datastore; otherwise the query goes to the server.
        if (isOffline) {
            query.fromLocalDatastore()
        }
        query.whereEqualTo(
            "installation",
            ParseInstallation.getCurrentInstallation()
        )
        // Including the card and its sections fetches those pointers in the same query, so the
        // sections are populated when the localization step counts them.
        query.include("discoverCard")
        query.include("discoverCard.sections")
        query.findInBackground { result: List<DiscoverCardImpression>?, e: ParseException? ->
            if (e == null) {
                // Without an error, the result list is taken as non-null.
                val impressions = result!!
                val discoverCardList = ArrayList<DiscoverCard>(impressions.size)
                for (`object` in impressions) {
                    // An impression without a card contributes a newly constructed DiscoverCard,
                    // so the list keeps one entry per impression.
                    val card =
                        if (`object`.discoverCard !=
                            null
                        ) `object`.discoverCard else DiscoverCard()
                    discoverCardList.add(card!!)
                }
                val list = ArrayList(discoverCardList)
                // With no impressions, the empty list is reported directly and localization is
                // skipped.
                if (impressions.size == 0) {
                    discoverParseResultListener.success(list)
                } else {
                    getLocalizedDataForListOfDiscoverCardContent(
                        list,
                        discoverParseResultListener
                    )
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
        // Builds the query in one block: the optional local datastore, a match on the id field,
        // and the sections included for localization.
        val query = ParseQuery.getQuery(DiscoverCard::class.java).apply {
            if (isOffline) {
                fromLocalDatastore()
            }
            whereEqualTo("id", id)
            include("sections")
        }

        // logIfErrored decides the outcome. When it returns true, the results are used, with an
        // empty list reported as is; otherwise a non-null exception goes to error.
        query.findInBackground { objects: List<DiscoverCard>, e: ParseException? ->
            if (e.logIfErrored("ContentValues:loadData()")) {
                if (objects.isEmpty()) {
                    resultListener.success(ArrayList(objects))
                } else {
                    getLocalizedDataForListOfDiscoverCardContent(ArrayList(objects), resultListener)
                }
            } else if (e != null) {
                resultListener.error(e)
            }
        }
    }

    /**
     * A null list produces no callback.
     */
    private fun getLocalizedDataForListOfDiscoverCardContent(
        listOfDiscoverCard: ArrayList<DiscoverCard>?,
        discoverParseResultListener: DiscoverParseResultListener
    ) {
        // The pending count covers only image and video sections, the ones that call back. For
        // example, one card with an image, a video and one other section plus a card with no
        // sections gives 2.
        listOfDiscoverCard?.let { discoverCardList ->
            var pendingSections = discoverCardList.sumOf { card ->
                card.sections?.count {
                    it is DiscoverCardContentImage || it is DiscoverCardContentVideo
                } ?: 0
            }
            // Nothing to localize: no section will call back, so completion is reported here.
            if (pendingSections == 0) {
                discoverParseResultListener.success(discoverCardList)
            }
            // Each lookup captures its own card index and section index, so its callback writes
            // the result back into the right slot.
            for ((index) in discoverCardList.withIndex()) {
                val sectionList = discoverCardList[index].sections

                sectionList?.let { listDiscoverCardContent ->
                    for (indexList in listDiscoverCardContent.indices) {
                        val discoverCardContent = listDiscoverCardContent[indexList]

                        getLocalizedDataForDiscoverCardContent(
                            discoverCardContent,
                            object : ParseLocalizedDataListener {
                                override fun success(discoverCardContent: DiscoverCardContent) {
                                    // Stores the returned content in the section's original
                                    // position.
                                    listDiscoverCardContent[indexList] = discoverCardContent
                                    // Completion is signalled once, after every localized section
                                    // of every card has called back.
                                    if (indexList == listDiscoverCardContent.size - 1) {
                                        discoverCardList[index].sections =
                                            listDiscoverCardContent
                                    }
                                    // Only success decrements the counter.
                                    pendingSections--
                                    if (pendingSections == 0) {
                                        discoverParseResultListener.success(discoverCardList)
                                    }
                                }

                                // Each failing section forwards its own error, so error may be
                                // called more than once. Success is then never reported, because
                                // the pending count stays above zero.
                                override fun error(e: ParseException) {
                                    discoverParseResultListener.error(e)
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}
