package com.fendebex.pulse.ui.debug_screen

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Process
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import com.fendebex.pulse.ComposeScreen
import com.fendebex.pulse.ui.splash.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

/**
 * The debug screen's Parse server switch, opened as DebugScreenActivity opens it: the server applied is kept where App
 * reads it at its next start, and the app restarts through an alarm that launches it.
 */
@RunWith(RobolectricTestRunner::class)
class ParseSettingsActivityTest {

    @Test
    fun appliedServerIsKeptForTheNextStartAndTheAppRestarts() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(ParseSettingsActivity::class.java, Intent(app, ParseSettingsActivity::class.java)).setup().use {
            val screen = it.get()
            // the form's second field is the server URL
            val server = ComposeScreen.nodes(screen.window.decorView).filter { n -> SemanticsActions.SetText in n.config }[1]
            server.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("http://localhost:1338/parse/"))
            ComposeScreen.click(screen, "Apply")

            val prefs = app.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE)
            assertEquals("http://localhost:1338/parse/", prefs.getString("PARSE_OVERRIDE_SERVER", null))
            val restart = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
            val launched = app.packageManager.resolveActivity(shadowOf(restart.operation).savedIntent, 0)!!.activityInfo
            assertEquals(SplashScreenActivity::class.java.name, launched.targetActivity ?: launched.name)
            assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        }
        shadowOf(Looper.getMainLooper()).idle() // the Compose work the screens' end posted, else dropped (see CountInSettingsTest)
    }
}
