/*
 * Holds a subscription title, formatted monthly-of-annual prices, and yearly totals for both
 * plans.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.model

data class SubscriptionUiResult(
    val title: String,
    val monthlyOfAnnualFormatted: String,
    val originalMonthlyOfAnnualFormatted: String,
    val totalMonthlyYear: Double,
    val totalAnnualYear: Double
)
