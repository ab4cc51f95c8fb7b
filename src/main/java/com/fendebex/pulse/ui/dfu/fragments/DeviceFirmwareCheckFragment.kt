/*
 * Runs a firmware update screen. It checks whether a device's firmware is current, lets the user
 * start an update, downloads the firmware file through the Parse SDK, hands the device to the host
 * activity for the DFU transfer, and shows progress until the update succeeds or fails. The screen
 * is a Compose FirmwareUpdateScreen that reads the observable uiState field, and each
 * build*UiState method replaces that field as a whole. Phase and progress live in the shared
 * DfuViewModel (dfuState, transmissionPercentage, filePath, currentStep). The fragment both writes
 * and observes those values, so a recreated fragment picks up where the view model left off. The
 * host activity must implement OnDfuInteractionListener, which does the mode changes and
 * connections, and writing currentStep is how the fragment asks it to change step or close.
 */
package com.fendebex.pulse.ui.dfu.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.fendebex.commons.R
import com.fendebex.commons.util.FileUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.pulse.ui.dfu.DfuViewModel
import com.fendebex.pulse.ui.dfu.compose.FirmwareUpdateScreen
import com.fendebex.pulse.ui.dfu.compose.FirmwareUpdateScreenMode
import com.fendebex.pulse.ui.dfu.compose.FirmwareUpdateUiState
import com.fendebex.pulse.ui.dfu.contracts.OnDfuInteractionListener
import com.fendebex.pulse.ui.dfu.enums.DfuStateEnum
import com.fendebex.pulse.ui.dfu.enums.DfuStepEnum
import com.fendebex.pulse.ui.onboarding.OnboardingActivity
import com.fendebex.pulse.utilities.FirmwareDownloader
import com.fendebex.pulse.utilities.Utils
import java.io.File
import java.io.IOException

class DeviceFirmwareCheckFragment : BaseDfuFragment() {

  /**
   * Set in onAttach and cleared in onDetach. Every call goes through ?., so requests made while
   * detached are silently dropped.
   */
  private var listener: OnDfuInteractionListener? = null
  /**
   * Kept so stopFirmwareDownloadAndExit can cancel a download that is still running.
   */
  private var firmwareParseFile: com.parse.ParseFile? = null

  private var isDownloadingTheFirmwareFile = false
  /**
   * Latches after the first DONE_SUCCEEDED is handled. It keeps the screen in Updated mode even if
   * later events arrive.
   */
  private var hasHandledSuccess = false
  /**
   * Ensures the disconnect-and-reconnect after a successful DFU is requested only once.
   */
  private var hasRestoredGattAfterDfu = false
  /**
   * Set before the failure dialog is shown and not cleared here, so repeated failures show a
   * single dialog.
   */
  private var isErrorDialogVisible = false

  /**
   * Compose state: each assignment recomposes FirmwareUpdateScreen. The placeholder has an empty
   * description because getString needs an attached context, so onCreate replaces it.
   */
  private var uiState: FirmwareUpdateUiState by mutableStateOf(
    FirmwareUpdateUiState(
      mode = FirmwareUpdateScreenMode.UpdateAvailable,
      descriptionText = "",
    )
  )

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Shows the checking layout until flipAndFillUi or an updating state takes over.
    uiState = buildCheckingUiState()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    // Hidden here and again in onResume, so the bar stays hidden when the host shows it again
    // while this fragment is on screen.
    hideActivityToolbar()
    return ComposeView(requireContext()).apply {
      // Disposes the composition when the view's lifecycle is destroyed, not when the fragment is,
      // so a recreated view builds a fresh composition.
      setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
      setContent {
        FirmwareUpdateScreen(
          uiState = uiState,
          onBackClick = ::handleNavigationClick,
          onUpdateClick = ::handleUpdateClick,
          onDoneClick = ::handleDoneClick,
        )
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Resumes an update instead of re-checking when the device is in recovery mode, the step is
    // already updating, or dfuState lies between DOWNLOADING (inclusive) and DONE_SUCCEEDED
    // (exclusive). startFirmwareFlow then decides whether anything needs restarting.
    if (deviceToUpgrade?.isInRecoveryMode == true ||
      viewModel.currentStep.value == DfuStepEnum.STEP_DFU_UPDATING ||
      isFirmwareFlowRunning()
    ) {
      uiState = buildUpdatingUiState(
        progressPercent = viewModel.transmissionPercentage.value ?: 0,
        progressLabel = statusTextForState(viewModel.dfuState.value),
      )
      startFirmwareFlow()
    } else {
      flipGuiOrQueryFirmware()
    }
  }

  override fun onResume() {
    super.onResume()
    hideActivityToolbar()
  }

  private fun hideActivityToolbar() {
    (activity as? AppCompatActivity)?.supportActionBar?.hide()
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    try {
      // The host must implement the listener. A failed cast is handed to
      // Utils.throwClassCastException with the activity and a message.
      listener = activity as OnDfuInteractionListener
    } catch (e: ClassCastException) {
      Utils.throwClassCastException(activity, "must implement OnDfuInteractionListener")
    }
  }

  override fun onDetach() {
    super.onDetach()
    listener = null
  }

  /**
   * Both observers feed rebuildUpdatingUiStateIfNeeded, so the screen follows the view model only
   * while it is in Updating or Updated mode.
   */
  override fun subscribeToModel(viewModel: DfuViewModel) {
    super.subscribeToModel(viewModel)

    viewModel.transmissionPercentage.observe(this) { percentage ->
      if (!hasHandledSuccess) {
        val currentState = viewModel.dfuState.value
        // Enum comparison uses declaration order. Example: percentage 12 while dfuState is null or
        // any constant declared before TRANSFERRING_FILE moves the state to TRANSFERRING_FILE.
        // Percentage 0 changes nothing, and later states are never moved back.
        if (percentage > 0 && (currentState == null || currentState < DfuStateEnum.TRANSFERRING_FILE)) {
          viewModel.dfuState.value = DfuStateEnum.TRANSFERRING_FILE
        }
      }
      rebuildUpdatingUiStateIfNeeded()
    }

    viewModel.dfuState.observe(this) { dse: DfuStateEnum ->
      if (dse == DfuStateEnum.DONE_SUCCEEDED) {
        // All other states, DONE_FAILED included, only refresh the progress view.
        firmwareUpdateFinished()
      } else {
        rebuildUpdatingUiStateIfNeeded()
      }
    }
  }

  private fun handleNavigationClick() {
    // Back during an update opens a confirmation instead of leaving. In every other mode it closes
    // directly.
    if (uiState.mode == FirmwareUpdateScreenMode.Updating) {
      requestCancelUpdate()
    } else {
      closeFirmwareFlow()
    }
  }

  /**
   * Lets the host route the system back press through the same confirmation logic.
   */
  fun onBack() {
    handleNavigationClick()
  }

  fun isUpdatingFirmware(): Boolean = uiState.mode == FirmwareUpdateScreenMode.Updating

  private fun closeFirmwareFlow() {
    restoreGattAfterSuccessfulDfuIfNeeded()
    // Writing STEP_DFU_CLOSE_ACTIVITY is the request for the host to close the flow. The GATT
    // restore runs first so it still has the device.
    viewModel.currentStep.value = DfuStepEnum.STEP_DFU_CLOSE_ACTIVITY
  }

  private fun handleUpdateClick() {
    // A critically low battery blocks both update paths below and only shows the warning.
    if (deviceToUpgrade?.isBatteryCriticallyLow == true) {
      showLowBatteryDialog()
      return
    }

    // A Pulse updates on its own screen (PulseDfuFragment: download, unpacking, bootloader).
    if (deviceToUpgrade?.sbDeviceType() == SbDeviceType.PULSE_DEVICE) {
      viewModel.currentStep.value = DfuStepEnum.STEP_DFU_UPDATING
      return
    }

    startUpdatingInPlace()
  }

  private fun startUpdatingInPlace() {
    // Switches to the progress layout right away with whatever the view model already holds,
    // before the asynchronous query or download begins.
    uiState = buildUpdatingUiState(
      progressPercent = viewModel.transmissionPercentage.value ?: 0,
      progressLabel = statusTextForState(viewModel.dfuState.value),
    )
    startFirmwareFlow()
  }

  private fun startFirmwareFlow() {
    // Once dfuState has passed DOWNLOADED, the flow is already under way. A second start would
    // repeat the mode change, so only the view is refreshed.
    if (!shouldStartFirmwareFlow()) {
      rebuildUpdatingUiStateIfNeeded()
      return
    }

    val sharedFirmwareParseFile = viewModel.getFirmwareParseFile()
    val sharedFirmwareParseObject = firmwareParseObject
    when {
      // Order matters. Without both a firmware object and its file, everything is queried again.
      // With them, the file is downloaded if the view model asks for it or no local file exists.
      // Only otherwise does the update start.
      sharedFirmwareParseObject == null || sharedFirmwareParseFile == null -> queryFirmwareAndStart()
      viewModel.shouldDownloadParseFile() || !isFirmwareFileReady() -> downloadParseFileAndStartFirmwareUpdate(sharedFirmwareParseFile)
      else -> startFirmwareUpdate()
    }
  }

  private fun shouldStartFirmwareFlow(): Boolean {
    // Only states up to and including DOWNLOADED allow a (re)start. A null state counts as not
    // started.
    return when (viewModel.dfuState.value) {
      null,
      DfuStateEnum.UNKNOWN,
      DfuStateEnum.NOT_STARTED,
      DfuStateEnum.DOWNLOADING,
      DfuStateEnum.DOWNLOADED -> true
      else -> false
    }
  }

  private fun isFirmwareFlowRunning(): Boolean {
    val state = viewModel.dfuState.value ?: return false
    return state >= DfuStateEnum.DOWNLOADING && state < DfuStateEnum.DONE_SUCCEEDED
  }

  private fun isFirmwareFileReady(): Boolean {
    // A path counts as ready only when it is non-blank and names an existing regular file on disk.
    return viewModel.filePath.value.let { path ->
      !path.isNullOrBlank() && File(path).isFile
    }
  }

  private fun queryFirmwareAndStart() {
    // Set before the query so that a recreated view treats the flow as running and resumes rather
    // than re-checking.
    viewModel.dfuState.value = DfuStateEnum.DOWNLOADING
    val firmwareDownloader = FirmwareDownloader()
    firmwareDownloader.setQueryListener(object : FirmwareDownloader.FirmwareQueryListener {
      override fun onFirmwareQueried(firmwareParseObject: com.parse.ParseObject?, firmwareComparison: Int) {
        if (firmwareParseObject != null) {
          this@DeviceFirmwareCheckFragment.firmwareParseObject = firmwareParseObject
          this@DeviceFirmwareCheckFragment.firmwareComparison = firmwareComparison
          viewModel.firmwareParseObject.value = firmwareParseObject
          viewModel.firmwareComparison.value = firmwareComparison

          // The file is read from the object's "file" field. An object without one fails the flow
          // like a missing object.
          val parseFile = firmwareParseObject.getParseFile("file")
          if (parseFile != null) {
            downloadParseFileAndStartFirmwareUpdate(parseFile)
          } else {
            stopFirmwareDownloadAndExit()
          }
        } else {
          stopFirmwareDownloadAndExit()
        }
      }

      override fun onInternetError(exception: Exception) {
        if (exception != null) {
          SbLog.log(exception)
        }
        stopFirmwareDownloadAndExit()
      }
    })
    firmwareDownloader.query(deviceToUpgrade)
  }

  private fun downloadParseFileAndStartFirmwareUpdate(firmwareParseFile: com.parse.ParseFile) {
    // Sets dfuState to DOWNLOADING again, which keeps shouldStartFirmwareFlow true until the
    // callback marks the file DOWNLOADED.
    this.firmwareParseFile = firmwareParseFile
    isDownloadingTheFirmwareFile = true
    viewModel.dfuState.value = DfuStateEnum.DOWNLOADING

    firmwareParseFile.getFileInBackground(
      { file, parseException ->
        if (parseException == null && file != null) {
          try {
            // If the fragment detached during the download, nothing is stored and dfuState stays
            // DOWNLOADING.
            val context = context ?: run {
              isDownloadingTheFirmwareFile = false
              return@getFileInBackground
            }
            val fileName = file.name
            FileUtils.storeFileInInternalStorage(context, file, fileName)
            // The recorded path is filesDir/fileName, which isFirmwareFileReady checks before any
            // update starts.
            val filePath = File(context.filesDir, fileName).path
            viewModel.filePath.value = filePath
            isDownloadingTheFirmwareFile = false
            viewModel.dfuState.value = DfuStateEnum.DOWNLOADED
            // Runs after dfuState is set to DOWNLOADED, so the shouldStartFirmwareFlow guard
            // inside startFirmwareUpdate lets it continue.
            startFirmwareUpdate()
          } catch (exception: IOException) {
            SbLog.loge(TAG, "IO exception while saving firmware: $exception")
            stopFirmwareDownloadAndExit()
          }
        } else {
          if (parseException != null) {
            SbLog.log(parseException)
          }
          stopFirmwareDownloadAndExit()
        }
      },
      { percentDone ->
        SbLog.log(TAG, "Firmware download percentDone: $percentDone")
      },
    )
  }

  private fun startFirmwareUpdate() {
    // Without a local file, the update re-downloads from the view model's Parse file if there is
    // one, and otherwise fails the flow.
    if (!isFirmwareFileReady()) {
      SbLog.loge(TAG, "Can't start Core firmware update without a local firmware ZIP")
      viewModel.getFirmwareParseFile()?.let {
        downloadParseFileAndStartFirmwareUpdate(it)
      } ?: stopFirmwareDownloadAndExit()
      return
    }

    // A device in recovery mode is asked to connect directly in DFU mode. This skips the start
    // guard, so it repeats on every call.
    if (deviceToUpgrade?.isInRecoveryMode == true) {
      // The state only moves forward: a null state counts as ordinal 0, and any state already at
      // or past CHANGING_TO_DFU_MODE is kept.
      if ((viewModel.dfuState.value?.ordinal ?: 0) < DfuStateEnum.CHANGING_TO_DFU_MODE.ordinal) {
        viewModel.dfuState.value = DfuStateEnum.CHANGING_TO_DFU_MODE
      }
      listener?.onConnectToDfuMode(deviceToUpgrade)
      rebuildUpdatingUiStateIfNeeded()
      return
    }

    if (!shouldStartFirmwareFlow()) {
      rebuildUpdatingUiStateIfNeeded()
      return
    }

    if ((viewModel.dfuState.value?.ordinal ?: 0) < DfuStateEnum.CHANGING_TO_DFU_MODE.ordinal) {
      viewModel.dfuState.value = DfuStateEnum.CHANGING_TO_DFU_MODE
    }
    // Without a MAC address, no mode change is requested, even though dfuState has already
    // advanced.
    deviceToUpgrade?.macAddress?.let { listener?.onChangeToDfuMode(it) }
    rebuildUpdatingUiStateIfNeeded()
  }

  private fun firmwareUpdateFinished() {
    // The dfuState observer can deliver DONE_SUCCEEDED more than once. This guard keeps the
    // success screen from being rebuilt.
    if (hasHandledSuccess) {
      return
    }

    hasHandledSuccess = true
    uiState = buildUpdatingUiState(
      mode = FirmwareUpdateScreenMode.Updated,
      progressPercent = 100,
      progressLabel = getString(R.string.DFU_STATE_DESCRIPTION_INSTALLING),
    ).copy()
  }

  private fun showLowBatteryDialog() {
    val dialog = BasicMaterialDialog.getInstance(
      getString(R.string.BATTERY_TOO_LOW_ALERT_TITLE),
      getString(R.string.UPDATE_FIRMWARE_ERROR_LOW_BATTERY),
      com.fendebex.pulse.R.drawable.ic_battery_low_dialog_alert_icon,
      getString(R.string.GENERAL_ACKNOWLEDGE),
    )
    dialog.show(requireActivity().supportFragmentManager, "onLowBattery")
  }

  private fun flipGuiOrQueryFirmware() {
    when {
      // A known firmware object or a comparison of 0 (up to date) is enough to fill the screen
      // without another network query.
      firmwareParseObject != null -> {
        flipAndFillUi()
      }

      firmwareComparison == 0 -> {
        flipAndFillUi()
      }

      else -> {
        val downloader = FirmwareDownloader()
        downloader.setQueryListener(object : FirmwareDownloader.FirmwareQueryListener {
          override fun onFirmwareQueried(firmwareParseObject: com.parse.ParseObject?, firmwareComparison: Int) {
            this@DeviceFirmwareCheckFragment.firmwareParseObject = firmwareParseObject
            this@DeviceFirmwareCheckFragment.firmwareComparison = firmwareComparison
            viewModel.firmwareParseObject.value = firmwareParseObject
            viewModel.firmwareComparison.value = firmwareComparison
            flipAndFillUi()
          }

          override fun onInternetError(exception: Exception) {
            if (exception != null) {
              SbLog.log(exception)
            }
            // getString needs an attached fragment. If the query fails after detaching, the
            // description is left unchanged.
            if (isAdded) {
              uiState = uiState.copy(
                descriptionText = getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
              )
            }
          }
        })
        downloader.query(deviceToUpgrade)
      }
    }
  }

  private fun flipAndFillUi() {
    // Queries can finish after the fragment is detached. Building states then would call getString
    // without a context.
    if (!isAdded) {
      return
    }

    // -1: firmware revision unknown, 0: up to date, anything else: update available
    when (firmwareComparison) {
      -1 -> uiState = buildUndefinedFirmwareUiState()
      0 -> uiState = buildUpToDateUiState()
      else -> uiState = buildUpdateAvailableUiState()
    }
  }

  /**
   * Uses UpdateAvailable mode with the generic description as the placeholder while the comparison
   * is still unknown.
   */
  private fun buildCheckingUiState(): FirmwareUpdateUiState {
    return FirmwareUpdateUiState(
      mode = FirmwareUpdateScreenMode.UpdateAvailable,
      descriptionText = getString(R.string.FIRMWARE_UPDATE_DESCRIPTION),
      progressLabel = getString(R.string.DEVICE_SETTINGS_FIRMWARE_),
    )
  }

  private fun buildUpToDateUiState(): FirmwareUpdateUiState {
    return FirmwareUpdateUiState(
      mode = FirmwareUpdateScreenMode.UpToDate,
      descriptionText = getString(R.string.WEARABLE_UP_TO_DATE_MESSAGE),
      firmwareVersion = deviceToUpgrade?.firmwareRevision?.toString().orEmpty(),
    )
  }

  private fun buildUndefinedFirmwareUiState(): FirmwareUpdateUiState {
    val undefinedDescription = getString(R.string.BLUETOOTH_ERROR_DIS_FIRMWARE_REVISION_NOT_FOUND_MESSAGE_PART_1)
    // For CORE_DEVICE, every "Pulse" in the shared message becomes "Core". Other types get the
    // text unchanged.
    val boldDescription = if (deviceToUpgrade?.sbDeviceType() == SbDeviceType.CORE_DEVICE) {
      undefinedDescription.replace("Pulse", "Core")
    } else {
      undefinedDescription
    }
    // Reuses UpToDate mode, so an unknown revision offers no update button path of its own.
    return FirmwareUpdateUiState(
      mode = FirmwareUpdateScreenMode.UpToDate,
      descriptionText = boldDescription,
    )
  }

  private fun buildUpdateAvailableUiState(): FirmwareUpdateUiState {
    return FirmwareUpdateUiState(
      mode = FirmwareUpdateScreenMode.UpdateAvailable,
      firmwareVersion = viewModel.getFirmwareRevision(),
      descriptionText = getString(R.string.FIRMWARE_UPDATE_DESCRIPTION),
      progressLabel = getString(R.string.NOT_STARTED_GENERAL),
      progressPercent = 0,
      changeLogRows = viewModel.getFirmwareChangeLogRows(),
    )
  }

  /**
   * Only refreshes screens already in Updating or Updated. Check results and the initial layout
   * are never overwritten by view model events.
   */
  private fun rebuildUpdatingUiStateIfNeeded() {
    if (!isAdded && context == null) {
      return
    }
    if (uiState.mode != FirmwareUpdateScreenMode.Updating && uiState.mode != FirmwareUpdateScreenMode.Updated) {
      return
    }

    // hasHandledSuccess keeps Updated even if dfuState later changes. Example: DONE_SUCCEEDED
    // followed by a disconnect state still shows 100 percent.
    val mode = if (viewModel.dfuState.value == DfuStateEnum.DONE_SUCCEEDED || hasHandledSuccess) {
      FirmwareUpdateScreenMode.Updated
    } else {
      FirmwareUpdateScreenMode.Updating
    }
    uiState = buildUpdatingUiState(
      mode = mode,
      progressPercent = if (mode == FirmwareUpdateScreenMode.Updated) 100 else viewModel.transmissionPercentage.value ?: 0,
      progressLabel = statusTextForState(viewModel.dfuState.value),
    )
  }

  private fun buildUpdatingUiState(
    mode: FirmwareUpdateScreenMode = FirmwareUpdateScreenMode.Updating,
    progressPercent: Int,
    progressLabel: String,
  ): FirmwareUpdateUiState {
    return FirmwareUpdateUiState(
      mode = mode,
      firmwareVersion = viewModel.getFirmwareRevision(),
      descriptionText = getString(R.string.FIRMWARE_UPDATE_DESCRIPTION),
      progressLabel = progressLabel,
      progressPercent = progressPercent.coerceIn(0, 100),
      changeLogRows = viewModel.getFirmwareChangeLogRows(),
    )
  }

  private fun statusTextForState(state: DfuStateEnum?): String {
    // The when is exhaustive over the enum, so adding a constant forces a choice of label here.
    // Every state from DOWNLOADED through DONE_SUCCEEDED shares the installing label.
    val statusResId = when (state) {
      null,
      DfuStateEnum.UNKNOWN,
      DfuStateEnum.NOT_STARTED -> R.string.NOT_STARTED_GENERAL
      DfuStateEnum.DOWNLOADING -> R.string.DEVICE_FIRMWARE_UPDATE_DOWNLOADING
      DfuStateEnum.DOWNLOADED,
      DfuStateEnum.CHANGING_TO_DFU_MODE,
      DfuStateEnum.CONNECTING_OR_BONDING,
      DfuStateEnum.CONNECTED_AND_BONDED,
      DfuStateEnum.STARTING,
      DfuStateEnum.TRANSFERRING_FILE,
      DfuStateEnum.FINISHING_UP,
      DfuStateEnum.DISCONNECTING_FROM_DFU,
      DfuStateEnum.DONE_SUCCEEDED -> R.string.DFU_STATE_DESCRIPTION_INSTALLING
      DfuStateEnum.DONE_FAILED -> R.string.BLUETOOTH_ERROR_FOTA_TRANSMISSION_TITLE
    }
    return getString(statusResId)
  }

  private fun handleDoneClick() {
    restoreGattAfterSuccessfulDfuIfNeeded()
    // From settings, the activity returns RESULT_OK with close_settings_after_dfu set, so the
    // caller can close settings too, and the flow closes. Onboarding is skipped.
    if (fromSettings) {
      requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("close_settings_after_dfu", true))
      viewModel.currentStep.value = DfuStepEnum.STEP_DFU_CLOSE_ACTIVITY
      return
    }

    // Outside settings, onboarding continues. The view model decides whether the firmware GIF
    // screen or the play-pause setup comes next.
    if (viewModel.hasGifForDfu()) {
      openFirmwareGif(deviceToUpgrade)
    } else {
      openPlayPauseOnboarding(deviceToUpgrade)
    }
  }

  private fun openFirmwareGif(device: SbDevice?) {
    val activity = activity ?: return
    val intent = Intent(activity, OnboardingActivity::class.java).apply {
      action = "com.fendebex.pulse.ACTION_SETUP_FIRMWARE_GIF"
      putExtra("from_settings", fromSettings)
      putExtra("com.fendebex.pulse.DEVICES", device)
      // Assigning flags replaces any earlier flags. CLEAR_TOP is then added on top of NEW_TASK.
      flags = Intent.FLAG_ACTIVITY_NEW_TASK
      addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }
    startActivity(intent)
  }

  private fun openPlayPauseOnboarding(device: SbDevice?) {
    val activity = activity ?: return
    val intent = Intent(activity, OnboardingActivity::class.java)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    intent.action = "com.fendebex.pulse.ACTION_SETUP_PLAY_PAUSE"
    intent.putExtra("com.fendebex.pulse.DEVICES", device)
    intent.putExtra("from_settings", fromSettings)
    startActivity(intent)
  }

  private fun requestCancelUpdate() {
    if (activity == null) {
      return
    }

    val dialog = BasicMaterialDialog.getInstance(
      getString(R.string.CANCEL_FIRMWARE_UPDATE_ALERT_TITLE),
      getString(R.string.CANCEL_FIRMWARE_UPDATE_ALERT_MESSSAGE),
      null,
      getString(R.string.CANCEL_FIRMWARE_UPDATE_ALERT_ACTION_CANCEL),
      getString(R.string.CANCEL_FIRMWARE_UPDATE_ALERT_ACTION_CONTINUE),
      null,
    )
    // Only the first action, labelled cancel, gets a listener. It leaves through exitThisFragment,
    // and the continue action adds no behaviour of its own.
    dialog.setAction1ClickListener {
      exitThisFragment()
    }
    dialog.show(requireActivity().supportFragmentManager, "cancelFirmwareUpdate")
  }

  private fun exitThisFragment() {
    // Falls back to the view model's device type. If both are null, the flow simply closes.
    val deviceType = deviceToUpgrade?.sbDeviceType() ?: viewModel.sbDeviceType
    if (deviceType == null) {
      SbLog.logw(TAG, "SbDeviceType is null at exitThisFragment function")
      viewModel.currentStep.value = DfuStepEnum.STEP_DFU_CLOSE_ACTIVITY
      return
    }

    // In onboarding, a Pulse returns to the connect screen and this activity finishes, skipping
    // the disconnect and close steps below.
    if (!fromSettings && deviceType == SbDeviceType.PULSE_DEVICE) {
      openPulseScan()
      return
    }

    // After success the device is reconnected normally. Otherwise any DFU connection is dropped
    // before closing.
    if (viewModel.dfuState.value == DfuStateEnum.DONE_SUCCEEDED) {
      restoreGattAfterSuccessfulDfuIfNeeded()
    } else {
      deviceToUpgrade?.macAddress?.let { listener?.onDisconnectFromDfu(it) }
    }
    viewModel.currentStep.value = DfuStepEnum.STEP_DFU_CLOSE_ACTIVITY
  }

  private fun restoreGattAfterSuccessfulDfuIfNeeded() {
    // Does nothing unless the update succeeded, and does it at most once.
    if (hasRestoredGattAfterDfu || viewModel.dfuState.value != DfuStateEnum.DONE_SUCCEEDED) {
      return
    }

    // The flag is set only once a MAC address exists, so a call without one can retry later. The
    // disconnect is requested before the reconnect.
    val macAddress = deviceToUpgrade?.macAddress ?: return
    hasRestoredGattAfterDfu = true
    listener?.onDisconnectFromDfu(macAddress)
    listener?.onConnectAfterDfuRequested(deviceToUpgrade)
  }

  private fun openPulseScan() {
    val activity = activity ?: return
    val intent = Intent(activity, OnboardingActivity::class.java).apply {
      action = "com.fendebex.pulse.ACTION_SETUP_CONNECT_PULSE"
      putExtra("from_settings", fromSettings)
    }
    startActivity(intent)
    // Finishes the DFU activity, so returning from onboarding does not land back on this screen.
    activity.finish()
  }

  private fun stopFirmwareDownloadAndExit() {
    // Marks the flow failed first, so the observers show the failure label and
    // shouldStartFirmwareFlow blocks restarts.
    viewModel.dfuState.value = DfuStateEnum.DONE_FAILED
    // Cancels any download that is still running and drops the reference.
    firmwareParseFile?.cancel()
    firmwareParseFile = null
    isDownloadingTheFirmwareFile = false

    val activity = activity
    if (activity != null && !isErrorDialogVisible) {
      isErrorDialogVisible = true
      val dialog = BasicMaterialDialog.getInstance(
        getString(R.string.BLUETOOTH_ERROR_FOTA_FETCH_FROM_CLOUD_TITLE),
        getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
        null,
        getString(R.string.GENERAL_ACKNOWLEDGE),
        null,
        null,
      )
      // Acknowledging the failure leaves through exitThisFragment, which disconnects because
      // dfuState is DONE_FAILED.
      dialog.setAction1ClickListener {
        exitThisFragment()
      }
      dialog.show(requireActivity().supportFragmentManager, "stopFirmwareDownloadAndExit")
    }
  }

  private companion object {
    /**
     * Log tag used by this fragment's SbLog calls.
     */
    private const val TAG = "DeviceFirmwareCheckFragment"
  }
}
