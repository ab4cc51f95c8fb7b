package com.fendebex.pulse.ui.settings.device

import com.fendebex.bluetooth.wearable.FendebexGattProfile
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.services.MainService
import com.fendebex.pulse.ui.settings.device.WearableSetupRoute.runUntil
import com.fendebex.standins.WearableStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController

/** A device settings page's command (through DeviceSettingsActions, as the pages call it) reaches the connected wearable and reads back. */
@RunWith(RobolectricTestRunner::class)
class WearableSettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val wearable = WearableStandIn()
    private lateinit var controller: ServiceController<MainService>
    private val service get() = controller.get()

    @After fun destroy() = WearableSetupRoute.disconnect(controller, wearable)

    /** MainService connects to the wearable found by a scan, as the settings' device list does. */
    private fun connect(): SbDevice {
        controller = WearableSetupRoute.connect(wearable)
        return service.getDevice(wearable.address) ?: throw AssertionError(service.nordicDeviceController.state.value.toString())
    }

    @Test
    fun languagePageWritesTheLanguageToTheWearable() {
        val device = connect()
        val actions = DeviceSettingsActions({ app }, { device }, { service }, { _, _ -> }, { _, action -> action() })
        actions.setDeviceLanguage(languagePosition = 3, useSystemLanguage = true) // French
        runUntil { SharedPreferencesUtils.getBoolean(app, "UseSystemLanguageForCoreDeviceLanguage", false) }
        // stored only once the write succeeded, which the app's settings update checks by reading the settings back
        assertTrue(SharedPreferencesUtils.getBoolean(app, "UseSystemLanguageForCoreDeviceLanguage", false))
        // the device keeps its settings with the language byte after the four mask bytes (French is 2)
        assertEquals(2, wearable.values.getValue(FendebexGattProfile.CORE_SETTINGS_CHARACTERISTIC_UUID)[4].toInt())
    }
}
