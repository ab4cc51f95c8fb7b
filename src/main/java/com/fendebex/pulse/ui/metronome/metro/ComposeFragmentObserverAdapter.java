/*
 * Wraps a one-argument Kotlin function so it can be registered as a LiveData Observer, handing
 * each changed value straight to that function.
 */
package com.fendebex.pulse.ui.metronome.metro;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

// Adapts a Kotlin function to a LiveData Observer.
final class ComposeFragmentObserverAdapter implements Observer, FunctionAdapter {

    /**
     * Two adapters are equal when they wrap equal functions, and hashCode follows the same
     * function, so equality and hashing stay consistent.
     */
    public final boolean equals(Object obj) {
        if (obj instanceof Observer && (obj instanceof FunctionAdapter))
            return Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) (obj)).getFunctionDelegate());
        else
            return false;
    }

    public final Function getFunctionDelegate() {
        return (Function)function;
    }

    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }

    public final void onChanged(Object obj) {
        function.invoke(obj);
    }

    private final Function1 function;

    ComposeFragmentObserverAdapter(Function1 function1) {
        // A null function is rejected when the adapter is built.
        Intrinsics.checkNotNullParameter(function1, "function");
        function = function1;
    }
}
