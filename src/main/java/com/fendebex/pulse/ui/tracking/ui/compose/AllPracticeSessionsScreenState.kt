/*
 * Immutable screen state holding month sections plus loading, loaded-content and plus-user flags,
 * defaulting to empty and false.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

data class AllPracticeSessionsScreenState(
    val sections: List<AllPracticeSessionsSectionUiModel> = emptyList(),
    val isLoading: Boolean = false,
    val hasLoadedContent: Boolean = false,
    val isPlusUser: Boolean = false,
)
