/*
 * Promotion categories; UNKNOWN is the type the invalid loaded-data placeholder uses.
 */
package com.fendebex.pulse.data.model.pojos

enum class PromotionType {
    UNKNOWN,
    CAMPAIGN,
    FOR_INSTALLATION
}
