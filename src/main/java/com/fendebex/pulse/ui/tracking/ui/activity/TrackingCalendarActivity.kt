package com.fendebex.pulse.ui.tracking.ui.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.ThemeManager

/**
 * Tracking calendar activity backed by Compose.
 */
class TrackingCalendarActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies to this activity.
        ThemeManager.applyTheme(this)
        super.onCreate(savedInstanceState)
        SystembarUtils.applyThemeAwareSystemBars(this, true)
        setContent {
            // Navigating back from the screen closes the activity.
            TrackingCalendarScreen(onNavigateBack = { finish() })
        }
    }
}
