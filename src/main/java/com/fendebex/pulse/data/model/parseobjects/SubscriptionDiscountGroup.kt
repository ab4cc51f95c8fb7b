/*
 * Groups two subscription discounts, a default one and one for wearable users, plus a model
 * version, all read and written on the Parse object through ParseDelegate.
 */
package com.fendebex.pulse.data.model.parseobjects

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate

@ParseClassName("SubscriptionDiscountGroup")
class SubscriptionDiscountGroup : ParseObject() {

    companion object {
        private const val WEARABLE_USER_DISCOUNT_KEY = "wearableUserDiscount"

        private const val DEFAULT_DISCOUNT_KEY = "defaultDiscount"
    }

    var defaultDiscount: SubscriptionDiscount? by ParseDelegate()

    var wearableUserDiscount: SubscriptionDiscount? by ParseDelegate()

    var modelVersion: String? by ParseDelegate()
}
