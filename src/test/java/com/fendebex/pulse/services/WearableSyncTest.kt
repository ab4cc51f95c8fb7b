package com.fendebex.pulse.services

import androidx.health.connect.client.records.StepsRecord
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.CoreDevice
import com.fendebex.pulse.ParseStandIn
import com.fendebex.pulse.ui.settings.device.DeviceSettingsActions
import com.fendebex.pulse.ui.settings.device.WearableSetupRoute
import com.fendebex.pulse.ui.settings.device.WearableSetupRoute.runUntil
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession
import com.fendebex.standins.HealthConnectStandIn
import com.fendebex.standins.WearableStandIn
import com.parse.ParseQuery
import com.parse.ParseUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import java.time.Instant
import java.util.Date
import java.util.TimeZone

/**
 * The signed-in user's wearable (first-use unlocked on connecting) syncs: its hourly step counts go into Health Connect
 * (the stand-in) from its settings page, its recorded practice sessions into tracking on connecting; the wearable forgets
 * what was synced.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HealthConnectStandIn.Join::class], instrumentedPackages = [HealthConnectStandIn.PACKAGE])
class WearableSyncTest {
    private val app = RuntimeEnvironment.getApplication()
    private val wearable = WearableStandIn()
    private val health = HealthConnectStandIn().install()
    private lateinit var controller: ServiceController<MainService>
    private val service get() = controller.get()

    @After fun destroy() {
        WearableSetupRoute.disconnect(controller, wearable)
        ParseUser.logOut()
    }

    /** Signs a user up, connects MainService to the wearable and runs the settings page's [sync] for it, if any. */
    private fun connectOwnedAndSync(sync: SbBleDebugType?) {
        ParseStandIn.signUp()
        controller = WearableSetupRoute.connect(wearable)
        val device = service.getDevice(wearable.address) as CoreDevice
        assertTrue(device.isInUseByOwner == true) // the first-use unlock made the signed-in user its owner
        sync?.let { DeviceSettingsActions({ app }, { device }, { service }, { _, _ -> }, { _, action -> action() }).triggerForDebugKind(it, "") }
    }

    @Test
    fun stepCountsOfTheOwnedWearableLandInHealthConnect() {
        SharedPreferencesUtils.setBoolean(app, "is_google_sync_enabled", true)
        val hour = Instant.now().epochSecond / 3600 * 3600 - 7200
        wearable.steps[hour] = 1200L
        wearable.steps[hour + 3600] = 345L
        connectOwnedAndSync(SbBleDebugType.START_SYNC_GOOGLE_HEALTH)
        runUntil { wearable.steps.isEmpty() }
        val steps = health.records.values.filterIsInstance<StepsRecord>().sortedBy { it.startTime }
        assertEquals(listOf(1200L, 345L), steps.map { it.count })
        assertEquals(Instant.ofEpochSecond(hour), steps.first().startTime)
        assertTrue(wearable.steps.isEmpty()) // acknowledged: the wearable forgets what was synced
    }

    @Test
    fun practiceSessionRecordedOnTheWearableLandsInTracking() {
        // the wearable counts in local time, seconds
        val start = ((System.currentTimeMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis())) / 1000 - 3600).toInt()
        wearable.sessions += ProtoPractice.Session(start_date = start, end_date = start + 1200)
        connectOwnedAndSync(null) // connecting asks for the active session, then (there is none) for the recorded ones
        runUntil { wearable.sessions.isEmpty() }
        val query = ParseQuery.getQuery(PracticeTrackingSession::class.java).whereEqualTo("user", ParseUser.getCurrentUser())
        var saved = emptyList<PracticeTrackingSession>()
        runUntil { query.find().also { saved = it }.isNotEmpty() }
        val utcStart = start * 1000L - TimeZone.getDefault().getOffset(System.currentTimeMillis())
        assertEquals(listOf(Date(utcStart)), saved.map { it.startDate })
        assertEquals(Date(utcStart + 1_200_000), saved.single().endDate)
    }
}
