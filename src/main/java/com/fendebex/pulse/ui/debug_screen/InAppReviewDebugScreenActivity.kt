package com.fendebex.pulse.ui.debug_screen

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.remember
import com.fendebex.commons.util.SharedPreferencesUtils

class InAppReviewDebugScreenActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Keyed on the activity so SwitchButtonScreen keeps one callback across
            // recompositions; each toggle overwrites the "in_app_review_test_status" preference.
            val navigateToReviewScreen = remember(this) {
                ({ isReviewed : Boolean ->
                    SharedPreferencesUtils.setBoolean(this, "in_app_review_test_status", isReviewed)
                })
            }
            SwitchButtonScreen(navigateToReviewScreen)
        }
    }
}
