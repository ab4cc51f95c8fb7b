/*
 * Draws the row for one collection index in a lazy list. It looks up the item, localizes its text,
 * picks an image, passes the row's position and count for styling, and spaces the rows apart.
 */
package com.fendebex.pulse.ui.shop

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.shopify.sample.domain.model.CollectionListItem

private class CollectionListItemContent(
    private val items: List<CollectionListItem>,
    private val collectionDrawableIds: List<Int>,
    private val rowColor: Color,
    private val textColor: Color,
    private val subtitleColor: Color,
    private val onCollectionClick: (String, String) -> Unit,
    private val collections: State<List<CollectionListItem>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val collectionTitle = localizedCollectionTitle(item.id, item.title)
        val collectionSubtitle = localizedCollectionDescription(item.id, item.description)
        // An image mapped to the item's id wins. Otherwise images cycle by index: with 5 ids,
        // index 7 gets the third. The fallback list must be non-empty when an id has no mapping.
        val drawableId = collectionDrawableById[item.id]
            ?: collectionDrawableIds[index % collectionDrawableIds.size]
        // Reading the State during composition makes the row recompose when the collection list
        // changes.
        val collectionsCount = collections.value.size
        CollectionRow(
            title = collectionTitle,
            subtitle = collectionSubtitle,
            imageRes = drawableId,
            position = index,
            totalCount = collectionsCount,
            rowColor = rowColor,
            textColor = textColor,
            subtitleColor = subtitleColor,
            onClick = { onCollectionClick(item.id, collectionTitle) }
        )
        // The gap is checked against the state list, not against items.
        if (index != collections.value.lastIndex) {
            Spacer(Modifier.height(COLLECTION_LIST_ROW_GAP))
        }
    }
}
