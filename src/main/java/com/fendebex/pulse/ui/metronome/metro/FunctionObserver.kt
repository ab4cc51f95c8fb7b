/*
 * Adapts a lambda into a LiveData Observer whose equality and hash follow the wrapped lambda, so
 * wrappers of the same lambda match.
 */
package com.fendebex.pulse.ui.metronome.metro

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * Observer which informs when the event happened via the function passed on instantiation.
 */
class FunctionObserver<T>(private val function: (T?) -> Unit) : Observer<T>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: T) = function(value)

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter)
            // Any Observer that also implements FunctionAdapter matches when its delegate is the
            // same function.
            return functionDelegate == other.functionDelegate
        return false
    }

    override fun hashCode() = functionDelegate.hashCode()
}
