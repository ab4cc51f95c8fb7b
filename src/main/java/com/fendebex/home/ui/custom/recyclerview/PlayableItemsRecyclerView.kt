/*
 * A RecyclerView that forwards host resume and pause calls to those of its item holders that
 * implement Playable. Only children attached as views at that moment are reached. Holders waiting
 * in the recycler's cache or pool are skipped, so an item scrolled away before a pause is not
 * paused here.
 */
package com.fendebex.home.ui.custom.recyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class PlayableItemsRecyclerView : RecyclerView, PlayableItemsContainer {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(
        context, attrs
    ) {
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
    }

    override fun onResume() {
        resumeAllItem()
    }

    private fun resumeAllItem() {
        val childCount = childCount
        for (i in 0 until childCount) {
            // A view not held by this RecyclerView yields null, which fails the Playable check and
            // is skipped.
            val childViewHolder = findContainingViewHolder(getChildAt(i))
            if (childViewHolder is Playable) {
                (childViewHolder as Playable).onResume()
            }
        }
    }


    override fun onPause() {
        pauseAllItem()
    }

    private fun pauseAllItem() {
        val childCount = childCount
        for (i in 0 until childCount) {
            val childViewHolder = findContainingViewHolder(getChildAt(i))
            if (childViewHolder is Playable) {
                (childViewHolder as Playable).onPause()
            }
        }
    }

    override fun onDestroy() {

    }
}
