/*
 * Wraps the Play in-app update API for MainActivity. Construction registers a result launcher and
 * asks Play for update info, and the success callback fills the availability flags and
 * appUpdateInfo before notifying the listener. After that callback, showUpdateDialogue may start a
 * flexible or immediate update flow, limited to once per 30 days by a timestamp in shared
 * preferences. checkLastShownTime reads that timestamp, and both showUpdateDialogue and
 * isAppUpdateAvailable write it. The companion checks decide whether the Play path applies at all,
 * requiring a store install and available Play services.
 */
package com.fendebex.pulse.utilities

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.ui.metronome.MainActivity
import java.util.concurrent.TimeUnit

class AppUpdateManager(
  val context: Context,
  val appUpdateListener: AppUpdateListener? = null
) {
  val appUpdateManager: com.google.android.play.core.appupdate.AppUpdateManager =
    AppUpdateManagerFactory.create(context)
  var appUpdateInfo: AppUpdateInfo? = null
  val appUpdateInfoTask: Task<AppUpdateInfo> = appUpdateManager.appUpdateInfo
  var isImmidiateUpdateAvailable = false
  var isFlexibleUpdateAvailable = false
  var isUpdateAvailable = false
  var updateListener: AppUpdateListener? = null
  /**
   * This launcher is registered during construction, so the object must be built while
   * MainActivity can still register for results. The context must be a MainActivity, or the cast
   * throws. A RESULT_OK from the update screen calls appUpdateStarted, and any other result code
   * is only logged.
   */
  var updateAppLauncher: ActivityResultLauncher<IntentSenderRequest> =
    (context as MainActivity).registerForActivityResult(
      ActivityResultContracts.StartIntentSenderForResult()) { result ->
      if (result.resultCode == Activity.RESULT_OK) {
        appUpdateListener?.appUpdateStarted()
      } else {
        //If the update is cancelled, fails, or a new request is triggered
        Log.d("AppUpdateManager", "Update failed")
      }
    }

  init {
    // This callback runs asynchronously. Until it fires, all three flags are false and
    // appUpdateInfo is null, so showUpdateDialogue does nothing and isAppUpdateAvailable returns
    // false. googleAppUpdateChecked is the signal that the flags are ready.
    appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
      isUpdateAvailable =
        appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
      isImmidiateUpdateAvailable =
        appUpdateInfo.isUpdateTypeAllowed(
          AppUpdateType.IMMEDIATE
        )
      isFlexibleUpdateAvailable =
        appUpdateInfo.isUpdateTypeAllowed(
          AppUpdateType.FLEXIBLE
        )
      this.appUpdateInfo = appUpdateInfo

      appUpdateListener?.googleAppUpdateChecked()
    }
    appUpdateManager.registerListener { state ->
      state.installStatus()
      state.installStatus()
    }
  }


  /**
   * A missing timestamp reads as 0, so the first check is always true. For example, a dialog last
   * shown 10 days ago gives a difference of 864,000,000 ms, which is under the 2,592,000,000 ms
   * limit for 30 days, so the method returns false.
   */
  fun checkLastShownTime(): Boolean {
    val lastUpdateDialogShownTime =
      SharedPreferencesUtils.getLong(context, LAST_UPDATE_DIALOG_SHOWN_TIME, 0)
    val currentTime = System.currentTimeMillis()

    // Compute the time difference between current time and the last shown time
    val timeDifference = currentTime - lastUpdateDialogShownTime

    // Define the time limit in milliseconds
    val timeLimit = TimeUnit.DAYS.toMillis(timeLimitForUpdateDialogToShow)

    // Check if the time difference is greater than the time limit
    // Return true if the time difference is greater, otherwise return false
    return timeDifference > timeLimit
  }

  fun isAppUpdateAvailable(): Boolean {
    if (isUpdateAvailable) {
      return true
    }
    // When no update is reported, the current time is stored as the last shown time, so
    // checkLastShownTime returns false for the next 30 days.
    SharedPreferencesUtils.setLong(context, LAST_UPDATE_DIALOG_SHOWN_TIME,
      System.currentTimeMillis())
    return false
  }

  fun showUpdateDialogue() {
    val appUpdateInfo = appUpdateInfo ?: return
    when {
      // Flexible takes priority when both update types are allowed. The timestamp is written right
      // after either flow starts, so any call within the next 30 days falls through to the else
      // branch.
      isFlexibleUpdateAvailable && checkLastShownTime() -> {
        appUpdateManager.startUpdateFlowForResult(
          appUpdateInfo,
          updateAppLauncher,
          AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).setAllowAssetPackDeletion(true)
            .build()
        )
        SharedPreferencesUtils.setLong(context, LAST_UPDATE_DIALOG_SHOWN_TIME,
          System.currentTimeMillis())
      }
      isImmidiateUpdateAvailable && checkLastShownTime() -> {
        appUpdateManager.startUpdateFlowForResult(
          appUpdateInfo,
          updateAppLauncher,
          AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).setAllowAssetPackDeletion(true)
            .build()
        )
        SharedPreferencesUtils.setLong(context, LAST_UPDATE_DIALOG_SHOWN_TIME,
          System.currentTimeMillis())
      }
      else -> {
        Log.e("AppUpdateManager", "Update type not allowed")
      }
    }
  }


  interface AppUpdateListener {
    fun googleAppUpdateChecked()
    fun appUpdateStarted()
  }


  companion object {
    val LAST_UPDATE_DIALOG_SHOWN_TIME = "last_update_dialog_shown_time"
    val timeLimitForUpdateDialogToShow = 30L
    fun canAppSupportGooglePlay(context: Context): Boolean {
      return isStoreVersion(context) && checkPlayServicesAvailability(context)
    }

    fun checkPlayServicesAvailability(context: Context): Boolean {
      val googleApiAvailability = GoogleApiAvailability.getInstance()
      val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context)
      return resultCode == ConnectionResult.SUCCESS
    }

    fun isStoreVersion(context: Context): Boolean {
      return try {
        // A manually installed .apk will not have an installer package name
        val packageManager = context.packageManager
        val packageName = context.packageName

        val installerPackageName = packageManager.getInstallerPackageName(packageName)

        // A null or empty installer name gives false, and so does any exception, which is logged
        // first.
        installerPackageName?.isNotEmpty() ?: false
      } catch (e: Throwable) {
        SbLog.log(e)
        false
      }
    }
  }
}
