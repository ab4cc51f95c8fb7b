package com.fendebex.home.v4.model.discount

import com.fendebex.commons.campaigns.marketing_campaign.CampaignGradient
import com.fendebex.home.v4.model.DismissibleRowModel
import com.fendebex.home.v4.model.HomeRowModel

/**
 * Home row showing a single promotion card, presented according to [mode].
 */
data class DiscountRowModel(
    override val id: String = "discount",
    val title: String,
    val description: String,
    val vouchers: List<VoucherModel>,
    /** How the card is presented. See [PromotionCardMode]. */
    val mode: PromotionCardMode = PromotionCardMode.CAMPAIGN,
    val isUnveiled: Boolean = false,
    val veiledTitle: String? = null,
    val veiledDescription: String? = null,
    val unveiledTitle: String? = null,
    val unveiledDescription: String? = null,
    /** Countdown end time in epoch millis, or null when there is none. */
    val countdownEndTimeMillis: Long? = null,
    val showCountdown: Boolean = false,
    val themeColorInt: Int? = null,
    val primaryButtonText: String? = null,
    val secondaryButtonText: String? = null,
    override val isDismissible: Boolean = false,
    val themeGradient: CampaignGradient? = null
) : HomeRowModel, DismissibleRowModel
