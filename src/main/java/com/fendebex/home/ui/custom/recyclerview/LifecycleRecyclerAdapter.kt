/*
 * Gives each holder a lifecycle driven by window attachment: attaching resumes it, and detaching
 * drops it back to created, each after the default adapter handling.
 */
package com.fendebex.home.ui.custom.recyclerview

import androidx.recyclerview.widget.RecyclerView

abstract class LifecycleRecyclerAdapter<T: LifecycleViewHolder> :
        RecyclerView.Adapter<T>() {

    override fun onViewAttachedToWindow(holder: T) {
        super.onViewAttachedToWindow(holder)
        holder.onAppear()
    }

    override fun onViewDetachedFromWindow(holder: T) {
        super.onViewDetachedFromWindow(holder)
        holder.onDisappear()
    }
}
