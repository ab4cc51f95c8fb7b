/*
 * Runs instruments through two tests. The first signs up a Parse user, identifies it with the
 * subscription manager and opens the settings instruments screen. It adds Drums, is sent to the
 * paywall as a free user, is granted the Plus entitlement, picks red and saves. It then checks the
 * list on screen and the InstrumentForUser rows in Parse. The second checks that a rebuilt
 * MyInstrumentsFragment still passes its session id on. Each step waits with ParseStandIn.until
 * for a visible condition before going on.
 */
package com.fendebex.pulse.ui.instruments

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.fendebex.pulse.ComposeScreen
import com.fendebex.pulse.ParseStandIn
import com.fendebex.pulse.R
import com.fendebex.pulse.services.MainService
import com.fendebex.pulse.ui.instruments.activity.AddInstrumentActivity
import com.fendebex.pulse.ui.instruments.compose.InstrumentChartColorOption
import com.fendebex.pulse.ui.instruments.fragment.InstrumentTypeFragment
import com.fendebex.pulse.ui.instruments.fragment.MyInstrumentsFragment
import com.fendebex.pulse.ui.instruments.parse_model.InstrumentDefaultParseModel
import com.fendebex.pulse.ui.instruments.parse_model.InstrumentForUser
import com.fendebex.pulse.ui.settings.SettingsActivity
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.identifyUser
import com.fendebex.pulse.ui.tracking.ui.activity.AddMissingSessionActivity
import com.parse.ParseQuery
import com.parse.ParseUser
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.grantEntitlementForTests
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The instruments list in the settings: an instrument added there is kept through Parse and shown again. */
@RunWith(RobolectricTestRunner::class)
class InstrumentsTest {

    /**
     * Logs out after each test, so the signed-up user does not carry over into the next one.
     */
    @After
    fun logOut() = ParseUser.logOut()

    @Test
    fun addedInstrumentIsKeptAndShown() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        ParseStandIn.signUp()
        var identified = false // as the sign-up screen does next
        PaywallSubscriptionManager.identifyUser(ParseUser.getCurrentUser().objectId) { _, _ -> identified = true }
        ParseStandIn.until("RevenueCat's user") { identified }
        // Once declared unbindable, a bind to MainService fails instead of creating the service.
        shadowOf(context).declareComponentUnbindable(ComponentName(context, MainService::class.java)) // no metronome engine here
        // The two extras steer SettingsActivity to the instrument main screen destination.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, Intent(context, SettingsActivity::class.java)
            .putExtra("fragment_to_open", 2).putExtra("fragment_destination_to_open", R.id.fragmentInstrumentMainScreen)).setup()
        ParseStandIn.until("the empty list") { "Add instrument title" in ComposeScreen.texts(settings.get()) }
        ComposeScreen.click(settings.get(), "Add instrument title")
        // The add screen is built from the intent the settings activity started, so it gets
        // exactly the extras the app sends.
        val add = Robolectric.buildActivity(AddInstrumentActivity::class.java, shadowOf(settings.get()).nextStartedActivity).setup()
        ParseStandIn.until("the instrument types") { "Drums" in ComposeScreen.texts(add.get()) }
        ComposeScreen.click(add.get(), "Drums")
        ParseStandIn.until("the form") { "Chart color" in ComposeScreen.texts(add.get()) }
        ComposeScreen.click(add.get(), "Chart color") // a free user is sent to the paywall
        // peek leaves the intent queued, so the next line can take it and check its target.
        ParseStandIn.until("the paywall") { shadowOf(add.get()).peekNextStartedActivity() != null }
        assertEquals(PaywallActivity::class.java.name, shadowOf(add.get()).nextStartedActivity.component?.className)

        // Grants the entitlement through the purchases test hook; the wait below holds until
        // hasPlusEntitlement reflects it.
        Purchases.sharedInstance.grantEntitlementForTests("cloud-library-basic", "fendebex_plus:annual-100p-regular")
        ParseStandIn.until("the entitlement") { PaywallSubscriptionManager.hasPlusEntitlement }
        // The same click as before; with the entitlement it must now open the colour list rather
        // than the paywall.
        ComposeScreen.click(add.get(), "Chart color")
        ParseStandIn.until("the colours") { "Color display name red" in ComposeScreen.texts(add.get()) }
        ComposeScreen.click(add.get(), "Color display name red")
        ComposeScreen.click(add.get(), "Library create rhythm save") // done
        ParseStandIn.until("the form again") { "General nickname title" in ComposeScreen.texts(add.get()) }
        // This second save, back on the form, stores the instrument and finishes the add activity.
        ComposeScreen.click(add.get(), "Library create rhythm save")
        ParseStandIn.until("the instrument saved") { add.get().isFinishing }

        settings.pause().resume() // back from the add screen the list is read again
        ParseStandIn.until("the instrument listed") { "Drums" in ComposeScreen.texts(settings.get()) }
        val kept = ParseQuery.getQuery(InstrumentForUser::class.java).whereEqualTo("user", ParseUser.getCurrentUser()).find()
        // Expects exactly one instrument. Its name is the English name of the fetched default,
        // Drums, and its chart colour index is RED's.
        assertEquals(listOf("Drums" to InstrumentChartColorOption.RED.index),
            kept.map { it.defaultInstrument?.fetchIfNeeded<InstrumentDefaultParseModel>()?.name?.get("en") to it.chartColorIndex })
        add.close()
        settings.close()
        shadowOf(Looper.getMainLooper()).idle() // the Compose work the screens' end posted, else dropped (see CountInSettingsTest)
    }

    @Test
    fun instrumentListRebuiltAfterRotationKeepsItsSession() {
        val host = Robolectric.buildActivity(AddMissingSessionActivity::class.java).setup()
        // The session id given to the constructor must survive the recreation below, or the final
        // check fails.
        host.get().changeToFullFragment(MyInstrumentsFragment(sessionObjectId = "session1"))
        shadowOf(Looper.getMainLooper()).idle()
        host.recreate() // as on a rotation: the fragment manager rebuilds the list screen
        // single fails unless exactly one rebuilt MyInstrumentsFragment exists; the add handler is
        // called directly rather than through a click.
        host.get().supportFragmentManager.fragments.filterIsInstance<MyInstrumentsFragment>().single().onAddInstrumentClicked()
        shadowOf(Looper.getMainLooper()).idle()
        val add = host.get().supportFragmentManager.fragments.filterIsInstance<InstrumentTypeFragment>().single()
        assertEquals("session1", add.arguments?.getString(InstrumentTypeFragment.SESSION_OBJECT_ID))
        host.close()
        shadowOf(Looper.getMainLooper()).idle() // the Compose work the screens' end posted, else dropped (see CountInSettingsTest)
    }
}
