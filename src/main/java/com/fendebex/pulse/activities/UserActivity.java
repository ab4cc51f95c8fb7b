/*
 * Hosts the user onboarding and account screens in a single fragment container, choosing which
 * fragment to show from the launching intent's action and carrying a first-time flag in an extra.
 * Moving between screens restarts this same activity with a new action and finishes the current
 * instance, rather than swapping fragments in place. Back presses go to the hosted fragment
 * through OnKeyBackListener, except for two fragment types handled directly. Login or sign-up
 * completion either continues to SetupActivity during first-time use or just closes the activity,
 * and an app-exit broadcast received while resumed finishes this activity and those below it with
 * the same affinity.
 */
package com.fendebex.pulse.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.fendebex.pulse.R;
import com.fendebex.pulse.bluetooth.PulseDevice;
import com.fendebex.pulse.eventbus.UserEvent;
import com.fendebex.pulse.fragments.FirstTimeFragment;
import com.fendebex.pulse.fragments.HTMLFragment;
import com.fendebex.pulse.fragments.UserForgotPasswordFragment;
import com.fendebex.pulse.fragments.UserLetsGoFragment;
import com.fendebex.pulse.fragments.UserLoginFragment;
import com.fendebex.pulse.fragments.UserNotConnectedFragment;
import com.fendebex.pulse.fragments.UserParentFragment;
import com.fendebex.pulse.fragments.WhatFendebexFragment;
import com.fendebex.pulse.fragments.WhyAFendebexFragment;
import com.fendebex.pulse.interfaces.OnFragmentInteractionListener;
import com.fendebex.pulse.interfaces.OnKeyBackListener;
import com.fendebex.pulse.interfaces.OnUserInteractionListener;

import de.greenrobot.event.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity that display all User Fragments. Entry point for user.
 */
public class UserActivity extends AppCompatActivity
        implements OnUserInteractionListener, OnFragmentInteractionListener {

    /**
     * Copied from the FIRST_TIME extra in onCreate and put back into every restart intent built by
     * OnFragmentInteraction, so the flag survives screen-to-screen hops; it decides whether
     * onSignUp and onLogin open SetupActivity.
     */
    private boolean firstTime = false;
    /**
     * Assigned only for the sign-up start action, whose layout holds the toolbar; for every other
     * action it stays null, and getToolbar returns that null.
     */
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // A null action skips all theming and uses the plain user layout.
        if (intent.getAction() != null) {
            // The theme and keep-screen-on choices come from the same preferences file that
            // onBackPressed writes first_time into; both default to false, so a missing key means
            // the dark theme and the normal screen timeout.
            SharedPreferences preferences = getSharedPreferences("MY_PREFS", MODE_PRIVATE);
            boolean themeSwitch = preferences.getBoolean("light_theme", false);
            boolean screenOnSwitch = preferences.getBoolean("screen_on", false);

            int[] attrs = {
                    R.attr.toolBarBackgroundColor
            };

            // setTheme runs before setContentView so that the inflated layout and the attribute
            // lookup below both use the chosen theme.
            if (intent.getAction().equals("com.fendebex.pulse.ACTION_USER_SIGNUP_START")) {
                if (themeSwitch) {
                    setTheme(R.style.LightTheme);
                } else {
                    setTheme(R.style.DarkTheme);
                }

                TypedValue typedValue = new TypedValue();

                // Resolves toolBarBackgroundColor, falling back to opaque red 0xFFFF0000 if it
                // cannot be resolved; the TypedArray is recycled right after the read.
                TypedArray a = obtainStyledAttributes(typedValue.data, attrs);
                int color = a.getColor(0, 0xFFFF0000);
                a.recycle();

                // Colouring the status bar needs API 21, so on older versions the bar keeps its
                // system colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(color);
                }

                // Clearing the flag in the else branch keeps the window in line with the current
                // preference, whatever flags it already had.
                if (screenOnSwitch) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                setContentView(R.layout.activity_user_signup);
                toolbar = (Toolbar) findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);

            } else if (intent.getAction().equals("com.fendebex.pulse.ACTION_USER_LOGIN") ||
                    intent.getAction().equals("com.fendebex.pulse.ACTION_USER_FORGOT_PASSWORD")) {

                // Login and forgot-password apply the saved theme but leave the status bar and
                // screen timeout alone, and they use the plain layout, so toolbar stays null.
                if (themeSwitch) {
                    setTheme(R.style.LightTheme);
                } else {
                    setTheme(R.style.DarkTheme);
                }
                setContentView(R.layout.activity_user);
            } else {
                // Any other non-null action makes no setTheme call and uses the plain layout.
                setContentView(R.layout.activity_user);
            }
        } else {
            setContentView(R.layout.activity_user);
        }

        // Read for every action; an absent extra gives false.
        firstTime = intent.getBooleanExtra("com.fendebex.pulse.FIRST_TIME", false);
        // On recreation the fragment manager restores the previous fragment itself, so adding only
        // on a fresh start keeps a second copy out of the holder.
        if (savedInstanceState == null) {

            if (intent.getAction() != null) {
                // This check sits outside the chain below, and no branch in that chain matches the
                // first-time action, so exactly one fragment is added. A non-null action that
                // matches none of the strings adds no fragment at all.
                if (intent.getAction().equals("com.fendebex.pulse.ACTION_USER_FIRST_TIME")) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.userFragmentHolder, FirstTimeFragment.newInstance()).commit();
                }

                if (intent.getAction().equals("com.fendebex.pulse.ACTION_USER_WHAT_FENDEBEX")) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.userFragmentHolder, WhatFendebexFragment.newInstance(firstTime)).commit();

                } else if (intent.getAction().equals("com.fendebex.pulse.ACTION_USER_LOGIN")) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.userFragmentHolder, UserLoginFragment.newInstance(firstTime)).commit();

                } else if (intent.getAction().equals("com.fendebex.pulse.ACTION_USER_SIGNUP")) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.userFragmentHolder, UserNotConnectedFragment.newInstance(firstTime)).commit();

                } else if (intent.getAction().equals("com.fendebex.pulse.ACTION_USER_FORGOT_PASSWORD")) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.userFragmentHolder, UserForgotPasswordFragment.newInstance(firstTime)).commit();

                } else if (intent.getAction().equals("com.fendebex.pulse.ACTION_USER_LETS_GO")) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.userFragmentHolder, UserLetsGoFragment.newInstance(firstTime)).commit();

                } else if (intent.getAction().equals("com.fendebex.pulse.ACTION_USER_SIGNUP_START")) {
                    // The first argument is fixed to false on this path; onActivityResult forwards
                    // results only to this fragment type.
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.userFragmentHolder, UserParentFragment.newInstance(false, firstTime)).commit();

                } else if (intent.getAction().equals("com.fendebex.pulse.ACTION_WHY_A_FENDEBEX_PULSE")) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.userFragmentHolder, WhyAFendebexFragment.newInstance(firstTime)).commit();

                } else if (intent.getAction().equals("com.fendebex.pulse.ACTION_USER_NOT_CONNECTED")) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.userFragmentHolder, UserNotConnectedFragment.newInstance(firstTime)).commit();
                }
            } else {
                // With no action the not-connected screen is shown, the same fragment used for the
                // SIGNUP and NOT_CONNECTED actions.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.userFragmentHolder, UserNotConnectedFragment.newInstance(firstTime)).commit();
            }
        }
    }

    /**
     * If Toolbar is used for this Activity, this method call sets it up and displays back button.
     */
    public void setUpToolBar(Toolbar toolbar) {
        // Taps on the Up arrow arrive in onOptionsItemSelected, which handles them as Back.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public Toolbar getToolbar() {
        // Null unless the activity was started with the sign-up start action.
        return toolbar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Forward successful results of request code 0 to the sign-up fragment.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            // Only the fragment currently in the holder is checked, and only when it is a
            // UserParentFragment; every other result code, request code or fragment is dropped.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.userFragmentHolder);

            if (fragment instanceof UserParentFragment) {
                fragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // The keyboard is dismissed first so it does not stay on screen over whatever comes next.
        hideKeyboard();

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.userFragmentHolder);

        // HTMLFragment screens close the activity directly and bypass the fragment's own back
        // handling.
        if (fragment instanceof HTMLFragment) {
            finish();
            return;
        } else if (fragment instanceof FirstTimeFragment) {
            // commit writes synchronously, so first_time is stored before finishAffinity closes
            // this activity and those below it in the task with the same affinity.
            SharedPreferences.Editor prefs = getSharedPreferences("MY_PREFS", MODE_PRIVATE).edit();
            prefs.putBoolean("first_time", true);
            prefs.commit();

            finishAffinity();
            return;
        }

        // Every other fragment placed in the holder must implement OnKeyBackListener; it returns
        // true when it consumed the press, and otherwise the default Back behaviour runs.
        OnKeyBackListener backFragment = (OnKeyBackListener) getSupportFragmentManager().findFragmentById(R.id.userFragmentHolder);

        if (!backFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the Up arrow set by setUpToolBar, is routed to onBackPressed
        // and reported as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onFragmentInteraction(int fragmentInt) {
        // Not used.
    }

    @Override
    public void onConnect(String macAddress, String deviceName, int colorCode) {
        // Not used.
    }

    @Override
    public void onDeviceDisconnect(String macAddress) {
        // Not used.
    }

    @Override
    public void onRGBSent(String macAddress, int id, int color) {
        // Not used.
    }

    @Override
    public void onWaveformSet(String macAddress, int[] waveformArray, int waveform) {
        // Not used.
    }

    @Override
    public void onNameSet(String macAddress, String name) {
        // Not used.
    }

    @Override
    public void onDiscreetModeSet(String macAddress, boolean discreetMode) {
        // Not used.
    }

    @Override
    public void onChangeToFOTAMode(String macAddress) {
        // Not used.
    }

    /**
     * Branches the same way as onLogin: during first-time use the flow continues into
     * SetupActivity with a slide transition before finishing; otherwise the activity simply
     * finishes.
     */
    public void onSignUp() {

        if(firstTime) {
            Intent startIntent = new Intent(UserActivity.this, SetupActivity.class);
            startActivity(startIntent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onLogin() {
        UserEvent userEvent = new UserEvent("login", true);
        // Posted sticky so a subscriber that registers later still receives the most recent
        // UserEvent.
        EventBus.getDefault().postSticky(userEvent);

        if (firstTime) {
            Intent startIntent = new Intent(UserActivity.this, SetupActivity.class);
            startActivity(startIntent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        } else {
            finish();
        }
    }

    private void hideKeyboard() {
        // Hiding the keyboard needs the focused view's window token; with nothing focused, nothing
        // is done.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onLogout(boolean showToast) {
        // Not used.
    }

    @Override
    public void onFullScreenOptionChanged(boolean beFullScreen) {
        // Not used.
    }

    @Override
    public void onMetronomeToneSet(boolean set, int accent, String tone) {
        // Not used.
    }

    @Override
    public void onFlashLedChanged(boolean beFlashLed) {
        //Not Used
    }

    @Override
    public void onMetronomeMute(boolean beMetronomeMute) {
        //Not Used
    }

    @Override
    public void onDeviceInteraction(int fragmentId, PulseDevice device) {
        // Not used.
    }

    @Override
    public void onScreenAlwaysOn(boolean beAlwaysOn) {
        // Not used.
    }

    @Override
    public void onConnectToFota(String address) {
        // Not used.
    }

    @Override
    public void onDrawerToggleEnable(boolean isEnabled) {
        // Not used.
    }


    @Override
    public void OnFragmentInteraction(int fragmentID) {
        // Each known id restarts this activity with a matching action. For example, 8 builds an
        // ACTION_USER_LOGIN intent, so the new instance's onCreate applies the saved theme and
        // adds UserLoginFragment. The FIRST_TIME extra is copied so the flag carries over, and
        // finish removes the current instance. Unknown ids reach default and do nothing.
        Intent intent = new Intent(UserActivity.this, UserActivity.class);
        switch (fragmentID) {
            case 7:
                intent.setAction("com.fendebex.pulse.ACTION_USER_SIGNUP");
                // setFlags replaces any existing flags and addFlags then adds CLEAR_TOP, so each
                // intent carries exactly NEW_TASK and CLEAR_TOP.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.fendebex.pulse.FIRST_TIME", firstTime);

                // The sign-up, login and sign-up start cases launch with request code 1; the other
                // cases use plain startActivity.
                startActivityForResult(intent, 1);
                // Called right after the start call so the slide-in-from-right animation replaces
                // the default transition.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
                break;

            case 25:
                intent.setAction("com.fendebex.pulse.ACTION_USER_FORGOT_PASSWORD");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.fendebex.pulse.FIRST_TIME", firstTime);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
                break;

            case 8:
                intent.setAction("com.fendebex.pulse.ACTION_USER_LOGIN");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.fendebex.pulse.FIRST_TIME", firstTime);

                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
                break;

            case 9:
                intent.setAction("com.fendebex.pulse.ACTION_USER_LETS_GO");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.fendebex.pulse.FIRST_TIME", firstTime);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
                break;

            case 10:
                intent.setAction("com.fendebex.pulse.ACTION_USER_WHAT_FENDEBEX");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.fendebex.pulse.FIRST_TIME", firstTime);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
                break;

            case 11:
                intent.setAction("com.fendebex.pulse.ACTION_WHY_A_FENDEBEX_PULSE");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.fendebex.pulse.FIRST_TIME", firstTime);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
                break;

            case 12:
                intent.setAction("com.fendebex.pulse.ACTION_USER_SIGNUP_START");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.fendebex.pulse.FIRST_TIME", firstTime);

                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on resume and unregistered on pause, so the receiver listens only while this
        // activity is in the foreground and every register has a matching unregister.
        registerReceiver(mReceiver, makeIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    private static IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fendebex.pulse.APP_EXITED");

        return intentFilter;
    }

    /**
     * On APP_EXITED, finishes this activity together with those below it that share its affinity.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            final String action = intent.getAction();

            if ("com.fendebex.pulse.APP_EXITED".equals(action)) {
                finishAffinity();
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
