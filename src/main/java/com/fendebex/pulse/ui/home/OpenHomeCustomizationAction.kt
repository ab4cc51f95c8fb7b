/*
 * Function object that calls the fragment's home customization opener when invoked.
 */
package com.fendebex.pulse.ui.home

internal class OpenHomeCustomizationAction(
    private val homeFragment: HomeFragment
) : () -> Unit {
    override fun invoke() {
        homeFragment.openHomeCustomization()
    }
}
