/*
 * Produces the CreationExtras for activity-scoped ViewModels requested from a fragment, trying the
 * caller's producer first and using the activity's defaults otherwise.
 */
package com.fendebex.pulse.ui.metronome.metro;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Supplies the given creation extras, falling back to the hosting activity's defaults.
public final class ComposeFragmentCreationExtrasProducer extends Lambda<CreationExtras> implements Function0<CreationExtras> {
    public CreationExtras invoke() {
        Function0 function0 = extrasProducer;
        CreationExtras creationextras;
        // A null producer and a producer that returns null both lead to the activity fallback.
        if (function0 != null && (creationextras = (CreationExtras)function0.invoke()) != null)
            return creationextras;
        // requireActivity throws IllegalStateException when the fragment is not attached to an
        // activity.
        creationextras = thisActivityViewModels.requireActivity().getDefaultViewModelCreationExtras();
        Intrinsics.checkNotNullExpressionValue(creationextras, "requireActivity().defaultViewModelCreationExtras");
        return creationextras;
    }

    private final Function0 extrasProducer;
    private final Fragment thisActivityViewModels;

    public ComposeFragmentCreationExtrasProducer(Function0 function0, Fragment fragment) {
        // Arity zero, matching Function0.
        super(0);
        extrasProducer = function0;
        thisActivityViewModels = fragment;
    }
}
