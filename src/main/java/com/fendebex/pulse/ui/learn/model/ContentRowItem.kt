/*
 * Presents one content item as a row, deriving display text, a video or article type, a paywall
 * badge and watch progress. viewProgressVideo finds the user's progress record whose contentItem
 * objectId matches this item and caches it. progressPercentage and watched divide that progress by
 * the mm:ss duration that convertDurationTextToInt parses. A record passed to
 * setContentItemUserViewProgressVideo replaces the cached lookup.
 */
package com.fendebex.pulse.ui.learn.model

import com.parse.ParseFile
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.data.model.parseobjects.learn.ContentItem
import com.fendebex.pulse.data.model.parseobjects.learn.ContentItemUserViewProgressVideo
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.utilities.datastore.ParseUtilities

import java.util.NoSuchElementException

class ContentRowItem(
  val contentItem: ContentItem,
  val contentViewProgressVideos: ArrayList<ContentItemUserViewProgressVideo>?
) {

  /**
   * Cached progress record, which stays null when no match is found, so the lookup repeats on each
   * call.
   */
  internal var contentItemUserViewProgressVideo: ContentItemUserViewProgressVideo? = null

  val thumbnailImageFile: ParseFile? get() {
    return contentItem.thumbnailImageFile
  }

  val titleText: String get() {
    return contentItem.getLocalizedName() ?: ""
  }

  val contentType: ContentType get() {
    return if (!contentItem.getLocalizedVimeoId().isNullOrEmpty()) ContentType.VIDEO else ContentType.ARTICLE
  }

  val durationText: String get() {
    return contentItem.getLocalizedDuration() ?: ""
  }

  val tagsText: String get() {
    return contentItem.tags?.joinToString { it.localizedName.toString() } ?: ""
  }

  val authorsText: String get() {
    return contentItem.authors?.joinToString { it.localizedName.toString() } ?: ""
  }

  val isNew: Boolean get() {
    return contentItem.isNew ?: false
  }

  // Access level 2 needs a registered user with the Plus entitlement, access level 1 a registered user
  val showPlusBadge: Boolean get() {
    // Any other access level never shows the badge.
    return (contentItem.accessLevelNumber == 2 &&
        (!PaywallSubscriptionManager.hasPlusEntitlement || !ParseUtilities.isRegistered())
    ) ||
        (contentItem.accessLevelNumber == 1 && !ParseUtilities.isRegistered())
  }

  val watched: Boolean get() {
    // For a duration of 750 seconds, a progress of 675 or more counts as watched (675 / 750 =
    // 0.9).
    return progressPercentage >= MIN_PROGRESS_PERCENT_WATCHED
  }

  val progressPercentage: Float get() {
    // This does not check contentType, so an article with a duration also uses any matching
    // record. A missing, empty or unparseable duration yields 0 instead of dividing by zero.
    return contentItem.getLocalizedDuration()?.let { durationText ->
      if (durationText.isNotEmpty()) {
        val durationIntValue = convertDurationTextToInt(durationText)
        if (durationIntValue > 0) {
          progressOfVideo() / durationIntValue.toFloat()
        } else 0f
      } else 0f
    } ?: 0f
  }

  val videoProgress: Int get() {
    return if (contentType == ContentType.VIDEO) progressOfVideo() else 0
  }

  val videoDuration: Int get() {
    return contentItem.getLocalizedDuration()?.let { durationText ->
      if (durationText.isNotEmpty() && contentType == ContentType.VIDEO) {
        convertDurationTextToInt(durationText)
      } else 0
    } ?: 0
  }

  private fun progressOfVideo(): Int {
    return viewProgressVideo()?.progress?.toInt() ?: 0
  }

  fun viewProgressVideo(): ContentItemUserViewProgressVideo? {
    return try {
      if (contentItemUserViewProgressVideo == null)
        // first throws when nothing matches, and the catch below turns that into null.
        contentViewProgressVideos?.first { it.contentItem?.objectId == contentItem.objectId }.also {
          contentItemUserViewProgressVideo = it
        }
      else contentItemUserViewProgressVideo
    } catch (ignore: NoSuchElementException) {
      null
    }
  }

  fun setContentItemUserViewProgressVideo(viewProgressVideo: ContentItemUserViewProgressVideo) {
    this.contentItemUserViewProgressVideo = viewProgressVideo
  }

  companion object {
    const val TAG = "ContentRowItem"
    const val MIN_PROGRESS_PERCENT_WATCHED = 0.9f

    // Converts "mm:ss" into seconds
    fun convertDurationTextToInt(durationText: String): Int {
      val parts = durationText.split(":")
      var result = 0
      if (parts.size == 2) {
        // Non-numeric parts count as 0, and any text without exactly one colon returns 0. For
        // example, "12:30" gives 750 but "1:02:30" gives 0.
        result = (parts[0].toIntOrNull() ?: 0) * 60 + (parts[1].toIntOrNull() ?: 0)
        SbLog.log(TAG, "convertDurationTextToInt() - durationText = $durationText result = $result")
      }
      return result
    }
  }
}
