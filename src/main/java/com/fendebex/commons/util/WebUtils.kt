package com.fendebex.commons.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fendebex.commons.web.SbWebPageLoadingListener

object WebUtils {

    /**
     * The Custom Tabs extra that asks a supporting browser to open the page as a tab over the
     * app. A browser without Custom Tabs opens it as a plain page.
     */
    private const val EXTRA_CUSTOM_TABS_SESSION = "android.support.customtabs.extra.SESSION"

    /**
     * Opens the url as a browser tab over the app. A null context, a blank url or no browser
     * does nothing.
     */
    @JvmStatic
    fun loadInChromeCustomTab(context: Context?, url: String?) {
        if (context == null || url.isNullOrBlank()) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            putExtras(Bundle().apply { putBinder(EXTRA_CUSTOM_TABS_SESSION, null) })
        }
        startViewIntent(context, intent)
    }

    /**
     * Opens the url in the user's browser. A null context, a blank url or no browser does
     * nothing.
     */
    @JvmStatic
    fun openWebsiteInBrowser(url: String?, context: Context?) {
        if (context == null || url.isNullOrBlank()) return
        startViewIntent(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Loads the url inside the web view with JavaScript on, telling the listener when the page
     * starts and finishes loading.
     */
    @JvmStatic
    fun loadUrlInWebView(webView: WebView, url: String?, listener: SbWebPageLoadingListener) {
        if (url.isNullOrBlank()) return
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                listener.onLoadingStarted()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                listener.onFinishedLoading()
            }
        }
        webView.loadUrl(url)
    }

    private fun startViewIntent(context: Context, intent: Intent) {
        // Outside an activity, the browser needs a task of its own.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            SbLog.log(e)
        }
    }
}
