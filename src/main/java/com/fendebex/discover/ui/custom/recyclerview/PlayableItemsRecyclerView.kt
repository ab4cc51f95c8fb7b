package com.fendebex.discover.ui.custom.recyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * The discover main list (fragment_discover_main_screen.xml). onPause pauses every attached row
 * that is Playable.
 */
class PlayableItemsRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun onPause() {
        for (i in 0 until childCount) {
            val childViewHolder = findContainingViewHolder(getChildAt(i))
            if (childViewHolder is Playable) {
                childViewHolder.onPause()
            }
        }
    }
}
