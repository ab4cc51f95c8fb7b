/*
 * Lists the style variants a paywall text item can be rendered with.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.model

enum class TextItemStyle {
    Default,
    Feature,
    Info,
    Legal,
    Header,
    TopFeature,
    RestorePurchase
}
