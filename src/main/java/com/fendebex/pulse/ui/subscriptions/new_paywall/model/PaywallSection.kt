/*
 * Groups paywall items under one section id, with an optional header given as a string resource or
 * as literal text.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.model

import androidx.annotation.StringRes

data class PaywallSection(
    val id: PaywallSectionId,
    @StringRes val headerResId: Int? = null,
    val headerText: String? = null,
    val items: List<PaywallItem>
)
