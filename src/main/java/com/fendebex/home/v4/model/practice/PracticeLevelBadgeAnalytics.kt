/*
 * Describes one badge with its localized names and the level range it covers.
 */
package com.fendebex.home.v4.model.practice

data class PracticeLevelBadgeAnalytics(
  val identifier: String,
  val localizedNames: Map<String, String>,
  val percentage: Double?,
  val minLevel: Int,
  val maxLevel: Int,
)
