/*
 * Holds one constant: the Plus entitlement identifier string.
 */
package com.fendebex.pulse.utilities.subscriptions

object SbSubscriptionConstant {

    const val PLUS_ENTITLEMENT_ID = "cloud-library-basic"

}
