/*
 * Returns the host activity's view-model store, so view models obtained through it live at
 * activity scope.
 */
package com.fendebex.pulse.ui.settings.main

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class ActivityViewModelStoreProvider(
    private val fragment: Fragment,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
