package com.fendebex.home.v4.utils

import android.content.Context
import android.content.ContextWrapper
import androidx.appcompat.app.AppCompatActivity

/**
 * Walks the [ContextWrapper] chain to find the hosting [AppCompatActivity], or returns
 * null if none exists.
 */
fun Context.findAppCompatActivity(): AppCompatActivity? {
    var context = this
    while (context is ContextWrapper) {
        // Checked before unwrapping, because the activity is itself a ContextWrapper and would
        // otherwise be skipped.
        if (context is AppCompatActivity) return context
        context = context.baseContext
    }
    return null
}
