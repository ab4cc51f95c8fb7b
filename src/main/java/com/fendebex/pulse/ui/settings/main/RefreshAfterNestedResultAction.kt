/*
 * Zero-argument callback asking the fragment to refresh settings after a nested result.
 */
package com.fendebex.pulse.ui.settings.main

private class RefreshAfterNestedResultAction(private val fragment: SettingsFragment) : Function0<Unit> {
    override fun invoke() = fragment.refreshSettingsAfterNestedResult()
}
