/*
 * Queries Parse for discover cards, either through the current installation's impressions or by a
 * card id, optionally from the local datastore. It then attaches localized data to each image and
 * video section before reporting. Both load paths run their query in the background and pass the
 * card list to one shared localization step. That step starts one local-datastore lookup per
 * section and counts down a shared total of image and video sections, reporting success when the
 * total reaches zero. Sections are written back by index into each card's section list, and query
 * errors go to the listener's error callback.
 */
package com.fendebex.app.discover.repository.datasource

import com.parse.ParseException
import com.parse.ParseInstallation
import com.parse.ParseQuery
import com.fendebex.app.discover.repository.model.DiscoverCard
import com.fendebex.app.discover.repository.model.DiscoverCardContent
import com.fendebex.app.discover.repository.model.DiscoverCardContentImage
import com.fendebex.app.discover.repository.model.DiscoverCardContentImageLocalizedData
import com.fendebex.app.discover.repository.model.DiscoverCardContentVideo
import com.fendebex.app.discover.repository.model.DiscoverCardContentVideoLocalizedData
import com.fendebex.app.discover.repository.model.DiscoverCardImpression
import com.fendebex.commons.parse.logIfErrored
import com.fendebex.commons.util.LanguageUtils

abstract class DiscoverDataSource : DataSourceContract {
    /**
     * Empty here; as an override it stays open, so a subclass can supply the fetch.
     */
    override fun fetchData(discoverParseResultListener: DiscoverParseResultListener) {
    }

    /**
     * Finds the impressions linked to the current installation and reports one card per
     * impression, with localized sections.
     */
    protected open fun loadData(
        isOffline: Boolean,
        discoverParseResultListener: DiscoverParseResultListener
    ) {
        val query: ParseQuery<DiscoverCardImpression> =
            ParseQuery.getQuery(DiscoverCardImpression::class.java)

        // read from the local datastore when offline
        if (isOffline) {
            query.fromLocalDatastore()
        }

        // only impressions of the current installation
        query.whereEqualTo("installation", ParseInstallation.getCurrentInstallation())

        // Including the card pointer and its sections fetches those objects with the impressions,
        // so their sections can be read without further fetches.
        query.include("discoverCard")
        query.include("discoverCard.sections")

        query.findInBackground { discoverCardImpressionList, e ->
            if (e == null) {
                val listOfDiscoverCard = ArrayList<DiscoverCard>()

                // Keeps query order and never drops an entry: an impression whose card is null
                // contributes a new empty DiscoverCard instead.
                discoverCardImpressionList.map { discoverCardImpression: DiscoverCardImpression ->
                    listOfDiscoverCard.add(discoverCardImpression.discoverCard ?: DiscoverCard())
                }
                val resultList = listOfDiscoverCard.toCollection(ArrayList())

                // With no impressions, localization is skipped and the empty list is reported as
                // success directly.
                if (discoverCardImpressionList.size == 0) {
                    discoverParseResultListener.success(resultList)
                } else {
                    getLocalizedDataForListOfDiscoverCardContent(
                        resultList,
                        discoverParseResultListener
                    )
                }
            } else {
                discoverParseResultListener.error(e)
            }
        }
    }

    /**
     * Queries cards whose id column equals the given id, together with their sections, and hands
     * the found list to localization.
     */
    fun loadData(
        isOffline: Boolean,
        id: String,
        resultListener: DiscoverParseResultListener
    ) {
        val query: ParseQuery<DiscoverCard> =
            ParseQuery.getQuery(DiscoverCard::class.java)

        if (isOffline) {
            query.fromLocalDatastore()
        }
        query.whereEqualTo("id", id)
        query.include("sections")

        query.findInBackground { discoverCardList: List<DiscoverCard>, e: ParseException? ->
            if (e.logIfErrored("ContentValues:loadData()")) {
                val resultList = discoverCardList.toCollection(ArrayList())
                // An empty result also goes through localization, which reports it at once because
                // no sections are pending.
                getLocalizedDataForListOfDiscoverCardContent(resultList, resultListener)
            } else if (e != null) {
                resultListener.error(e)
            }
        }
    }

    /**
     * Fills in localized data for every section of every card and reports the card list through
     * the listener; a null list reports nothing at all.
     */
    private fun getLocalizedDataForListOfDiscoverCardContent(
        listOfDiscoverCard: ArrayList<DiscoverCard>?,
        discoverParseResultListener: DiscoverParseResultListener
    ) {
        if (listOfDiscoverCard == null) {
            // result nothing because do not receive anything from server
            return
        }
        // Success is called once, after every image and video section of every card has been
        // localized; with none to localize it is called at once.
        var pendingSections = listOfDiscoverCard.sumOf { card ->
            card.sections?.count {
                // Only image and video sections are counted, because no other section type ever
                // calls back. For example, cards with [image, text] and [video, video] give 3.
                it is DiscoverCardContentImage || it is DiscoverCardContentVideo
            } ?: 0
        }
        // With nothing pending, success is reported here, and no later callback can report it
        // again.
        if (pendingSections == 0) {
            discoverParseResultListener.success(listOfDiscoverCard)
        }
        // The card index is kept so each callback can write back to its own card.
        for ((cardIndex, discoverCard) in listOfDiscoverCard.withIndex()) {
            val listOfDiscoverCardContent: ArrayList<DiscoverCardContent>? =
                discoverCard.sections
            if (listOfDiscoverCardContent == null) {
                // When discover card has no sections, then skip to next discover card
                continue
            }
            // One lookup is started per section; for a section that is neither image nor video,
            // the lookup returns without a callback.
            for ((i, discoverCardContent) in listOfDiscoverCardContent.withIndex()) {
                getLocalizedDataForDiscoverCardContent(
                    discoverCardContent,
                    object : ParseLocalizedDataListener {
                        override fun success(discoverCardContent: DiscoverCardContent) {
                            // Stores the returned content at this section's own index; the
                            // callback hands back the same object it was given, with localizedData
                            // set.
                            listOfDiscoverCardContent[i] = discoverCardContent
                            // The list is assigned back to the card when the section at the last
                            // index answers.
                            if (i == listOfDiscoverCardContent.size - 1) {
                                listOfDiscoverCard[cardIndex].sections = listOfDiscoverCardContent
                            }
                            // report the result once every localizable section has been localized
                            pendingSections--
                            if (pendingSections == 0) {
                                // In the example with 3 pending sections, the third success brings
                                // the count to 0 and the whole list is reported.
                                discoverParseResultListener.success(listOfDiscoverCard)
                            }
                        }

                        override fun error(e: ParseException?) {
                            // Every failed lookup forwards its own error, so several failures give
                            // several error calls. The count is not lowered, so after any failure
                            // success is not reported.
                            discoverParseResultListener.error(e)
                        }
                    }
                )
            }
        }
    }

    /**
     * Looks up localized data for one image or video section in the local datastore only, whatever
     * mode the cards were loaded in. It calls the listener exactly once with that section; other
     * section types return without calling it.
     */
    private fun getLocalizedDataForDiscoverCardContent(
        discoverCardContent: DiscoverCardContent,
        parseLocalizedDataListener: ParseLocalizedDataListener
    ) {
        if (discoverCardContent is DiscoverCardContentImage) {
            val query: ParseQuery<DiscoverCardContentImageLocalizedData> =
                ParseQuery.getQuery(DiscoverCardContentImageLocalizedData::class.java)
            // Limits the lookup to entries whose parent pointer is this section.
            query.whereEqualTo("parent", discoverCardContent).fromLocalDatastore()
            query.findInBackground { discoverCardContentImageLocalizedDataList: List<DiscoverCardContentImageLocalizedData?>?, e: ParseException? ->
                if (e != null) {
                    parseLocalizedDataListener.error(e)
                } else if (discoverCardContentImageLocalizedDataList.isNullOrEmpty()) {
                    parseLocalizedDataListener.success(discoverCardContent)
                } else {
                    // Takes the entry whose locale equals the default language code, otherwise the
                    // last entry. For example, with locales [de, en, fr] and default "en", it
                    // takes en; with default "ja", it takes fr. An error is passed on; an empty list
                    // reports the content without localized data.
                    for ((i, cardContentImageLocalizedData) in discoverCardContentImageLocalizedDataList.withIndex()) {

                        // when current localizedData is same as default, return immediately
                        if (cardContentImageLocalizedData?.locale == LanguageUtils.getDefaultLanguageCode()) {
                            discoverCardContent.localizedData = cardContentImageLocalizedData
                            parseLocalizedDataListener.success(discoverCardContent)
                            // The break ends the loop, so the last-entry branch cannot report a
                            // second time.
                            break
                        } else if (i == discoverCardContentImageLocalizedDataList.size - 1) {
                            // last item should be returned if no default localizedData was found
                            discoverCardContent.localizedData = cardContentImageLocalizedData
                            parseLocalizedDataListener.success(discoverCardContent)
                        }
                    }
                }
            }
        } else if (discoverCardContent is DiscoverCardContentVideo) {
            val query: ParseQuery<DiscoverCardContentVideoLocalizedData> =
                ParseQuery.getQuery(DiscoverCardContentVideoLocalizedData::class.java)
            query.whereEqualTo("parent", discoverCardContent).fromLocalDatastore()
            // Same selection as for images: the default locale first, otherwise the last entry.
            query.findInBackground { discoverCardContentImageLocalizedDataList: List<DiscoverCardContentVideoLocalizedData?>?, e: ParseException? ->
                if (e != null) {
                    parseLocalizedDataListener.error(e)
                } else if (discoverCardContentImageLocalizedDataList.isNullOrEmpty()) {
                    parseLocalizedDataListener.success(discoverCardContent)
                } else {
                    for ((i, cardContentImageLocalizedData) in discoverCardContentImageLocalizedDataList.withIndex()) {

                        // when current localizedData is same as default, return immediately
                        if (cardContentImageLocalizedData?.locale == LanguageUtils.getDefaultLanguageCode()) {
                            discoverCardContent.localizedData = cardContentImageLocalizedData
                            parseLocalizedDataListener.success(discoverCardContent)
                            // Same as for images: breaking keeps the listener to a single call.
                            break
                        } else if (i == discoverCardContentImageLocalizedDataList.size - 1) {
                            // last item should be returned if no default localizedData was found
                            discoverCardContent.localizedData = cardContentImageLocalizedData
                            // Reached only when no entry matched the default language code, since
                            // a match breaks out of the loop first.
                            parseLocalizedDataListener.success(discoverCardContent)
                        }
                    }
                }
            }
        }
    }
}
