/*
 * Lists fixed placeholder tokens covering shipping, promotion and subscription values; each
 * constant holds the literal text {{name}}, where name is the constant's name in lower case.
 */
package com.fendebex.commons.util

/**
 * The string in token is what gets matched in text, so changing it breaks any text that uses the
 * old placeholder.
 */
enum class Tokens(val token: String) {
    LOCALIZED_FREE_SHIPPING_THRESHOLD("{{localized_free_shipping_threshold}}"),
    FREE_SHIPPING_PROMO("{{free_shipping_promo}}"),

    SHIPPING_COUNTRY("{{shipping_country}}"),

    PLUS_SUBSCRIPTION_DISCOUNT_DEPTH("{{plus_subscription_discount_depth}}"),
    PROMOTION_NAME("{{promotion_name}}"),
    END_OF_PROMOTION_DATE("{{end_of_promotion_date}}"),
    SHOPIFY_DISCOUNT_DEPTH("{{shopify_discount_depth}}"),
    PLUS_REAL_ANNUAL_PRICE("{{plus_real_annual_price}}"),
    PLUS_CALCULATED_MONTHLY_PRICE("{{plus_calculated_monthly_price}}"),
    PLUS_CALCULATED_ANNUAL_PRICE("{{plus_calculated_annual_price}}"),
    PLUS_TRIAL_DURATION("{{plus_trial_duration}}"),
    PLUS_EXPIRATION_DATE("{{plus_expiration_date}}")
}
