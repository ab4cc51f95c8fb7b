/*
 * Hosts a Compose editor for the main navigation layout, with editing allowed only for a
 * registered user who holds the Plus entitlement. The configuration and the enabled flag are
 * Compose state, so each reload on create, on resume and on every entitlement change recomposes
 * the screen. Edits come back through updateNavigationConfiguration, which saves them under the
 * user's id. Closing slides the activity out downward, using the API 34 override or the older
 * pending-transition call.
 */
package com.fendebex.pulse.ui.navigation

import android.app.Activity
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.fendebex.commons.R
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.SubscriptionUserState
import com.fendebex.pulse.utilities.datastore.ParseUtilities

class MainNavigationEditorActivity : AppCompatActivity() {
    /**
     * Starts at the default so state always holds a value, but refreshNavigationConfiguration
     * replaces it before the first composition.
     */
    private var configuration by mutableStateOf(MainNavigationConfigurations.defaultNavigation)
    private var isCustomizationEnabled by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeManager.applyTheme(this)
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // On API 34 and above the close animation is registered once here, and finish skips
            // its own override.
            overrideActivityTransition(
                Activity.OVERRIDE_TRANSITION_CLOSE,
                0,
                R.anim.slide_out_bottom
            )
        }
        SystembarUtils.applyThemeAwareSystemBars(this, true)
        refreshNavigationConfiguration()
        observeNavigationEntitlement()
        setContent {
            MainNavigationEditorScreen(
                configuration,
                isCustomizationEnabled,
                ::updateNavigationConfiguration,
                ::launchCustomizeNavigationPaywall,
                ::finish
            )
        }
    }

    override fun onResume() {
        super.onResume()
        SystembarUtils.applyThemeAwareSystemBars(this, true)
        refreshNavigationConfiguration()
    }

    override fun finish() {
        super.finish()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overridePendingTransition(0, R.anim.slide_out_bottom)
        }
    }

    private fun updateNavigationConfiguration(updatedConfiguration: MainNavigationConfiguration) {
        // An ineligible user's edit is dropped, so neither the state nor storage changes.
        val userId = eligibleNavigationPreferenceUserId() ?: return
        configuration = updatedConfiguration
        MainNavigationPreferences.save(this, userId, updatedConfiguration)
    }

    private fun refreshNavigationConfiguration() {
        val userId = eligibleNavigationPreferenceUserId()
        isCustomizationEnabled = userId != null
        // The id may be null here, and load is still called with it.
        configuration = MainNavigationPreferences.load(this, userId)
    }

    private fun observeNavigationEntitlement() {
        // The observer is tied to this activity's lifecycle, and each delivered value triggers a
        // full reload of the flag and the configuration.
        SubscriptionUserState.hasPlusEntitlementLiveData.observe(this) {
            refreshNavigationConfiguration()
        }
    }

    private fun eligibleNavigationPreferenceUserId(): String? {
        val userId = ParseUtilities.userId()
        // This is null unless the user is both registered and entitled.
        return userId.takeIf { ParseUtilities.isRegistered() && PaywallSubscriptionManager.hasPlusEntitlement }
    }

    private fun launchCustomizeNavigationPaywall() {
        PaywallActivity.launch(
            this,
            13,
            true,
            FREE_BADGE_REFINEMENT_KEY,
            "General ad"
        )
    }

    private companion object {
        const val FREE_BADGE_REFINEMENT_KEY = "Settings-free-badge"
    }
}
