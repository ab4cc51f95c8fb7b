/*
 * Drives two ways to the paywall. In the first, the paywall waits for its view model to list
 * priced plans, checks them against the packages the Purchases shared instance reports, then
 * starts a purchase. It waits for the store's answer and expects no success callback and no Plus
 * entitlement. In the second, the missing-session screen moves its start date two days back in the
 * picker and waits until a paywall launch is recorded.
 */
package com.fendebex.pulse.ui.subscriptions

import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.fendebex.pulse.ParseStandIn.until
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallItem
import com.fendebex.pulse.ui.subscriptions.new_paywall.viewmodel.PaywallViewModel
import com.fendebex.pulse.ui.tracking.ui.activity.AddMissingSessionActivity
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getOfferingsWith
import com.shawnlin.numberpicker.NumberPicker
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The paywall shows the plans of the RevenueCat stand-in's offerings; buying one leaves the user without Plus; a free user
 *  moving a missing session's start past the free day is sent to it. */
@RunWith(RobolectricTestRunner::class)
class PaywallActivityTest {

    @Test
    fun showsTheOfferedPlansAndAPurchaseLeavesTheUserUnpaid() {
        val app = RuntimeEnvironment.getApplication()
        val paywall = Robolectric.buildActivity(PaywallActivity::class.java, Intent(app, PaywallActivity::class.java)).setup().get()
        val viewModel = ViewModelProvider(paywall)[PaywallViewModel::class.java]

        // Polls until some section holds a price item with a store package; price items without a
        // package are not counted as plans.
        until("plans") { viewModel.sectionsLiveData.value.orEmpty().any { s -> s.items.any { (it as? PaywallItem.PriceItem)?.rcPackage != null } } }
        val plans = viewModel.sectionsLiveData.value!!.flatMap { it.items }.filterIsInstance<PaywallItem.PriceItem>().mapNotNull { it.rcPackage }
        var offerings: Offerings? = null
        Purchases.sharedInstance.getOfferingsWith { offerings = it }
        until("offerings") { offerings != null }
        val offered = offerings!!.all.values.flatMap { o -> o.availablePackages.map { it.product.id } }
        // The failure message lists the plan ids, so a mismatch shows which one the offerings
        // lack.
        assertTrue(plans.map { it.product.id }.toString(), plans.all { it.product.id in offered })

        var bought = false
        viewModel.onPurchase(paywall, plans.first(), { bought = true }, {})
        // onPurchase sets this flag before returning, and the wait below ends only when it drops,
        // marking the store's answer.
        assertTrue(viewModel.suppressEntitlementAutoclose)
        until("store answer") { !viewModel.suppressEntitlementAutoclose }
        assertFalse(bought)
        assertFalse(PaywallSubscriptionManager.hasPlusEntitlement)
        paywall.finish()
    }

    @Test
    fun aFreeUserMovingAMissingSessionTwoDaysBackMeetsThePaywall() {
        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(AddMissingSessionActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.llStartTime).performClick()
        until("date picker") { screen.supportFragmentManager.findFragmentByTag("dateTimePicker")?.view != null }
        val picker = screen.supportFragmentManager.findFragmentByTag("dateTimePicker")!!.requireView()
        // Moves the date wheel two steps back from the value it opened with.
        picker.findViewById<NumberPicker>(R.id.datePicker).apply { value -= 2 }
        picker.findViewById<View>(R.id.doneButton).performClick()
        // generateSequence pulls recorded started activities one by one until it finds the paywall
        // or the queue returns null, so earlier launches do not hide it.
        until("paywall") { generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == PaywallActivity::class.java.name } }
    }
}
