package com.fendebex.pulse

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.settings.device.WearableSetupRoute
import com.fendebex.pulse.ui.splash.SplashScreenActivity
import com.fendebex.standins.HealthConnectStandIn
import com.fendebex.standins.MidiStandIn
import com.fendebex.standins.PlayServicesStandIn
import com.fendebex.standins.WearableStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.pluginapi.config.GlobalConfigProvider
import org.robolectric.util.inject.Injector
import java.io.File
import java.time.Duration

/**
 * The start, not a test: starts the app under Robolectric the way Android does (manifest -> Application -> launcher
 * activity, or the activity named by -Dactivity=<class>), follows the activities it starts until it settles, and writes
 * what the screen shows to target/start/screen.png and screen.txt (the visible texts).
 * With -Dwearable=pulse|core|core2|spark the wearable stand-in (com.fendebex.standins.WearableStandIn) is present and
 * found by a scan; with core2 a user signed up on the Parse stand-in then connects it from the main screen's settings tab
 * (WearableSetupRoute) and the screen written is its device settings page (a wearable also brings the Health Connect
 * stand-in); with -Dmidi=true the MIDI instrument stand-in (MidiStandIn) is plugged in; with -Dhealthconnect=true
 * HealthConnectClient.getOrCreate reaches the Health Connect stand-in. Google Play services are present, as on a phone
 * with Google Play (PlayServicesStandIn).
 * Run: mvn -B test -Dtest=StartApp [-Dactivity=<activity class>] [-Dwearable=core2] [-Dmidi=true] [-Dhealthconnect=true]
 */
@RunWith(StartApp.Runner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    /** Uses Robolectric's plain Application while the manifest's application class isn't in the build. */
    class Runner(klass: Class<*>) : RobolectricTestRunner(klass, injector()) {
        companion object {
            private fun injector(): Injector {
                val appBuilt = runCatching { Class.forName("com.fendebex.pulse.ui.base.App") }.isSuccess
                val builder = if (appBuilt) Config.Builder() else Config.Builder().setApplication(Application::class.java)
                val shadows = mutableListOf<Class<*>>()
                if (System.getProperty("midi").toBoolean()) shadows += MidiStandIn.shadows
                // the wearable's set-up tour has a step-counter screen
                if (System.getProperty("healthconnect").toBoolean() || !System.getProperty("wearable").isNullOrBlank()) {
                    shadows += HealthConnectStandIn.Join::class.java
                    builder.setInstrumentedPackages(HealthConnectStandIn.PACKAGE)
                }
                builder.setShadows(*shadows.toTypedArray())
                val config = builder.build()
                return defaultInjector().bind(GlobalConfigProvider::class.java, GlobalConfigProvider { config }).build()
            }
        }
    }

    private var route: WearableStandIn? = null

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        PlayServicesStandIn.install(context)
        System.getProperty("wearable")?.takeIf { it.isNotBlank() }?.let { name ->
            val products = mapOf("pulse" to WearableStandIn.Product.PULSE, "core" to WearableStandIn.Product.CORE,
                "core2" to WearableStandIn.Product.CORE_TWO, "spark" to WearableStandIn.Product.SPARK)
            val wearable = WearableStandIn(products[name.lowercase()] ?: error("-Dwearable: one of ${products.keys}"))
            if (wearable.product == WearableStandIn.Product.CORE_TWO) route = wearable.also { WearableSetupRoute.prepare(it) }
            else wearable.install(context)
        }
        if (System.getProperty("midi").toBoolean()) MidiStandIn.install()
        if (System.getProperty("healthconnect").toBoolean() || !System.getProperty("wearable").isNullOrBlank()) HealthConnectStandIn().install()
        val intent = System.getProperty("activity")?.takeIf { it.isNotBlank() }
            ?.let { Intent().setClassName(context, it) }
            ?: context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: error("no launcher activity in the manifest")
        var activity = launch(intent)
        repeat(20) {
            settle()
            val next = shadowOf(activity).nextStartedActivity
            if (next?.component != null && next.component!!.packageName == context.packageName) {
                activity = launch(next)
            }
        }
        route?.let { activity = WearableSetupRoute.run(activity as MainActivity, it); settle() }
        val out = File(System.getProperty("start.dir", "target/start")).apply { mkdirs() }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf("activity: ${activity.javaClass.name}")
        collectTexts(root, texts)
        File(out, "screen.txt").writeText(texts.joinToString("\n") + "\n")
        println(texts.joinToString("\n"))
    }

    private fun launch(intent: Intent): Activity {
        // an activity-alias (the launcher's) starts its target activity, as on Android
        val component = intent.component!!
        val target = runCatching { ApplicationProvider.getApplicationContext<Application>().packageManager
            .getActivityInfo(component, 0).targetActivity }.getOrNull()
        val cls = Class.forName(target ?: component.className).asSubclass(Activity::class.java)
        // as on Android, an activity that finishes in onCreate (the splash) is destroyed without being started or shown
        val controller = Robolectric.buildActivity(cls, intent).create()
        if (controller.get().isFinishing) return controller.get().also { controller.destroy() }
        controller.start().postCreate(null).resume()
        // a splash that waits for its loader keeps itself on screen by cancelling every draw, which Robolectric's idle
        // never gets past: it is not shown, and goes on (and finishes) once its loader is done
        if (cls == SplashScreenActivity::class.java) {
            repeat(20) { if (!controller.get().isFinishing) settle() }
            return controller.get().also { if (it.isFinishing) controller.pause().stop().destroy() }
        }
        return controller.visible().get()
    }

    private fun settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
        if (view is ViewRootForTest) collectSemantics(view.semanticsOwner.unmergedRootSemanticsNode, texts)
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }

    private fun collectSemantics(node: SemanticsNode, texts: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += it.text }
        node.children.forEach { collectSemantics(it, texts) }
    }
}
