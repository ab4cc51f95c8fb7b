/*
 * Groups fixed string identifiers in a singleton object; both getter functions return constants
 * with no branching, so every caller gets the same string on every call.
 */
package com.fendebex.pulse.utilities.subscriptions

object OfferingIdentifier {
    private const val BASIC_USER_DEFAULT_PRODUCT = "fendebex_plus_regular"
    private const val BASIC_USER_DEFAULT_DEVELOP = "group_a"
    private const val WEARABLE_USER_DEFAULT_PRODUCT = "wearable_user"
    private const val WEARABLE_USER_DEFAULT_DEVELOP = "wearable_user"
    const val wearableUserNoTrial = "wearable_user_no_trial"
    const val regularNoTrial = "regular_no_trial"
    const val regularTrial = "regular_trial"
    const val marketingNoTrial = "marketing_no_trial"
    const val marketingTrial = "marketing_trial"

    const val REGULAR_DISCOUNTED = "fendebex_plus_discounted_1"
    const val WEARABLE_DISCOUNTED = "fendebex_plus_wearable_discounted_1"

    /**
     * Returns the private basic-user product constant; the develop constant beside it is never
     * read here.
     */
    fun getBasicUser(): String {
        return BASIC_USER_DEFAULT_PRODUCT
    }

    /**
     * Returns the wearable product constant unconditionally, following the same pattern.
     */
    fun getWearableUser(): String {
        return WEARABLE_USER_DEFAULT_PRODUCT
    }
}
