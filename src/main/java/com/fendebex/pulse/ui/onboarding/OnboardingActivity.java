/*
 * Hosts a device setup flow: the launching intent's action picks the first screen, and later
 * screens replace it in one holder with slide animations. Shared state lives in the DfuViewModel
 * (device to upgrade, from-settings flag, DFU state, firmware query results), which event
 * observers and the setup listener callbacks keep updated. Scanning, connecting and disconnecting
 * go through the bound main service after permission checks; on Android 12 and up a Bluetooth
 * connect/scan request uses code 164, and its result triggers the scan. Back presses first step
 * back through DFU steps, then relaunch this activity with a new action or finish, depending on
 * the visible fragment.
 */
package com.fendebex.pulse.ui.onboarding;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.companion.CompanionDeviceManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.parse.ParseObject;
import com.fendebex.bluetooth.SbCompanionRequest;
import com.fendebex.bluetooth.dfu.events.DfuEventsHub;
import com.fendebex.commons.constants.SbTransactionAnimationType;
import com.fendebex.commons.util.ContextUtils;
import com.fendebex.commons.util.SbLog;
import com.fendebex.commons.util.VersionUtils;
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog;
import com.fendebex.devices.SbDevice;
import com.fendebex.devices.events.DeviceEventHub;
import com.fendebex.pulse.bluetooth.nordic.NordicConnectionAttemptLifecycle;
import com.fendebex.pulse.services.MainServiceDeviceCommunicationKt;
import com.fendebex.pulse.services.MainServiceDfuKt;
import com.fendebex.pulse.ui.about.HtmlFragment;
import com.fendebex.pulse.ui.dfu.BaseDfuActivity;
import com.fendebex.pulse.ui.dfu.CoreRecoveryFirmwareLauncher;
import com.fendebex.pulse.ui.dfu.DfuViewModel;
import com.fendebex.pulse.ui.dfu.enums.DfuStateEnum;
import com.fendebex.pulse.ui.dfu.enums.DfuStepEnum;
import com.fendebex.pulse.ui.dfu.fragments.DeviceFirmwareBatteryCheckFragment;
import com.fendebex.pulse.ui.dfu.fragments.DeviceFirmwareCheckFragment;
import com.fendebex.pulse.ui.dfu.fragments.DeviceFirmwareGifFragment;
import com.fendebex.pulse.ui.dfu.fragments.DeviceFirmwareKeepCloseFragment;
import com.fendebex.pulse.ui.dfu.fragments.DeviceFirmwareUpdateFragment;
import com.fendebex.pulse.ui.onboarding.pulse.fragment.OnboardingPlayPauseFragment;
import com.fendebex.pulse.ui.user.UserEventHub;
import com.fendebex.pulse.utilities.FirmwareDownloader;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;
import com.fendebex.pulse.utilities.permissions.DefaultSbPermissionCompletionListener;
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils;
import com.fendebex.pulse.utilities.support.CustomerSupportUtils;
import com.vmadalin.easypermissions.EasyPermissions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class OnboardingActivity extends BaseDfuActivity implements OnSetupDeviceListener {

  /**
   * Built from the runtime class, so a subclass logs under its own simple name.
   */
  private final String TAG = getClass().getSimpleName();

  /**
   * Boolean intent extra; when true, several back and completion paths finish this activity
   * instead of relaunching it with a new action.
   */
  public static final String FROM_DEVICE_SETTINGS = "from_settings";

  /**
   * Read and written through getCurrentStep and setCurrentStep; onBackPressed reads it but writes
   * the earlier step into the view model's current step instead.
   */
  private DfuStepEnum currentStep = DfuStepEnum.STEP_DFU_CHANGE_LOG;
  /**
   * Passed into the SbCompanionRequest built when the device enters its bootloader; both fields
   * are cleared in onDestroy.
   */
  CompanionDeviceManager.Callback companionDeviceCallback = null;
  SbCompanionRequest companionRequest = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    subscribeToModel(obtainDfuViewModel());
    this.registerCompanionDeviceCallbackForOreoAndUp();
    // Both observers take this activity as owner and keep deviceToUpgrade matched to the
    // connected-device list.
    DeviceEventHub.observeConnectedDevicesSnapshot(this, e -> {
      applyConnectedDevicesSnapshot(e);
      return Unit.INSTANCE;
    });
    UserEventHub.observeUserAuth(this, auth -> {
      if ("login".equals(auth.getState()) && auth.getShowToast()) {
        // Re-emits the login state with showToast false, so when the same state is delivered again
        // the check above fails and no second toast appears.
        UserEventHub.emitUserAuth("login", false);
        // A registered user gets the login text; anyone else gets the logout text.
        String message = ParseUtilities.INSTANCE.isRegistered()
            ? getResources().getString(com.fendebex.commons.R.string.USER_LOGIN_POPUP_LOGIN)
            : getResources().getString(com.fendebex.commons.R.string.USER_POPUP_LOGOUT);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
      }
      return Unit.INSTANCE;
    });

    // The switch below needs an action, and switching on a null String throws, so an intent
    // without one closes the activity here.
    if (getIntent() == null || getIntent().getAction() == null) {
      finish();

      return;
    }

    // Stored before deviceToConnect is read, so the GIF and completed screens receive the intent's
    // device; without the extra the view model keeps its current value.
    if (getIntent().getParcelableExtra("com.fendebex.pulse.DEVICES") != null) {
      getViewModel().getDeviceToUpgrade()
          .setValue(getIntent().getParcelableExtra("com.fendebex.pulse.DEVICES"));
    }

    final SbDevice deviceToConnect = getViewModel().getDeviceToUpgrade().getValue();
    Fragment setupFragment = null;

    // Unknown actions, and the help action that only opens an email, leave setupFragment null, so
    // nothing is added to the holder.
    switch (getIntent().getAction()) {
      case "com.fendebex.pulse.ACTION_USER_TERMS_OF_USE":

        setupFragment = HtmlFragment.Companion.newInstance("terms_of_use.html",
            getResources().getString(com.fendebex.commons.R.string.ABOUT_NAVTITLE_TERMS_OF_USE));
        break;

      case "com.fendebex.pulse.ACTION_USER_PRIVACY_POLICY":

        setupFragment = HtmlFragment.Companion.newInstance("privacy_policy.html",
            getResources().getString(com.fendebex.commons.R.string.ABOUT_NAVTITLE_PRIVACY_POLICY));
        break;

      case "com.fendebex.pulse.ACTION_SETUP_HELP_FRAGMENT":

        CustomerSupportUtils.INSTANCE.sendEmail(this);
        break;

      case "com.fendebex.pulse.ACTION_SETUP_FIRMWARE_CHECK":

        // Only this action copies the from-settings flag into the view model, where
        // navigateToPreDfuScreen reads it.
        getViewModel().getFromSettings().setValue(
            getIntent().getBooleanExtra(FROM_DEVICE_SETTINGS, false));
        setupFragment = new DeviceFirmwareCheckFragment();
        break;

      case "com.fendebex.pulse.ACTION_SETUP_FIRMWARE_BATTERY_CHECK":

        setupFragment = new DeviceFirmwareBatteryCheckFragment();
        break;

      case "com.fendebex.pulse.ACTION_SETUP_FIRMWARE_KEEP_CLOSE":

        setupFragment = new DeviceFirmwareKeepCloseFragment();
        break;

      case "com.fendebex.pulse.ACTION_SETUP_FIRMWARE_GIF":

        setupFragment = DeviceFirmwareGifFragment
            .newInstance(deviceToConnect, getIntent().getBooleanExtra(FROM_DEVICE_SETTINGS, false));
        break;

      case "com.fendebex.pulse.ACTION_SETUP_FIRMWARE_UPGRADE":

        setupFragment = new DeviceFirmwareUpdateFragment();
        break;

      case "com.fendebex.pulse.ACTION_SETUP_SOFTWARE_UPDATE_COMPLETE":

        setupFragment = OnboardingSoftwareUpdateCompletedFragment
            .newInstance(deviceToConnect);
        break;
    }

    // After recreation the fragment manager restores the earlier fragment itself, so adding only
    // on a fresh start avoids a second copy in the holder.
    if (savedInstanceState == null && setupFragment != null) {
      getSupportFragmentManager()
          .beginTransaction()
          .add(com.fendebex.pulse.R.id.setupFragmentHolder, setupFragment)
          .commit();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar Up button goes through the same back logic as the system back key.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Registered in onStart and removed in onStop, so the exit broadcast is only handled while the
    // activity is started.
    ContextUtils.registerToLocalReceiver(this, mReceiver, makeIntentFilter());
  }

  @Override
  protected void onStop() {
    super.onStop();
    ContextUtils.unregisterFromLocalReceiver(this, mReceiver);
  }

  @Override
  protected void onDestroy() {
    companionDeviceCallback = null;
    companionRequest = null;
    super.onDestroy();
  }

  @Override
  public DfuViewModel obtainDfuViewModel() {
    return obtainViewModel(this, DfuViewModel.class);
  }

  @Override
  public void onBackPressed() {
    // For example, at the step whose ordinal is 3 this passes 2 to fromInt and consumes the press;
    // only at STEP_DFU_CHANGE_LOG or lower does the code below run.
    if (getCurrentStep().ordinal() > DfuStepEnum.STEP_DFU_CHANGE_LOG.ordinal()) {
      getViewModel().getCurrentStep()
          .setValue(DfuStepEnum.Companion.fromInt(getCurrentStep().ordinal() - 1));

      return;
    }

    // The default handling runs first; then a relaunch intent is prepared with NEW_TASK and
    // CLEAR_TOP, and the visible fragment decides whether it is started, handled elsewhere, or the
    // activity just finishes.
    super.onBackPressed();

    Intent intent = new Intent(this, OnboardingActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    Fragment fragment = getSupportFragmentManager()
        .findFragmentById(com.fendebex.pulse.R.id.setupFragmentHolder);

    // The play/pause screen relaunches at LET_THE_FUN_BEGIN with the same device, unless the flow
    // came from settings, where it only finishes.
    if (fragment instanceof OnboardingPlayPauseFragment) {
      intent.setAction("com.fendebex.pulse.ACTION_SETUP_LET_THE_FUN_BEGIN");
      intent.putExtra("com.fendebex.pulse.DEVICES",
          (Parcelable) getIntent().getParcelableExtra("com.fendebex.pulse.DEVICES"));

      if (getIntent().getBooleanExtra(FROM_DEVICE_SETTINGS, false)) {
        finish();

        return;
      }

    } else if (fragment instanceof DeviceFirmwareCheckFragment) {
      navigateToPreDfuScreen();

      return;
    } else if (fragment instanceof DeviceFirmwareUpdateFragment) {
      ((DeviceFirmwareUpdateFragment) fragment).onBack();

      return;
    } else if (fragment instanceof OnboardingSoftwareUpdateCompletedFragment) {
      intent.setAction("com.fendebex.pulse.ACTION_SETUP_COMPLETE");
      intent.putExtra("com.fendebex.pulse.DEVICES",
          (Parcelable) getIntent().getParcelableExtra("com.fendebex.pulse.DEVICES"));
      intent.putExtra(FROM_DEVICE_SETTINGS, getIntent().getBooleanExtra(FROM_DEVICE_SETTINGS, false));
    } else if (fragment instanceof DeviceFirmwareGifFragment) {
      if (getIntent().getBooleanExtra(FROM_DEVICE_SETTINGS, false)) {
        finish();

        return;
      }
    } else if (fragment instanceof HtmlFragment) {
      finish();

      return;
    }

    // Any other fragment, or none, reaches here with no action set, so the new instance's onCreate
    // sees a null action and finishes at once.
    startActivity(intent);
    finish();
  }

  @Override
  public void navigateToFragment(Fragment fragment, SbTransactionAnimationType animationType) {
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

    // FORWARD slides the new screen in from the right and the old one out to the left, and its pop
    // animations reverse that; BACKWARD mirrors it, and any other type uses no custom animation.
    switch (animationType) {
      case FORWARD:

        fragmentTransaction.setCustomAnimations(
            com.fendebex.commons.R.anim.slide_in_right,
            com.fendebex.commons.R.anim.slide_out_left,
            com.fendebex.commons.R.anim.slide_in_left,
            com.fendebex.commons.R.anim.slide_out_right);

        break;
      case BACKWARD:

        fragmentTransaction.setCustomAnimations(
            com.fendebex.commons.R.anim.slide_in_left,
            com.fendebex.commons.R.anim.slide_out_right,
            com.fendebex.commons.R.anim.slide_in_right,
            com.fendebex.commons.R.anim.slide_out_left);

        break;
    }

    // Replaces the screen without a back stack entry, so back presses come to onBackPressed
    // instead of popping fragments.
    fragmentTransaction.replace(com.fendebex.pulse.R.id.setupFragmentHolder, fragment)
        .commit();
  }

  @Override
  public void navigateToPreDfuScreen() {
    // The flag is a boxed Boolean, so an unset value counts as false instead of throwing while
    // unboxing.
    if (getViewModel().getFromSettings().getValue() != null
        && getViewModel().getFromSettings().getValue()) {
      finish();

      return;
    }

    // Outside the settings flow, setup resumes at ACTION_SETUP_COMPLETE with the view model's
    // device, and the flag is forced to false.
    Intent intent = new Intent(this, OnboardingActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.setAction("com.fendebex.pulse.ACTION_SETUP_COMPLETE");
    intent.putExtra(
        "com.fendebex.pulse.DEVICES",
        (Parcelable) (getViewModel().getDeviceToUpgrade().getValue()));
    intent.putExtra(FROM_DEVICE_SETTINGS, false);

    startActivity(intent);
    finish();
  }

  @Override
  public DfuStepEnum getCurrentStep() {
    return currentStep;
  }

  @Override
  public void setCurrentStep(DfuStepEnum dfuStepEnum) {
    currentStep = dfuStepEnum;
  }

  /**
   * The receiver's switch acts only on APP_EXITED; download completions fall into its empty
   * default branch.
   */
  private static IntentFilter makeIntentFilter() {
    final IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.fendebex.pulse.APP_EXITED");
    intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    return intentFilter;
  }

  @Override
  public void onSbServiceConnected() {
    if (getMainService() != null) {
      // Once the service is bound during setup, the metronome is put in a non-playing state and
      // muted.
      getMainService().setMetronomePlayPauseState(false, false, false);
      getMainService().setMetronomeMute(true);
    }

    getSupportFragmentManager().findFragmentById(com.fendebex.pulse.R.id.setupFragmentHolder);
  }

  private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null || intent.getAction() == null) {
        return;
      }

      switch (intent.getAction()) {
        case "com.fendebex.pulse.APP_EXITED":
          // Closes this activity and every activity below it in the task that shares its affinity.
          finishAffinity();
          break;
        default:
      }
    }
  };

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Code 2 scans on a grant and finishes on a denial; code 164 matches the Bluetooth request
    // made by the scan helpers.
    switch (requestCode) {
      case 2:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          SbLog.log("ACCESS_LOCATION", "permission GRANTED");
          startScanning();
        } else {
          SbLog.log("ACCESS_LOCATION", "permission NOT GRANTED");
          finish();
        }
        break;
      case 164:
        // Checks the permissions actually held rather than grantResults; a failure of the scan
        // call is only logged.
        if (!SbPermissionUtils.INSTANCE.hasBluetoothConnectAndBluetoothScanPermissions(this)) {
          break;
        }
        try{
          if (getMainService() != null) {
            MainServiceDeviceCommunicationKt.scanLEDevices(getMainService());
          }
        } catch (Exception e) {
          Log.d(TAG, "error: " + e.getLocalizedMessage());
        }
        break;
    }
  }

  /**
   * Starts scanning once Bluetooth has been enabled, finishes the activity when the user
   * declines, and logs the result of the companion device pairing request.
   */
  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Code 3 scans on RESULT_OK and closes the activity on any other result.
    if (requestCode == 3) {
      if (resultCode == Activity.RESULT_OK) {
        startScanning();
      } else {
        finish();
      }
    }
    // Code 4 is the code the companion callback uses; the log shows false when no request was
    // created.
    if (requestCode == 4 && VersionUtils.INSTANCE.isOreoOrUp()) {
      boolean result = companionRequest != null && companionRequest.isSuccess(requestCode, resultCode);
      SbLog.log("OnboardingActivity", "Firmware - companionRequest successful:" + result);
    }
  }

  /**
   * Asks for all permissions needed for connection to an SbDevice, if granted starts scanning
   * for SbDevices
   */
  private void startScanning() {
    // After the general permission check passes, a scan starts if the Bluetooth permissions are
    // held; on Android 12 and up it asks for them with code 164 instead; before 12 it scans
    // without asking.
    SbPermissionUtils.INSTANCE.checkAllPermissionsForConnectingAnSbDevice(
        this, new DefaultSbPermissionCompletionListener(this) {
          @Override
          public void onSuccess() {
            if (SbPermissionUtils.INSTANCE.hasBluetoothConnectAndBluetoothScanPermissions(OnboardingActivity.this)) {
              if (getMainService() != null) {
                MainServiceDeviceCommunicationKt.scanLEDevices(getMainService());
              }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
              EasyPermissions.requestPermissions(OnboardingActivity.this,
                  OnboardingActivity.this
                      .getString(
                          com.fendebex.commons.R.string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_TITLE),
                  164,
                  Manifest.permission.BLUETOOTH_CONNECT,
                  Manifest.permission.BLUETOOTH_SCAN);
            } else {
              if (getMainService() != null) {
                MainServiceDeviceCommunicationKt.scanLEDevices(getMainService());
              }
            }
          }
        }, false);
  }

  /**
   * Asks for all permissions needed for connection to an SbDevice, if granted restarts scanning
   * for SbDevices
   */
  private void restartScanning() {
    // Same permission check as startScanning, but the shared listener below restarts the scan
    // instead of starting a new one.
    SbPermissionUtils.INSTANCE.checkAllPermissionsForConnectingAnSbDevice(
        this, checkPermissionsAndRestartScan, false);
  }

  /**
   * Restarts the scan when the Bluetooth permissions are granted and the service is bound,
   * otherwise asks for the Bluetooth permissions
   */
  private final DefaultSbPermissionCompletionListener checkPermissionsAndRestartScan =
      new DefaultSbPermissionCompletionListener(this) {
        @Override
        public void onSuccess() {
          // On Android 12 and up, a missing service also leads to the permission request even when
          // the permissions are held; before 12, either check failing does nothing.
          if (SbPermissionUtils.INSTANCE.hasBluetoothConnectAndBluetoothScanPermissions(
              OnboardingActivity.this) && getMainService() != null) {
            MainServiceDeviceCommunicationKt.restartScanSbDevices(getMainService());
          } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            EasyPermissions.requestPermissions(OnboardingActivity.this,
                OnboardingActivity.this.getString(com.fendebex.commons.R.string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_TITLE),
                164,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
          }
        }
      };

  public void connect(String macAddress) {
    if (getMainService() != null) {
      MainServiceDeviceCommunicationKt.connectToDevice(getMainService(), macAddress);
    } else {
      // Without the bound MainService the connection attempt can't start, so fail it right away.
      NordicConnectionAttemptLifecycle.failServiceUnavailable(macAddress);
      SbLog.logw(TAG, "service is null on connect!");
    }
  }

  /**
   * Unlike connect, a missing service only logs here; no failure is reported.
   */
  private void disconnect(String macAddress) {
    if (getMainService() != null) {
      MainServiceDeviceCommunicationKt.disconnectDevice(getMainService(), macAddress);
    } else {
      SbLog.logw(TAG, "service is null on disconnect!");
    }
  }

  @Override
  public void onConnectRequested(SbDevice sbDevice) {
    // A device in recovery mode goes straight to the firmware update flow.
    if (CoreRecoveryFirmwareLauncher.startFromRecoveryMode(this, sbDevice)) {
      return;
    }
    // Stored before connecting, so the snapshot observer and the later firmware query can find the
    // device.
    getViewModel().getDeviceToUpgrade().setValue(sbDevice);
    connect(sbDevice.getMacAddress());
  }

  @Override
  public void onConnectAfterDfuRequested(SbDevice sbDevice) {
    getViewModel().getDeviceToUpgrade().setValue(sbDevice);

    if (getMainService() != null) {
      MainServiceDeviceCommunicationKt.reconnectToDeviceAfterDfu(getMainService(), sbDevice.getMacAddress(), 0L);
    }
  }

  @Override
  public void onDisconnectRequested(SbDevice device) {
    // A null device is ignored; otherwise the stored device is cleared right after the disconnect
    // request.
    if (device != null) {
      disconnect(device.getMacAddress());
      getViewModel().getDeviceToUpgrade().setValue(null);
    }
  }

  @Override
  public void onDeviceConnected(SbDevice sbDevice, boolean fromScan) {
    getViewModel().getDeviceToUpgrade().setValue(sbDevice);
    // The device is stored first because the firmware query reads it back from the view model.
    checkIfFirmwareUpdateIsNeededForConnectedDevice();
  }

  @Override
  public void onStartScan() {
    startScanning();
  }

  @Override
  public void onRestartScan() {
    restartScanning();
  }

  @Override
  protected void onDeviceDisconnected(DeviceEventHub.DisconnectionPayload payload) {
    super.onDeviceDisconnected(payload);

    // Only unintended disconnections show the dialog; its first action reconnects to the same MAC
    // address if the service is bound.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (!payload.getIntended()) {
          BasicMaterialDialog dialog = BasicMaterialDialog.Companion.getInstance(
              getResources().getString(
                  com.fendebex.commons.R.string.DEVICE_POPUP_DEVICE_DISCONNECTED_INVOLUNTARILY),
              getResources().getString(com.fendebex.commons.R.string.DEVICE_ALERT_MESSAGE_NOT_FOUND),
              null,
              getString(com.fendebex.commons.R.string.DEVICE_ALERT_NOT_FOUND_TO_RECONNECT_AFFIRMATIVE_ACTION),
              getString(com.fendebex.commons.R.string.DEVICE_SETTINGS_ACTIONSHEET_DECLINE),
              null);

          dialog.setAction1ClickListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
              if (getMainService() != null) {
                MainServiceDeviceCommunicationKt.connectToDevice(getMainService(), payload.getMacAddress());
              }
              return null;
            }
          });

          dialog.show(getSupportFragmentManager(), "dialogOnBoarding");
        }
      }
    });
  }

  private void applyConnectedDevicesSnapshot(DeviceEventHub.ConnectedDevicesSnapshotPayload snapshot) {
    // For example, if device A is stored and the snapshot has no entry for A's MAC address, A's
    // connection state becomes 0 and A is set again so observers are notified; otherwise the
    // snapshot's object replaces A.
    final SbDevice sourceDevice = getViewModel().getDeviceToUpgrade().getValue();
    if (sourceDevice == null) {
      return;
    }

    String macAddress = sourceDevice.getMacAddress();
    SbDevice updatedDevice = snapshot.getDevices().get(macAddress);

    if (updatedDevice == null) {
      sourceDevice.setConnectionState(0);
      getViewModel().getDeviceToUpgrade().setValue(sourceDevice);
    } else {
      getViewModel().getDeviceToUpgrade().setValue(updatedDevice);
    }
  }

  /*
        Starts the intent sender needed to open the Companion Device Manager for
        Android Oreo and above
         */
  public void startIntentSenderForResultThroughAnActivity(Activity activity, IntentSender intentSender, int requestId) {
    // A null activity is ignored, and a send failure is only logged, so no result arrives.
    if (activity != null) {
      try {
        activity.startIntentSenderForResult(intentSender, requestId, null, 0, 0, 0);
      } catch (IntentSender.SendIntentException e) {
        SbLog.log(e);
      }
    }
  }

  @Override
  protected void onDfuEnterBootloaderEvent(DfuEventsHub.DfuEnterBootloaderEvent event) {
    super.onDfuEnterBootloaderEvent(event);

    SbDevice device = getViewModel().getDeviceToUpgrade().getValue();
    // Starts true, so with no bound service the timeout is still armed; the companion request is
    // only built on Oreo and up, with an empty MAC address when no device is stored.
    boolean hasSentDfuCommand = true;

    if (getMainService() != null) {
      if (VersionUtils.INSTANCE.isOreoOrUp()) {
        companionRequest =
            new SbCompanionRequest(
                device != null ? device.getMacAddress() : "",
                getSystemService(CompanionDeviceManager.class),
                companionDeviceCallback);

        hasSentDfuCommand = MainServiceDfuKt.tryConnectToDfu(
            getMainService(), device, companionRequest);
      } else {
        hasSentDfuCommand = MainServiceDfuKt.tryConnectToDfu(
            getMainService(), device, null);
      }
    }

    // A sent command arms the 30 second verification timeout; a refused one marks the DFU as
    // DONE_FAILED.
    if (hasSentDfuCommand) {
      startConnectionVerificationTimeout();
    } else {
      getViewModel().getDfuState().setValue(DfuStateEnum.DONE_FAILED);
    }
  }

  private void registerCompanionDeviceCallbackForOreoAndUp() {
    VersionUtils.INSTANCE.isOreoOrUp();
  }

  @Override
  public void startConnectionVerificationTimeout() {
    // Start timeout
    getScanTimeoutHandler().removeCallbacksAndMessages(null);

    // The null token above removes every pending callback, so only this timeout stays queued;
    // after 30000 ms, a state still at CHANGING_TO_DFU_MODE or CONNECTING_OR_BONDING gets the
    // general connection title, and any other state passes null.
    getScanTimeoutHandler().postDelayed(() -> {
      Integer message = null;
      DfuStateEnum state = getViewModel().getDfuState().getValue();

      if (state != null
              && (state.ordinal() == DfuStateEnum.CHANGING_TO_DFU_MODE.ordinal()
              || state.ordinal() == DfuStateEnum.CONNECTING_OR_BONDING.ordinal())) {
        message = com.fendebex.commons.R.string.BLUETOOTH_ERROR_FOTA_GENERAL_CONNECTION_TITLE;
      }

      showDfuErrorMessage(message);
    }, 30000);
  }

  private void checkIfFirmwareUpdateIsNeededForConnectedDevice() {
    // Skip the query when an update is already known to be available
    if (getViewModel().isFirmwareUpdateAvailable()) {
      return;
    }

    // A new downloader per call; its result is stored in the view model as the ParseObject and an
    // integer comparison, while internet errors are only logged.
    FirmwareDownloader firmwareDownloader = new FirmwareDownloader();
    firmwareDownloader.setQueryListener(new FirmwareDownloader.FirmwareQueryListener() {
      @Override
      public void onFirmwareQueried(ParseObject parseObject, int comparison) {
        getViewModel().getFirmwareParseObject().setValue(parseObject);
        getViewModel().getFirmwareComparison().setValue(comparison);
      }

      @Override
      public void onInternetError(Exception e) {
        SbLog.log(e);
      }
    });

    firmwareDownloader.query(getViewModel().getDeviceToUpgrade().getValue());
  }

}
