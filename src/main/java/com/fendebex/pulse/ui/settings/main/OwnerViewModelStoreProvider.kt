/*
 * Returns the lazily resolved owner's view-model store, forcing that owner's lookup the first time
 * it is called.
 */
package com.fendebex.pulse.ui.settings.main

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class OwnerViewModelStoreProvider(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return ownerDelegate.value.viewModelStore
    }
}
