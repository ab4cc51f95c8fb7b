/*
 * Callback with one success outcome and one error outcome for an operation.
 */
package com.fendebex.commons.util

interface CompletionListener {

    fun onSuccess()

    fun onError(ex: Exception)
}
