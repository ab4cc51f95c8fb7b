/*
 * Describes the paywall rows as a sealed set of immutable data classes for text, toggle and price
 * rows. Because the parent is sealed, a `when` over PaywallItem can cover every row type without
 * an else branch. Data-class equality lets rows be compared by value.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.revenuecat.purchases.Package

sealed class PaywallItem {
    /**
     * Each text can be given as a literal string or as a string resource id. Every field has a
     * default, so `TextItem()` builds a valid row.
     */
    data class TextItem(
        val title: String? = null,
        val subtitle: String? = null,
        val imageRes: Int? = null,
        val isSelectable: Boolean = false,
        val style: TextItemStyle = TextItemStyle.Default,
        val textItemPosition: TextItemPosition = TextItemPosition.NONE,
        val textItemBackground: TextItemBackground = TextItemBackground.WithBackground,
        @StringRes val titleResId: Int? = null,
        @StringRes val subtitleResId: Int? = null,
        @DrawableRes val trailingImageRes: Int? = null,
        val paywallItemId: PaywallItemId = PaywallItemId.NONE
    ) : PaywallItem()

    data class SwitchItem(
        val title: String? = null,
        val subtitle: String,
        val isChecked: Boolean,
        @StringRes val titleResId: Int? = null
    ) : PaywallItem()

    /**
     * rcPackage is nullable, so a price row can exist without a RevenueCat package to purchase.
     */
    data class PriceItem(
        val title: String? = null,
        val defaultPrice: String,
        val discountedPrice: String,
        val perMonthLabel: String,
        val isSelected: Boolean,
        val isTopPrice: Boolean = true,
        val showBackground: Boolean = true,
        val discountBadgeText: String? = null,
        val rcPackage: Package? = null,
        @StringRes val titleResId: Int? = null,
        @StringRes val perMonthTemplateResId: Int? = null,
        val perMonthArg: String? = null
    ) : PaywallItem()
}
