/*
 * Loads ContentFavorite records from Parse and turns them into one featured item plus up to four
 * recommended row items. fetchContentFavorite asks for records with modelVersion "1.0.0", highest
 * priority first, with each record's contentItem and its authors and tags, and passes the result
 * or the error to the callback. getDataFavorite takes that list with the user's view progress and
 * the categories. It marks each favorite watched or not from the progress, which changes the
 * favorite objects themselves. It drops watched or unplayable favorites and fills the free slots
 * with randomly chosen category items.
 */
package com.fendebex.pulse.data.model.parseobjects.learn

import com.parse.ParseClassName
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.pulse.ui.learn.model.ContentRowItem

@ParseClassName("ContentFavorite")
class ContentFavorite : ParseObject() {

    var priority by ParseDelegate<Int?>()
    var contentItem by ParseDelegate<ContentItem?>()
    /**
     * getDataFavorite overwrites this on every favorite it is given, using the matching progress
     * entry or false.
     */
    var isWatched by ParseDelegate<Boolean?>()

    companion object {
        fun fetchContentFavorite(callBack: (List<ContentFavorite>?, ParseException?) -> Unit) {
            val query = ParseQuery(ContentFavorite::class.java)

            query.whereEqualTo("modelVersion", "1.0.0")
            query.orderByDescending("priority")
            // These include paths make the query return the pointed-to item, authors and tags as
            // well, so the row items can read them without another fetch.
            query.include("contentItem")
            query.include("contentItem.authors")
            query.include("contentItem.tags")

            query.findInBackground { data, exception ->
                callBack(data, exception)
            }
        }

        fun getDataFavorite(
            data: List<ContentFavorite>,
            itemUserViewProgress: ArrayList<ContentItemUserViewProgressVideo>,
            contentCategories: List<ContentCategory>?
        ): DataFavorite? {
            // Sorting puts favorites with a null priority last. Those kept must be unwatched and
            // have a vimeoId.
            val filterFavorites = data
                .sortedByDescending { it.priority }
                .map { favorite ->
                    val userViewProgressVideo = itemUserViewProgress.find { userProgress ->
                        userProgress.contentItem?.objectId == favorite.contentItem?.objectId
                    }
                    favorite.isWatched = if (userViewProgressVideo != null) userViewProgressVideo.isWatched else false
                    favorite
                }.filterNot { it.isWatched == true || it.contentItem?.vimeoId == null }

            val recommendedAll = arrayListOf<ContentRowItem>()
            // With more than four favorites left, the first becomes the featured item and indexes
            // 1 to 4 fill the row; for example, with 7 left, indexes 5 and 6 are dropped.
            if (filterFavorites.size > 4) {
                val contentProvider =
                    ContentRowItem(filterFavorites[0].contentItem!!, itemUserViewProgress)

                for (index in 0 until filterFavorites.size) {
                    if (index > 0 && index < 5) {
                        val rowItem = ContentRowItem(filterFavorites[index].contentItem!!, itemUserViewProgress)
                        recommendedAll.add(rowItem)
                    }
                }

                return DataFavorite(contentProvider, recommendedAll)
            } else if (filterFavorites.isNotEmpty() && filterFavorites.count() <= 4 && contentCategories != null) {
                // Every category must have non-null items or this throws.
                val contentItems = contentCategories.flatMap { it.items!! }

                // Candidates must be unwatched, playable and not already one of the kept
                // favorites.
                val recommendedContentItems = contentItems.filterNot {
                    val progressVideo =
                        itemUserViewProgress.firstOrNull { progress -> progress.contentItem?.objectId == it.objectId }
                    (if (progressVideo != null) progressVideo.isWatched else false)!! || it.vimeoId == null ||
                        filterFavorites.any { favorite -> favorite.contentItem?.objectId == it.objectId }
                }

                // There are 5 - n free slots for n favorites; with n = 2 this takes 3 shuffled
                // indices, so the row holds 1 favorite and 3 random items.
                val randomRecommendedContentItem = recommendedContentItems
                    .indices
                    .shuffled()
                    .take(4 - (filterFavorites.size - 1))

                val contentProvider =
                    ContentRowItem(filterFavorites[0].contentItem!!, itemUserViewProgress)

                for (index in 1..filterFavorites.size - 1) {
                    val rowItem = ContentRowItem(filterFavorites[index].contentItem!!, itemUserViewProgress)
                    recommendedAll.add(rowItem)
                }

                // The row is filled only when there are enough candidates for every free slot.
                // With n = 1 and only 3 candidates, the row stays empty and only the featured item
                // is set.
                if (recommendedContentItems.size >= 4 - (filterFavorites.size - 1)) {
                    for (index in randomRecommendedContentItem) {
                        val rowItem = ContentRowItem(recommendedContentItems[index], itemUserViewProgress)
                        recommendedAll.add(rowItem)
                    }
                }

                return DataFavorite(contentProvider, recommendedAll)
            } else if (filterFavorites.isEmpty() && contentCategories != null && contentCategories.isNotEmpty()) {
                val contentItems = contentCategories.flatMap { it.items!! }

                val recommendedContentItems = contentItems.filterNot {
                    val progressVideo =
                        itemUserViewProgress.firstOrNull { progress -> progress.contentItem?.objectId == it.objectId }
                    (if (progressVideo != null) progressVideo.isWatched else false)!! || it.vimeoId == null
                }

                // Five distinct shuffled indices are taken; the first becomes the featured item
                // and the other four fill the row.
                if (recommendedContentItems.size >= 5) {
                    val randomRecommendedContentItem = recommendedContentItems
                        .indices
                        .shuffled()
                        .take(5)

                    val contentProvider =
                        ContentRowItem(recommendedContentItems[randomRecommendedContentItem[0]], itemUserViewProgress)

                    for (index in 1 until randomRecommendedContentItem.size) {
                        val rowItem = ContentRowItem(recommendedContentItems[randomRecommendedContentItem[index]], itemUserViewProgress)
                        recommendedAll.add(rowItem)
                    }

                    return DataFavorite(contentProvider, recommendedAll)
                } else {
                    // The fallback ignores watched state. It needs at least five playable items.
                    val validVimeoIdContentItems = contentItems.filterNot {
                        it.vimeoId == null
                    }

                    // If fewer than five items have a vimeoId, no branch returns and the method
                    // falls through to null.
                    if (validVimeoIdContentItems.size >= 5) {
                        val randomRecommendedContentItem = validVimeoIdContentItems
                            .indices
                            .shuffled()
                            .take(5)

                        val contentProvider =
                            ContentRowItem(validVimeoIdContentItems[randomRecommendedContentItem[0]], itemUserViewProgress)

                        for (index in 1 until randomRecommendedContentItem.size) {
                            val rowItem = ContentRowItem(validVimeoIdContentItems[randomRecommendedContentItem[index]], itemUserViewProgress)
                            recommendedAll.add(rowItem)
                        }

                        return DataFavorite(contentProvider, recommendedAll)
                    }
                }
            }

            // Null also results when categories are null or empty, unless more than four favorites
            // are left.
            return null
        }
    }
}
