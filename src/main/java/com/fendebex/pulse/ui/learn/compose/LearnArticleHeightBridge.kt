/*
 * Lets WebView JavaScript call onHeightChanged, which forwards each call to the Kotlin callback.
 */
package com.fendebex.pulse.ui.learn.compose

import android.webkit.JavascriptInterface

internal class LearnArticleHeightBridge(
    private val onHeightChangedCallback: () -> Unit
) {
    @JavascriptInterface
    fun onHeightChanged() {
        onHeightChangedCallback()
    }
}
