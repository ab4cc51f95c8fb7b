/*
 * Display data for one RevenueCat package: price texts, optional discount, badge and annual price,
 * trial text, and a selection flag.
 */
package com.fendebex.pulse.ui.subscriptions

import com.revenuecat.purchases.Package

data class SbPackageInfo(
    var packageItem: Package,
    var anualPrice: Double? = null,
    val originPrice: String,
    val discountPrice: String? = null,
    val trialDuration: String,
    val discountBadgeTitle: String? = null,
    var isSelect: Boolean = false
)
