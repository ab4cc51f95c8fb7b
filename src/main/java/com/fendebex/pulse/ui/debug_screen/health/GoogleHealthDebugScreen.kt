/*
 * Debug screen for writing step data to Health Connect, with buttons that log each result into a
 * text view. The client is created lazily on first use; if the provider check fails, that first
 * use opens the store listing and caches null for the rest of the activity's life. The permission
 * launcher is registered in onCreate. Later button taps go from checkIfHealthInstalled through
 * hasAllPermissions to that launcher. Inserting builds a one-hour StepsRecord and writes it in
 * lifecycleScope.
 */
package com.fendebex.pulse.ui.debug_screen.health

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.lifecycle.lifecycleScope
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.pulse.databinding.ActivityGoogleHealthBinding
import kotlinx.coroutines.launch
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlin.random.Random

class GoogleHealthDebugScreen : AppCompatActivity() {
    private val providerPackageName = "com.google.android.apps.healthdata"
    /**
     * Only step-write permission is requested, so the result callback and hasAllPermissions are
     * judged against this single entry.
     */
    private val PERMISSIONS = setOf(HealthPermission.getWritePermission(StepsRecord::class))

    /**
     * Evaluated once: a null result stays cached even if the provider is installed later, and the
     * store is opened only on this first access.
     */
    private val healthConnectClient by lazy {
        if (isHealthConnectInstalled()) {
            HealthConnectClient.getOrCreate(this)
        } else {
            installGoogleHealthApp()
            null
        }
    }


    private fun installGoogleHealthApp() {
        val uriString =
            "market://details?id=$providerPackageName&url=healthconnect%3A%2F%2Fonboarding"
        this.startActivity(
            Intent(Intent.ACTION_VIEW).apply {
                setPackage("com.android.vending")
                data = Uri.parse(uriString)
                putExtra("overlay", true)
                putExtra("callerId", this@GoogleHealthDebugScreen.packageName)
            },
        )
    }


    /**
     * On API 34 and up this returns true without querying the package manager.
     */
    private fun isHealthConnectInstalled(): Boolean {
        if (isAndroid14OrHigher()) return true

        return try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which maps
            // to false.
            packageManager.getPackageInfo(providerPackageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun isAndroid14OrHigher(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE // API level 34 corresponds to Android 14
    }


    lateinit var binding: ActivityGoogleHealthBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityGoogleHealthBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.tvInsert.setOnClickListener {
            insertData()
        }


        val requestPermissionsContract =
            PermissionController.createRequestPermissionResultContract()

        // Registered in onCreate because the Activity Result API requires registration before the
        // activity is started. The lateinit launcher would throw if launched before this line
        // runs.
        requestPermissions = registerForActivityResult(requestPermissionsContract) { granted ->
            if (granted.containsAll(PERMISSIONS)) {
                updateLog("permissions granted by user")
            } else {
                // When any requested permission is missing, the Health Connect settings screen is
                // opened so the user can grant it there.
                startActivity(Intent().apply {
                    action = HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS
                })
                updateLog("lack of permissions, user not granted all permissions")
            }
        }
        binding.tvRequestPermission.setOnClickListener {
            lifecycleScope.launch {
                checkIfHealthInstalled()
            }
        }

        binding.tvCheckAvailable.setOnClickListener {
            // The when has no else branch, so a status other than these three constants logs
            // nothing.
            when (HealthConnectClient.getSdkStatus(this)) {
                HealthConnectClient.SDK_AVAILABLE -> {
                    updateLog("SDK is available and android SDK is : ${Build.VERSION.RELEASE}")
                }
                HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED -> {
                    updateLog("SDK is not available and android SDK is : ${Build.VERSION.RELEASE}")
                }
                HealthConnectClient.SDK_UNAVAILABLE -> {
                    updateLog("This is device is not supported for some reasons, SDK and APP both unavailable, version = ${Build.VERSION.RELEASE}")
                }
            }
        }

        // Opens the same store intent as installGoogleHealthApp, but does it on every tap instead
        // of only on the lazy client's first access.
        binding.tvInstallGoogle.setOnClickListener {
            val uriString =
                "market://details?id=$providerPackageName&url=healthconnect%3A%2F%2Fonboarding"
            this.startActivity(
                Intent(Intent.ACTION_VIEW).apply {
                    setPackage("com.android.vending")
                    data = Uri.parse(uriString)
                    putExtra("overlay", true)
                    putExtra("callerId", this@GoogleHealthDebugScreen.packageName)
                },
            )

        }
    }

    /**
     * A null client, or a null controller, falls through the Elvis to false. The caller then
     * launches the permission request.
     */
    private suspend fun hasAllPermissions(permissions: Set<String>): Boolean {
        return healthConnectClient?.permissionController?.getGrantedPermissions()
            ?.containsAll(permissions) ?: false
    }

    private lateinit var requestPermissions: ActivityResultLauncher<Set<String>>
    private fun requestPermissionsActivityContract() =
        requestPermissions.launch(PERMISSIONS)

    /**
     * Despite the name, only permissions are checked here; the installation check happens
     * indirectly through the lazy client.
     */
    internal suspend fun checkIfHealthInstalled() {
        updateLog("checking google health status")

        if (!hasAllPermissions(PERMISSIONS)) {
            updateLog("no permission granted, we will ask for permissions")
            requestPermissionsActivityContract()
        } else {
            updateLog("You already granted google health permissions")
        }
    }

    private fun insertData() {
        val zoneId = ZoneId.systemDefault()

        // Start and end keep their own zone offsets, so a daylight-saving shift inside the hour
        // gives the end a different offset than the start.
        val startDateTime = ZonedDateTime.now(zoneId)
        val endDateTime = startDateTime.plusHours(1)

        val startTime = startDateTime.toInstant()
        val endTime = endDateTime.toInstant()

        val startZoneOffset = startDateTime.offset
        val endZoneOffset = endDateTime.offset
        updateLog("TimeZoneInfo:, Zone ID: $zoneId, startDateTime: $startDateTime, startTime: $startTime")
        val stepsRecord = StepsRecord(
            startTime = startTime,
            startZoneOffset = startZoneOffset,
            endTime = endTime,
            endZoneOffset = endZoneOffset,
            count = Random.nextLong(100, 201),
            metadata = Metadata.manualEntry()
        )

        lifecycleScope.launch {
            insertSteps(stepsRecord)
        }
    }


    private suspend fun insertSteps(stepsRecord: StepsRecord) {
        updateLog("Adding steps count ...")
        try {
            // Reading the lazy property here may trigger the store intent on its first evaluation.
            val client = healthConnectClient
            if (client == null) {
                updateLog("Health Connect is not installed, steps not added")
                return
            }
            // Any exception from the insert, such as a missing permission, is caught below and its
            // message is logged instead of crashing.
            client.insertRecords(listOf(stepsRecord))
            updateLog("Data added")
            SnackBarManager.showSnackBarWithCustomIcon(
                parentView = null,
                title = "Added successfully",
                activity = this@GoogleHealthDebugScreen
            )
        } catch (e: Exception) {
            updateLog(e.message ?: e.toString())
        }
    }

    private fun updateLog(textToAdd: String) {
        // Each entry is prefixed with a newline, so an empty log begins with a blank line.
        var text = binding.tvDebug.text.toString()
        text += "\n$textToAdd"
        binding.tvDebug.text = text
    }
}
