package com.fendebex.pulse.ui.metronome

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.navigation.MainNavigationDestination
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The start: the launcher intent (an activity-alias of the splash) leads to MainActivity with its bottom navigation
 *  (the default tabs: home, library, settings, more; the metronome is the accessory pill). */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {

    @Test
    fun launcherReachesMainActivityWithBottomNavigationTabs() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val splashClass = Class.forName(context.packageManager.getActivityInfo(launcher.component!!, 0).targetActivity)
        // the splash finishes in onCreate: as on Android, it is not started or shown after that
        val splash = Robolectric.buildActivity(splashClass.asSubclass(Activity::class.java), launcher).create().get()
        var next = shadowOf(splash).nextStartedActivity
        for (i in 0 until 20) {
            if (next != null) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            next = shadowOf(splash).nextStartedActivity
        }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val nav = main.findViewById<ComposeView>(R.id.bottom_navigation_compose)
        val texts = mutableListOf<String>()
        collect((nav.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode, texts)
        for (tab in listOf(MainNavigationDestination.HOME, MainNavigationDestination.LIBRARY, MainNavigationDestination.SETTINGS)) {
            assertTrue("$tab in $texts", context.getString(tab.labelResId) in texts)
        }
    }

    private fun collect(node: SemanticsNode, texts: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
        node.children.forEach { collect(it, texts) }
    }
}
