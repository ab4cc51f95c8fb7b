package com.fendebex.home.v4.model.discount

/**
 * Model for a discount voucher
 */
data class VoucherModel(
    val id: String,
    val code: String,
    val expiresAt: String?,
    val isUsed: Boolean,
    val type: PromotionVoucherType = PromotionVoucherType.CUSTOM,
    val title: String = code,
    val discountText: String? = null,
    val iconRes: Int? = null,
)
