/*
 * Yields the host activity's default view-model factory, looked up on each call; requireActivity
 * throws if the fragment is not attached.
 */
package com.fendebex.pulse.ui.settings.main

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ActivityViewModelFactoryProvider(
    private val fragment: Fragment,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
