/*
 * Runs a device setup flow as a chain of full-screen fragments in one container. Each screen
 * reports its own tag through onClickedNextButton, which picks the next screen and advances
 * currentScreenNumber for the progress bar. The activity binds MainService in onStart and unbinds
 * it in onStop. When the binding completes and Bluetooth permissions and an enabled adapter are
 * present, it starts a BLE scan and watches for Bluetooth being turned off. A connected device
 * moves the flow on to the protection plan, then a fixed run of tutorial screens that ends with
 * closing the activity or opening the paywall. The launching intent's action chooses the entry
 * screen.
 */
package com.fendebex.pulse.ui.onboarding.spark

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.Window
import androidx.fragment.app.Fragment
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.home.ui.details.minuendo.util.Constants
import com.fendebex.pulse.R
import com.fendebex.pulse.bluetooth.nordic.NordicConnectionAttemptLifecycle
import com.fendebex.pulse.services.MainService
import com.fendebex.pulse.services.connectToDevice
import com.fendebex.pulse.services.disconnectDevice
import com.fendebex.pulse.services.scanLEDevices
import com.fendebex.pulse.services.syncGoogleHealthDataToCore
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.base.BaseActivity
import com.fendebex.pulse.ui.dfu.CoreRecoveryFirmwareLauncher
import com.fendebex.pulse.ui.onboarding.OnSetupDeviceListener
import com.fendebex.pulse.ui.onboarding.common_fragments.OnBoardingDeviceConnectionFragment
import com.fendebex.pulse.ui.onboarding.common_fragments.OnboardingPermissionCheckerFragment
import com.fendebex.pulse.ui.onboarding.common_fragments.OnboardingTitleSubTitleImageFragment
import com.fendebex.pulse.ui.onboarding.common_fragments.OnboardingWithAlertDialogsFragment
import com.fendebex.pulse.ui.onboarding.common_fragments.OnboardingWithCardsFragment
import com.fendebex.pulse.ui.onboarding.common_fragments.OnboardingWithCheckmarkFragment
import com.fendebex.pulse.ui.onboarding.common_fragments.OnboardingWithSwitchFragment
import com.fendebex.pulse.ui.onboarding.common_fragments.OnboardingWithVideoFragment
import com.fendebex.pulse.ui.onboarding.core2.fragment.OnboardingStepCounterFragment
import com.fendebex.pulse.ui.onboarding.core2.onboarding_interface.DevicePermissionCheckerListener
import com.fendebex.pulse.ui.onboarding.core2.onboarding_interface.OnboardingCallback
import com.fendebex.pulse.ui.onboarding.model.CheckmarksModel
import com.fendebex.pulse.ui.onboarding.util.OnboardingProgressHelper
import com.fendebex.pulse.ui.settings.device.fragments.ProtectionPlanFragment
import com.fendebex.pulse.ui.settings.main.SettingsDeviceConnectionFragment
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.utilities.onboarding.FullScreenVideoPlayer
import com.fendebex.pulse.utilities.onboarding.OnboardingDescriptionTextHelper
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils

class SparkOnboardingActivity : BaseActivity(), OnboardingCallback,
    DevicePermissionCheckerListener, OnSetupDeviceListener {

    /**
     * Set once in onCreate from the intent action. It decides whether a permission grant leads to
     * the settings connection screen, whether onResume pops the back stack, and when back closes
     * the activity.
     */
    private var isFromSettings = false

    /**
     * Comes from the intent extra or from onDeviceConnected. It feeds the wearable-specific texts,
     * the protection plan screen, the step-counter branch and the Google Health sync.
     */
    var device: SbDevice? = null

    /**
     * Progress position passed to getProgressBarPercent when each screen is built. It is reset to
     * 0 by the first two screens, advanced through increaseScreenPosition, and decremented by
     * onBackPressed and onResume.
     */
    var currentScreenNumber = 0
    /**
     * Read once when the activity is constructed. Without plus entitlement it holds one more
     * screen, matching the extra screen before the paywall that only non-plus users see. onCreate
     * adds another one for step-counter devices, so a non-plus step-counter device gets
     * NUMBER_OF_SPARK_ONBOARDING_SCREENS + 2.
     */
    var totalNumberOfSparkOnboardingScreens =
        if (PaywallSubscriptionManager.hasPlusEntitlement) Constants.NUMBER_OF_SPARK_ONBOARDING_SCREENS else Constants.NUMBER_OF_SPARK_ONBOARDING_SCREENS + 1
    /**
     * Null until onServiceConnected runs, so every service call in this class goes through a null
     * check.
     */
    var mainService: MainService? = null
    private var isServiceBound = false

    /**
     * Once true it stays true for the rest of the activity's life. Later onDeviceConnected calls
     * then skip adding the protection plan screen again.
     */
    var screenAfterConnectionAdded = false
    /**
     * Keeps registerReceiver in onStartScan and unregisterReceiver in onStop paired, so the
     * receiver is registered at most once and unregistered only when registered.
     */
    var isBluetoothReceiverRegistered = false
    /**
     * Set only by onDeviceConnected(…, true). It makes the charge screen lead straight to the
     * protection plan, bypassing the permission and connection screens, because a device is
     * already known.
     */
    private var shouldShowFullOnboardingFromSettings = false


    /**
     * Binding completes asynchronously after onStart. The scan therefore starts here, not in
     * onStart. Without the permissions the scan is left to a later onStartScan call.
     */
    private val sbServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast only holds when the service returns its LocalBinder, that is, when it runs
            // in the same process.
            val binder = service as MainService.LocalBinder
            mainService = binder.getService()
            isServiceBound = true
            if (isPermissionsAllGranted()) {
                onStartScan()
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }
    /**
     * Registered in onStartScan and unregistered in onStop, so it only hears state changes while
     * the activity is started.
     */
    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                // A missing extra yields BluetoothAdapter.ERROR, which never matches STATE_OFF and
                // so is ignored.
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                // Only the transition to STATE_OFF resets the flow. The reset is skipped while the
                // settings connection fragment occupies the container.
                if (state == BluetoothAdapter.STATE_OFF && supportFragmentManager.findFragmentById(R.id.frame_full) !is SettingsDeviceConnectionFragment) {
                    // remove all fragments and add permission checker screen
                    cleanAllFragments()

                    // Both the pops and this add are queued transactions, so the permission screen
                    // is committed after all the pops run.
                    addPermissionCheckerScreen()
                }

            }
        }
    }

    /**
     * The theme is applied before super.onCreate and setTheme inflates the layout. Both happen
     * before any fragment is added.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeManager.applyTheme(CommonAppContext.context)
        super.onCreate(savedInstanceState)
        setTheme()
        // Settings launches with this action skip the welcome screen and go straight to the
        // settings connection screen.
        isFromSettings =
            intent.action == "com.fendebex.pulse.ACTION_SETUP_DEVICE_FROM_SETTINGS"
        if (intent.action == "start_onboarding_for_spark_from_settings") {
            // The device extra is read only for this action. Other entry points leave device null
            // until onDeviceConnected.
            device = intent.getParcelableExtra("DEVICE")
        }

        // Adds one progress slot for the optional step counter screen. The check matches the
        // branch that shows that screen after the dB alarm screen.
        if (device is CoreDevice && (device as CoreDevice).isV2 && (device as CoreDevice).supportsStepCounter){
            totalNumberOfSparkOnboardingScreens++
        }
        // On recreation the FragmentManager restores the saved back stack itself. Adding the entry
        // screen again would stack a duplicate on top.
        if (savedInstanceState == null) {
            if (intent.action == null) {
                addFirstScreen()
                return
            }
            when (intent.action) {
                "com.fendebex.pulse.ACTION_USER_SIGN_UP_START" -> {
                    addFirstScreen()
                }
                "com.fendebex.pulse.ACTION_SETUP_DEVICE_FROM_SETTINGS" -> {
                    ColorsUtil.setBottomNavigationIndicator(this)
                    addConnectionScreenFromSettings()
                }
                "start_onboarding_for_spark_from_settings" -> {
                    // Passing true sets shouldShowFullOnboardingFromSettings and starts from the
                    // welcome screen with the known device.
                    device?.let { this.onDeviceConnected(it, true) }
                }
            }
        }
    }

    /**
     * Each onCreate resets the stored tracking_goal_session value to 0, inflates the container
     * that holds frame_full, and applies the theme-aware system bars.
     */
    private fun setTheme() {
        SharedPreferencesUtils.setInt(
            App.instance(),
            "tracking_goal_session",
            0
        )
        setContentView(R.layout.activity_onboarding_main_container)
        SystembarUtils.applyThemeAwareSystemBars(this, false)
    }

    private fun setNavigationBarColor() {
        // set status and navigation bar color for the current theme
        val typedValue = TypedValue()
        theme.resolveAttribute(R.attr.neutral200, typedValue, true)
        val isThemeLight = ColorsUtil.isSystemLight(this)
        if (isThemeLight) {
            this.setStatusBarColor(
                window,
                getColor(R.color.neutral200light)
            )
        } else {
            this.setStatusBarColor(
                window,
                getColor(R.color.neutral100dark)
            )
        }

        // at this point, you can choose black or white icons.
        val newWindow = this.window
        if (isThemeLight) {
            newWindow.decorView.systemUiVisibility =
                newWindow.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    private fun setStatusBarColor(window: Window, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.decorView.setOnApplyWindowInsetsListener { view, insets ->
                view.setBackgroundColor(color)
                insets
            }
        } else {
            window.statusBarColor = color
            window.navigationBarColor = color
        }
    }

    override fun onResume() {
        // Handles returning from system settings. It applies only when everything is now granted
        // and the permission checker is the visible screen.
        if (isPermissionsAllGranted() && supportFragmentManager.findFragmentById(R.id.frame_full) is OnboardingPermissionCheckerFragment) {
            supportFragmentManager.findFragmentById(R.id.frame_full).let {
                if (it is OnboardingPermissionCheckerFragment) {
                    // The separate remove transaction takes the checker off screen even in the
                    // settings flow, where no back stack entry is popped.
                    supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
                    if (!isFromSettings) {
                        // The checker was added with a back stack entry, so popping it also undoes
                        // its progress step.
                        currentScreenNumber -= 1
                        supportFragmentManager.popBackStack()
                    }
                }
            }
            // Adds the connection screen that matches isFromSettings, now that scanning can work.
            allPermissionsGranted()
        }
        super.onResume()
    }

    /**
     * With addToBackStack the new screen replaces the container content, and back restores the
     * previous screen with the reverse slide animations. Without it, the fragment is added on top
     * under the given tag and back does not remove it. commitAllowingStateLoss lets this run after
     * onSaveInstanceState, for example from service callbacks. The transaction may then be lost if
     * the activity is recreated.
     */
    fun changeFragment(
        fragmentToAdd: Fragment,
        nameOfFragment: String? = null,
        addToBackStack: Boolean = true
    ) {
        if (addToBackStack) {
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
                .replace(R.id.frame_full, fragmentToAdd)
                .addToBackStack(nameOfFragment)
                .commitAllowingStateLoss()
        } else {
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
                .add(R.id.frame_full, fragmentToAdd, nameOfFragment)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Adds rather than replaces, so the previous screen stays underneath. It still records a back
     * stack entry, so back or popBackStackImmediate removes just this screen.
     */
    private fun changeFragmentWithoutTransition(
        fragmentToAdd: Fragment,
        nameOfFragment: String? = null
    ) {
        supportFragmentManager
            .beginTransaction()
            .add(R.id.frame_full, fragmentToAdd)
            .addToBackStack(nameOfFragment)
            .commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        // going back decreases the current screen position
        currentScreenNumber -= 1

        Log.d("MC_", "back pressed @SparkOnBoarding with settings = $isFromSettings")
        // A settings-started flow closes once two or fewer back stack entries remain.
        if (isFromSettings && supportFragmentManager.backStackEntryCount <= 2) {
            finish()
        }
        // With only the entry screen on the stack, popping would leave an empty container, so the
        // activity closes instead. Example: back on the welcome screen with one entry closes the
        // activity.
        if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
            return
        }

        super.onBackPressed()
    }

    /**
     * Entry screen for a new setup. Its button reports "WelcomeScreenFragment", which resets the
     * progress to 0 and opens the charge screen.
     */
    private fun addFirstScreen() {
        val title = getString(R.string.SPARK_ONBOARDING_INITIAL_TITLE)
        val subtitle = getString(R.string.CORE_TWO_INITIAL_PAGE_SUBTITLE)
        val buttonTitle = getString(R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val tutorialVideoButtonTitle =
            getString(R.string.SPARK_PAGES_WATCH_SPARK_SETUP_VIDEO_BUTTON_TITLE)

        changeFragment(
            OnboardingWithVideoFragment.newInstance(
                title,
                subtitle,
                "spark_first_screen.mp4",
                buttonTitle,
                tutorialVideoButtonTitle,
                this,
                "WelcomeScreenFragment",
                progress = OnboardingProgressHelper.getProgressBarPercent(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
            ), "WelcomeScreenFragment"
        )
    }

    private fun addChargeYourSparkNowScreen() {
        // The light or dark charging video is chosen from the stored light_theme preference, not
        // from the resolved system theme.
        val isThemeLight = SharedPreferencesUtils.getBoolean(this, "light_theme", false)
        // replace substitutes the literal "%d" placeholder with the device name. No format call is
        // made.
        val title = getString(R.string.CORE_ONBOARDING_CHARGE_TITLE).replace("%d", "Spark")
        val subtitle = getString(R.string.CORE_TWO_CHARGE_PAGE_SUBTITLE)
        val buttonTitle = getString(R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val video = "android.resource://$packageName/${if(isThemeLight) R.raw.charging_cable_core_two_light else R.raw.charging_cable_core_two_black}"
        val tutorialVideoButtonTitle = getString(R.string.SPARK_PAGES_WATCH_SPARK_SETUP_VIDEO_BUTTON_TITLE)
        changeFragment(
            OnboardingWithVideoFragment.newInstance(
                title,
                subtitle,
                video,
                buttonTitle,
                tutorialVideoButtonTitle,
                this,
                "ChangeYourSparkNowFragment",
                null,
                false,
                true,
                OnboardingProgressHelper.getProgressBarPercent(currentScreenNumber, totalNumberOfSparkOnboardingScreens)
            ), "ChangeYourSparkNowFragment"
        )
    }

    private fun addWristOnSparkScreen() {
        val title = getString(R.string.CORE_ONBOARDING_WRIST_PLACEMENT_TITLE).replace("%d", "Spark")
        val subtitle = getString(R.string.CORE_TWO_WRIST_ORIENTATION_PAGE_SUBTITLE)
        val image = R.drawable.onboarding_spark_wrist_placement
        val buttonTitle = getString(R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val tutorialVideoButtonTitle =
            getString(R.string.SPARK_PAGES_WATCH_SPARK_SETUP_VIDEO_BUTTON_TITLE)
        // Left and right options, identified as 1 and 2.
        val listCheckmarkTitles = mutableListOf(
            CheckmarksModel(resources.getString(R.string.ONBOARDING_WRIST_PLACEMENT_LEFT), 1),
            CheckmarksModel(resources.getString(R.string.ONBOARDING_WRIST_PLACEMENT_RIGHT), 2),
        )

        changeFragment(
            OnboardingWithCheckmarkFragment.newInstance(
                title,
                subtitle,
                image,
                buttonTitle,
                tutorialVideoButtonTitle,
                this,
                "ChooseWristOnSparkFragment",
                null,
                listCheckmarkTitles,
                OnboardingProgressHelper.getProgressBarPercent(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
            ), "ChooseWristOnSparkFragment"
        )
    }

    /**
     * Shows a switch screen plus a video for the dB alarm. The description is passed through
     * replaceWithWearable with the current device. When done it reports "DbAlarmFragmentSpark".
     */
    private fun addAddDbAlarmSparkScreen() {
        val title = getString(R.string.CORE_TWO_DB_ALARM_PAGE_TITLE)
        val description = getString(R.string.CORE_ONBOARDING_VOLUME_ALARM_SUBTITLE).let {
            OnboardingDescriptionTextHelper.replaceWithWearable(
                it,
                device
            )
        }
        val image = R.drawable.img_core_arm
        val buttonTitle = getString(R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val tutorialVideoButtonTitle =
            getString(R.string.SPARK_PAGES_WATCH_SPARK_SETUP_VIDEO_BUTTON_TITLE)
        val video = "android.resource://$packageName/${R.raw.core_db_alarm}"
        val listCheckmarkTitles = mutableListOf(
            CheckmarksModel(resources.getString(R.string.ONBOARDING_DB_ALARM_SWITCH_TITLE), 1, true),
        )

        changeFragment(
            OnboardingWithSwitchFragment.newInstance(
                title,
                description,
                image,
                buttonTitle,
                tutorialVideoButtonTitle,
                this,
                "DbAlarmFragmentSpark",
                null,
                listCheckmarkTitles,
                true,
                video,
                OnboardingProgressHelper.getProgressBarPercent(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
            ), "DbAlarmFragmentSpark"
        )
    }

    /**
     * Card screen with a learn-more button and a video. Its next button leads to the dB alarm
     * screen.
     */
    private fun addUnlockTunerCardSparkScreen() {
        val title = getString(R.string.CORE_TWO_TRY_TUNER_PAGE_TITLE)
        val subtitle = getString(R.string.GENERIC_TRY_TUNER_PAGE_SUBTITLE).replace("%d", "Spark")
        val image = R.drawable.onboarding_spark_microphone_tuner
        val buttonTitle = getString(R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val tutorialVideoButtonTitle =
            getString(R.string.SPARK_PAGES_WATCH_SPARK_SETUP_VIDEO_BUTTON_TITLE)
        val cardTitle =
            resources.getString(R.string.APP_DOCK_UNLOCK_CONTACT_TUNING_TITLE)
        val cardSubtitle =
            resources.getString(R.string.APP_DOCK_UNLOCK_CONTACT_TUNING_SUBTITLE)
        val video = "android.resource://$packageName/${R.raw.core_2_microphone_tuner}"
        val learnMoreTitle = resources.getString(R.string.LEARN_MORE_BUTTON_TITLE)
        val cardIcon = R.drawable.ic_onboarding_tuner
        changeFragment(
            OnboardingWithCardsFragment.newInstance(
                title,
                subtitle,
                image,
                buttonTitle,
                tutorialVideoButtonTitle,
                this,
                "unlockTunerFragment",
                cardTitle = cardTitle,
                cardDescription = cardSubtitle,
                cardIcon = cardIcon,
                cardButtonText = learnMoreTitle,
                videoPath = video,
                progress = OnboardingProgressHelper.getProgressBarPercent(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
            ), "unlockTunerFragment"
        )
    }

    /**
     * Shown only after the dB alarm screen, for a v2 CoreDevice that supports the step counter.
     * The progress slot for it is added in onCreate.
     */
    private fun addStepCounterScreen(){
        changeFragment(
            OnboardingStepCounterFragment.newInstance(
                this,
                OnboardingProgressHelper.getProgressBarPercent(currentScreenNumber, totalNumberOfSparkOnboardingScreens),
                getString(R.string.SPARK_PAGES_WATCH_SPARK_SETUP_VIDEO_BUTTON_TITLE)
            ),
            "stepCounterFragment"
        )
    }

    /**
     * Notification screen with an alert dialog configuration. It comes first after the protection
     * plan, and its next button leads to wrist selection.
     */
    private fun addNotificationAndMusicSparkScreen() {
        val title = getString(R.string.ONBOARDING_CORE_2_NOTIFICATION_TITLE)
        val subtitle =
            getString(R.string.CORE_TWO_ENABLE_NOTIFICATIONS_PAGE_SUBTITLE).replace(
                "%d",
                "Spark"
            )
        val buttonTitle = getString(R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val tutorialVideoButtonTitle =
            getString(R.string.SPARK_PAGES_WATCH_SPARK_SETUP_VIDEO_BUTTON_TITLE)
        val alertDialogTitle =
            resources.getString(R.string.NOTIFICATIONS_REQUIERED_TITLE)
        val alertDialogDescription =
            resources.getString(R.string.ONBOARDING_CORE_2_NOTIFICATION_ALERT_DESCRIPTION)
        val alertDialogButtonTitle =
            resources.getString(R.string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_BUTTON_TITLE)
        val alertDialogIcon = R.drawable.ic_ringbell_dark
        val listCheckmarkTitles = mutableListOf(
            CheckmarksModel(
                resources.getString(R.string.NOTIFICATION_ONBOARDING_TITLE),
                1,
                false,
                resources.getString(R.string.CORE_NOTIFICATIONS_ACTION_FOOTER)
            ),
        )

        changeFragment(
            OnboardingWithAlertDialogsFragment.newInstance(
                title,
                subtitle,
                buttonTitle,
                tutorialVideoButtonTitle,
                this,
                "NotificationMusicOnSparkFragment",
                null,
                listCheckmarkTitles,
                alertDialogTitle,
                alertDialogDescription,
                alertDialogIcon,
                alertDialogButtonTitle,
                OnboardingProgressHelper.getProgressBarPercent(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
            ), "NotificationMusicOnSparkFragment"
        )
    }

    /**
     * Image-only screen. Its next button leads to the app menu video, which starts the metronome
     * tutorial sequence.
     */
    private fun addSparkStrapYourWrist() {
        val title =
            getString(R.string.GENERIC_STRAP_ON_PAGE_TITLE).replace("%d", "Spark")
        val subtitle = getString(R.string.GENERIC_STRAP_ON_PAGE_SUBTITLE).replace("%d", "Spark")
        val buttonTitle = getString(R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val image = R.drawable.onboarding_strap_spark_wrist
        val tutorialVideoButtonTitle =
            getString(R.string.SPARK_PAGES_WATCH_SPARK_SETUP_VIDEO_BUTTON_TITLE)

        changeFragment(
            OnboardingTitleSubTitleImageFragment.newInstance(
                title,
                subtitle,
                image,
                buttonTitle,
                tutorialVideoButtonTitle,
                this,
                "OnYourWristSparkFragment",
                null,
                OnboardingProgressHelper.getProgressBarPercent(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
            ), "OnYourWristSparkFragment"
        )
    }

    /**
     * App menu video. Next leads to opening the metronome app.
     */
    private fun addNavigateToAppMenu() {
        val title = getString(R.string.CORE_TWO_APP_MENU_PAGE_TITLE)
        val subtitle = getString(R.string.CORE_TWO_APP_MENU_PAGE_SUBTITLE)
        val buttonTitle = getString(R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val video = "android.resource://$packageName/${R.raw.core_2_app_menu}"
        val tutorialVideoButtonTitle =
            getString(R.string.SPARK_PAGES_WATCH_SPARK_SETUP_VIDEO_BUTTON_TITLE)

        changeFragment(
            OnboardingWithVideoFragment.newInstance(
                title,
                subtitle,
                video,
                buttonTitle,
                tutorialVideoButtonTitle,
                this,
                "AddNavigateToAppMenuTrackingSparkFragment",
                null,
                false,
                progress = OnboardingProgressHelper.getProgressBarPercent(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
            ), "AddNavigateToAppMenuTrackingSparkFragment"
        )
    }

    private fun addOpenTheMetronomeApp() {
        val title = getString(R.string.CORE_ONBOARDING_METRONOME_APP_TITLE)
        val subtitle = getString(R.string.CORE_ONBOARDING_METRONOME_APP_SUBTITLE)
        val buttonTitle = getString(R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val video = "android.resource://$packageName/${R.raw.core_open_metronome}"
        val tutorialVideoButtonTitle =
            getString(R.string.SPARK_PAGES_WATCH_SPARK_SETUP_VIDEO_BUTTON_TITLE)
        changeFragment(
            OnboardingWithVideoFragment.newInstance(
                title,
                subtitle,
                video,
                buttonTitle,
                tutorialVideoButtonTitle,
                this,
                "OpenTheMetronomeAppSparkFragment",
                null,
                false,
                progress = OnboardingProgressHelper.getProgressBarPercent(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
            ), "OpenTheMetronomeAppSparkFragment"
        )
    }

    /**
     * Part of the metronome sequence: open app, rhythm, start and pause, tap tempo, then metronome
     * settings.
     */
    private fun addSetupRhythm() {
        val title = getString(R.string.CORE_TWO_RHYTHM_PAGE_TITLE)
        val subtitle = getString(R.string.CORE_TWO_RHYTHM_PAGE_SUBTITLE)
        val buttonTitle = getString(R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val video = "android.resource://$packageName/${R.raw.core_metronome_change_bpm}"
        val tutorialVideoButtonTitle =
            getString(R.string.SPARK_PAGES_WATCH_SPARK_SETUP_VIDEO_BUTTON_TITLE)
        changeFragment(
            OnboardingWithVideoFragment.newInstance(
                title,
                subtitle,
                video,
                buttonTitle,
                tutorialVideoButtonTitle,
                this,
                "AddSetupRhythmSparkFragment",
                null,
                false,
                progress = OnboardingProgressHelper.getProgressBarPercent(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
            ), "AddSetupRhythmSparkFragment"
        )
    }

    private fun addStartAndPause() {
        val title = getString(R.string.CORE_ONBOARDING_PLAY_AND_PAUSE_TITLE)
        val subtitle = getString(R.string.CORE_ONBOARDING_PLAY_AND_PAUSE_SUBTITLE)
        val buttonTitle = getString(R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val video = "android.resource://$packageName/${R.raw.core_metronome_playback}"
        val tutorialVideoButtonTitle =
            getString(R.string.SPARK_PAGES_WATCH_SPARK_SETUP_VIDEO_BUTTON_TITLE)
        changeFragment(
            OnboardingWithVideoFragment.newInstance(
                title,
                subtitle,
                video,
                buttonTitle,
                tutorialVideoButtonTitle,
                this,
                "StartAndPauseSparkFragment",
                null,
                false,
                progress = OnboardingProgressHelper.getProgressBarPercent(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
            ), "StartAndPauseSparkFragment"
        )
    }

    private fun addTapTheTempo() {
        val title = getString(R.string.HOME_PRODUCT_PULSE_TAP_THE_TEMPO)
        val subtitle = getString(R.string.GENERIC_TAP_THE_TEMPO).replace("%d", "Spark")
        val buttonTitle = getString(R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val video = "android.resource://$packageName/${R.raw.core_tap_tempo}"
        val tutorialVideoButtonTitle =
            getString(R.string.SPARK_PAGES_WATCH_SPARK_SETUP_VIDEO_BUTTON_TITLE)
        changeFragment(
            OnboardingWithVideoFragment.newInstance(
                title,
                subtitle,
                video,
                buttonTitle,
                tutorialVideoButtonTitle,
                this,
                "AddTapTheTempoSparkFragment",
                null,
                false,
                progress = OnboardingProgressHelper.getProgressBarPercent(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
            ), "AddTapTheTempoSparkFragment"
        )
    }

    /**
     * Tracking video. Its next button leads to the tuner card screen.
     */
    private fun addLearnMoreAboutTracking() {
        val title = getString(R.string.CORE_TWO_PRACTICE_TRACKING_PAGE_TITLE)
        val subtitle =
            getString(R.string.GENERIC_PRACTICE_TRACKING_PAGE_SUBTITLE).replace("%d", "Spark")
        val buttonTitle = getString(R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val video = "android.resource://$packageName/${R.raw.core_2_practice_tracking}"
        val tutorialVideoButtonTitle =
            getString(R.string.SPARK_PAGES_WATCH_SPARK_SETUP_VIDEO_BUTTON_TITLE)
        changeFragment(
            OnboardingWithVideoFragment.newInstance(
                title,
                subtitle,
                video,
                buttonTitle,
                tutorialVideoButtonTitle,
                this,
                "LearnMoreAboutPracticeSparkFragment",
                null,
                false,
                progress = OnboardingProgressHelper.getProgressBarPercent(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
            ), "LearnMoreAboutPracticeSparkFragment"
        )
    }

    /**
     * With plus entitlement this is the final screen, so its button gets the completion title.
     * Without plus it only leads to the screen before the paywall.
     */
    private fun addSetupCompleted() {
        val buttonTitle =
            if (PaywallSubscriptionManager.hasPlusEntitlement) getString(R.string.CORE_TWO_SETUP_COMPLETE_PAGE_BUTTON_TITLE) else getString(
                R.string.ONBOARDING_NEXT_BUTTON_TITLE
            )
        val title = getString(R.string.ONBOARDING_SET_UP_COMPLETE_TOP_TITLE)
        // The wearable name comes from replaceWithWearable applied to device.
        val subtitle = getString(R.string.CORE_DONE_SETUP_COMPLETE_PAGE_SUBTITLE).let {
            OnboardingDescriptionTextHelper.replaceWithWearable(
                it,
                device
            )
        }
        val image = R.drawable.onboarding_spark_setup_complete
        val tutorialVideoButtonTitle =
            getString(R.string.SPARK_PAGES_WATCH_SPARK_SETUP_VIDEO_BUTTON_TITLE)
        changeFragment(
            OnboardingTitleSubTitleImageFragment.newInstance(
                title,
                subtitle,
                image,
                buttonTitle,
                tutorialVideoButtonTitle,
                this,
                "CompleteSetupSparkFragment",
                null,
                OnboardingProgressHelper.getProgressBarPercent(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
            ), "CompleteSetupSparkFragment"
        )
    }

    /**
     * Reached only without plus entitlement. Its next button opens the paywall and closes the
     * activity.
     */
    private fun addLastScreenBeforePaywall() {
        val title = getString(R.string.ONBOARDING_LAST_SCREEN_TITLE)
        val subtitle = getString(R.string.ONBOARDING_LAST_SCREEN_SUBTITLE)
            .let {
                OnboardingDescriptionTextHelper.replaceWithWearable(
                    it,
                    device
                )
            }
        val buttonTitle = getString(R.string.CORE_TWO_SETUP_COMPLETE_PAGE_BUTTON_TITLE)
        val image = R.drawable.onboarding_plus_subscription_collage
        val tutorialVideoButtonTitle =
            getString(R.string.SPARK_PAGES_WATCH_SPARK_SETUP_VIDEO_BUTTON_TITLE)

        changeFragment(
            OnboardingTitleSubTitleImageFragment.newInstance(
                title,
                subtitle,
                image,
                buttonTitle,
                tutorialVideoButtonTitle,
                this,
                "PlusSetupFragment",
                null,
                OnboardingProgressHelper.getProgressBarPercent(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
            ), "PlusSetupFragment"
        )
    }

    /**
     * Three switches with ids 1 to 3. Only the third carries a description. Next leads to the
     * tracking video.
     */
    private fun addMetronomeSparkScreen() {
        val title = getString(R.string.CORE_TWO_CUSTOMIZE_METRONOME_PAGE_TITLE)
        val subtitle = getString(R.string.CORE_TWO_CUSTOMIZE_METRONOME_PAGE_SUBTITLE)
        val image = R.drawable.onboarding_spark_customize_metronome

        val buttonTitle = getString(R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val tutorialVideoButtonTitle =
            getString(R.string.SPARK_PAGES_WATCH_SPARK_SETUP_VIDEO_BUTTON_TITLE)
        val listCheckmarkTitles = mutableListOf(
            CheckmarksModel(
                resources.getString(R.string.DEVICE_SETTINGS_OPTION_METRONOME_VIBRATIONS),
                1,
                true
            ),
            CheckmarksModel(
                resources.getString(R.string.ONBOARDING_METRONOME_LIGHTS_SWITCH_TITLE),
                2,
                true
            ),
            CheckmarksModel(
                resources.getString(R.string.APP_SETTINGS_MENU_ITEM_METRONOME_TONE),
                3,
                true,
                resources.getString(R.string.ONBOARDING_METRONOME_ENABLE_SOUND_DESCRIPTION)
            ),
        )
        changeFragment(
            OnboardingWithSwitchFragment.newInstance(
                title,
                subtitle,
                image,
                buttonTitle,
                tutorialVideoButtonTitle,
                this,
                "MetronomeSparkFragment",
                null,
                listCheckmarkTitles,
                progress = OnboardingProgressHelper.getProgressBarPercent(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
            ), "MetronomeSparkFragment"
        )
    }


    /**
     * Added without animation on top of the current screen. onDeviceConnected may later pop it
     * when notification access is already granted.
     */
    private fun addConnectionScreen() {
        changeFragmentWithoutTransition(
            OnBoardingDeviceConnectionFragment.newInstance(
                this,
                "Spark"
            ), "ConnectionScreenOnSparkFragment"
        )
    }

    /**
     * Used for settings launches and for permission grants in the settings flow.
     */
    private fun addConnectionScreenFromSettings() {
        changeFragmentWithoutTransition(
            SettingsDeviceConnectionFragment.newInstance(),
            "ConnectionScreenOnSparkFragment"
        )
    }

    private fun addPermissionCheckerScreen() {
        // Replaces the content with a back stack entry. onResume later removes it and, outside the
        // settings flow, pops that entry.
        changeFragment(
            OnboardingPermissionCheckerFragment(this),
            "PermissionCheckerOnSparkFragment"
        )
    }

    private fun addProtectionPlanScreen() {
        // newInstance returns a nullable fragment. When it is null, nothing is added.
        val protectionPlanFragment = ProtectionPlanFragment.newInstance(device, true)
        protectionPlanFragment?.let {
            changeFragment(
                it, "ProtectionSparkFragment"
            )
        }
    }


    /**
     * Dispatches on the tag of the screen whose button was pressed; the screen order lives
     * entirely in this when. A tag with no branch does nothing.
     */
    override fun onClickedNextButton(fromFragment: String?, toFragment: String?) {
        when (fromFragment) {
            "WelcomeScreenFragment" -> {
                // The first two screens fix the position at 0 instead of advancing it. Back
                // navigation to them and forward again therefore cannot push the counter past its
                // start.
                currentScreenNumber = 0
                addChargeYourSparkNowScreen()
            }
            "ChangeYourSparkNowFragment" -> {
                currentScreenNumber = 0
                // Order matters. A device already known from settings goes straight to the
                // protection plan. Otherwise connection needs the Bluetooth permissions and an
                // enabled adapter, and without them the permission checker is shown first.
                when {
                    shouldShowFullOnboardingFromSettings -> addProtectionPlanScreen()
                    isPermissionsAllGranted() -> addConnectionScreen()
                    else -> addPermissionCheckerScreen()
                }
            }

            "ProtectionSparkFragment" -> {
                // add notification and music screen
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
                addNotificationAndMusicSparkScreen()
            }

            "NotificationMusicOnSparkFragment" -> {
                // add choose wrist
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
                addWristOnSparkScreen()
            }

            "ChooseWristOnSparkFragment" -> {
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
                addSparkStrapYourWrist()
            }

            "OnYourWristSparkFragment" -> {
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
                addNavigateToAppMenu()
            }

            "DbAlarmFragmentSpark" -> {
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
                // A v2 CoreDevice with step counter support gets the step counter screen. Other
                // CoreDevices go straight to setup complete.
                if (device is CoreDevice) {
                    if ((device as CoreDevice).isV2){
                        if ((device as CoreDevice).supportsStepCounter){
                            addStepCounterScreen()
                        } else {
                            addSetupCompleted()
                        }
                    } else {
                        addSetupCompleted()
                    }
                }
            }

            "stepCounterFragment" -> {
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
                addSetupCompleted()
            }

            "unlockTunerFragment" -> {
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
                addAddDbAlarmSparkScreen()
            }

            "LearnMoreAboutPracticeSparkFragment" -> {
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
                addUnlockTunerCardSparkScreen()
            }

            "MetronomeSparkFragment" -> {
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
                addLearnMoreAboutTracking()
            }

            "PlusSetupFragment" -> {
                // The paywall opens only with a working connection, and the activity closes after
                // launching it. If there is no connection, acknowledging the dialog also closes
                // the activity.
                NetworkDialogUtils.runWithInternetCheck(
                    this,
                    block = {
                        PaywallActivity.launch(
                            this, 3,
                            true, "Register-wearable",
                            "Wearable"
                        )
                        finish()
                    },
                    onNoInternetOkPressed = { finish() }
                )
            }

            "CompleteSetupSparkFragment" -> {
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
                // If you have plus entitlement, finish the activity as you already scrolled all screens else go to plus screen
                if (PaywallSubscriptionManager.hasPlusEntitlement) {
                    finish()
                } else {
                    addLastScreenBeforePaywall()
                }
            }

            "AddSetupRhythmSparkFragment" -> {
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
                addStartAndPause()
            }

            "StartAndPauseSparkFragment" -> {
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
                addTapTheTempo()
            }

            "AddTapTheTempoSparkFragment" -> {
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
                addMetronomeSparkScreen()
            }

            "LearnAboutTrackingSparkFragment" -> {
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
                addNavigateToAppMenu()
            }

            "AddNavigateToAppMenuTrackingSparkFragment" -> {
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
                addOpenTheMetronomeApp()
            }

            "OpenTheMetronomeAppSparkFragment" -> {
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfSparkOnboardingScreens
                )
                addSetupRhythm()
            }
        }
    }

    override fun onBackClicked(fromFragment: String?) {
        // onBackPressed decreases the current screen position
        onBackPressed()
    }


    override fun onClickedTutorialVideoButton(fromFragment: String?) {
        // With onlyInternetCheck set, the video plays only when online. The no-internet callback
        // does nothing, so the user stays on the current screen.
        NetworkDialogUtils.runWithInternetCheck(
            this,
            onlyInternetCheck = true,
            block = {
                FullScreenVideoPlayer.playVideo(
                    "https://api.vimeo.com/me/videos/1102069665",
                    this
                )
            },
            onNoInternetOkPressed = {},
        )
    }

    override fun onClickedAlertDialogButton(fromFragment: String?) {
    }


    // Permission callBack
    override fun allPermissionsGranted() {
        // Called from onResume and from the permission checker callback. The isFromSettings flag
        // picks the matching connection screen.
        if (isFromSettings) {
            addConnectionScreenFromSettings()
        } else {
            addConnectionScreen()
        }
    }

    override fun onConnectRequested(device: SbDevice) {
        // When the recovery firmware launcher handles the device, the normal connection is
        // skipped.
        if (CoreRecoveryFirmwareLauncher.startFromRecoveryMode(this, device)) return
        connect(device.macAddress)
    }

    override fun onDisconnectRequested(device: SbDevice?) {
        // A disconnect needs both a MAC address and a bound service. Otherwise the request is
        // dropped.
        if (device?.macAddress != null) {
            mainService?.let {
                it.disconnectDevice(
                    device.macAddress!!
                )
            }
        }
    }

    override fun onStartScan() {

        // The scan is requested on every call, but the Bluetooth receiver is registered only on
        // the first call after each onStop.
        mainService?.let { it.scanLEDevices() }
        if (isBluetoothReceiverRegistered) {
            return
        }
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        this.registerReceiver(bluetoothStateReceiver, filter)
        isBluetoothReceiverRegistered = true
    }

    override fun onRestartScan() {
        // Only rescans. Receiver registration is left to onStartScan.
        mainService?.let { it.scanLEDevices() }
    }

    override fun onDeviceConnected(device: SbDevice, shouldShowFullOnboarding: Boolean) {

        Log.d("MC_", "onDeviceConnected called on Spark")
        this.device = device
        // The full flow starts from the welcome screen. The charge screen's next button then jumps
        // to the protection plan because the flag is set.
        if (shouldShowFullOnboarding) {
            shouldShowFullOnboardingFromSettings = true
            addFirstScreen()
        } else if (SbPermissionUtils.notificationAccessPermissionIsGranted(this)) {
            Log.d(
                "MC_",
                "Permission already granted, we go to next step wrist"
            )
            // If screen is already added someone clicked multiple times it could be added multiple times, we check here
            if (!screenAfterConnectionAdded) {
                // Pops the top back stack entry synchronously, in the normal path the connection
                // screen, before the protection plan is added, so back from the protection plan
                // skips it.
                supportFragmentManager.popBackStackImmediate()
                addProtectionPlanScreen()
            }
            screenAfterConnectionAdded = true

        } else {
            Log.d(
                "MC_",
                "no permission granted, we go to protection plan fragment"
            )
            // Here the top entry is kept and the protection plan goes on top of it.
            if (!screenAfterConnectionAdded) {
                addProtectionPlanScreen()
            }
            screenAfterConnectionAdded = true
        }

    }

    // Service related methods
    fun connect(macAddress: String?) {
        // A bound service receives the connect request, but only when a MAC address is present.
        // Without a service, a known MAC is reported as failed at once, and the null-service case
        // is logged whether or not a MAC was given.
        if (mainService != null) {
            if (macAddress != null && mainService != null) {
                mainService!!.connectToDevice(macAddress)
            }
            return
        } else if (macAddress != null) {
            // Without a bound service the connection attempt fails right away
            NordicConnectionAttemptLifecycle.failServiceUnavailable(macAddress)
        }
        SbLog.logw(
            TAG,
            "service is null on connect!"
        )
    }

    override fun onStart() {
        super.onStart()
        val intent = Intent(this, MainService::class.java)
        // bindService's return value only shows the bind was accepted. mainService stays null
        // until onServiceConnected.
        isServiceBound = bindService(intent, sbServiceConnection, BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        // Unbinding here pairs with the bind in onStart, so each start and stop cycle binds once.
        if (isServiceBound) {
            unbindService(sbServiceConnection)
            isServiceBound = false
        }
        // Unregistered here so the next onStartScan registers it again.
        if (isBluetoothReceiverRegistered) {
            unregisterReceiver(bluetoothStateReceiver)
            isBluetoothReceiverRegistered = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 10 is only logged. No result data is read.
        if (requestCode == 10) {
            Log.d(
                "MC_",
                "Clicked on button to enable notification from Music permission screen"
            )
        }

    }

    private fun cleanAllFragments() {
        // The count is read before popping because popBackStack is asynchronous, so each call
        // queues one pop and the count does not change during the loop.
        val backStackCount = supportFragmentManager.backStackEntryCount
        for (i in 0 until backStackCount) {
            supportFragmentManager.popBackStack()
        }
    }

    /**
     * Returns true only when all three hold: Bluetooth connect and scan permissions, the location
     * requirements for Bluetooth, and an enabled default adapter.
     */
    private fun isPermissionsAllGranted(): Boolean {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        val hasNecessaryPermissions =
            SbPermissionUtils.hasBluetoothConnectAndBluetoothScanPermissions(this)
        val hasLocationPermission =
            SbPermissionUtils.locationRequirementsForBluetoothAreGranted(this)
        return if (hasLocationPermission && hasNecessaryPermissions && bluetoothAdapter.isEnabled) {
            true
        } else {
            false
        }
    }

    override fun enableGoogleHealthSync() {
        // Syncs only when both a device and a bound service exist. Otherwise the call does
        // nothing.
        device?.let { mainService?.syncGoogleHealthDataToCore(it) }
    }

}
