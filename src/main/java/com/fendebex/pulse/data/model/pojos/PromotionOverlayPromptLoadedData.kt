/*
 * Bundles a loaded overlay prompt with its promotion type and optional campaign id and name.
 */
package com.fendebex.pulse.data.model.pojos

import com.fendebex.pulse.data.model.parseobjects.PromotionOverlayPrompt

data class PromotionOverlayPromptLoadedData(
    val promotionOverlayPrompt: PromotionOverlayPrompt?,
    val promotionType: PromotionType,
    val promotionCampaignId: String?,
    val promotionCampaignName: String?

) {
    companion object {
        /**
         * Builds a placeholder with every nullable field set to null and the type set to UNKNOWN.
         */
        fun invalid() =
            PromotionOverlayPromptLoadedData(
                promotionOverlayPrompt = null,
                promotionType = PromotionType.UNKNOWN,
                promotionCampaignId = null,
                promotionCampaignName = null
            )
    }
}
