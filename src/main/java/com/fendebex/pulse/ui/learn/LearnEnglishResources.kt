/*
 * Resolves string resources in English regardless of device locale: each entry point builds a
 * configuration context that copies the current configuration with the locale set to English.
 */
package com.fendebex.pulse.ui.learn

import android.content.Context
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import java.util.Locale

@Composable
internal fun learnStringResource(resourceId: Int, vararg formatArgs: Any): String {
    val context = LocalContext.current
    // Remembered per context, so recomposition reuses the English context instead of rebuilding
    // it.
    val englishContext = remember(context) { context.learnEnglishContext() }
    return englishContext.resources.getString(resourceId, *formatArgs)
}

internal fun Context.learnEnglishString(resourceId: Int, vararg formatArgs: Any): String {
    return learnEnglishContext().resources.getString(resourceId, *formatArgs)
}

internal fun Context.learnEnglishContext(): Context {
    val configuration = Configuration(resources.configuration)
    configuration.setLocale(Locale.ENGLISH)
    return createConfigurationContext(configuration)
}
