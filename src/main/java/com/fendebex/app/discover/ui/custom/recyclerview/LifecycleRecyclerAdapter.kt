/*
 * Ties each view holder's lifecycle to window attachment: attaching its view resumes the holder,
 * and detaching moves it back to CREATED.
 */
package com.fendebex.app.discover.ui.custom.recyclerview

import androidx.recyclerview.widget.RecyclerView

abstract class LifecycleRecyclerAdapter<T : LifecycleViewHolder> : RecyclerView.Adapter<T>() {
    override fun onViewAttachedToWindow(holder: T) {
        super.onViewAttachedToWindow(holder)
        holder.onAppear()
    }

    override fun onViewDetachedFromWindow(holder: T) {
        super.onViewDetachedFromWindow(holder)
        holder.onDisappear()
    }
}
