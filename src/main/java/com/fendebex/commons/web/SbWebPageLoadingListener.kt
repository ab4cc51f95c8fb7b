/*
 * Declares two callbacks: one when a web page starts loading and one when it finishes.
 */
package com.fendebex.commons.web

interface SbWebPageLoadingListener {

    fun onLoadingStarted()

    fun onFinishedLoading()
}
