/*
 * Pairs an optional featured row item with a list of trending items.
 */
package com.fendebex.pulse.data.model.parseobjects.learn

import com.fendebex.pulse.ui.learn.model.ContentRowItem

data class DataFavorite(
    val featured: ContentRowItem?,
    val trendings: List<ContentRowItem>
)
