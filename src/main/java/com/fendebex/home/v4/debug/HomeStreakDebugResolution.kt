package com.fendebex.home.v4.debug

import com.fendebex.home.v4.compose.row.StreakRowPreviewSpec

/**
 * 调试方案的统一输出：练习日历云刷新覆盖值与日历行预览配置。
 */
data class HomeStreakDebugResolution(
    val practiceCalendarCloudRefreshOverride: Boolean?,
    val streakPreviewSpec: StreakRowPreviewSpec?,
)
