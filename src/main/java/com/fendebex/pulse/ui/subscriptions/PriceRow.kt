/*
 * Mutable record of a monthly and annual price, calculated, tuned and expected Appm and Mppy
 * figures, and text labels.
 */
package com.fendebex.pulse.ui.subscriptions

data class PriceRow(
    var monthlyPrice: Double,
    var annualPrice: Double,
    var calcAppm: Double,
    var tunedAppm: Double,
    var expectedAppm: Double,
    var calcMppy: Double,
    var tunedMppy: Double,
    var expectedMppy: Double,
    var test: String,
    var infoAppm: String,
    var infoMppy: String
)
