package com.fendebex.home.v4.model.practice

import com.fendebex.home.v4.model.HomeRowModel
import java.time.LocalDate

/**
 * 练习日历行模型。
 */
data class PracticeCalendarRowModel(
    override val id: String = "practice_calendar",
    /**
     * 当前连击天数。
     */
    val currentStreak: Int,
    /**
     * 有练习记录的日期集合。
     */
    val practicedDays: Set<LocalDate>,
    val streak: PracticeStreakSnapshot? = null,
    /**
     * 连击数据正在从云端刷新时为 true。
     */
    val isStreakCloudRefreshInProgress: Boolean = false,
    val onSeeAllClick: (() -> Unit)? = null,
    /**
     * 分享按钮点击回调。
     */
    val onShareClick: (() -> Unit)? = null
) : HomeRowModel
