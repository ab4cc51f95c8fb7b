/*
 * Paywall presentation kinds, each carrying a string label whose case and spacing vary.
 */
package com.fendebex.commons.campaigns.marketing_campaign

enum class PaywallStyles(val style: String) {
    Default("Default"),
    Prompt("Prompt"),
    EntryPoint("Entry point"),
    HardcodedPaywall("Hardcoded paywall"),
    SubscriptionManagerPaywall("subscription_manager_paywall")
}
