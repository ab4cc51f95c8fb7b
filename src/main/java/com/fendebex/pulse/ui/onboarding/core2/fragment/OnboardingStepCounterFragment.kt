/*
 * Drives an onboarding screen where the user turns a device step counter on or off and, once it is
 * on, links step data to Health Connect. The step counter switch writes the setting to the host
 * activity's device and sends it through the host's service. It then either shows the permission
 * alert or enables the sync row. onCreate registers the permission launcher; onResume reloads both
 * switches from shared preferences, queries granted permissions in a coroutine and re-runs the SDK
 * checks, and onPause stores both flags again. The alert and the sync row are views in the layout
 * that helper methods show, hide or dim.
 */
package com.fendebex.pulse.ui.onboarding.core2.fragment

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.StepsRecord
import androidx.lifecycle.lifecycleScope
import com.fendebex.commons.R
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.fendebex.pulse.databinding.FragmentStepCounterOnboardingBinding
import com.fendebex.pulse.services.debugBleSbDevice
import com.fendebex.pulse.ui.common.views.AppSettingsToolbarConfigurator
import com.fendebex.pulse.ui.onboarding.core2.Core2OnboardingActivity
import com.fendebex.pulse.ui.onboarding.core2.onboarding_interface.OnboardingCallback
import com.fendebex.pulse.ui.onboarding.spark.SparkOnboardingActivity
import com.fendebex.pulse.ui.onboarding.util.OnboardingProgressHelper
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * The listener, progress and message live on the companion, so every instance shares them and the
 * latest newInstance call wins; they are not kept in the fragment's arguments. The listener is
 * taken again from the host in onAttach.
 */
class OnboardingStepCounterFragment : Fragment() {
  companion object {

    var onBoardingListener: OnboardingCallback? = null
    /**
     * Passed unchanged to OnboardingProgressHelper in onViewCreated, including when it is null.
     */
    var onboardingProgress: Int? = null
    /**
     * Shown in the bottom message view, whose click reports a tutorial video request to the
     * listener.
     */
    var bottomMessageText = ""

    fun newInstance(
      listener: OnboardingCallback? = null,
      progress: Int? = null,
      bottomMessageText: String,
    ): OnboardingStepCounterFragment {
      this.onBoardingListener = listener
      this.onboardingProgress = progress
      this.bottomMessageText = bottomMessageText
      return OnboardingStepCounterFragment()
    }
  }

  private lateinit var appSettingsToolbarConfigurator: AppSettingsToolbarConfigurator

  private lateinit var binding: FragmentStepCounterOnboardingBinding

  /**
   * Read from the "DEVICE" argument in onCreate. newInstance sets no arguments, so this stays null
   * unless the caller adds a bundle; the switch handler reads the host activity's device instead.
   */
  var device: SbDevice? = null

  private lateinit var requestPermissions: ActivityResultLauncher<Set<String>>

  private var isStepCounterEnabled = false // step counter status
  private var isGoogleSyncEnabled = false // toggle button of google sync
  /**
   * Set true only by the permission result callback or by the granted-permission query in
   * onResume.
   */
  private var isGoogleHealthPermissionsGranted = false
  /**
   * Refreshed on every package lookup: in onResume, on each healthConnectClient access, and when
   * the settings screen cannot be opened.
   */
  private var isGoogleHealthInstalled = false

  /**
   * Holds only the write permission for steps. Both the request and the checks use containsAll, so
   * any grant without this permission counts as not granted.
   */
  internal val PERMISSIONS = setOf(
    HealthPermission
      .getWritePermission(StepsRecord::class)
  )

  /**
   * Evaluated on each access. Null below Android 14 when the provider package is missing, or when
   * the provider needs an update, and then hasAllPermissions reports false.
   */
  private val healthConnectClient: HealthConnectClient?
    get() = if (checkIfGoogleHealthAvailable()) {
      try {
        HealthConnectClient.getOrCreate(requireContext())
      } catch (error: IllegalStateException) {
        null
      }
    } else {
      null
    }

  /**
   * Starts true and is cleared only on SDK_UNAVAILABLE. While it is false, turning the step
   * counter on shows neither the permission alert nor the sync row.
   */
  private var isGoogleHealthSupported = true

  /**
   * Used for the installed-package lookup and as the id in the store link.
   */
  private val providerPackageName = "com.google.android.apps.healthdata"

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Every host passes itself as the listener. A fragment the system rebuilt with a recreated
    // host did not come through newInstance, so it takes the host it attaches to.
    (context as? OnboardingCallback)?.let { onBoardingListener = it }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    device = arguments?.getParcelable("DEVICE")
    appSettingsToolbarConfigurator = AppSettingsToolbarConfigurator(
      requireActivity(),
      AppSettingsToolbarConfigurator.Configuration(
        getString(R.string.CORE_SETTINGS_STEP_COUNTER_TITLE),
        com.fendebex.pulse.R.drawable.ic_baseline_arrow_back_24
      )
    )
    // Lets the configurator react to this fragment's lifecycle events.
    lifecycle.addObserver(appSettingsToolbarConfigurator)
    // Only registers the result launcher. This must happen here, before the fragment reaches
    // STARTED, or registerForActivityResult throws.
    checkGoogleHealthPermissions()
  }

  override fun onCreateView(
          inflater: LayoutInflater,
          container: ViewGroup?,
          savedInstanceState: Bundle?,
  ): View {
    binding = FragmentStepCounterOnboardingBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    OnboardingProgressHelper.setOnboardingProgress(binding.header, onboardingProgress)

    // select step counter
    binding.swStatus.setOnCheckedChangeListener { _, on ->
      isStepCounterEnabled = on
      // Both branches do the same thing. The settings are sent whenever the device reports
      // supportsStepCounter as true (null counts as false), even when the CoreDevice cast fails
      // and nothing is assigned. Any other host type gets nothing.
      when (val activity = activity) {
        is Core2OnboardingActivity -> {
          activity.device?.let {
            if (it.supportsStepCounter == true) {
              (it as? CoreDevice)?.stepCounter = if (isStepCounterEnabled) SbDeviceControl.on else SbDeviceControl.off
              sendDeviceSettingsToCore()
            }
          }
        }
        is SparkOnboardingActivity -> {
          activity.device?.let {
            if (it.supportsStepCounter == true) {
              (it as? CoreDevice)?.stepCounter = if (isStepCounterEnabled) SbDeviceControl.on else SbDeviceControl.off
              sendDeviceSettingsToCore()
            }
          }
        }
      }

      // Unchecking the sync switch runs its listener, if one is set, so isGoogleSyncEnabled also
      // becomes false.
      if (!on) {
        disableGoogleSyncRow()
        hideAlertDialog()
      } else {
        // Granted and supported enables the row; not granted but supported shows the alert. After
        // SDK_UNAVAILABLE, both cases are skipped.
        if (!isGoogleHealthPermissionsGranted && isGoogleHealthSupported) {
          showPermissionDialogs()
        } else if (isGoogleHealthPermissionsGranted && isGoogleHealthSupported) {
          // Passing false leaves the sync switch unchecked, so the user still has to turn sync on.
          enableGoogleSyncRow(false)
        }
      }
    }
    // The back button lives inside the included header layout, so it is looked up by id.
    binding.header.findViewById<ImageView>(com.fendebex.pulse.R.id.backButton).setOnClickListener {
      onBoardingListener?.onBackClicked("stepCounterFragment")
    }

    binding.btnStepCounterOnboarding.setOnClickListener {
      onBoardingListener?.onClickedNextButton("stepCounterFragment")
    }
    binding.tvStepCounterOnboarding.text = bottomMessageText
    binding.tvStepCounterOnboarding.setOnClickListener {
      onBoardingListener?.onClickedTutorialVideoButton("stepCounterFragment")
    }
  }

  /**
   * Sends the current isStepCounterEnabled value. The MAC address is null when the host has no
   * device.
   */
  private fun sendDeviceSettingsToCore() {
    when (val activity = activity) {
      is Core2OnboardingActivity -> {
        activity.mainService?.let {
          it.debugBleSbDevice(activity.device?.macAddress, SbBleDebugType.STEP_COUNTER, isStepCounterEnabled)
        }
      }
      is SparkOnboardingActivity -> {
        activity.mainService?.let {
          it.debugBleSbDevice(activity.device?.macAddress, SbBleDebugType.STEP_COUNTER, isStepCounterEnabled)
        }
      }
    }
  }

  private fun checkGoogleHealthPermissions() {
    val requestPermissionActivityContract = PermissionController.createRequestPermissionResultContract()

    // Receives the set of granted permissions. If the user grants nothing, only the log line runs
    // and the alert stays visible.
    requestPermissions = registerForActivityResult(requestPermissionActivityContract) { granted ->
      if (granted.containsAll(PERMISSIONS)) {
        updateLog("permissions granted by user")
        isGoogleHealthPermissionsGranted = true
        isGoogleSyncEnabled = true
        // Stored at once instead of waiting for onPause.
        SharedPreferencesUtils.setBoolean(requireActivity(), "is_google_sync_enabled", isGoogleSyncEnabled)
        // With SDK_AVAILABLE and the grant now true, this hides the alert and runs
        // checkGoogleSync.
        checkGoogleHealthSDKStatus()
        if (isStepCounterEnabled && isGoogleSyncEnabled) {
          onBoardingListener?.enableGoogleHealthSync()
        }
      } else {
        updateLog("lack of permissions, user not granted all permissions")
      }
    }
  }

  // update the sync row from the step counter state and the permission status.
  private fun checkGoogleSync() {
    updateLog("check google sync with permission $isGoogleHealthPermissionsGranted")
    // Returning here keeps the row disabled whatever the permission state is.
    if (!isStepCounterEnabled) {
      hideAlertDialog()
      disableGoogleSyncRow()
      return
    }
    // The switch is checked only when both flags are true, as they are right after the permission
    // callback succeeds.
    enableGoogleSyncRow(isGoogleHealthPermissionsGranted && isGoogleSyncEnabled)
    if (isGoogleHealthPermissionsGranted) {
      hideAlertDialog()
      // Replaces the listener set just before by enableGoogleSyncRow with one that behaves the
      // same.
      binding.swStatus2.setOnCheckedChangeListener { _, on ->
        isGoogleSyncEnabled = on

        // Turning sync off while the step counter is on leaves the row enabled.
        if (!on && !isStepCounterEnabled) {
          disableGoogleSyncRow()
        }

        // Only turning sync on notifies the listener; turning it off sends nothing.
        if (isGoogleSyncEnabled) {
          Log.d("MC_", "syncing step counter@Onboarding")
          onBoardingListener?.enableGoogleHealthSync()
        }
      }
    }
  }

  private fun disableGoogleSyncRow() {
    // Unchecking happens before disabling, so the current listener still sees the change to false.
    binding.swStatus2.isChecked = false
    binding.swStatus2.isEnabled = false
    binding.clHealthConnectSync.alpha = 0.25f
  }

  private fun enableGoogleSyncRow(status: Boolean) {
    // isChecked is set before the listener is replaced, so a change here runs the previous
    // listener, if there is one.
    binding.swStatus2.isChecked = status
    binding.swStatus2.isEnabled = true
    binding.clHealthConnectSync.alpha = 1f
    binding.swStatus2.setOnCheckedChangeListener { _, on ->
      isGoogleSyncEnabled = on

      if (!on && !isStepCounterEnabled) {
        disableGoogleSyncRow()
      }

      if (isGoogleSyncEnabled) {
        Log.d("MC_", "syncing step counter@Onboarding")
        onBoardingListener?.enableGoogleHealthSync()
      }
    }
  }

  private fun requestPermissionsActivityContract() {
    // Uses the launcher registered in onCreate; the result arrives in its callback.
    requestPermissions.launch(PERMISSIONS)
  }

  /**
   * Returns false when the client is null. onResume catches an UnsupportedOperationException from
   * this call.
   */
  internal suspend fun hasAllPermissions(permissions: Set<String>): Boolean =
    healthConnectClient?.permissionController
      ?.getGrantedPermissions()
      ?.containsAll(permissions) ?: false

  private fun showUnsupportedDialog() {
    val icon = com.fendebex.pulse.R.drawable.ic_alert_red
    val title = resources.getString(R.string.STEP_COUNTER_ERROR_NOT_SUPPORTED)
    val description = resources.getString(R.string.STEP_COUNTER_ERROR_NOT_SUPPORTED_DESCRIPTION)
    // With showButton false, the button is hidden, so this lambda is never wired to a click.
    updateAlertDialog(icon, title, description, showButton = false) {
      // no button, do nothing
    }
  }

  private fun checkGoogleHealthSDKStatus() {
    // Status values not matched below change nothing.
    val status = HealthConnectClient.getSdkStatus(requireActivity())
    when (status) {
      HealthConnectClient.SDK_UNAVAILABLE -> {
        isGoogleHealthSupported = false
        // The switch is not unchecked here, but onPause will store false for the step counter.
        isStepCounterEnabled = false
        // disable the sync row
        disableGoogleSyncRow()
        showUnsupportedDialog()
        updateLog("This is device is not supported for some reasons, SDK and APP both unavailable, version = ${Build.VERSION.RELEASE}")
        return
      }
      HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED -> {
        updateLog("SDK is not available and android SDK is : ${Build.VERSION.RELEASE}")
        // if the health connect app is not installed, then ask user to install the health connect app
        if (!isGoogleHealthInstalled) {
          val icon = com.fendebex.pulse.R.drawable.ic_alert_red
          val title = resources.getString(R.string.STEP_COUNTER_ERROR_APP_MISSING)
          val description = resources.getString(R.string.STEP_COUNTER_ERROR_APP_MISSING_DESCRIPTION)
          val buttonText = resources.getString(R.string.STEP_COUNTER_ERROR_APP_MISSING_BUTTON_TEXT)
          updateAlertDialog(icon, title, description, buttonText, true) {
            // launch google health installation page
            installGoogleHealthApp()
          }
        }
      }
      HealthConnectClient.SDK_AVAILABLE -> {
        updateLog("SDK is available and android SDK is : ${Build.VERSION.RELEASE}")
        // user has granted the permissions and hide the alert dialog;
        if (isGoogleHealthPermissionsGranted) {
          hideAlertDialog()
          checkGoogleSync()
        }
      }
    }
  }

  private fun showPermissionDialogs() {
    val icon = com.fendebex.pulse.R.drawable.ic_step_counter_heart
    val title = resources.getString(R.string.STEP_COUNTER_GOOGLE_HEALTH_PERMISSION)
    val description = resources.getString(R.string.STEP_COUNTER_GOOGLE_HEALTH_PERMISSIOIN_DESCRIPTION)
    // Android 14 and higher request permissions in the app; older versions open the Health Connect
    // settings action.
    val buttonText =
      if (isAndroid14OrHigher()) {
        resources.getString(R.string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_BUTTON_TITLE)
      } else {
        resources.getString(R.string.ALERT_AFFIRMATIVE_ACTION_COULD_NOT_CONNECT)
      }

    updateAlertDialog(icon, title, description, buttonText, true) {
      if (isAndroid14OrHigher()) {
        requestPermissionsActivityContract()
      } else {
        // launch settings page
        val intent =
          Intent().apply {
            action = HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS
          }
        // If no activity handles the action, the installed flag is refreshed and the status check
        // re-runs, which may replace this alert with the install or unsupported message.
        try {
          startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
          Log.w("MC_", "Health Connect settings activity is unavailable", ex)
          isGoogleHealthInstalled = isAppInstalled(requireContext(), providerPackageName)
          checkGoogleHealthSDKStatus()
        }
      }
    }
  }

  /**
   * UPSIDE_DOWN_CAKE is API 34, where checkIfGoogleHealthAvailable treats Health Connect as
   * present without a package lookup.
   */
  private fun isAndroid14OrHigher(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE

  private fun updateAlertDialog(
    icon: Int,
    title: String,
    description: String,
    btnText: String? = null,
    showButton: Boolean = true,
    onClickedActionButton: () -> Unit,
  ) {
    // The panel is made visible before its contents are filled.
    showAlertDialog()
    binding.ivAlertIcon.setImageResource(icon)
    binding.tvAlertTitle.text = title
    binding.tvAlertSubTitle.text = description
    if (!showButton) {
      binding.btnDialogConfirm.gone()
      return
    }
    binding.btnDialogConfirm.visible()
    binding.btnDialogConfirm.text = btnText
    binding.btnDialogConfirm.setOnClickListener {
      onClickedActionButton()
    }
  }

  override fun onResume() {
    super.onResume()
    // Both default to false, and the values come from onPause or the permission callback.
    isStepCounterEnabled = SharedPreferencesUtils.getBoolean(requireActivity(), "is_step_counter_enabled", false)
    isGoogleSyncEnabled = SharedPreferencesUtils.getBoolean(requireActivity(), "is_google_sync_enabled", false)
    // A change of checked state here runs the swStatus listener. Restoring true can send device
    // settings and open the alert before the coroutine below has updated the permission flag.
    binding.swStatus.isChecked = isStepCounterEnabled
    binding.swStatus2.isChecked = isGoogleSyncEnabled

    isGoogleHealthInstalled = isAppInstalled(requireContext(), providerPackageName)

    // Tied to the fragment's lifecycle, so it is cancelled when the fragment is destroyed.
    lifecycleScope.launch {
      try {
        // The result is awaited at once, so this behaves like a direct call.
        val granted = async { hasAllPermissions(PERMISSIONS) }
        isGoogleHealthPermissionsGranted = granted.await()
      } catch (e: UnsupportedOperationException) {
        checkGoogleHealthSDKStatus()
      }

      // With the step counter off, the screen keeps its current state.
      if (isStepCounterEnabled) {
        updateLog("the permissions status is $isGoogleHealthPermissionsGranted")
        // if the step counter is enabled but the permissions are missing, then show the dialog
        if (!isGoogleHealthPermissionsGranted) {
          showPermissionDialogs()
        } else {
          checkGoogleHealthSDKStatus()
        }
      }
    }
  }

  override fun onPause() {
    super.onPause()
    // Saved on every pause so that the next onResume restores both switches.
    SharedPreferencesUtils.setBoolean(requireActivity(), "is_step_counter_enabled", isStepCounterEnabled)
    SharedPreferencesUtils.setBoolean(requireActivity(), "is_google_sync_enabled", isGoogleSyncEnabled)
  }

  private fun showAlertDialog() {
    binding.clAlert.visible()
  }

  private fun hideAlertDialog() {
    binding.clAlert.gone()
  }

  private fun isAppInstalled(context: Context, packageName: String): Boolean =
    try {
      // Flag 0 asks for no extra package details; only whether the lookup throws matters.
      context.packageManager.getPackageInfo(packageName, 0)
      true
    } catch (e: PackageManager.NameNotFoundException) {
      false
    }

  private fun installGoogleHealthApp() {
    // The url value is percent-encoded so it stays a single query parameter.
    val uriString =
      "market://details?id=$providerPackageName&url=healthconnect%3A%2F%2Fonboarding"
    startActivity(
      Intent(Intent.ACTION_VIEW).apply {
        // Pins the intent to the store package, so no other app can handle the link.
        setPackage("com.android.vending")
        data = Uri.parse(uriString)
        putExtra("overlay", true)
        putExtra("callerId", requireActivity().packageName)
      }
    )
  }

  private fun updateLog(textToAdd: String) {
    Log.d("MC_", textToAdd)
  }

  private fun checkIfGoogleHealthAvailable(): Boolean {
    // Each access to healthConnectClient runs this, so it also refreshes isGoogleHealthInstalled.
    isGoogleHealthInstalled = isAppInstalled(requireContext(), providerPackageName)
    if (isAndroid14OrHigher()) {
      return true
    } else {
      return isGoogleHealthInstalled
    }
  }

}
