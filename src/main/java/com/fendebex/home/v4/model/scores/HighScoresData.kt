package com.fendebex.home.v4.model.scores

/**
 * Data container for HighScores stats.
 */
data class HighScoresData(
    val longestPracticeStreakValue: String?,
    val practiceTimeValue: String?,
    val learnVideosWatchedValue: String?,
    val mostPlayedSongValue: String?,
    val mostPlayedSongPlayCount: Int? = null,
    val longestPracticeSessionValue: String?,
    val practiceSessionsValue: String?,
    val firstAppInstallValue: String?

)
