package com.fendebex.home.v4.model.discount

/**
 * Presentation mode of the Home promotion card. See [DiscountRowModel].
 */
enum class PromotionCardMode {
    /**
     * Default mode of DiscountRowModel.
     */
    CAMPAIGN,

    SUBSCRIPTION_FALLBACK
}
