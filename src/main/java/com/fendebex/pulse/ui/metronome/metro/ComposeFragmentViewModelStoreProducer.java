/*
 * Returns the hosting activity's ViewModelStore, so ViewModels kept there can be shared among that
 * activity's fragments and outlive a single fragment.
 */
package com.fendebex.pulse.ui.metronome.metro;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Supplies the hosting activity's ViewModelStore.
public final class ComposeFragmentViewModelStoreProducer extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    public ViewModelStore invoke() {
        // Looked up on each invoke; it fails with IllegalStateException before the fragment is
        // attached, and the check below throws if the store is null.
        ViewModelStore viewModelStore = thisActivityViewModels.requireActivity().getViewModelStore();
        Intrinsics.checkNotNullExpressionValue(viewModelStore, "requireActivity().viewModelStore");
        return viewModelStore;
    }

    public ComposeFragmentViewModelStoreProducer(Fragment fragment) {
        super(0);
        thisActivityViewModels = fragment;
    }

    private final Fragment thisActivityViewModels;
}
