// Stand-in for the Vimeo API client's callback (com.vimeo.networking2 of vimeo-networking-java); see VimeoApiClient.kt.
package com.vimeo.networking2

interface VimeoCallback<in T> {
    fun onSuccess(response: VimeoResponse.Success<T>)

    fun onError(error: VimeoResponse.Error)
}

fun <T> vimeoCallback(
    onSuccess: (VimeoResponse.Success<T>) -> Unit,
    onError: (VimeoResponse.Error) -> Unit,
): VimeoCallback<T> = object : VimeoCallback<T> {
    override fun onSuccess(response: VimeoResponse.Success<T>) = onSuccess(response)

    override fun onError(error: VimeoResponse.Error) = onError(error)
}
