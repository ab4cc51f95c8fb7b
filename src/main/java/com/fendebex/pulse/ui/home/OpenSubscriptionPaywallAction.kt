/*
 * Function object that opens the fragment's subscription paywall when invoked.
 */
package com.fendebex.pulse.ui.home

internal class OpenSubscriptionPaywallAction(
    private val homeFragment: HomeFragment
) : () -> Unit {
    override fun invoke() {
        homeFragment.openSubscriptionPaywall()
    }
}
