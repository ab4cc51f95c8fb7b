/*
 * Wraps a Kotlin function as a LiveData Observer and passes each emitted value straight to it.
 */
package com.fendebex.pulse.ui.metronome

import androidx.lifecycle.Observer
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionAdapter

private class LifecycleObserverAdapter(private val function: Function1<Any?, Unit>) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(o: Any?) {
        function.invoke(o)
    }

    override fun equals(other: Any?): Boolean {
        // Equality looks only at the wrapped function, so two adapters built around the same
        // function compare equal.
        return if (other is Observer<*> && other is FunctionAdapter)
            functionDelegate == other.functionDelegate
        else
            false
    }

    override fun getFunctionDelegate() = function

    /**
     * Hashes the same function that equals compares, keeping the two consistent.
     */
    override fun hashCode() = functionDelegate.hashCode()
}
