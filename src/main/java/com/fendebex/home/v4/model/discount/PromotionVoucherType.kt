/*
 * Nine promotion voucher kinds as plain constants, with no attached data.
 */
package com.fendebex.home.v4.model.discount

enum class PromotionVoucherType {
    CUSTOM,
    PLUS,
    CORE_2,
    PULSE,
    WAVE,
    WAVE_PRO,
    MINUENDO,
    ACCESSORIES,
    SHOP
}
