/*
 * Hosts one of several setlist or song screens in a single fragment container. The launching
 * intent's action picks the first screen, and onFragmentNavigation swaps screens later. While
 * started, the activity binds to the database and pulse services, which callers reach through the
 * getters and playSong/stopSong once the binding callbacks have set the fields. While in the
 * foreground it also listens for an app-exit broadcast, device disconnection events and
 * accelerometer shakes; shakes go only to a NewSongFragment. Theme, screen-on flag and status bar
 * color come from shared preferences before the layout is inflated.
 */
package com.fendebex.pulse.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.fendebex.pulse.R;
import com.fendebex.pulse.eventbus.DisconnectionEvent;
import com.fendebex.pulse.fragments.AllRhythmsFragment;
import com.fendebex.pulse.fragments.AllSongsPickerForSetlistFragment;
import com.fendebex.pulse.fragments.NewSetlistFragment;
import com.fendebex.pulse.fragments.NewSongFragment;
import com.fendebex.pulse.fragments.SetlistPickerFragment;
import com.fendebex.pulse.fragments.SongPickerFragment;
import com.fendebex.pulse.services.ParseService;
import com.fendebex.pulse.services.PulseService;
import com.fendebex.pulse.utilities.ShakeDetector;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SetlistOrSongActivity extends AppCompatActivity implements SensorEventListener{

    /**
     * Set by the connection callbacks and never cleared, so these stay null until the first
     * connection and keep the last reference after unbinding; only the bound flags show a live
     * connection.
     */
    ParseService parseService;
    PulseService pulseService;
    /**
     * These are set only in the connection callbacks. onStop unbinds a service whenever its bind
     * request in onStart succeeded.
     */
    boolean mDataBaseBound = false;
    boolean mPulseBound = false;
    /**
     * Hold bindService's return value from onStart; unbinding a connection that was never bound
     * throws IllegalArgumentException.
     */
    private boolean mDataBaseBindRequested = false;
    private boolean mPulseBindRequested = false;

    //ShakeDetector
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private ShakeDetector mShakeDetector;

    private ServiceConnection mDatabaseConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast expects the service to return its LocalBinder, which works only for a
            // same-process binding.
            ParseService.LocalBinder binder = (ParseService.LocalBinder) service;
            parseService = binder.getService();
            mDataBaseBound = true;
        }

        // Runs when the service's process dies unexpectedly, not on unbindService, and
        // parseService keeps its stale reference.
        public void onServiceDisconnected(ComponentName arg0) {
            mDataBaseBound = false;
        }
    };

    private ServiceConnection mPulseConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            PulseService.LocalBinder binder = (PulseService.LocalBinder) service;
            pulseService = binder.getService();
            mPulseBound = true;
        }

        public void onServiceDisconnected(ComponentName arg0) {
            mPulseBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences mSharedPreferences = this.getSharedPreferences("MY_PREFS", MODE_PRIVATE);
        mSharedPreferences.getBoolean("first_time", true);
        // Both preferences default to false, so a fresh install gets the dark theme and lets the
        // screen turn off.
        boolean isLightTheme = mSharedPreferences.getBoolean("light_theme", false);
        boolean isScreenOn = mSharedPreferences.getBoolean("screen_on", false);

        //From the theme, get statusBar Color
        int[] attrs = new int[] { R.attr.toolBarBackgroundColor };

        // The theme must be applied before setContentView and before the color attribute below is
        // read; otherwise both the layout and the status bar would use the manifest theme.
        if(isLightTheme)
            this.setTheme(R.style.LightTheme);
        else
            this.setTheme(R.style.DarkTheme);

        if(isScreenOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        TypedValue typedValue = new TypedValue();
        // Resolves toolBarBackgroundColor against the theme just applied, falling back to black
        // when it is missing; the TypedArray is recycled right away because it is pooled.
        TypedArray a = obtainStyledAttributes(typedValue.data, attrs);
        int color = a.getColor(0, Color.BLACK);
        a.recycle();

        //On Lollipop and above, color the status bar with the toolbar color
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        setContentView(R.layout.activity_new_setlist_or_song);
        // Has to follow setContentView because it looks the toolbar up in the inflated layout.
        setUpToolBar();

        Intent iNewSetlist = getIntent();
        Fragment fragment = null;
        // The launching intent must carry one of these actions: a missing action makes the string
        // switch throw NullPointerException, and an unlisted one leaves fragment null. Pickers are
        // reused with a flag; for example, ACTION_LOAD_SETLIST gives
        // SetlistPickerFragment.newInstance(true), and ACTION_ADD_TO_SETLIST gives the same picker
        // with false.
        switch (iNewSetlist.getAction()){
            case "com.fendebex.pulse.ACTION_NEW_SETLIST":
                fragment = NewSetlistFragment.newInstance();
                break;
            case "com.fendebex.pulse.ACTION_NEW_SONG":
                fragment = NewSongFragment.newInstance();
                break;
            case "com.fendebex.pulse.ACTION_ADD_SONG":
                fragment = AllSongsPickerForSetlistFragment.newInstance(false);
                break;
            case "com.fendebex.pulse.ACTION_ADD_SONG_TO_NEW_SETLIST":
                fragment = AllSongsPickerForSetlistFragment.newInstance(true);
                break;
            case "com.fendebex.pulse.ACTION_ADD_TO_SETLIST":
                fragment = SetlistPickerFragment.newInstance(false);
                break;
            case "com.fendebex.pulse.ACTION_LOAD_SETLIST":
                fragment = SetlistPickerFragment.newInstance(true);
                break;
            case "com.fendebex.pulse.ACTION_LOAD_RHYTHM":
                fragment = SongPickerFragment.newInstance(true);
                break;
        }
        // On recreation the fragment manager restores the fragment already in the container, so
        // adding only on a fresh start avoids stacking a second copy; in that case the fragment
        // built above is dropped.
        if (savedInstanceState == null ) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }

        //creating sensor manager for shake detector
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        //gets the accelerometer sensor
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        //creates a new shake detector
        mShakeDetector = new ShakeDetector();
        // The detector gets sensor data only between onResume and onPause, so background shakes
        // are never reported; the shake count is ignored.
        mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override public void onShake(int count) {
                handleShaking();
            }
        });
    }

    /**
     * Looks up whichever fragment occupies the container now, which onFragmentNavigation may have
     * changed; any other screen ignores the shake.
     */
    private void handleShaking(){
        //forward the shake to the current fragment if it is a new song fragment
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (fragment instanceof NewSongFragment){
            ((NewSongFragment) fragment).handleShaking();
        }
    }

    /**
     * Replaces the container's fragment without adding to the back stack, so the previous screen
     * is discarded rather than kept for Back. contId 33, 34 and 35 choose the new setlist, new
     * song and all rhythms screens; any other value leaves the blank Fragment created below in the
     * container.
     */
    public void onFragmentNavigation(int contId, int order) {
        FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.Fragment fragment  = new android.support.v4.app.Fragment();

        switch (contId) {
            case 33:
                fragment = NewSetlistFragment.newInstance();
                break;
            case 35:
                fragment = AllRhythmsFragment.newInstance(true);
                break;
            case 34:
                fragment = NewSongFragment.newInstance();
                break;
        }

        int animIn = -1;
        int animOut = -1;

        // Order 0 plays the push slide and order 2 the pop slide; anything else, such as 1, leaves
        // both at -1, so no custom animation is set. For example, onFragmentNavigation(34, 2)
        // shows NewSongFragment sliding in from the left.
        switch (order) {
            case 0:
                // Fragment Push uses slide in Right animation
                animIn = R.anim.slide_in_right;
                animOut = R.anim.slide_out_left;
                break;
            case 2:
                // Fragment Pop uses slide in Left animation
                animIn = R.anim.slide_in_left;
                animOut = R.anim.slide_out_right;
                break;
        }

        FragmentTransaction transaction = fm.beginTransaction();

        if (animIn != -1)
            transaction.setCustomAnimations(animIn, animOut);
        transaction.replace(R.id.fragmentContainer, fragment).commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The bound flag is cleared here because onServiceDisconnected does not run for an
        // explicit unbindService; onStart sets the request flags again.
        if (mDataBaseBindRequested) {
            unbindService(mDatabaseConnection);
            mDataBaseBindRequested = false;
            mDataBaseBound = false;
        }

        if (mPulseBindRequested) {
            unbindService(mPulseConnection);
            mPulseBindRequested = false;
            mPulseBound = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this activity, returning to whatever launched it; the call
        // still falls through to super.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // bindService returns before the connection exists, and the service fields are set later
        // in onServiceConnected, so they may still be null right after onStart. BIND_AUTO_CREATE
        // creates each service if it is not already running.
        Intent mParseService = new Intent(this, ParseService.class);
        mDataBaseBindRequested = bindService(mParseService, mDatabaseConnection, Context.BIND_AUTO_CREATE);
        Intent mPulseService = new Intent(this, PulseService.class);
        mPulseBindRequested = bindService(mPulseService, mPulseConnection, Context.BIND_AUTO_CREATE);
    }

    private void setUpToolBar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Returns null until the database connection callback has run once.
     */
    public ParseService getParseService(){
        return parseService;
    }

    public PulseService getPulseService(){
        return pulseService;
    }

    /**
     * Forwards the rhythm to PulseService for previewing; pulseService must already be connected,
     * otherwise this throws NullPointerException, and stopSong has the same precondition.
     */
    public void playSong(int bpm, int numerator, int denominator, ArrayList<Integer> subdivisions, ArrayList<Integer> accents, boolean reset){
        pulseService.preListenRhythm(bpm, numerator, denominator, subdivisions, accents, reset);
    }

    public void stopSong(){
        pulseService.stopPreListen();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so broadcasts, shakes and bus events
        // are handled only while this activity is in the foreground.
        registerReceiver(mReceiver, makeIntentFilter());
        EventBus.getDefault().register(this);

        //register shakeDetector with sensor
        mSensorManager.registerListener(mShakeDetector, mAccelerometer,	SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);

        //unregister
        mSensorManager.unregisterListener(mShakeDetector);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // finishAffinity closes this activity and every activity below it in the task that
            // shares its affinity, so the app's screens close together on the exit broadcast.
            if ("com.fendebex.pulse.APP_EXITED".equals(action)){
                finishAffinity();
            }
        }
    };

    private static IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fendebex.pulse.APP_EXITED");
        return intentFilter;
    }

    /* The methods below are from sensor */
    @Override
    public void onSensorChanged(SensorEvent event) {
        //do nothing
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // do nothing
    }

    /**
     * EventBus finds this method by its name and delivers it only while registered between
     * onResume and onPause. It may arrive on the posting thread, so the dialog is built on the UI
     * thread. The activity is captured first because inside the Runnable, this refers to the
     * Runnable.
     */
    public void onEvent(final DisconnectionEvent event) {
        final Activity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(activity);
                builder.setTitle(getResources().getString(R.string.DEVICE_ALERT_TITLE_DISCONNECT_INVOLUNTARILY));
                builder.setMessage(getResources().getString(R.string.DEVICE_ALERT_MESSAGE_DISCONNECT_INVOLUNTARILY));
                builder.setPositiveButton(R.string.DEVICE_ALERT_DISCONNECT_INVOLUNTARILY_AFFIRMATIVE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Reconnects with the address, name and color code carried by the
                        // disconnection event; Cancel only dismisses the dialog.
                        pulseService.connecttoDevice(event.address, event.name, event.colorCode);
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
            }
        });
    }
}
