/*
 * Returns, when invoked, the host activity's default view-model factory, read again through
 * requireActivity on every call.
 */
package com.fendebex.pulse.ui.metronome.metro

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityFactoryProducer(private val activityViewModels: Fragment) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
        activityViewModels.requireActivity().defaultViewModelProviderFactory
}
