/*
 * Passes resume and pause from the host to each currently attached child whose holder implements
 * Playable. Holders that are not Playable are skipped. Recycled or off-screen holders are never
 * visited, because only the current children are walked.
 */
package com.fendebex.app.discover.ui.custom.recyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class PlayableItemsRecyclerView : RecyclerView, PlayableItemsContainer {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDestroy() {
    }

    override fun onResume() {
        resumeAllItem()
    }

    override fun onPause() {
        pauseAllItem()
    }

    private fun resumeAllItem() {
        for (i in 0 until childCount) {
            // findContainingViewHolder returns null for a view that is not inside this list, and
            // null fails the Playable check below.
            val holder = getChildAt(i).let { findContainingViewHolder(it) }
            if (holder is Playable) {
                holder.onResume()
            }
        }
    }

    private fun pauseAllItem() {
        for (i in 0 until childCount) {
            val holder = getChildAt(i).let { findContainingViewHolder(it) }
            if (holder is Playable) {
                holder.onPause()
            }
        }
    }
}
