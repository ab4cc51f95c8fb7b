/*
 * Supplies CreationExtras for a view-model lookup: the given producer's result when it exists and
 * returns non-null, otherwise the host activity's default extras.
 */
package com.fendebex.pulse.ui.metronome.metro

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityExtrasProducer(private val extrasProducer: (() -> CreationExtras?)?,
                             private val activityViewModels: Fragment) :
    () -> CreationExtras {
    override fun invoke(): CreationExtras = extrasProducer?.invoke()
        ?: activityViewModels.requireActivity().defaultViewModelCreationExtras
}
