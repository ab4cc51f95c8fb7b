package com.fendebex.pulse.ui.subscriptions

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.fendebex.pulse.ParseStandIn.until
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallItem
import com.fendebex.pulse.ui.subscriptions.new_paywall.viewmodel.PaywallViewModel
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getOfferingsWith
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The paywall shows the plans of the RevenueCat stand-in's offerings; buying one leaves the user without Plus. */
@RunWith(RobolectricTestRunner::class)
class PaywallActivityTest {

    @Test
    fun showsTheOfferedPlansAndAPurchaseLeavesTheUserUnpaid() {
        val app = RuntimeEnvironment.getApplication()
        val paywall = Robolectric.buildActivity(PaywallActivity::class.java, Intent(app, PaywallActivity::class.java)).setup().get()
        val viewModel = ViewModelProvider(paywall)[PaywallViewModel::class.java]

        until("plans") { viewModel.sectionsLiveData.value.orEmpty().any { s -> s.items.any { (it as? PaywallItem.PriceItem)?.rcPackage != null } } }
        val plans = viewModel.sectionsLiveData.value!!.flatMap { it.items }.filterIsInstance<PaywallItem.PriceItem>().mapNotNull { it.rcPackage }
        var offerings: Offerings? = null
        Purchases.sharedInstance.getOfferingsWith { offerings = it }
        until("offerings") { offerings != null }
        val offered = offerings!!.all.values.flatMap { o -> o.availablePackages.map { it.product.id } }
        assertTrue(plans.map { it.product.id }.toString(), plans.all { it.product.id in offered })

        var bought = false
        viewModel.onPurchase(paywall, plans.first(), { bought = true }, {})
        assertTrue(viewModel.suppressEntitlementAutoclose)
        until("store answer") { !viewModel.suppressEntitlementAutoclose }
        assertFalse(bought)
        assertFalse(PaywallSubscriptionManager.hasPlusEntitlement)
        paywall.finish()
    }
}
