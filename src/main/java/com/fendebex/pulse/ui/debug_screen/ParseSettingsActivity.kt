/*
 * Debug screen for pointing the app at a different Parse app id and server. onCreate inflates a
 * view-binding layout, wires the header back button, sets up edge-to-edge system bars, and then
 * hosts ParseSettingsScreen in the layout's Compose view. When the screen applies values, they are
 * committed to the "MY_PREFS" preferences. The app is then relaunched through a short AlarmManager
 * delay and the current process is killed, so the new values take effect on a fresh start.
 */
package com.fendebex.pulse.ui.debug_screen

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.view.View
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.ActivityParseSettingsBinding

/**
 * Debug-only activity for choosing a custom Parse environment.
 */
class ParseSettingsActivity : ComponentActivity() {
    private companion object {
        @Deprecated("Deprecated.")
        const val PARSE_OVERRIDE_APP_ID = "PARSE_OVERRIDE_APP_ID"

        @Deprecated("Deprecated.")
        const val PARSE_OVERRIDE_SERVER = "PARSE_OVERRIDE_SERVER"

        @Deprecated("Deprecated.")
        const val RESTART_REQUEST_CODE = 9950

        @Deprecated("Deprecated.")
        const val RESTART_DELAY_MS = 200L
    }

    /**
     * Assigned first thing in onCreate, before any other member reads it.
     */
    lateinit var binding: ActivityParseSettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityParseSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Looked up inside the included header; if the id is absent the safe call below leaves no
        // back listener.
        val backButton = binding.headerView.findViewById<View>(R.id.backButton)

        backButton?.setOnClickListener { finish() }

        val isSystemLight = ColorsUtil.isSystemLight(this)
        SystembarUtils.setEdgeToEdge(this, true)
        SystembarUtils.setStatusBarIconsTheme(this)
        SystembarUtils.setNavigationBarTransparent(this, isSystemLight)
        SystembarUtils.setStatusBarTransparent(this, isSystemLight)

        setupCompose()
    }

    private fun setupCompose() {
        binding.parseCompose.apply {
            // Ties disposal of the composition to the destruction of the activity's view-tree
            // lifecycle.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                MaterialTheme {
                    val onApply = remember(this@ParseSettingsActivity) {
                        { appId: String, server: String ->
                            applyParseEnvironment(appId, server)
                        }
                    }
                    ParseSettingsScreen(onApply)

                }
            }
        }
    }

    private fun applyParseEnvironment(appId: String, server: String) {
        // commit writes synchronously and returns whether it succeeded. This matters because the
        // process is killed right after, and a failed write stops the restart.
        val committed = getSharedPreferences("MY_PREFS", MODE_PRIVATE)
            .edit()
            .putString(PARSE_OVERRIDE_APP_ID, appId)
            .putString(PARSE_OVERRIDE_SERVER, server)
            .commit()

        if (!committed) {
            Toast.makeText(this, "Could not save the Parse environment.", Toast.LENGTH_SHORT).show()
            return
        }

        Toast.makeText(this, "Applied. Restarting app.", Toast.LENGTH_SHORT).show()
        restartApplication()
    }

    private fun restartApplication() {
        // Null when the package has no launcher activity; the user is then asked to restart by
        // hand, and the process keeps running.
        val restartIntent = packageManager.getLaunchIntentForPackage(packageName)
        if (restartIntent == null) {
            Toast.makeText(
                this,
                "Restart the app to apply the Parse environment.",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // NEW_TASK with CLEAR_TASK starts the relaunch in a fresh task with nothing stacked above
        // the launcher activity.
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // CANCEL_CURRENT replaces any pending intent left under the same request code; IMMUTABLE
        // is required for PendingIntents on recent Android versions.
        val pendingIntent = PendingIntent.getActivity(
            this,
            RESTART_REQUEST_CODE,
            restartIntent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = getSystemService(AlarmManager::class.java)
        alarmManager.set(
            AlarmManager.RTC,
            System.currentTimeMillis() + RESTART_DELAY_MS,
            pendingIntent
        )
        // Ends the process right away; the alarm set 200 ms ahead is held by the system and starts
        // the app again.
        Process.killProcess(Process.myPid())
    }

}
