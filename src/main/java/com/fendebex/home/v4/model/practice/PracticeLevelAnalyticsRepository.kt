/*
 * Keeps an in-memory practice level analytics snapshot that starts from
 * DefaultPracticeLevelAnalytics and is replaced with data from Parse. A refresh first reads the
 * locally pinned copy. Then, if the network is available, it queries the server and pins the
 * fetched rows in place of the previous ones. Each fetch runs the badge query first and the level
 * query only after it succeeds, then parses both result sets into one snapshot. Callers can read
 * currentSnapshot and isRefreshing from any thread, and they learn of changes through a callback
 * that may fire several times during one refresh.
 */
package com.fendebex.home.v4.model.practice

import android.content.Context
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.util.NetworkUtils

private const val PRACTICE_LEVEL_ANALYTICS_CLASS = "PracticeLevelAnalytics"

private const val PRACTICE_LEVEL_BADGE_ANALYTICS_CLASS = "PracticeLevelBadgeAnalytics"

private const val PRACTICE_LEVEL_ANALYTICS_PIN = "practice_level_analytics"

private const val FIELD_LEVEL = "level"

private const val FIELD_MINIMUM_HOURS = "minimumHours"

private const val FIELD_PERCENTAGE = "percentage"

private const val FIELD_BADGE = "badge"

private const val FIELD_IDENTIFIER = "identifier"

private const val FIELD_NAME = "name"

object PracticeLevelAnalyticsRepository {
  /**
   * The snapshot is always replaced as a whole, so another thread sees either the old value or the
   * new one. A failed or empty load leaves the previous value in place.
   */
  @Volatile
  private var snapshot: PracticeLevelAnalyticsSnapshot = DefaultPracticeLevelAnalytics.snapshot

  @Volatile
  var isRefreshing: Boolean = false
    private set

  fun currentSnapshot(): PracticeLevelAnalyticsSnapshot = snapshot

  /**
   * The callback fires when the refresh starts, again if local data loaded, and once more when
   * refreshing ends, whether the server was reached or not. A server failure keeps the local or
   * default snapshot.
   */
  fun refresh(
    context: Context?,
    onSnapshotChanged: () -> Unit = {},
  ) {
    // Falls back to the given context when it has no application context, and passes a null
    // context on to NetworkUtils unchanged.
    val appContext = context?.applicationContext ?: context
    isRefreshing = true
    onSnapshotChanged.invoke()

    loadFromLocal { hasData ->
      if (hasData) {
        onSnapshotChanged.invoke()
      }

      if (!NetworkUtils.isNetworkAvailable(appContext)) {
        isRefreshing = false
        onSnapshotChanged.invoke()
        return@loadFromLocal
      }

      fetchFromServer {
        isRefreshing = false
        onSnapshotChanged.invoke()
      }
    }
  }

  private fun loadFromLocal(completion: (Boolean) -> Unit) {
    // The raw rows are ignored here because the local rows are already pinned.
    fetchSnapshot(useLocalDatastore = true) { result, _, _ ->
      if (result != null) {
        snapshot = result
      }
      completion(result != null)
    }
  }

  private fun fetchFromServer(completion: (Boolean) -> Unit) {
    fetchSnapshot(useLocalDatastore = false) { result, fetchedLevels, fetchedBadges ->
      if (result == null) {
        completion(false)
        return@fetchSnapshot
      }

      snapshot = result
      // Pins the raw rows so that a later local load can rebuild this snapshot offline.
      pinAnalytics(fetchedLevels, fetchedBadges)
      completion(true)
    }
  }

  private fun fetchSnapshot(
    useLocalDatastore: Boolean,
    completion: (
      PracticeLevelAnalyticsSnapshot?,
      List<ParseObject>,
      List<ParseObject>,
    ) -> Unit,
  ) {
    val badgeQuery = ParseQuery.getQuery<ParseObject>(PRACTICE_LEVEL_BADGE_ANALYTICS_CLASS)
    // Both queries stop at 1000 rows, so any rows beyond that are never read.
    badgeQuery.limit = 1000
    badgeQuery.orderByAscending(FIELD_IDENTIFIER)

    if (useLocalDatastore) {
      badgeQuery.fromLocalDatastore()
    }

    badgeQuery.findInBackground { badgeObjects, badgeError ->
      val badgeRows = badgeObjects
      if (badgeError != null || badgeRows == null) {
        completion(null, emptyList(), emptyList())
        return@findInBackground
      }

      val levelQuery = ParseQuery.getQuery<ParseObject>(PRACTICE_LEVEL_ANALYTICS_CLASS)
      levelQuery.limit = 1000
      // Including the badge pointer lets parseLevel read the badge identifier even when that badge
      // is absent from the badge rows.
      levelQuery.include(FIELD_BADGE)
      levelQuery.orderByAscending(FIELD_LEVEL)

      if (useLocalDatastore) {
        levelQuery.fromLocalDatastore()
      }

      levelQuery.findInBackground { levelObjects, levelError ->
        val levelRows = levelObjects
        if (levelError != null || levelRows == null) {
          // With a null snapshot, fetchFromServer skips pinning, so the partial badge rows are
          // never stored.
          completion(null, emptyList(), badgeRows)
        } else {
          val builtSnapshot = buildSnapshot(levelRows, badgeRows)
          completion(builtSnapshot, levelRows, badgeRows)
        }
      }
    }
  }

  private fun pinAnalytics(
    levels: List<ParseObject>,
    badges: List<ParseObject>,
  ) {
    val objectsToPin = badges + levels
    if (objectsToPin.isEmpty()) return

    // Pinning runs only inside the unpin callback. This way, rows removed on the server disappear
    // locally, and the unpin cannot also remove the rows that were just pinned.
    ParseObject.unpinAllInBackground(PRACTICE_LEVEL_ANALYTICS_PIN) {
      ParseObject.pinAllInBackground(PRACTICE_LEVEL_ANALYTICS_PIN, objectsToPin)
    }
  }

  private fun buildSnapshot(
    levelObjects: List<ParseObject>,
    badgeObjects: List<ParseObject>,
  ): PracticeLevelAnalyticsSnapshot? {
    val parsedBadges = badgeObjects.mapNotNull(::parseBadge)
    // A badge with no objectId cannot be matched through a level's pointer.
    val badgesByObjectId = parsedBadges.mapNotNull { badge ->
      badge.objectId?.let { objectId -> objectId to badge }
    }.toMap()

    // associateBy keeps the last row for each level number. For example, two rows for level 3
    // leave only the later one in query order.
    val levels = levelObjects.mapNotNull { parseLevel(it, badgesByObjectId) }
      .associateBy { it.level }
      .values
      .sortedBy { it.level }

    // Returning null makes the caller keep its current snapshot.
    if (levels.isEmpty()) return null

    // For example, levels 1 to 3 pointing to badge a and level 4 pointing to badge b give {a=[1,
    // 2, 3], b=[4]}.
    val levelsByBadge = levels
      .mapNotNull { level -> level.badgeIdentifier?.let { identifier -> identifier to level.level } }
      .groupBy({ it.first }, { it.second })

    // Default badges are used when no badge parses or none has a level range.
    val badges = buildBadgeRows(parsedBadges, levelsByBadge)
      .ifEmpty { DefaultPracticeLevelAnalytics.snapshot.badges }

    return PracticeLevelAnalyticsSnapshot(levels = levels, badges = badges)
  }

  private fun buildBadgeRows(
    parsedBadges: List<ParsedBadge>,
    levelsByBadge: Map<String, List<Int>>,
  ): List<PracticeLevelBadgeAnalytics> {
    if (parsedBadges.isEmpty()) return emptyList()

    return parsedBadges.mapNotNull { parsedBadge ->
      val levelNumbers = levelsByBadge[parsedBadge.identifier]
      val fallback = DefaultPracticeLevelAnalytics.badgeForIdentifier(parsedBadge.identifier)
      // Takes the badge's range from the levels that point to it. With levels [2, 5], minLevel is
      // 2 and maxLevel is 5. A badge with no levels uses the default badge's range, and it is
      // dropped if it has no default either.
      val minLevel = levelNumbers?.minOrNull() ?: fallback?.minLevel ?: return@mapNotNull null
      val maxLevel = levelNumbers?.maxOrNull() ?: fallback?.maxLevel ?: minLevel

      PracticeLevelBadgeAnalytics(
        identifier = parsedBadge.identifier,
        localizedNames = parsedBadge.localizedNames,
        percentage = parsedBadge.percentage,
        minLevel = minLevel,
        maxLevel = maxLevel,
      )
    }.sortedBy { it.minLevel }
  }

  private fun parseLevel(
    objectRow: ParseObject,
    badgesByObjectId: Map<String, ParsedBadge>,
  ): PracticeLevelAnalyticsLevel? {
    // A row that lacks a level or a finite minimumHours is skipped.
    val level = objectRow.getNumber(FIELD_LEVEL)?.toInt() ?: return null
    val minimumHours = objectRow.numberAsDouble(FIELD_MINIMUM_HOURS) ?: return null
    val badgeRow = objectRow.getParseObject(FIELD_BADGE)
    // Prefers the identifier of the parsed badge whose objectId matches the pointer, and otherwise
    // reads the identifier from the included pointer object.
    val badgeIdentifier = badgeRow?.objectId?.let { badgesByObjectId[it]?.identifier }
      ?: badgeRow?.getString(FIELD_IDENTIFIER)

    return PracticeLevelAnalyticsLevel(
      level = level,
      minimumHours = minimumHours,
      percentage = objectRow.numberAsDouble(FIELD_PERCENTAGE),
      badgeIdentifier = badgeIdentifier,
    )
  }

  private fun parseBadge(objectRow: ParseObject): ParsedBadge? {
    // A badge with a missing or blank identifier is dropped, because ranges and defaults are
    // looked up by that identifier.
    val identifier = objectRow.getString(FIELD_IDENTIFIER)?.takeIf { it.isNotBlank() } ?: return null
    // Only string keys with string values are kept as localized names
    val names = (objectRow.get(FIELD_NAME) as? Map<*, *>)?.let { nameMap ->
      nameMap.entries
        .mapNotNull { (key, value) ->
          val nameKey = key as? String ?: return@mapNotNull null
          (value as? String)?.let { nameValue -> nameKey to nameValue }
        }
        .toMap()
    }.orEmpty()

    return ParsedBadge(
      objectId = objectRow.objectId,
      identifier = identifier,
      localizedNames = names,
      percentage = objectRow.numberAsDouble(FIELD_PERCENTAGE),
    )
  }

  /**
   * NaN and infinite values become null, the same as a missing field.
   */
  private fun ParseObject.numberAsDouble(field: String): Double? {
    return getNumber(field)
      ?.toDouble()
      ?.takeIf { it.isFinite() }
  }
}
