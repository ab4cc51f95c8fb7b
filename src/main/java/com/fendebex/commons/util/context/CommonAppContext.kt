/*
 * Keeps the application Context for code that has none; init must run before context is read, or
 * the getter throws IllegalStateException.
 */
package com.fendebex.commons.util.context

import android.content.Context

object CommonAppContext {
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    val context: Context
        get() = appContext ?: throw IllegalStateException("CommonAppContext has not been initialized. Call init() in Application.onCreate().")
}
