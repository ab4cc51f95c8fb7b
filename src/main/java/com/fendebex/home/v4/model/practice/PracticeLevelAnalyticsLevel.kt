package com.fendebex.home.v4.model.practice

/**
 * 练习等级数据：level、minimumHours、percentage、badgeIdentifier。
 */
data class PracticeLevelAnalyticsLevel(
        val level: Int,
        val minimumHours: Double,
        val percentage: Double?,
        val badgeIdentifier: String?,
)
