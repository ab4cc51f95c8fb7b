/*
 * Returns the hosting activity's default ViewModelProvider.Factory, so ViewModels built with it
 * are created as the activity would create its own.
 */
package com.fendebex.pulse.ui.metronome.metro;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Supplies the hosting activity's default ViewModel factory.
public final class ComposeFragmentViewModelFactoryProducer extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    public ViewModelProvider.Factory invoke() {
        // Looked up on each invoke; requireActivity throws IllegalStateException when the fragment
        // is not attached.
        ViewModelProvider.Factory factory = thisActivityViewModels.requireActivity().getDefaultViewModelProviderFactory();
        Intrinsics.checkNotNullExpressionValue(factory, "requireActivity().defaultViewModelProviderFactory");
        return factory;
    }

    public ComposeFragmentViewModelFactoryProducer(Fragment fragment) {
        // Arity zero, matching Function0.
        super(0);
        thisActivityViewModels = fragment;
    }

    private final Fragment thisActivityViewModels;
}
