package com.fendebex.pulse.ui.settings.device

import com.fendebex.pulse.ParseStandIn
import com.fendebex.pulse.bluetooth.nordic.NordicMainServiceDeviceSessionPhase
import com.fendebex.pulse.services.disconnectDevice
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.onboarding.core2.Core2OnboardingActivity
import com.fendebex.pulse.ui.settings.device.fragments.DeviceSettingsFragment
import com.fendebex.standins.HealthConnectStandIn
import com.fendebex.standins.WearableStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * Main screen -> settings tab -> Add wearable -> the set-up screen's scan lists the stand-in -> connected and first-use
 * unlocked -> the set-up tour -> the tab's row of the wearable opens its settings page (WearableSetupRoute).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [HealthConnectStandIn.Join::class], instrumentedPackages = [HealthConnectStandIn.PACKAGE]) // the tour's step-counter screen
class ConnectWearableFromSettingsTest {
    private val wearable = WearableStandIn()
    init { HealthConnectStandIn().install() }

    @After fun unpause() = ShadowChoreographer.setPaused(false)

    @Test
    fun settingsTabConnectsTheWearableAndOpensItsPage() {
        val service = WearableSetupRoute.prepare(wearable)
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val main = WearableSetupRoute.run(controller.get(), wearable,
                setUp = { assertEquals(Core2OnboardingActivity::class.java.name, it.component!!.className) },
                connected = { assertEquals(NordicMainServiceDeviceSessionPhase.READY,
                    service.get().nordicDeviceController.state.value.sessions.values.single().phase) })
            assertTrue(WearableSetupRoute.shown(main) is DeviceSettingsFragment)
            service.get().disconnectDevice(wearable.address)
            ParseStandIn.until("disconnected") { service.get().nordicDeviceController.state.value.sessions.isEmpty() }
        }
        service.destroy()
    }
}
