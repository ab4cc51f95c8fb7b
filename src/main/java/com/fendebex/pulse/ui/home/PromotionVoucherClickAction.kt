/*
 * Function object that passes a clicked promotion voucher type on to the fragment's voucher click
 * handler.
 */
package com.fendebex.pulse.ui.home

import com.fendebex.home.v4.model.discount.PromotionVoucherType

internal class PromotionVoucherClickAction(
    private val homeFragment: HomeFragment
) : (PromotionVoucherType) -> Unit {
    override fun invoke(voucherType: PromotionVoucherType) {
        homeFragment.onPromotionVoucherClicked(voucherType)
    }
}
