/*
 * Adds the Plus deal screen to a bare host activity without first giving the network internet,
 * then checks that its no-internet dialog's action button finishes that host.
 */
package com.fendebex.discover.ui.plus

import android.app.Application
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Plus deals screen needs no app offline: a plain Application stands in for the manifest's. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlusDetailFragmentTest {

    @Test
    fun offlineTheNoInternetDialogsButtonLeavesTheScreen() {
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().use { host ->
            host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, PlusDetailFragment()).commitNow()
            // Runs queued main-looper work so the fragment has shown its dialog before the tag
            // lookup.
            shadowOf(Looper.getMainLooper()).idle()
            // The cast throws, failing the test, if no fragment carries that tag.
            val dialog = host.get().supportFragmentManager.findFragmentByTag("no internet") as BasicMaterialDialog
            dialog.binding.btnAction1.performClick()
            // Lets whatever the click queued run before isFinishing is read.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(host.get().isFinishing)
        }
    }
}
