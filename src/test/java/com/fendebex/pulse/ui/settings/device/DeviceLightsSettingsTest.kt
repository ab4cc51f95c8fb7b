/*
 * Checks that the lights settings page shows its Compose switch as on when the selected device has
 * its visual output enabled. The device goes into DeviceRepository before the fragment is added to
 * a bare FragmentActivity. The main looper is then idled so the page composes. The switch is found
 * in the semantics tree by its toggle state and its title text.
 */
package com.fendebex.pulse.ui.settings.device

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.fragment.app.FragmentActivity
import com.fendebex.commons.R
import com.fendebex.devices.PulseDevice
import com.fendebex.pulse.ComposeScreen
import com.fendebex.pulse.ui.settings.device.fragments.DeviceLightsSettingsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The lights page of the selected wearable. */
@RunWith(RobolectricTestRunner::class)
class DeviceLightsSettingsTest {
    /**
     * Runs after each test, pass or fail, so the device put in by init does not reach other tests
     * in the same sandbox.
     */
    @After fun clear() = DeviceRepository.clear()

    @Test
    fun aPulseWithItsLightsOnShowsTheLightsSwitchOn() {
        // a Pulse has no metronome modality; its lights are on
        DeviceRepository.init(PulseDevice("00:11:22:33:44:55", "Pulse").apply { isVisualEnabled = true })
        Robolectric.buildActivity(FragmentActivity::class.java).setup().use { host ->
            host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, DeviceLightsSettingsFragment()).commitNow()
            // Lets the commit's composition and first layout run; before that the semantics tree
            // holds no switch.
            shadowOf(Looper.getMainLooper()).idle()
            val title = host.get().getString(R.string.DEVICE_SETTINGS_LED_METRONOME_NAVTITLE)
            // Both conditions are needed: a toggle state alone or the title text alone could match
            // other nodes.
            val switch = ComposeScreen.nodes(host.get().window.decorView).first { n ->
                n.config.getOrNull(SemanticsProperties.ToggleableState) != null &&
                    n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == title }
            }
            assertEquals(ToggleableState.On, switch.config[SemanticsProperties.ToggleableState])
        }
        shadowOf(Looper.getMainLooper()).idle() // the Compose work the screens' end posted, else dropped (see CountInSettingsTest)
    }
}
