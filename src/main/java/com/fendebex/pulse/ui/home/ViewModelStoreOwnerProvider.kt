/*
 * Calls the given producer anew on every invoke, with no caching of the owner.
 */
package com.fendebex.pulse.ui.home

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProvider(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    override fun invoke() = ownerProducer()
}
