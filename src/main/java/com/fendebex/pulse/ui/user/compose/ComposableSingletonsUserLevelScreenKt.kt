/*
 * Holds a sample rendering of UserLevelScreen built from fixed data.
 */
package com.fendebex.pulse.ui.user.compose

import androidx.compose.runtime.Composable

internal object ComposableSingletonsUserLevelScreenKt {
    /**
     * "advanced" matches the second option's code, followed by true, false and four empty lambdas.
     */
    val levelScreenSample: @Composable () -> Unit = {
        UserLevelScreen(listOf(UserLevelOption("novice", "Novice"), UserLevelOption("advanced", "Advanced"), UserLevelOption("professional", "Professional")), "advanced", true, false, {}, {}, {}, {})
    }
}
