/*
 * Sends the current Parse user's id, platform, display name and email to RevenueCat as subscriber
 * attributes. It also records where the paywall was launched from.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall

import com.revenuecat.purchases.Purchases
import com.fendebex.pulse.utilities.datastore.ParseUtilities

//region Attributes & Launch source
internal fun PaywallSubscriptionManager.attributes()
{
    // Nothing is sent when no user is logged in, and nothing is sent when the user has no
    // objectId.
    val currentUser = ParseUtilities.getCurrentUser() ?: return
    currentUser.objectId?.let { userId ->
        Purchases.sharedInstance.setAttributes(mapOf(
            "userId" to userId,
            "platform" to "android"
        ))
        // A null complete name falls back to the display name "Anonymous".
        if (ParseUtilities.getUserCompleteName() != null)
        {
            Purchases.sharedInstance.setDisplayName(ParseUtilities.getUserCompleteName())
        }
        else
        {
            Purchases.sharedInstance.setDisplayName("Anonymous")
        }
        // Email is set only when the user has one, so an existing RevenueCat email is not
        // overwritten with null.
        if(currentUser.email != null)
        {
            Purchases.sharedInstance.setEmail(currentUser.email)
        }
    }
}

/**
 * Stores where the paywall was launched from as a RevenueCat attribute; blank sources are ignored.
 */
internal fun PaywallSubscriptionManager.setPaywallLaunchSource(source: String)
{
    if (source.isBlank()) return
    Purchases.sharedInstance.setAttributes(mapOf("paywallLaunchSource" to source))
}
////endregion
