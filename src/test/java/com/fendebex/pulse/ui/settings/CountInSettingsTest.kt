package com.fendebex.pulse.ui.settings

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.R
import com.fendebex.pulse.services.MainService
import com.fendebex.pulse.ui.settings.app.countin.CountInSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The count-in page, opened as the app opens it (section 3 of SettingsActivity), stores what the metronome reads. */
@RunWith(RobolectricTestRunner::class)
class CountInSettingsTest {

    @Test
    fun countInChangedOnItsPageReachesTheMetronomesSettings() {
        val context = RuntimeEnvironment.getApplication()
        val intent = Intent(context, SettingsActivity::class.java)
            .putExtra("fragment_to_open", 3).putExtra("fragment_destination_to_open", R.id.fragmentCountIngSettings)
        // no metronome service runs here: the page's changes reach it through the settings it reads on start
        shadowOf(context).declareComponentUnbindable(ComponentName(context, MainService::class.java))
        Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().use { controller ->
            shadowOf(Looper.getMainLooper()).idle()
            val host = controller.get().supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().single()
            val page = host.childFragmentManager.primaryNavigationFragment as CountInSettingsFragment
            page.updateCountInEnabled(true)
            page.updateCountInBars(3)
            page.updateMuteVoice(true)
            // the keys MainService.isCountInActiveExt and the audio setup read
            assertTrue(SharedPreferencesUtils.getBoolean(context, "metronome_count_in_enabled", false))
            assertEquals(3, SharedPreferencesUtils.getInt(context, "metronome_count_in_num_bars", 1))
            assertEquals(false, SharedPreferencesUtils.getBoolean(context, "metronome_count_in_voice_enabled", true))
        }
        // run the snapshot-apply work the page's state writes posted, as a live process would: dropped at the test's end, it
        // leaves Compose's static AndroidUiDispatcher waiting for it, and no later test's LaunchedEffect ever runs
        shadowOf(Looper.getMainLooper()).idle()
    }
}
