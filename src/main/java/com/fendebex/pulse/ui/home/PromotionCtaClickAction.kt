/*
 * Function object that reports a promotion CTA click to the fragment.
 */
package com.fendebex.pulse.ui.home

internal class PromotionCtaClickAction(
    private val homeFragment: HomeFragment
) : () -> Unit {
    override fun invoke() {
        homeFragment.onPromotionCtaClicked()
    }
}
