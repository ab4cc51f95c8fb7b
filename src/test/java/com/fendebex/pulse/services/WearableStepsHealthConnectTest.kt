package com.fendebex.pulse.services

import android.Manifest
import android.os.Looper
import androidx.health.connect.client.records.StepsRecord
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.CoreDevice
import com.fendebex.pulse.bluetooth.nordic.NordicMainServiceDeviceSessionPhase
import com.fendebex.pulse.ui.settings.device.DeviceSettingsActions
import com.fendebex.standins.HealthConnectStandIn
import com.fendebex.standins.WearableStandIn
import com.parse.ParseUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import java.time.Duration
import java.time.Instant
import java.util.UUID

/** The step counter page's sync takes the wearable's hourly step counts into Health Connect (the stand-in). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HealthConnectStandIn.Join::class], instrumentedPackages = [HealthConnectStandIn.PACKAGE])
class WearableStepsHealthConnectTest {
    private val app = RuntimeEnvironment.getApplication()
    private val wearable = WearableStandIn()
    private val health = HealthConnectStandIn().install()
    private lateinit var controller: ServiceController<MainService>
    private val service get() = controller.get()

    @After fun destroy() {
        service.disconnectDevice(wearable.address)
        runUntil { service.nordicDeviceController.state.value.sessions.isEmpty() }
        controller.destroy()
        ParseUser.logOut()
    }

    private fun runUntil(done: () -> Boolean) {
        val end = System.nanoTime() + 20_000_000_000
        do { Thread.sleep(5); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) } while (!done() && System.nanoTime() < end)
    }

    @Test
    fun stepCountsOfTheOwnedWearableLandInHealthConnect() {
        ParseUser().apply { username = "s6-${UUID.randomUUID()}"; setPassword("secret12") }.signUp()
        SharedPreferencesUtils.setBoolean(app, "is_google_sync_enabled", true)
        val hour = Instant.now().epochSecond / 3600 * 3600 - 7200
        wearable.steps[hour] = 1200L
        wearable.steps[hour + 3600] = 345L
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION)
        wearable.install(app)
        controller = Robolectric.buildService(MainService::class.java).create()
        service.connectToDevice(wearable.address)
        runUntil { service.nordicDeviceController.state.value.sessions.values.any { it.phase == NordicMainServiceDeviceSessionPhase.READY } }
        val device = service.getDevice(wearable.address) as CoreDevice
        assertTrue(device.isInUseByOwner == true) // the first-use unlock made the signed-in user its owner

        DeviceSettingsActions({ app }, { device }, { service }, { _, _ -> }, { _, action -> action() })
            .triggerForDebugKind(SbBleDebugType.START_SYNC_GOOGLE_HEALTH, "")
        runUntil { wearable.steps.isEmpty() }
        val steps = health.records.values.filterIsInstance<StepsRecord>().sortedBy { it.startTime }
        assertEquals(listOf(1200L, 345L), steps.map { it.count })
        assertEquals(Instant.ofEpochSecond(hour), steps.first().startTime)
        assertTrue(wearable.steps.isEmpty()) // acknowledged: the wearable forgets what was synced
    }
}
