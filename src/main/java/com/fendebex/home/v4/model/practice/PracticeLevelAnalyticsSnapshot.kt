/*
 * Holds the level rows and badge rows that the repository replaces together.
 */
package com.fendebex.home.v4.model.practice

data class PracticeLevelAnalyticsSnapshot(
  val levels: List<PracticeLevelAnalyticsLevel>,
  val badges: List<PracticeLevelBadgeAnalytics>,
)
