/*
 * Function object that forwards a product id to the fragment's featured product details opener.
 */
package com.fendebex.pulse.ui.home

internal class OpenFeaturedProductDetailsAction(
    private val homeFragment: HomeFragment
) : (String) -> Unit {
    override fun invoke(productId: String) {
        homeFragment.openFeaturedProductDetails(productId)
    }
}
