/*
 * Makes a recycler row holder a lifecycle owner whose state follows the row's visibility, so
 * observers bound to the row start and stop with it. The holder is created at construction,
 * resumed by onAppear, returned to created by onDisappear and destroyed by onDestroy.
 */
package com.fendebex.home.ui.custom.recyclerview

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView

abstract class LifecycleViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), LifecycleOwner {
    private val lifecycleRegistry = LifecycleRegistry(this)

    init {
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    fun onAppear() {
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    fun onDisappear() {
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    fun onDestroy() {
        // Nothing in the adapter calls this, so whoever discards the holder has to.
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }
}
