/*
 * Supplies CreationExtras for view model creation, preferring a non-null result from the optional
 * producer, then the lazily resolved owner's defaults, then empty extras.
 */
package com.fendebex.pulse.ui.home

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val producer = extrasProducer?.invoke()
        if (producer != null) return producer

        // The owner lazy is touched only when no producer result exists.
        val owner = ownerDelegate.value
        return if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    }
}
