package com.fendebex.pulse.ui.subscriptions.new_paywall

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import com.fendebex.pulse.ui.subscriptions.new_paywall.viewmodel.PaywallViewModel

class NewPaywallDebugScreen : ComponentActivity() {

    private lateinit var viewModel: PaywallViewModel

    /**
     * Intent extra key names, kept as constants so callers and readers match.
     */
    object PaywallDebugExtras {
        const val EXTRA_DEBUG_WEARABLE_OVERRIDE = "extra_debug_wearable_override"
        const val EXTRA_DEBUG_TRIAL_OVERRIDE = "extra_debug_trial_override"
        const val EXTRA_DEBUG_HAS_SCREEN = "extra_debug_has_screen"
        const val EXTRA_DEBUG_INITIAL_TRIAL_CHECKED = "extra_debug_initial_trial_checked"
        const val EXTRA_DEBUG_EFFECTIVE_DISCOUNT = "extra_debug_effective_discount"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw behind the system bars, so the composable has to handle insets itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Transparent so the content drawn underneath shows through the status bar.
        window.statusBarColor = Color.TRANSPARENT
        // Scoped to this activity, so the same view model instance survives configuration changes
        // such as rotation.
        viewModel = ViewModelProvider(this).get(PaywallViewModel::class.java)
        setContent {
            MaterialTheme {
                Surface(color = MaterialTheme.colorScheme.background) {
                    OfferingsDebugScreen()
                }
            }
        }
    }
}
