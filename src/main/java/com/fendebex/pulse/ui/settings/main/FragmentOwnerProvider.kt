/*
 * Wraps an owner-producing function so the owner is fetched from it afresh on every call.
 */
package com.fendebex.pulse.ui.settings.main

import androidx.lifecycle.ViewModelStoreOwner

internal class FragmentOwnerProvider(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
