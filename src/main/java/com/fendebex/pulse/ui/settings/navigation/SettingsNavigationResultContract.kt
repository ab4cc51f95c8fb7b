/*
 * Sends a root-refresh signal between fragments through the Fragment Result API.
 * publishRootRefresh sets a result under a fixed request key. observe registers a lifecycle-bound
 * listener for that key, which calls back only when the refresh flag is true. Both calls must use
 * the same FragmentManager for the signal to arrive.
 */
package com.fendebex.pulse.ui.settings.navigation

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner

internal object SettingsNavigationResultContract {
    private const val REQUEST_KEY = "main_settings_navigation_result"
    private const val REFRESH_ROOT_KEY = "refresh_settings_root"

    fun observe(
        fragmentManager: FragmentManager,
        lifecycleOwner: LifecycleOwner,
        onRootRefreshRequested: () -> Unit
    ) {
        // Registering again for the same key replaces the earlier listener, and results are
        // delivered once the owner is at least started.
        fragmentManager.setFragmentResultListener(REQUEST_KEY, lifecycleOwner) { _, result ->
            if (result.getBoolean(REFRESH_ROOT_KEY)) {
                onRootRefreshRequested.invoke()
            }
        }
    }

    fun publishRootRefresh(fragmentManager: FragmentManager) {
        val result = Bundle().apply {
            putBoolean(REFRESH_ROOT_KEY, true)
        }
        fragmentManager.setFragmentResult(REQUEST_KEY, result)
    }
}
