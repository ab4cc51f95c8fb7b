// Stand-in for the Vimeo API client's response (com.vimeo.networking2 of vimeo-networking-java); see VimeoApiClient.kt.
package com.vimeo.networking2

sealed class VimeoResponse<out T> {
    class Success<out T>(val data: T) : VimeoResponse<T>()

    class Error(val message: String) : VimeoResponse<Nothing>()
}
