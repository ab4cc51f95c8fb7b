package com.fendebex.pulse.ui.debug_screen

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.remember

/**
 * Debug-only Compose activity hosting the Home streak debug screen.
 */
class HomeStreakDebugActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checks the FLAG_DEBUGGABLE bit of the installed app, so a non-debuggable build only
        // shows a toast and closes before any content is set.
        if (!isDebuggable()) {
            Toast.makeText(this, "Only available in debug builds", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        setContent {
            MaterialTheme {
                // Keyed on the activity so recompositions reuse the same close lambda.
                val onClose = remember(this) { { finish() } }
                HomeStreakDebugScreen(
                    onClose = onClose
                )
            }
        }
    }

    private fun isDebuggable(): Boolean {
        return (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }
}
