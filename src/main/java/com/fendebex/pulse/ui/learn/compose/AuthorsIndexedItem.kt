/*
 * Holds the author list, colors, layout flag and click handler, and renders the author at a given
 * index through LearnAuthorItem when a lazy list calls it.
 */
package com.fendebex.pulse.ui.learn.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

import com.fendebex.pulse.data.model.parseobjects.learn.ContentAuthor

/**
 * Draws one entry of the authors list; the click callback is remembered per author.
 */
class AuthorsIndexedItem(
    private val items: List<ContentAuthor>,
    private val textColor: Color,
    private val subtitleColor: Color,
    private val isTabletLayout: Boolean,
    private val onAuthorClick: (ContentAuthor) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val author = items[index]
        // Keyed on both the handler and the author, so the same lambda instance is reused across
        // recompositions until either of them changes.
        val onClick = remember(onAuthorClick, author) { { onAuthorClick(author) } }
        LearnAuthorItem(
            author = author,
            titleColor = textColor,
            subtitleColor = subtitleColor,
            isTablet = isTabletLayout,
            onClick = onClick,
        )
    }
}
