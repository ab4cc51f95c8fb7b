/*
 * Returns the host activity's ViewModelStore, so view models fetched through it are shared by that
 * activity's fragments.
 */
package com.fendebex.pulse.ui.metronome.metro

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewStoreProducer(private val activityViewModels: Fragment) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore =
        activityViewModels.requireActivity().viewModelStore
}
