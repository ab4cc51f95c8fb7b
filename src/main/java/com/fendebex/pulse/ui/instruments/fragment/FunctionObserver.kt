/*
 * Adapts a plain lambda to a LiveData Observer that calls the lambda with each value, and bases
 * equality and hashing on the wrapped lambda.
 */
package com.fendebex.pulse.ui.instruments.fragment

import androidx.lifecycle.Observer

import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: Any?) {
        function(value)
    }

    /**
     * Any Observer that is also a FunctionAdapter with an equal delegate counts as equal, so two
     * wrappers around one function match.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
