package com.fendebex.commons.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps of [spacing] px between the cells of a grid with [spanCount] columns, and along its
 * edges when [includeEdge]. With [hasFullWidthFirstItem] the first item spans the whole row, so
 * the columns are counted from the second item on.
 */
class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    private val includeEdge: Boolean,
    private val hasFullWidthFirstItem: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapterPosition = parent.getChildAdapterPosition(view)
        if (adapterPosition == RecyclerView.NO_POSITION) return
        if (hasFullWidthFirstItem && adapterPosition == 0) {
            outRect.set(if (includeEdge) spacing else 0, if (includeEdge) spacing else 0, if (includeEdge) spacing else 0, spacing)
            return
        }
        val position = if (hasFullWidthFirstItem) adapterPosition - 1 else adapterPosition
        val firstRow = position < spanCount && !hasFullWidthFirstItem
        val column = position % spanCount
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            if (firstRow) outRect.top = spacing
            outRect.bottom = spacing
        } else {
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) outRect.top = spacing
        }
    }
}
