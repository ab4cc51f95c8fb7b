/*
 * Hosts the account screens (login, sign-up, newsletter, first steps, wearable and theme
 * selection, forgot password) as fragments, choosing the layout and first fragment from the
 * launching intent's action and extras. Fragments call back through OnFragmentInteraction, which
 * starts this same activity again with a new action, so each step usually runs in a fresh
 * instance. After authentication, onUserAuthenticated hands off to a device onboarding activity
 * picked from a stored preference, opens the paywall, or finishes. The flags firstTime, allowBack,
 * deviceType, selectedDevice and askForAdditionalUserData are read in onCreate and forwarded into
 * every fragment and relaunch intent.
 */
package com.fendebex.pulse.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fendebex.commons.util.ActivityUtils;
import com.fendebex.commons.util.ContextUtils;
import com.fendebex.commons.util.NetworkDialogUtils;
import com.fendebex.commons.util.SharedPreferencesUtils;
import com.fendebex.commons.util.SystembarUtils;
import com.fendebex.commons.util.context.CommonAppContext;
import com.fendebex.commons.util.context.ThemeManager;
import com.fendebex.devices.events.DeviceEventHub;
import com.fendebex.pulse.R;
import com.fendebex.pulse.authentication.presentation.ui.screens.login_or_register.LoginOrRegisterFragment;
import com.fendebex.pulse.authentication.presentation.ui.screens.newsletter.UserNewsLetterWithComposeFragment;
import com.fendebex.pulse.ui.base.BaseActivity;
import com.fendebex.pulse.ui.common.interfaces.OnFragmentInteractionListener;
import com.fendebex.pulse.ui.common.interfaces.OnUserInteractionListener;
import com.fendebex.pulse.ui.firststeps.FirstStepsFragment;
import com.fendebex.pulse.ui.firststeps.FirstStepsSelectAWearableFragment;
import com.fendebex.pulse.ui.firststeps.ThemeSelectionFragment;
import com.fendebex.pulse.ui.library.utils.LibraryUtils;
import com.fendebex.pulse.ui.metronome.MainActivity;
import com.fendebex.pulse.ui.onboarding.core.Core1OnboardingActivity;
import com.fendebex.pulse.ui.onboarding.core2.Core2OnboardingActivity;
import com.fendebex.pulse.ui.onboarding.pulse.PulseOnboardingActivity;
import com.fendebex.pulse.ui.onboarding.spark.SparkOnboardingActivity;
import com.fendebex.pulse.ui.settings.device.models.DeviceProtectionPlan;
import com.fendebex.pulse.ui.subscriptions.PaywallActivity;
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager;
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManagerIdentifyUserExtKt;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;

import java.util.Objects;

/**
 * Implements both listener interfaces so hosted fragments can report user and navigation events
 * back here; the device callbacks and onLogout are left empty.
 */
public class UserActivity extends BaseActivity implements OnUserInteractionListener,
                                                          OnFragmentInteractionListener {

    /**
     * Intent extra key shared by onCreate, which reads it into allowBack, and
     * OnFragmentInteraction, which writes the current allowBack into each relaunch intent.
     */
    public static final String ALLOW_BACK = "allow_back";

    private Toolbar toolbar;
    /**
     * Read from the FIRST_TIME extra, default false; it is forwarded to every fragment and is the
     * first condition for opening the paywall in onUserAuthenticated.
     */
    public boolean firstTime = false;
    /**
     * Starts true and is only overwritten on a fresh start. On recreation with saved state the
     * field keeps true, because onCreate skips the extra-reading block.
     */
    boolean allowBack = true;

    /**
     * Decides, for action 12 in OnFragmentInteraction, whether the relaunch goes to
     * ACTION_USER_SIGN_UP (false) or ACTION_USER_SIGN_UP_START (true).
     */
    public boolean askForAdditionalUserData = true;

    /**
     * Set from FIRST_TIME_DEVICE_TYPE (default 0) and replaced by onLogin; only the values 1 and 2
     * are copied into relaunch intents.
     */
    private int deviceType = 0;
    /**
     * Starts as a copy of deviceType and goes to the sign-up fragments; onUserAuthenticated uses
     * its own local of the same name, read from preferences instead.
     */
    private int selectedDevice = 0;

    /**
     * Registered only between onResume and onPause, so the exit broadcast is seen only while this
     * activity is in the foreground.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Outside the settings flow, finishAffinity closes this activity and those below it
            // with the same affinity. A settings-launched instance ignores the broadcast and stays
            // open.
            if ("com.fendebex.pulse.APP_EXITED".equals(intent.getAction()) && !isSettingsLoginOrRegisterFlow()) {
                finishAffinity();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate and before any setContentView, so the layout inflated below
        // is created after the theme is applied.
        ThemeManager.applyTheme(CommonAppContext.INSTANCE.getContext());
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null) {
            // A missing extra gives 0, and selectedDevice starts with the same value.
            deviceType = intent.getIntExtra("com.fendebex.pulse.FIRST_TIME_DEVICE_TYPE", 0);
            selectedDevice = deviceType;
            askForAdditionalUserData = intent.getBooleanExtra("ask_for_additional_user_data", true);
            firstTime = intent.getBooleanExtra("com.fendebex.pulse.FIRST_TIME", false);
        }

        // Conditional setup based on intent action
        if (intent != null && intent.getAction() != null) {
            // Retrieve the screen_on setting
            boolean sShouldKeepScreenOn = SharedPreferencesUtils.getBoolean(getApplicationContext(),
                                                                            "screen_on",
                                                                            false);
            // Only ACTION_USER_SIGN_UP_START gets activity_user_signup, the keep-screen-on
            // handling and a toolbar. Every other action, listed or default, gets activity_user.
            switch (intent.getAction()) {
                case "com.fendebex.pulse.ACTION_USER_SIGN_UP_START":
                    // Apply screen on flag conditionally
                    if (sShouldKeepScreenOn) {
                        // Follows the "screen_on" preference (default false), and only for this
                        // action.
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    setStatusAndNavigationBarColor();
                    setContentView(R.layout.activity_user_signup);

                    // Toolbar setup for specific layout
                    parentLayout = findViewById(R.id.topMainLayout);

                    // If the layout has no toolbar_activity, black_toolbar is tried instead. The
                    // result is kept in the field that setUpToolBar uses when it is passed null.
                    toolbar = findViewById(R.id.toolbar_activity);
                    if (toolbar == null) {
                        toolbar = findViewById(R.id.black_toolbar);
                    }
                    setSupportActionBar(toolbar);
                    break;

                // These actions behave exactly like the default branch and are only grouped for
                // readability.
                case "com.fendebex.pulse.ACTION_USER_LOGIN":
                case "com.fendebex.pulse.ACTION_USER_SIGN_UP":
                case "com.fendebex.pulse.ACTION_NEWS_LETTER_FROM_LOGIN":
                case "com.fendebex.pulse.LOGIN_OR_REGISTER_SCREEN_FROM_SETTINGS":
                case "com.fendebex.pulse.ACTION_USER_FORGOT_PASSWORD":
                case "com.fendebex.pulse.LOGIN_OR_REGISTER_SCREEN_FROM_PURCHASE":
                case "com.fendebex.pulse.LOGIN_OR_REGISTER_SCREEN":
                case "com.fendebex.pulse.ACTION_NEWS_LETTER":
                    // Common content view setup for these actions
                    setStatusAndNavigationBarColor();
                    setContentView(R.layout.activity_user);
                    break;

                default:
                    // Default content view setup
                    setStatusAndNavigationBarColor();
                    setContentView(R.layout.activity_user);
                    break;
            }
        } else {
            // Fallback to default activity layout if no intent or action
            setContentView(R.layout.activity_user);
        }

        // Fragment management
        if (savedInstanceState == null && intent != null) {
            askForAdditionalUserData = intent.getBooleanExtra("ask_for_additional_user_data", true);

            // This block runs only on a fresh start. After recreation FragmentManager restores the
            // back stack itself, so adding fragments again here would stack duplicates.
            allowBack = intent.getBooleanExtra(ALLOW_BACK, true);
            String entryPoint =
                    intent.getStringExtra("com.fendebex.pulse.LOGIN_REGISTER_ENTRY_POINT");

            // Fallback when no entry point extra is given: action
            // LOGIN_OR_REGISTER_SCREEN_FROM_PURCHASE gives "restore_purchase"; any other action,
            // including null, gives "default".
            if (entryPoint == null) {
                entryPoint = Objects.equals(intent.getAction(),
                        "com.fendebex.pulse.LOGIN_OR_REGISTER_SCREEN_FROM_PURCHASE")
                        ? "restore_purchase"
                        : "default";
            }

            // Set up status and navigation bar color
            setStatusAndNavigationBarColor();


            // A null action skips both checks and goes to the else branch, which shows
            // UserNotConnectedFragment with allowBack.
            if (intent.getAction() != null) {
                // ACTION_USER_FIRST_TIME has no case in the switch below, so for it only
                // FirstStepsFragment is added.
                if (intent.getAction().equals("com.fendebex.pulse.ACTION_USER_FIRST_TIME")) {
                    addFragment(FirstStepsFragment.Companion.newInstance());
                }
                switch (intent.getAction()) {
                    case "com.fendebex.pulse.ACTION_USER_NOT_CONNECTED":
                        addFragment(UserNotConnectedFragment.Companion.newInstance(firstTime));
                        break;
                    case "com.fendebex.pulse.ACTION_USER_LOGIN":
                        // The login screen is the only initial fragment added with the
                        // slide-from-bottom animation.
                        addFragment(UserLoginFragment.Companion.newInstance(firstTime,
                                                                            deviceType,
                                                                            askForAdditionalUserData, allowBack),
                                    true);
                        break;
                    case "com.fendebex.pulse.ACTION_USER_SELECT_WEARABLE":
                        addFragment(FirstStepsSelectAWearableFragment.Companion.newInstance());
                        break;
                    case "com.fendebex.pulse.ACTION_USER_SIGN_UP":
                        addFragment(LoginOrRegisterFragment.Companion.newInstance(firstTime,
                                                                                  askForAdditionalUserData,
                                                                                  selectedDevice,
                                                                                  allowBack,
                                                                                  false,
                                                                                  entryPoint));
                        break;
                    case "com.fendebex.pulse.ACTION_THEME_SELECTION":
                        addFragment(ThemeSelectionFragment.Companion.newInstance(intent.getBooleanExtra("com.fendebex.core.START_WEARABLE_ONBOARDING", false)));
                        break;
                    case "com.fendebex.pulse.ACTION_USER_SIGN_UP_WITH_EMAIL":
                        addFragment(UserSignUpFragment.Companion.newInstance(firstTime,
                                                                             askForAdditionalUserData, selectedDevice,
                                                                             allowBack));
                        break;
                    case "com.fendebex.pulse.ACTION_NEWS_LETTER_FROM_LOGIN":
                        // If the stored "selected_device_first_step" value is 77, 66, 57 or 7, an
                        // onboarding activity starts and this one finishes. The break then skips
                        // adding the newsletter fragment.
                        if (startSelectedDeviceOnboardingIfNeeded(
                                SharedPreferencesUtils.getInt(this,
                                        "selected_device_first_step", 0))) {
                            break;
                        }

                        UserNewsLetterWithComposeFragment userNewsLetterWithComposeFragment = new UserNewsLetterWithComposeFragment();
                        Bundle bundle = new Bundle();
                        // Tells the newsletter fragment it was reached from login;
                        // onUserAuthenticated likewise leaves this action's activity open instead
                        // of completing navigation.
                        bundle.putBoolean("from_login", true);
                        userNewsLetterWithComposeFragment.setArguments(bundle);

                        addFragment(userNewsLetterWithComposeFragment);
                        break;
                    case "com.fendebex.pulse.LOGIN_OR_REGISTER_SCREEN_FROM_SETTINGS":
                        // Only the settings flow passes true as the fifth argument; the entry
                        // point still comes from the extra or the "default" fallback.
                        addFragment(LoginOrRegisterFragment.Companion.newInstance(firstTime,
                            askForAdditionalUserData,
                            selectedDevice,
                            allowBack,
                            true,
                            entryPoint));
                        break;
                    case "com.fendebex.pulse.ACTION_USER_FORGOT_PASSWORD":
                        String prefillEmail = intent.getStringExtra("com.fendebex.pulse.FORGOT_PASSWORD_PREFILL_EMAIL");
                        addFragment(UserForgotPasswordFragment.newInstance(firstTime, askForAdditionalUserData,
                                allowBack, prefillEmail));

                        break;
                    case "com.fendebex.pulse.LOGIN_OR_REGISTER_SCREEN_FROM_PURCHASE":
                        // Here the fragment always gets allowBack false, whatever the extra says.
                        // The activity's own allowBack field still holds the extra's value, and
                        // onBackPressed checks that field.
                        addFragment(LoginOrRegisterFragment.Companion.newInstance(firstTime,
                                askForAdditionalUserData,
                                selectedDevice,
                                false,
                                false,
                                entryPoint));
                        break;
                    case "com.fendebex.pulse.LOGIN_OR_REGISTER_SCREEN":
                        addFragment(LoginOrRegisterFragment.Companion.newInstance(firstTime,
                                askForAdditionalUserData,
                                selectedDevice,
                                allowBack,
                                false,
                                entryPoint));
                        break;
                    case "com.fendebex.pulse.ACTION_NEWS_LETTER":
                        firstTime = intent.getBooleanExtra("com.fendebex.pulse.FIRST_TIME", false);
                        // No fragment is added for this action. The newsletter flag is saved to
                        // the current user, and authentication continues in the save callback.
                        setNewsLetterFlagAndContinue();
                        break;

                    case "com.fendebex.pulse.ACTION_USER_SIGN_UP_START":
                        Log.d("MC_",
                                "called addFragment userParent " +
                                        "inside UserActivity with "
                                        + selectedDevice);
                        // Logged with the selected device before the parent sign-up fragment is
                        // added; the first argument is fixed at false.
                        addFragment(
                                UserParentFragment.Companion.newInstance(
                                        false,
                                        firstTime,
                                        allowBack, selectedDevice));
                        break;
                }
            } else {
                // Used when the intent has no action at all; this is the only place the
                // not-connected screen also receives allowBack.
                addFragment(
                        UserNotConnectedFragment.Companion.newInstance(firstTime, allowBack));
            }
        }
    }

    /**
     * Passes whether this is the settings flow so the system bars can be styled for that case as
     * well as for the current theme.
     */
    public void setStatusAndNavigationBarColor() {
        SystembarUtils.applyThemeAwareSystemBars(this, isSettingsLoginOrRegisterFlow());
    }

    @Override
    public void onFragmentInteraction(int action) {

    }

    /**
     * Turns a fragment action code into a relaunch of this activity, carrying firstTime and
     * allowBack plus a new action. Codes with no case start nothing.
     */
    @Override
    public void OnFragmentInteraction(int action, String email) {
        Intent i = new Intent(UserActivity.this, UserActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("com.fendebex.pulse.FIRST_TIME", firstTime);
        i.putExtra(ALLOW_BACK, allowBack);
        // Only device types 1 and 2 are forwarded. Any other value, such as 0, is left out, so the
        // new instance reads the default 0. The device-picking cases below set their own value.
        if (deviceType == 2) {
            i.putExtra("com.fendebex.pulse.FIRST_TIME_DEVICE_TYPE", 2);
        } else if (deviceType == 1) {
            i.putExtra("com.fendebex.pulse.FIRST_TIME_DEVICE_TYPE", 1);
        }

        switch (action) {
            // Example: code 12 with askForAdditionalUserData true relaunches with
            // ACTION_USER_SIGN_UP_START, so the new instance uses the sign-up layout and
            // UserParentFragment.
            case 12:
                if (!askForAdditionalUserData) {
                    i.setAction("com.fendebex.pulse.ACTION_USER_SIGN_UP");
                } else {
                    i.setAction("com.fendebex.pulse.ACTION_USER_SIGN_UP_START");
                }
                i.putExtra("ask_for_additional_user_data", askForAdditionalUserData);
                startActivityForResultWithAnimation(i, 1);
                break;
            case 8:
                i.setAction("com.fendebex.pulse.ACTION_USER_LOGIN");
                i.putExtra("ask_for_additional_user_data", askForAdditionalUserData);
                startActivityForResultWithAnimation(i, 1);
                break;
            case 25:
                i.setAction("com.fendebex.pulse.ACTION_USER_FORGOT_PASSWORD");
                i.putExtra("ask_for_additional_user_data", askForAdditionalUserData);

                // A null or empty email adds no prefill extra, so the forgot-password fragment
                // receives null from getStringExtra.
                if (email != null && !email.isEmpty()) {
                    i.putExtra("com.fendebex.pulse.FORGOT_PASSWORD_PREFILL_EMAIL", email);
                }
                // The forgot-password relaunch is the only one started without a request code.
                startActivityWithAnimation(i);

                break;
            case 58:
                i.setAction("com.fendebex.pulse.ACTION_USER_SELECT_WEARABLE");
                startActivityForResultWithAnimation(i, 1);
                break;
            // Codes 77, 66, 57 and 7 all relaunch into sign-up, with device type 4, 3, 2 and 1
            // respectively. These override any value copied above.
            case 77:
                i.setAction("com.fendebex.pulse.ACTION_USER_SIGN_UP");
                i.putExtra("com.fendebex.pulse.FIRST_TIME_DEVICE_TYPE", 4);
                i.putExtra("ask_for_additional_user_data", askForAdditionalUserData);
                startActivityForResultWithAnimation(i, 1);
                break;
            case 66:
                i.setAction("com.fendebex.pulse.ACTION_USER_SIGN_UP");
                i.putExtra("com.fendebex.pulse.FIRST_TIME_DEVICE_TYPE", 3);
                i.putExtra("ask_for_additional_user_data", askForAdditionalUserData);
                startActivityForResultWithAnimation(i, 1);
                break;
            case 57:
                i.setAction("com.fendebex.pulse.ACTION_USER_SIGN_UP");
                i.putExtra("com.fendebex.pulse.FIRST_TIME_DEVICE_TYPE", 2);
                i.putExtra("ask_for_additional_user_data", askForAdditionalUserData);
                startActivityForResultWithAnimation(i, 1);
                break;
            case 7:
                i.setAction("com.fendebex.pulse.ACTION_USER_SIGN_UP");
                i.putExtra("com.fendebex.pulse.FIRST_TIME_DEVICE_TYPE", 1);
                i.putExtra("ask_for_additional_user_data", askForAdditionalUserData);
                startActivityForResultWithAnimation(i, 1);
                break;
            case 6:
                // The wearable-onboarding flag set here is what the ACTION_THEME_SELECTION case in
                // onCreate reads into ThemeSelectionFragment.
                i.setAction("com.fendebex.pulse.ACTION_THEME_SELECTION");
                i.putExtra("com.fendebex.core.START_WEARABLE_ONBOARDING", true);
                startActivityForResultWithAnimation(i, 1);
                break;
        }
    }

    @Override
    public void onDeviceConnect(String newDeviceAddress, String newDeviceName) {


    }

    @Override
    public void onDeviceDisconnect(String deviceAddress) {

    }

    /**
     * Emits the "login" event, stores the device type, then routes. onUserAuthenticated may
     * already have called finish, but finish does not stop this method, so the library-credit step
     * still runs.
     */
    @Override
    public void onLogin(int deviceType) {
        UserEventHub.emitUserAuth("login", true);
        this.deviceType = deviceType;
        onUserAuthenticated(deviceType);
        //handle remove library credit if was applied
        LibraryUtils.Companion.handleRemoveLibraryCreditIfWasApplied(this);
    }

    /**
     * Routing order: the stored device preference wins first. Then, if a user id exists, the
     * paywall/finish decision runs in the identifyUser callback; otherwise it runs right away with
     * the same logic.
     */
    public void onUserAuthenticated(int deviceType) {
        // Shadows the selectedDevice field; this value comes only from the preference, default 0.
        int selectedDevice = SharedPreferencesUtils.getInt(this,
                "selected_device_first_step", 0);

        Log.d("MC_", "onUserAuthenticated called with " + deviceType + " deviceType is " + selectedDevice + " is Any device selected? " + (selectedDevice == 66 || selectedDevice == 57 || selectedDevice == 7 || selectedDevice == 77) + " is First Time? " + firstTime);
        if (startSelectedDeviceOnboardingIfNeeded(selectedDevice)) {
            return;
        }

        String purchaserId = ParseUtilities.INSTANCE.userId();
        if (purchaserId != null && !purchaserId.isEmpty()) {
            // The callback ignores both of its arguments. It returns null because the Kotlin
            // function type it implements returns Unit.
            PaywallSubscriptionManagerIdentifyUserExtKt.identifyUser(
                    PaywallSubscriptionManager.INSTANCE,
                    purchaserId,
                    (customerInfo, purchasesError) -> {
                        // Example: firstTime true, no active plan and "is_from_onboarding" false
                        // opens the paywall and finishes. If "is_from_onboarding" is true, the
                        // activity just finishes without the paywall.
                        if (firstTime && !PaywallSubscriptionManager.INSTANCE.getHasActiveSubscriptionPlan()) {
                            Log.d("MC_", "opening paywall on authentication...");
                            boolean isFromOnboarding = SharedPreferencesUtils.getBoolean(this,
                                    "is_from_onboarding", false);
                            if (!isFromOnboarding) {
                                openPaywallScreen(true);
                            }
                            finish();
                        } else {
                            Log.d("MC_", "closing&finishing activity on authentication..." + getSupportFragmentManager().getBackStackEntryCount());
                            // The newsletter-from-login instance stays open so its newsletter
                            // fragment remains visible; every other action completes navigation.
                            if (!Objects.equals(getIntent().getAction(), "com.fendebex.pulse.ACTION_NEWS_LETTER_FROM_LOGIN")) {
                                completeAuthenticationNavigation();
                            }
                        }
                        return null;
                    }
            );
        } else {
            // Same decision as in the identifyUser callback, used when there is no non-empty user
            // id.
            if (firstTime && !PaywallSubscriptionManager.INSTANCE.getHasActiveSubscriptionPlan()) {
                Log.d("MC_", "opening paywall on authentication...");
                boolean isFromOnboarding = SharedPreferencesUtils.getBoolean(this,
                        "is_from_onboarding", false);
                if (!isFromOnboarding) {
                    openPaywallScreen(true);
                }
                finish();
            } else {
                Log.d("MC_", "closing&finishing activity on authentication..." + getSupportFragmentManager().getBackStackEntryCount());
                if (!Objects.equals(getIntent().getAction(), "com.fendebex.pulse.ACTION_NEWS_LETTER_FROM_LOGIN")) {
                    completeAuthenticationNavigation();
                }
            }
        }
    }

    /**
     * Only the purchase flow opens MainActivity first. CLEAR_TOP with SINGLE_TOP reuses an
     * existing MainActivity in the task instead of stacking a new one. Every flow then finishes.
     */
    private void completeAuthenticationNavigation() {
        if (Objects.equals(getIntent().getAction(), "com.fendebex.pulse.LOGIN_OR_REGISTER_SCREEN_FROM_PURCHASE")) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Log.d("MC_9837", "purchase_authentication_completed destination=MainActivity");
            startActivity(intent);
        }
        finish();
    }

    /**
     * Maps the stored device value to an onboarding activity: 77 to Spark, 66 to Core2, 57 to
     * Core1, 7 to Pulse. The preference is removed first so a later authentication is not
     * redirected again. Any other value, including the default 0, returns false and changes
     * nothing.
     */
    private boolean startSelectedDeviceOnboardingIfNeeded(int selectedDevice) {
        if (selectedDevice == 77) {
            Intent sparkOnboarding = new Intent(this, SparkOnboardingActivity.class);
            sparkOnboarding.setAction("com.fendebex.pulse.ACTION_USER_SIGN_UP_START");
            SharedPreferencesUtils.remove(this, "selected_device_first_step");
            // Spark and Core2 are started with request codes 102 and 101; Core1 and Pulse below
            // use plain startActivity.
            startActivityForResultWithAnimation(sparkOnboarding, 102);
            finish();
            return true;
        }
        if (selectedDevice == 66) {
            Intent core2Onboarding = new Intent(this, Core2OnboardingActivity.class);
            core2Onboarding.setAction("com.fendebex.pulse.ACTION_USER_SIGN_UP_START");
            SharedPreferencesUtils.remove(this, "selected_device_first_step");
            startActivityForResultWithAnimation(core2Onboarding, 101);
            finish();
            return true;
        }
        if (selectedDevice == 57) {
            Intent core1Onboarding = new Intent(this, Core1OnboardingActivity.class);
            core1Onboarding.setAction("com.fendebex.pulse.ACTION_USER_SIGN_UP_START");
            SharedPreferencesUtils.remove(this, "selected_device_first_step");
            startActivity(core1Onboarding);
            finish();
            return true;
        }
        if (selectedDevice == 7) {
            Intent pulseOnboarding = new Intent(this, PulseOnboardingActivity.class);
            pulseOnboarding.setAction("com.fendebex.pulse.ACTION_USER_SIGN_UP_START");
            SharedPreferencesUtils.remove(this, "selected_device_first_step");
            startActivity(pulseOnboarding);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Forces allowBack to true and replaces the current fragment with an animation; the replace is
     * on the back stack, so back returns to the previous screen.
     */
    public void openLoginScreen() {
        allowBack = true;
        replaceFragment(UserLoginFragment.Companion.newInstance(firstTime,
                deviceType,
                askForAdditionalUserData, allowBack), true);
    }

    /**
     * Like openLoginScreen but without animation, and it passes selectedDevice instead of
     * deviceType.
     */
    public void openRegisterScreen() {
        allowBack = true;
        replaceFragment(UserSignUpFragment.Companion.newInstance(firstTime,
                askForAdditionalUserData, selectedDevice,
                allowBack));
    }

    /**
     * With no current user nothing happens. If the save succeeds, it posts the sign-up event,
     * links the user id, and continues authentication, library credit handling and plan retrieval.
     * If the save fails, the activity finishes.
     */
    private void setNewsLetterFlagAndContinue() {
        if (ParseUtilities.INSTANCE.getCurrentUser() != null) {
            ParseUtilities.INSTANCE.getCurrentUser().put("newsletterSignup", true);
            ParseUtilities.INSTANCE.getCurrentUser().saveInBackground(e -> {
                if (e == null) {
                    postSignUpEvent();
                    String userId = ParseUtilities.INSTANCE.userId();
                    if (userId != null) {
                        // The alias is created only for a non-null user id, with no completion
                        // callback.
                        PaywallSubscriptionManagerIdentifyUserExtKt.createAlias(PaywallSubscriptionManager.INSTANCE, userId, null);
                    }
                    // May start onboarding or the paywall and call finish, but the calls that
                    // follow still run because finish does not return early.
                    this.onUserAuthenticated(deviceType);
                    // handle remove library credit if was applied
                    LibraryUtils.Companion.handleRemoveLibraryCreditIfWasApplied(this);

                    DeviceProtectionPlan.Companion.retrievePlans(this);

                } else {
                    finish();
                }
            });
        }
    }

    /**
     * Clears the auth replay cache before emitting "sign_up", in that order.
     */
    private void postSignUpEvent() {
        Log.d("MC_", "signup event posted");
        UserEventHub.clearUserAuthReplayCache();
        UserEventHub.emitUserAuth("sign_up", true);
    }

    private void addFragment(Fragment fragment) {
        addFragment(fragment, false);
    }

    /**
     * Every add goes on the back stack, so getBackStackEntryCount equals the number of screens
     * shown, which onBackPressed relies on. With animation, enter and pop-exit slide from the
     * bottom; exit and pop-enter have none.
     */
    private void addFragment(Fragment fragment, boolean withAnimation) {
        if (withAnimation) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(
                    com.fendebex.commons.R.anim.slide_in_bottom, 0, 0,
                    com.fendebex.commons.R.anim.slide_out_bottom)
                                       .add(R.id.userFragmentHolder, fragment).addToBackStack(null)
                                       .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                                       .add(R.id.userFragmentHolder, fragment).addToBackStack(null)
                                       .commit();
        }
    }

    private void replaceFragment(Fragment fragment) {
        replaceFragment(fragment, false);
    }

    /**
     * Also adds to the back stack, so popping restores the replaced fragment with the reverse
     * slide.
     */
    private void replaceFragment(Fragment fragment, boolean withAnimation) {
        if (withAnimation) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(
                    com.fendebex.commons.R.anim.slide_in_bottom, 0, 0,
                    com.fendebex.commons.R.anim.slide_out_bottom)
                                       .replace(R.id.userFragmentHolder, fragment)
                                       .addToBackStack(null)
                                       .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                                       .replace(R.id.userFragmentHolder, fragment)
                                       .addToBackStack(null)
                                       .commit();
        }
    }

    @Override
    public void onLogout(boolean isFirstTime, boolean allowBack) {

    }

    /**
     * A null argument falls back to the toolbar found in onCreate, which is set only on the
     * sign-up-start layout. The title is hidden and the up arrow shown; onOptionsItemSelected
     * sends that arrow to onBackPressed. Exceptions are printed and swallowed.
     */
    public void setUpToolBar(Toolbar toolbar) {
        try {
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            } else {
                setSupportActionBar(this.toolbar);
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReconnectionFailed(DeviceEventHub.ReconnectionFailedPayload payload) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is never registered twice.
        ContextUtils.registerToLocalReceiver(this, mReceiver, makeIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        ContextUtils.unregisterFromLocalReceiver(this, mReceiver);
    }

    /**
     * Only the app-exit action is matched, which is the one action mReceiver checks.
     */
    private static IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fendebex.pulse.APP_EXITED");
        return intentFilter;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Only the settings flow closes with a slide-out-to-bottom animation:
     * overrideActivityTransition on API 34 and above, overridePendingTransition below that.
     */
    @Override
    public void finish() {
        if (Objects.equals(getIntent().getAction(),
                "com.fendebex.pulse.LOGIN_OR_REGISTER_SCREEN_FROM_SETTINGS")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0,
                        com.fendebex.commons.R.anim.slide_out_bottom);
            } else {
                overridePendingTransition(0, com.fendebex.commons.R.anim.slide_out_bottom);
            }
        }
        super.finish();
    }

    /**
     * In the purchase flow with allowBack false, back is ignored completely, even the keyboard
     * hiding. Otherwise, with 0 or 1 back-stack entries the activity finishes instead of popping
     * the last fragment and leaving the container empty. Example: after openLoginScreen the count
     * is 2, so back pops one screen.
     */
    @Override
    public void onBackPressed() {
        if (Objects.equals(getIntent().getAction(),
                "com.fendebex.pulse.LOGIN_OR_REGISTER_SCREEN_FROM_PURCHASE")) {
            if (!this.allowBack) {
                return;
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        int fragmentsCount = fragmentManager.getBackStackEntryCount();
        if (fragmentsCount <= 1) {
            this.finish();
        } else {
            super.onBackPressed();
        }
        ActivityUtils.hideSoftKeyboard(UserActivity.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow runs the same back logic; the superclass result is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The parameter shadows the firstTime field; true gives mode 3 and false gives 0. Both callers
     * here pass true. The launch runs as the callback given to runWithInternetCheck.
     */
    private void openPaywallScreen(boolean firstTime) {
        NetworkDialogUtils.runWithInternetCheck(this,
                () -> PaywallActivity.Companion.launch(this,
                        firstTime ? 3 : 0,
                        false, "Onboarding-app-only", "General ad"));
    }

    /**
     * Delegates straight to startActivityForResult with the given request code.
     */
    private void startActivityForResultWithAnimation(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * Delegates straight to startActivity.
     */
    private void startActivityWithAnimation(Intent intent) {
        startActivity(intent);
    }

    /**
     * True only for LOGIN_OR_REGISTER_SCREEN_FROM_SETTINGS; the exit receiver, system bar styling
     * and finish animation all depend on it.
     */
    private boolean isSettingsLoginOrRegisterFlow() {
        return Objects.equals(getIntent().getAction(),
                "com.fendebex.pulse.LOGIN_OR_REGISTER_SCREEN_FROM_SETTINGS");
    }
}
