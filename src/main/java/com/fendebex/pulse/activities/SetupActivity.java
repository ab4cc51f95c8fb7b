/*
 * Runs the device setup tutorial as a chain of single-fragment screens. onCreate picks one
 * fragment from the launching intent's action, or from the Parse user's level when there is no
 * action. Back navigation restarts this same activity with the previous step's action, carrying
 * the device parcel and the from-settings flag forward. While resumed, it binds PulseService,
 * listens for the app-exit broadcast and subscribes to EventBus sticky events, and onPause undoes
 * all three. When the service connects, the visible fragment decides whether to scan, drop
 * connections or set a tempo. Connect and firmware callbacks from fragments are forwarded to the
 * bound service.
 */
package com.fendebex.pulse.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.fendebex.pulse.R;
import com.fendebex.pulse.bluetooth.PulseDevice;
import com.fendebex.pulse.eventbus.DevicesEvent;
import com.fendebex.pulse.eventbus.DisconnectionEvent;
import com.fendebex.pulse.eventbus.UserEvent;
import com.fendebex.pulse.fragments.DeviceFirmwareCheckFragment;
import com.fendebex.pulse.fragments.DeviceFirmwareGifFragment;
import com.fendebex.pulse.fragments.DeviceFirmwareKeepCloseFragment;
import com.fendebex.pulse.fragments.DeviceFirmwareUpdateFragment;
import com.fendebex.pulse.fragments.DeviceSetupAddADeviceFragment;
import com.fendebex.pulse.fragments.DeviceSetupCompleteFragment;
import com.fendebex.pulse.fragments.DeviceSetupConnectionSuccesfullFragment;
import com.fendebex.pulse.fragments.DeviceSetupHowToWearItFragment;
import com.fendebex.pulse.fragments.DeviceSetupMeetYourFendebexFragment;
import com.fendebex.pulse.fragments.DeviceSetupSoftwareUpdateCompleteFragment;
import com.fendebex.pulse.fragments.DeviceSetupThreeTapsFragment;
import com.fendebex.pulse.fragments.DeviceSetupTwoTapsFragment;
import com.fendebex.pulse.fragments.DeviceSetupWhatsIncludedFragment;
import com.fendebex.pulse.fragments.DeviceSetupWheelFragment;
import com.fendebex.pulse.fragments.HTMLFragment;
import com.fendebex.pulse.services.PulseService;

import de.greenrobot.event.EventBus;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts the device setup flow, showing the setup fragment that matches the intent action.
 */
public class SetupActivity extends AppCompatActivity implements DeviceSetupAddADeviceFragment.OnSetupDeviceListener,
        DeviceFirmwareUpdateFragment.OnFirmwareUpdateListener {

    /**
     * Intent extra key that each step reads and copies into the next intent. When it is true, back
     * on the two-taps, firmware-check or firmware-GIF screen finishes the activity instead of
     * restarting it.
     */
    public static final String FROM_DEVICE_SETTINGS = "from_settings";
    /**
     * Request code passed to requestPermissions for coarse location and matched in
     * onRequestPermissionsResult, where a grant retries the scan and a denial finishes the
     * activity.
     */
    public final static int ACCESS_LOCATION = 2;
    /**
     * Matched in onRequestPermissionsResult, where a grant advances the keep-close firmware
     * fragment if that fragment is still on screen.
     */
    public final static int WRITE_EXTERNAL_STORAGE = 3;

    /**
     * Set in onServiceConnected and not cleared when onPause unbinds. The FOTA callbacks and the
     * reconnect button call it without a null check, so they rely on the connection having been
     * delivered.
     */
    PulseService mService;
    /**
     * Holds the result of bindService from onResume and guards the matching unbindService in
     * onPause, so unbinding happens at most once per resume.
     */
    boolean mBound = false;

    private int fragmentId = 43;

    /**
     * Records the address of the most recent request that reached the service through connect; it
     * is only written here.
     */
    String address;
    /**
     * Limits the connected toast in onEvent(DevicesEvent) to one per activity instance. It is
     * never reset, but every step change creates a new instance, which starts with false again.
     */
    boolean toastIsShown = false;

    /**
     * Device picked through onConnectRequested. onEvent(DevicesEvent) looks up its address in each
     * event to detect the connection, and ignores events while this is still null.
     */
    PulseDevice mDevice;

    /**
     * Registered in onResume and unregistered in onPause, so the exit broadcast is handled only
     * while this activity is in the foreground. finishAffinity closes this activity and the
     * activities below it in the task that share its affinity.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.fendebex.pulse.APP_EXITED".equals(intent.getAction())) {
                finishAffinity();
            }
        }
    };

    /**
     * Handles back presses. Depending on the current setup fragment shows either exit modal or go or previous setup
     */
    @Override
    public void onBackPressed() {
        // Every back step is a restart rather than a fragment pop. A fresh SetupActivity intent
        // gets the previous step's action, and NEW_TASK with CLEAR_TOP followed by finish()
        // replaces this instance. Branches that return early finish, show a dialog or hand the
        // press to the fragment instead.
        Intent intent = new Intent(SetupActivity.this, SetupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The holder only ever gets the one fragment added in onCreate, so its type identifies the
        // current step.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.setupFragmentHolder);

        if (currentFragment instanceof DeviceSetupAddADeviceFragment) {
            if (mService != null) {

                // With no action, the activity was opened directly and onCreate chose this screen
                // by user level, so back just leaves. With an action, any connection is dropped
                // and the what's-included step is reopened.
                if (getIntent().getAction() == null) {
                    finish();
                    return;
                } else {
                    if (mService != null) {
                        mService.disconnectAllDevices();
                    }
                    intent.setAction("com.fendebex.pulse.WHATS_INCLUDED");
                }

            }
        } else if (currentFragment instanceof DeviceSetupWhatsIncludedFragment) {
            // What's-included goes back to the first tutorial screen.
            intent.setAction("com.fendebex.pulse.ACTION_SETUP_MEET_YOUR_FENDEBEX");
        } else if (currentFragment instanceof DeviceSetupMeetYourFendebexFragment) {
            // The first tutorial screen has no earlier step, so leaving asks for confirmation
            // instead of restarting.
            showExitDialog();
            return;
        } else if (currentFragment instanceof DeviceSetupConnectionSuccesfullFragment) {
            // Going back from a successful connection drops it, so the add-a-device screen starts
            // over and scans again when the service connects.
            if (mService != null) {
                mService.disconnectAllDevices();
                intent.setAction("com.fendebex.pulse.ACTION_SETUP_ADD_A_DEVICE");
            }

        } else if (currentFragment instanceof DeviceSetupSoftwareUpdateCompleteFragment) {
            intent.setAction("com.fendebex.pulse.ACTION_SETUP_CONNECTION_SUCCESFUL");
            // Steps after pairing need the same device, so each back intent copies the DEVICES
            // parcel and the from-settings flag from the current intent.
            intent.putExtra("com.fendebex.pulse.DEVICES", (Parcelable) getIntent().getParcelableExtra("com.fendebex.pulse.DEVICES"));
            intent.putExtra(FROM_DEVICE_SETTINGS, getIntent().getBooleanExtra(FROM_DEVICE_SETTINGS, false));
        } else if (currentFragment instanceof DeviceSetupTwoTapsFragment) {
            intent.setAction("com.fendebex.pulse.ACTION_SETUP_CONNECTION_SUCCESFUL");
            intent.putExtra("com.fendebex.pulse.DEVICES", (Parcelable) getIntent().getParcelableExtra("com.fendebex.pulse.DEVICES"));

            // When opened from settings, the two-taps screen is the entry point, so back returns
            // to the caller instead of the connection screen.
            boolean fromSettings = getIntent().getBooleanExtra(FROM_DEVICE_SETTINGS, false);

            if (fromSettings){
                finish();
                return;
            }
        } else if (currentFragment instanceof DeviceSetupWheelFragment) {
            // The later steps chain backwards: complete, how to wear, three taps, wheel, two taps,
            // then connection successful. For example, back on the wheel screen reopens two taps
            // with the same device and flag.
            intent.setAction("com.fendebex.pulse.ACTION_SETUP_TWO_TAPS");
            intent.putExtra("com.fendebex.pulse.DEVICES", (Parcelable) getIntent().getParcelableExtra("com.fendebex.pulse.DEVICES"));
            intent.putExtra(FROM_DEVICE_SETTINGS, getIntent().getBooleanExtra(FROM_DEVICE_SETTINGS, false));
        } else if (currentFragment instanceof DeviceSetupThreeTapsFragment) {
            intent.setAction("com.fendebex.pulse.ACTION_SETUP_WHEEL");
            intent.putExtra("com.fendebex.pulse.DEVICES", (Parcelable) getIntent().getParcelableExtra("com.fendebex.pulse.DEVICES"));
            intent.putExtra(FROM_DEVICE_SETTINGS, getIntent().getBooleanExtra(FROM_DEVICE_SETTINGS, false));
        } else if (currentFragment instanceof DeviceSetupHowToWearItFragment) {
            intent.setAction("com.fendebex.pulse.ACTION_SETUP_THREE_TAPS");
            intent.putExtra("com.fendebex.pulse.DEVICES", (Parcelable) getIntent().getParcelableExtra("com.fendebex.pulse.DEVICES"));
            intent.putExtra(FROM_DEVICE_SETTINGS, getIntent().getBooleanExtra(FROM_DEVICE_SETTINGS, false));
        } else if (currentFragment instanceof DeviceSetupCompleteFragment) {
            intent.setAction("com.fendebex.pulse.ACTION_SETUP_HOW_TO_WEAR");
            intent.putExtra("com.fendebex.pulse.DEVICES", (Parcelable) getIntent().getParcelableExtra("com.fendebex.pulse.DEVICES"));
            intent.putExtra(FROM_DEVICE_SETTINGS, getIntent().getBooleanExtra(FROM_DEVICE_SETTINGS, false));
        } else if (currentFragment instanceof DeviceFirmwareCheckFragment) {
            // From settings, the firmware check is the first screen shown, so back finishes;
            // otherwise back returns to the connection-successful step.
            if (getIntent().getBooleanExtra(FROM_DEVICE_SETTINGS, false)) {
                finish();
                return;
            }
            intent.putExtra("com.fendebex.pulse.DEVICES", (Parcelable) getIntent().getParcelableExtra("com.fendebex.pulse.DEVICES"));
            intent.setAction("com.fendebex.pulse.ACTION_SETUP_CONNECTION_SUCCESFUL");
            intent.putExtra("com.fendebex.pulse.DEVICES", (Parcelable) getIntent().getParcelableExtra("com.fendebex.pulse.DEVICES"));
            intent.putExtra(FROM_DEVICE_SETTINGS, getIntent().getBooleanExtra(FROM_DEVICE_SETTINGS, false));
        } else if (currentFragment instanceof DeviceFirmwareKeepCloseFragment) {
            ((DeviceFirmwareKeepCloseFragment)currentFragment).onBack();
            // The keep-close and update screens run their own onBack, and no activity restart
            // happens here.
            return;
        } else if (currentFragment instanceof DeviceFirmwareUpdateFragment) {
            ((DeviceFirmwareUpdateFragment)currentFragment).onBack();
            return;
        } else if (currentFragment instanceof DeviceFirmwareGifFragment) {
            // From settings, back finishes. Otherwise the intent reaches the restart below with no
            // action, and onCreate then treats it as a direct launch and chooses by user level.
            if (getIntent().getBooleanExtra(FROM_DEVICE_SETTINGS, false)) {
                finish();
                return;
            }
        } else if (currentFragment instanceof HTMLFragment) {
            // Legal HTML pages are standalone, so back just closes them.
            finish();
            return;
        }

        // overridePendingTransition must come after startActivity to apply to this switch.
        // finish() removes the current step, so the back stack does not grow with each press.
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }


    /**
     * Shows a modal to exit the app
     */
    private void showExitDialog() {
        // The positive button finishes only this activity; the negative button has no listener and
        // just dismisses the dialog.
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this);

        builder.setMessage(getResources().getString(R.string.DEVICE_SETUP_ACTIONSHEET_TITLE_QUIT_TUTORIAL));
        builder.setPositiveButton(R.string.GENERAL_ACKNOWLEDGE, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        builder.create().show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the theme and keep-screen-on preferences before any view exists. The theme is
        // applied only on the direct-launch add-a-device path, and setTheme must run before
        // setContentView to take effect.
        SharedPreferences sharedPref = getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
        boolean lightTheme = sharedPref.getBoolean("light_theme", false);
        boolean screenOn = sharedPref.getBoolean("screen_on", false);

        Fragment fragment = null;
            if (getIntent().getAction() == null) {

                ParseUser currentUser = ParseUser.getCurrentUser();

                // The Parse user's level picks the entry point. For example, level 2 starts the
                // tutorial from the beginning, while level 3 or higher goes straight to
                // add-a-device with false, where the action path below passes true.
                int userLevel = 0;
                if (currentUser != null) {
                    userLevel = currentUser.getInt("userLevel");
                } else {
                    // finish() does not return from onCreate. With no current user, userLevel
                    // stays 0, so the meet-your-fendebex fragment is still built and added.
                    finish();
                }

                if (userLevel < 3) {
                    fragment = DeviceSetupMeetYourFendebexFragment.newInstance();
                } else {

                    fragment = DeviceSetupAddADeviceFragment.newInstance(false);

                    if (lightTheme) {
                        setTheme(R.style.LightTheme);
                    } else {
                        setTheme(R.style.DarkTheme);
                    }
                }
            } else {
                    // Each action maps to exactly one step. Steps after pairing receive the
                    // DEVICES parcel, firmware steps also receive the from-settings flag, and the
                    // two legal actions show bundled HTML files with a localized toolbar title.
                    switch (getIntent().getAction()) {
                        case "com.fendebex.pulse.ACTION_SETUP_MEET_YOUR_FENDEBEX":
                            fragment = DeviceSetupMeetYourFendebexFragment.newInstance();
                            break;
                        case "com.fendebex.pulse.WHATS_INCLUDED":
                            fragment = DeviceSetupWhatsIncludedFragment.newInstance();
                            break;
                        case "com.fendebex.pulse.ACTION_SETUP_ADD_A_DEVICE":
                            fragment = DeviceSetupAddADeviceFragment.newInstance(true);
                            break;
                        case "com.fendebex.pulse.ACTION_SETUP_CONNECTION_SUCCESFUL":
                            // paired is declared in this case and reused by later cases, because
                            // all cases of a switch share one scope.
                            PulseDevice paired = getIntent().getParcelableExtra("com.fendebex.pulse.DEVICES");
                            fragment = DeviceSetupConnectionSuccesfullFragment.newInstance(paired);
                            break;
                        case "com.fendebex.pulse.ACTION_SETUP_SOFTWARE_UPDATE_COMPLETE":
                            paired = getIntent().getParcelableExtra("com.fendebex.pulse.DEVICES");
                            fragment = DeviceSetupSoftwareUpdateCompleteFragment.newInstance(paired);
                            break;
                        case "com.fendebex.pulse.ACTION_SETUP_TWO_TAPS":
                            paired = getIntent().getParcelableExtra("com.fendebex.pulse.DEVICES");
                            fragment = DeviceSetupTwoTapsFragment.newInstance(paired);
                            break;
                        case "com.fendebex.pulse.ACTION_SETUP_WHEEL":
                            paired = getIntent().getParcelableExtra("com.fendebex.pulse.DEVICES");
                            fragment = DeviceSetupWheelFragment.newInstance(paired);
                            break;
                        case "com.fendebex.pulse.ACTION_SETUP_THREE_TAPS":
                            paired = getIntent().getParcelableExtra("com.fendebex.pulse.DEVICES");
                            fragment = DeviceSetupThreeTapsFragment.newInstance(paired);
                            break;
                        case "com.fendebex.pulse.ACTION_SETUP_HOW_TO_WEAR":
                            paired = getIntent().getParcelableExtra("com.fendebex.pulse.DEVICES");
                            fragment = DeviceSetupHowToWearItFragment.newInstance(paired);
                            break;
                        case "com.fendebex.pulse.ACTION_SETUP_COMPLETE":
                            paired = getIntent().getParcelableExtra("com.fendebex.pulse.DEVICES");
                            fragment = DeviceSetupCompleteFragment.newInstance(paired);
                            break;
                        case "com.fendebex.pulse.ACTION_SETUP_FIRMWARE_CHECK":
                            paired = getIntent().getParcelableExtra("com.fendebex.pulse.DEVICES");
                            fragment = DeviceFirmwareCheckFragment.newInstance(paired, getIntent().getBooleanExtra(FROM_DEVICE_SETTINGS, false));
                            break;
                        case "com.fendebex.pulse.ACTION_SETUP_FIRMWARE_KEEP_CLOSE":
                            paired = getIntent().getParcelableExtra("com.fendebex.pulse.DEVICES");
                            fragment = DeviceFirmwareKeepCloseFragment.newInstance(paired, getIntent().getBooleanExtra(FROM_DEVICE_SETTINGS, false));
                            break;
                        case "com.fendebex.pulse.ACTION_SETUP_FIRMWARE_UPGRADE":
                            paired = getIntent().getParcelableExtra("com.fendebex.pulse.DEVICES");
                            fragment = DeviceFirmwareUpdateFragment.newInstance(paired, getIntent().getBooleanExtra(FROM_DEVICE_SETTINGS, false));
                            break;
                        case "com.fendebex.pulse.ACTION_SETUP_FIRMWARE_GIF":
                            paired = getIntent().getParcelableExtra("com.fendebex.pulse.DEVICES");
                            fragment = DeviceFirmwareGifFragment.newInstance(paired, getIntent().getBooleanExtra(FROM_DEVICE_SETTINGS, false));
                            break;
                        case "com.fendebex.pulse.ACTION_USER_TERMS_OF_USE":
                            String toolbarTitle = getResources().getString(R.string.ABOUT_NAVTITLE_TERMS_OF_USE);
                            fragment = HTMLFragment.newInstance("terms_of_use.html",toolbarTitle);
                            break;
                        case "com.fendebex.pulse.ACTION_USER_PRIVACY_POLICY":
                            toolbarTitle = getResources().getString(R.string.ABOUT_NAVTITLE_PRIVACY_POLICY);
                            fragment = HTMLFragment.newInstance("privacy_policy.html", toolbarTitle);
                            break;
                    }
            }



        // The layout is drawn behind the status bar, which is made transparent on Lollipop and
        // later. LAYOUT_STABLE keeps the insets fixed as the system bars change.
        View decorView = getWindow().getDecorView();
        final int uiOptions =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        decorView.setSystemUiVisibility(uiOptions);

        // The flag is cleared explicitly when the preference is off, so the window always matches
        // the current setting.
        if (screenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_setup);

        Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // On recreation the fragment manager restores the existing fragment, so adding again would
        // stack a second one in the holder.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.setupFragmentHolder, fragment)
                    .commit();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The bus is normally already unregistered by onPause or onEvent(UserEvent), and the
        // isRegistered check avoids unregistering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Binding, receiver and bus registration run on every resume and are undone in onPause, so
        // they are active only in the foreground. BIND_AUTO_CREATE creates the service if it is
        // not running.
        Intent intent = new Intent(this, PulseService.class);
        mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        registerReceiver(mReceiver, makeIntentFilter());

        // registerSticky delivers the latest sticky event of each subscribed type right away, such
        // as a UserEvent that still needs its login toast.
        EventBus.getDefault().registerSticky(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // mBound becomes true once bindService succeeds, so the binding is released even when the
        // connection was never delivered.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }

        // Pairs with registerReceiver in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two must stay balanced.
        unregisterReceiver(mReceiver);

        // onEvent(UserEvent) may already have unregistered this activity, hence the check.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    /**
     * Get the service and based on the current fragment perform actions like scanning, disconnecting or setting the BPM.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The cast holds only because the service runs in this process and returns its
            // LocalBinder.
            PulseService.LocalBinder binder = (PulseService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            // Every setup screen starts with the metronome off and temporarily muted. The visible
            // fragment then decides what else to do with the service.
            mService.setMetronomeOnOff(false);
            mService.setMetronomeMuteTemporarily(true);

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.setupFragmentHolder);

            if (fragment != null) {
                if (fragment instanceof DeviceSetupAddADeviceFragment) {
                    if (mService != null) {
                        // Add-a-device scans as soon as the service is available, going through
                        // the location permission check first.
                        startScanning();
                    }
                } else if (fragment instanceof DeviceSetupMeetYourFendebexFragment) {
                    if (mService != null) {
                        // The first tutorial screen drops any device left connected.
                        mService.disconnectAllDevices();
                    }
                } else if (fragment instanceof DeviceSetupWheelFragment) {

                    if (mService != null) {
                        // The wheel step sets a fixed tempo of 120 BPM.
                        mService.setBPM(120, true);
                    }
                }
            }
        }



        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The binding stays in place until onPause releases it.
        }
    };

    /**
     * create intent filter for listening events
     * @return the intent filter
     */
    private static IntentFilter makeIntentFilter() {
        // Only the exit action is added, which matches the single action checked in mReceiver.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fendebex.pulse.APP_EXITED");
        return intentFilter;
    }

    /**
     * Checks the location permission and, once it is available, starts scanning for devices.
     */
    private void startScanning() {
        // Check if the location permission is already available.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED  && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Location permission has not been granted.

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)    && ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) ) {
                // Provide an additional rationale to the user if the permission was not granted
                // and the user would benefit from additional context for the use of the permission.
                // For example if the user has previously denied the permission.
                AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this);
                // Reached on Android 6.0 or later when coarse location is not granted and the
                // system says a rationale should be shown, which typically happens after an
                // earlier denial. Before Android 6.0 the scan path runs whatever the check
                // returns.
                builder.setTitle(getResources().getString(R.string.PERMISSION_MISSING));
                builder.setMessage(getResources().getString(R.string.LOCATION_PERMISSION_ALERT));
                builder.setPositiveButton(R.string.GENERAL_ACKNOWLEDGE, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens this app's system details page so the user can grant the
                        // permission by hand; the activity stays open.
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling closes setup, because the scan cannot run without location.
                        finish();
                    }
                });

                builder.create().show();

            } else {

                // Location permission has not been granted yet. Request it directly.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        ACCESS_LOCATION);
            }

        } else {

            // Query the locally stored devices, then start scanning
            ParseQuery<ParseObject> query = ParseQuery.getQuery("devices");
            // The local-datastore query acts only as a gate. Its results are ignored, and the scan
            // starts only if the query completes without a ParseException.
            query.fromLocalDatastore();
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> devices, ParseException e) {
                    if (e == null) {
                        // mService is read when the callback fires, after the background query has
                        // finished, not when the query starts.
                        mService.scanLEDevices();
                    }
                }
            });
        }
    }

    /**
     * Connect to device with will connect with the given address
     * @param address the device address
     * @param deviceName the device name
     * @param firstColor the device's first color code
     */
    public void connect(String address, String deviceName, int firstColor){
        // Without a bound service, the request is dropped with only a log warning, and the caller
        // gets no feedback.
        if(mService != null)
        {
            this.address = address;
            mService.connecttoDevice(address, deviceName, firstColor);
        }
        else
        {
            Log.w("warning", "service is null on connect!");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up button behaves like back. The super call still runs afterwards and
        // supplies the return value.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnectRequested(PulseDevice device) {
        // mDevice is stored before connecting so that onEvent(DevicesEvent) can match the device's
        // address once it connects.
        mDevice = device;
        connect(device.getAddress(), device.getName(), device.getFirstColorCode());
    }

    @Override
    public void onStartScan() {
        // A fragment asks for a rescan through this, which goes through the same permission flow
        // as the scan on service connect.
        startScanning();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply custom fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode)
        {
            // A grant retries startScanning, which now passes the check and runs the query and the
            // scan. A denial, or an empty result from a cancelled request, closes setup.
            case ACCESS_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if ( grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startScanning();

                } else {

                    // permission denied, boo! Disable the
                    // functionality that depends on this permission.
                    finish();
                }
                return;
            }

            case WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.setupFragmentHolder);
                // Advances only when the keep-close fragment is still on screen and the first
                // result is a grant. A denial, or a different screen, does nothing.
                if (currentFragment instanceof DeviceFirmwareKeepCloseFragment && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((DeviceFirmwareKeepCloseFragment) currentFragment).goToNext();
                }

                return;
            }
        }
    }

    /**
     * Gets called when there is a disconnect event
     *
     * If disconnect was not intended ask user if to to reconnect
     *
     * @param event disconnect event fired from the Bluetooth service
     */
    public void onEvent(final DisconnectionEvent event) {

        // The activity is captured because this inside the Runnable refers to the Runnable. The
        // work is posted to the UI thread because EventBus calls onEvent on the posting thread,
        // which may not be the main thread.
        final SetupActivity activity = this;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only involuntary disconnects prompt the user. The affirmative button reconnects
                // using the address, name and color code carried in the event.
                if (!event.intented) {
                    AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(activity);

                    builder.setTitle(getResources().getString(R.string.DEVICE_ALERT_TITLE_DISCONNECT_INVOLUNTARILY));
                    builder.setMessage(getResources().getString(R.string.DEVICE_ALERT_MESSAGE_DISCONNECT_INVOLUNTARILY));
                    builder.setPositiveButton(R.string.DEVICE_ALERT_DISCONNECT_INVOLUNTARILY_AFFIRMATIVE, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            mService.connecttoDevice(event.address, event.name, event.colorCode);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);

                    builder.create().show();
                }
            }
        });

    }

    /**
     * EventBus subscription to handle users logging in and logging out
     * @param event event fired when the user logs in or out
     */
    public void onEvent(UserEvent event) {
        // Only a login event with showToast set gets here. The toast text depends on whether a
        // Parse user is now current, so a login event with no current user shows the logout
        // message.
        if (event.state == "login" && event.showToast) {
            EventBus.getDefault().removeStickyEvent(event);
            UserEvent stickyEvent = new UserEvent(event.state, false);

            String message;
            if (ParseUser.getCurrentUser() != null) {
                message = getResources().getString(R.string.USER_LOGIN_POPUP_LOGIN);
            } else {
                message = getResources().getString(R.string.USER_POPUP_LOGOUT);
            }

            Toast popUpToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);

            popUpToast.show();

            // Unregistering before postSticky keeps this activity from receiving its own
            // replacement event. The next onResume registers again and gets the replacement, which
            // has showToast false, so no second toast appears.
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().postSticky(stickyEvent);
        }
    }

    @Override
    public void onChangeToFOTAMode(String address) {
        // The FOTA callbacks forward the address straight to the service, so they need
        // onServiceConnected to have run first.
        mService.changeToFOTAMode(address);
    }

    @Override
    public void onConnectToFota(String address) {
        mService.connectToFOTA(address);
    }

    @Override
    public void onDisconnectFromFota(String address) {
        mService.disconnectFromFOTA(address);
    }

    public void onEvent(final DevicesEvent event) {
        // Events are ignored until onConnectRequested sets mDevice. event.devices is looked up by
        // address, so other devices in the map do not matter.
        if(mDevice != null) {

            final PulseDevice device = event.devices.get(mDevice.getAddress());
            // State 4 means the device is connected
            if (device != null && device.getState() == 4) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is read and set on the UI thread, so a burst of connected
                        // events still shows the toast only once.
                        if (!toastIsShown) {
                            Toast.makeText(SetupActivity.this, device.getName() + " " + getResources().getString(R.string.DEVICE_STATUS_CONNECTED), Toast.LENGTH_SHORT).show();
                            toastIsShown = true;
                        }
                    }
                });
            }
        }
    }
}
