package com.fendebex.analytics.constants

enum class PromotionCampaignCounters {
    /**
     * Placeholder entry, kept apart from every real campaign counter.
     */
    UNKNOWN,
    OVERLAY_PROMPT, // Counter for overlay promotion campaign
    DISCOVER_CARD, // Counter for discover card promotion campaign
    SETTINGS_BANNER, // Counter for settings banner promotion campaign
}
