/*
 * Contract for classes that set up Mixpanel analytics from an Android Context.
 */
package com.fendebex.user.contracts

import android.content.Context

interface UserAnalyticsInitiatior {
    fun setupMixpanel(context: Context)
}
