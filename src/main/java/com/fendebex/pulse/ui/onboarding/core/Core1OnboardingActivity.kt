/*
 * Runs a step-by-step device setup flow as a stack of full-screen fragments in R.id.frame_full,
 * and keeps a bound MainService for Bluetooth scanning and connecting. Each screen fragment is
 * created with this activity as its listener and a tag as fromFragment. On a Next tap,
 * onClickedNextButton matches that tag, updates currentScreenNumber and calls the add method for
 * the following screen, so the order of the tutorial screens is set by that when block. The usual
 * path is welcome, then charging, then either the permission checker or the connection screen;
 * onDeviceConnected then leads to the protection plan and a fixed run of tutorial screens, ending
 * at setup complete or, without the plus entitlement, at a last screen that opens the paywall. The
 * service is bound in onStart and unbound in onStop, and onStartScan also registers a receiver
 * that sends the user back to the permission checker when Bluetooth is switched off.
 */
package com.fendebex.pulse.ui.onboarding.core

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
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.R
import com.fendebex.pulse.bluetooth.nordic.NordicConnectionAttemptLifecycle
import com.fendebex.pulse.services.MainService
import com.fendebex.pulse.services.connectToDevice
import com.fendebex.pulse.services.disconnectDevice
import com.fendebex.pulse.services.scanLEDevices
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.base.BaseActivity
import com.fendebex.pulse.ui.dfu.CoreRecoveryFirmwareLauncher
import com.fendebex.pulse.ui.onboarding.OnSetupDeviceListener
import com.fendebex.pulse.ui.onboarding.common_fragments.OnBoardingDeviceConnectionFragment
import com.fendebex.pulse.ui.onboarding.common_fragments.OnboardingPermissionCheckerFragment
import com.fendebex.pulse.ui.onboarding.common_fragments.OnboardingTitleSubTitleImageFragment
import com.fendebex.pulse.ui.onboarding.common_fragments.OnboardingWithAlertDialogsFragment
import com.fendebex.pulse.ui.onboarding.common_fragments.OnboardingWithCheckmarkFragment
import com.fendebex.pulse.ui.onboarding.common_fragments.OnboardingWithSwitchFragment
import com.fendebex.pulse.ui.onboarding.common_fragments.OnboardingWithVideoFragment
import com.fendebex.pulse.ui.onboarding.core2.onboarding_interface.DevicePermissionCheckerListener
import com.fendebex.pulse.ui.onboarding.core2.onboarding_interface.OnboardingCallback
import com.fendebex.pulse.ui.onboarding.model.CheckmarksModel
import com.fendebex.pulse.ui.onboarding.util.OnboardingProgressHelper.getProgressBarPercent
import com.fendebex.pulse.ui.onboarding.util.OnboardingProgressHelper.increaseScreenPosition
import com.fendebex.pulse.ui.settings.device.fragments.ProtectionPlanFragment
import com.fendebex.pulse.ui.settings.main.SettingsDeviceConnectionFragment
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.utilities.onboarding.FullScreenVideoPlayer
import com.fendebex.pulse.utilities.onboarding.OnboardingDescriptionTextHelper
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils

/**
 * Implements three listener interfaces so the screen fragments, the permission checker and the
 * connection fragment can all call back into this one activity; those callbacks, plus onResume and
 * the Bluetooth receiver, are what move the flow forward.
 */
class Core1OnboardingActivity : BaseActivity(), OnboardingCallback, DevicePermissionCheckerListener,
        OnSetupDeviceListener {

    /**
     * When true, back presses with two or fewer back stack entries close the activity, and
     * onResume leaves currentScreenNumber and the back stack alone after removing the permission
     * checker. In that case allPermissionsGranted also opens SettingsDeviceConnectionFragment
     * instead of the onboarding connection screen.
     */
    private var isFromSettings = false
    /**
     * Set once the protection plan has been added after connection, so repeated connect
     * callbacks do not add it again.
     */
    var screenAfterConnectionAdded = false

    /**
     * The device being set up. It is taken from the DEVICE extra on a settings launch or set in
     * onDeviceConnected, and it may be null before a connection. The screen builders pass it to
     * replaceWithWearable and to ProtectionPlanFragment.
     */
    var device: SbDevice? = null
    /**
     * Set in onServiceConnected from the local binder. While it is null, scans are skipped and
     * connect reports the attempt as failed.
     */
    var mainService: MainService? = null
    /**
     * True between onServiceConnected and either onServiceDisconnected or onStop.
     */
    private var isServiceBound: Boolean = false
    /**
     * True from bindService in onStart until unbindService in onStop; onStop decides whether to
     * unbind from this flag.
     */
    private var isBindRequested: Boolean = false

    /**
     * When true, Next on the charging screen goes to the protection plan instead of to permissions
     * and pairing. It is set by the settings intent action or by onDeviceConnected when full
     * onboarding is asked for.
     */
    private var shouldShowFullOnboardingFromSettings = false

    /**
     * Position passed to getProgressBarPercent by every screen builder. The welcome and charging
     * steps reset it to 0, each later Next advances it through increaseScreenPosition, and
     * onBackPressed and the permission path in onResume lower it by one.
     */
    var currentScreenNumber = 0
    /**
     * Progress total, evaluated once when the activity object is built. Counting the
     * increaseScreenPosition calls in onClickedNextButton, 14 Next taps lead from the protection
     * plan to the setup-complete screen, and a 15th leads to the last screen before the paywall,
     * which is only shown without the plus entitlement. That matches 14 with the entitlement and
     * 15 without.
     */
    var totalNumberOfCore1OnboardingScreens =
            if (PaywallSubscriptionManager.hasPlusEntitlement) {
                14
            } else {
                15
            }

    /**
     * Receives the MainService binding requested in onStart. The binder is cast to
     * MainService.LocalBinder, and that cast throws if the service hands back any other binder
     * type.
     */
    private val sbServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as MainService.LocalBinder
            mainService = binder.getService()
            isServiceBound = true

            // Starts scanning as soon as the service is available, but only when the permissions
            // and an enabled adapter are already in place; otherwise no scan is started here.
            if (isPermissionsAllGranted()) {
                onStartScan()
            }
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // Only the bound flag is cleared; isBindRequested stays set, so onStop still unbinds.
            isServiceBound = false
        }
    }

    // Bluetooth state change receiver
    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        // Reacts only to Bluetooth being switched off. Because isPermissionsAllGranted needs an
        // enabled adapter, the whole back stack is dropped and the permission checker is shown
        // again. Turning-on and transitional states are ignored.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
                    // A missing extra yields BluetoothAdapter.ERROR, which matches no branch.
                    val state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR
                    )
                    when (state) {
                        BluetoothAdapter.STATE_OFF -> {
                            cleanAllFragments()
                            addPermissionCheckerScreen()
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps onStartScan, which may run many times, from registering the receiver twice. It is
     * reset in onStop after unregistering.
     */
    private var isBluetoothReceiverRegistered = false

    /**
     * Picks the first screen from the launch intent after the theme and layout are set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Apply the new theme before calling super.onCreate
        val context: Context = CommonAppContext.context
        ThemeManager.applyTheme(context)
        super.onCreate(savedInstanceState)
        setTheme()

        // Settings launch: the device comes as the DEVICE parcelable, and the full onboarding path
        // is chosen so the charging screen leads to the protection plan rather than to pairing.
        if (intent.action == "start_onboarding_for_core_1_from_settings") {
            device = intent.getParcelableExtra("DEVICE")
            shouldShowFullOnboardingFromSettings = true
        }

        // On recreation the fragment manager restores the existing screens, so a first screen is
        // added only on a fresh start; adding it again would stack a second welcome screen.
        if (savedInstanceState == null) {
            // A launch with no action, the sign-up action or the settings action starts at the
            // welcome screen. Any other action adds nothing and leaves the container empty.
            if (intent.action == null) {
                addFirstScreen()
                return
            }

            when (intent.action) {
                "com.fendebex.pulse.ACTION_USER_SIGN_UP_START" -> {
                    addFirstScreen()
                }

                "start_onboarding_for_core_1_from_settings" -> {
                    addFirstScreen()
                }
            }
        }
    }

    /**
     * Runs after super.onCreate. It resets the tracking_goal_session integer preference to 0 on
     * every creation, inflates the container layout and applies theme-aware system bar colors.
     */
    private fun setTheme() {
        SharedPreferencesUtils.setInt(App.instance(), "tracking_goal_session", 0)
        setContentView(R.layout.activity_onboarding_main_container)

        // Apply system bars coloring logic via shared utility
        SystembarUtils.applyThemeAwareSystemBars(this, false)
    }

    private fun setNavigationBarColor() {
        val typedValue = TypedValue()
        theme.resolveAttribute(com.fendebex.commons.R.attr.neutral200, typedValue, true)
        if (ColorsUtil.isSystemLight(this)) {
            setStatusBarColor(window, getColor(com.fendebex.commons.R.color.neutral200light))
        } else {
            setStatusBarColor(window, getColor(com.fendebex.commons.R.color.neutral100dark))
        }

        if (ColorsUtil.isSystemLight(this)) {
            val decorView = window.decorView
            var decorFitsSystemWindowsColor = decorView.systemUiVisibility
            decorFitsSystemWindowsColor =
                decorFitsSystemWindowsColor or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = decorFitsSystemWindowsColor
        }
    }

    private fun setStatusBarColor(window: Window, color: Int) {
        if (Build.VERSION.SDK_INT >= 35) {
            window.decorView.setOnApplyWindowInsetsListener { view, insets ->
                view.setBackgroundColor(
                    color
                )
                insets
            }
        } else {
            window.statusBarColor = color
            window.navigationBarColor = color
        }
    }

    /**
     * Handles the return from system settings. If everything is now granted while the permission
     * checker is still the top fragment in frame_full, that fragment is removed and the connection
     * screen is added through allPermissionsGranted. If permissions are granted but another screen
     * is on top, nothing happens.
     */
    override fun onResume() {
        if (isPermissionsAllGranted() && supportFragmentManager.findFragmentById(R.id.frame_full) is OnboardingPermissionCheckerFragment) {
            val permissionFragment =
                supportFragmentManager.findFragmentById(R.id.frame_full) as? OnboardingPermissionCheckerFragment
            if (permissionFragment != null) {
                supportFragmentManager.beginTransaction().remove(permissionFragment)
                    .commitAllowingStateLoss()
                // On the onboarding path the checker was added by changeFragment with a back stack
                // entry, so that entry is popped as well and the counter lowered, as if the user
                // had pressed back.
                if (!isFromSettings) {
                    currentScreenNumber--
                    supportFragmentManager.popBackStack()
                }
            }
            // Adds the connection screen that fits the current path, just as the checker's own
            // callback would.
            allPermissionsGranted()
        }
        super.onResume()
    }

    /**
     * Shows a screen in frame_full. With addToBackStack, the current screen is replaced, and
     * nameOfFragment names the back stack entry rather than tagging the fragment; back then
     * returns to the previous screen with the reversed slide animations. Without it, the fragment
     * is added over the current one, tagged with nameOfFragment, and gets no back stack entry.
     */
    fun changeFragment(
        fragmentToAdd: Fragment,
        nameOfFragment: String? = null,
        addToBackStack: Boolean = true
    ) {
        if (addToBackStack) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    com.fendebex.commons.R.anim.slide_in_right,
                    com.fendebex.commons.R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right,
                ).replace(R.id.frame_full, fragmentToAdd)
                .addToBackStack(nameOfFragment)
                .commitAllowingStateLoss()
        } else {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    com.fendebex.commons.R.anim.slide_in_right,
                    com.fendebex.commons.R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right,
                ).add(R.id.frame_full, fragmentToAdd, nameOfFragment)
                .commitAllowingStateLoss()
        }
    }

    // Adds the fragment on top of the current one without any animation.
    private fun changeFragmentWithoutTransition(
        fragmentToAdd: Fragment,
        nameOfFragment: String? = null,
    ) {
        // Because add keeps the screen below alive in the container, this back stack entry is what
        // lets onDeviceConnected remove the connection screen with popBackStackImmediate.
        supportFragmentManager
            .beginTransaction()
            .add(
                R.id.frame_full,
                fragmentToAdd
            )
            .addToBackStack(nameOfFragment)
            .commitAllowingStateLoss()
    }

    /**
     * Lowers currentScreenNumber first, on every back press, including the one that closes the
     * activity. With one entry left, popping would take away the first replaced screen and leave
     * the container empty, so the activity finishes instead.
     */
    override fun onBackPressed() {
        currentScreenNumber--
        Log.d("MC_", "back pressed @Core1Onboarding with settings = $isFromSettings")
        // From settings the activity finishes at two or fewer entries; execution then carries on
        // into the check below.
        if (isFromSettings && supportFragmentManager.backStackEntryCount <= 2) {
            finish()
        }
        if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Welcome screen, the first step; its Next leads to the charging screen. The video is given as
     * the bare file name FILE_CORE_1_FIRST_SCREEN, while later screens pass android.resource URIs
     * built from raw resource ids.
     */
    private fun addFirstScreen() {
        val title = getString(com.fendebex.commons.R.string.CORE_ONBOARDING_INITIAL_TITLE)
        val subtitle = getString(com.fendebex.commons.R.string.CORE_TWO_INITIAL_PAGE_SUBTITLE)
        val leftButtonText = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val rightButtonText = getString(com.fendebex.commons.R.string.CORE_ONE_ONBOARDING_WATCH_BUTTON_TITLE)

        changeFragment(
            OnboardingWithVideoFragment.newInstance(
                title = title,
                subTitle = subtitle,
                videoName = FILE_CORE_1_FIRST_SCREEN,
                nextButtonText = leftButtonText,
                bottomMessageText = rightButtonText,
                listener = this,
                fromFragment = TAG_WELCOME_SCREEN_CORE_1,
                progress = getProgressBarPercent(
                        currentScreenNumber,
                        totalNumberOfCore1OnboardingScreens
                )
            ), TAG_WELCOME_SCREEN_CORE_1
        )
    }

    /**
     * Charging screen. Its Next leads to the protection plan on the full-onboarding path, and
     * otherwise to the connection screen or the permission checker.
     */
    private fun addChargeYourCore1NowScreen() {
        // The light_theme preference, false by default, picks the light or the dark charging
        // video.
        val isLightTheme = SharedPreferencesUtils.getBoolean(this, "light_theme", false)

        val title = getString(com.fendebex.commons.R.string.CHARGE_YOUR_CORE_1)
        val subtitle = getString(com.fendebex.commons.R.string.CORE_ONBOARDING_CHARGE_SUBTITLE)
        val leftButtonText = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val resourceName = if (isLightTheme) {
            "android.resource://${packageName}/${com.fendebex.home.R.raw.charging_cable_core_two_light}"
        } else {
            "android.resource://${packageName}/${com.fendebex.home.R.raw.charging_cable_core_two_black}"
        }
        val rightButtonText = getString(com.fendebex.commons.R.string.CORE_ONE_ONBOARDING_WATCH_BUTTON_TITLE)

        // The arguments are positional here and follow newInstance's parameter order, so a change
        // to that signature can shift the null, false and true values onto other parameters.
        changeFragment(
            OnboardingWithVideoFragment.newInstance(
                title,
                subtitle,
                resourceName,
                leftButtonText,
                rightButtonText,
                this,
                TAG_CHANGE_YOUR_CORE_1_NOW,
                null,
                false,
                true,
                getProgressBarPercent(
                    currentScreenNumber,
                    totalNumberOfCore1OnboardingScreens
                )
            ), TAG_CHANGE_YOUR_CORE_1_NOW
        )
    }

    /**
     * Wrist placement screen, reached from the notification screen and followed by the rig video;
     * the title is passed through replaceWithWearable with the current device.
     */
    private fun addWristOnCore1Screen() {
        val title = OnboardingDescriptionTextHelper.replaceWithWearable(
            getString(com.fendebex.commons.R.string.CORE_ONBOARDING_WRIST_PLACEMENT_TITLE),
            device
        )
        val subTitle = getString(com.fendebex.commons.R.string.CORE_TWO_WRIST_ORIENTATION_PAGE_SUBTITLE)
        val image = R.drawable.onboarding_core_one_wrist
        val leftButtonText = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val rightButtonText = getString(com.fendebex.commons.R.string.CORE_ONE_ONBOARDING_WATCH_BUTTON_TITLE)

        // Two choices, numbered 1 and 2, in the order left then right.
        val checkmarksModels = mutableListOf<CheckmarksModel>()
        checkmarksModels.add(
            CheckmarksModel(
                resources.getString(com.fendebex.commons.R.string.ONBOARDING_WRIST_PLACEMENT_LEFT),
                1
            )
        )
        checkmarksModels.add(
            CheckmarksModel(
                resources.getString(com.fendebex.commons.R.string.ONBOARDING_WRIST_PLACEMENT_RIGHT),
                2
            )
        )
        changeFragment(
            OnboardingWithCheckmarkFragment.newInstance(
                title,
                subTitle,
                image,
                leftButtonText,
                rightButtonText,
                this,
                TAG_WRIST_ON_CORE_1,
                null,
                checkmarksModels,
                getProgressBarPercent(
                    currentScreenNumber,
                    totalNumberOfCore1OnboardingScreens
                )
            ), TAG_WRIST_ON_CORE_1
        )
    }

    /**
     * Alarm screen for TAG_DB_ALARM_CORE_1, reached from the tuner-contact video and followed by
     * setup complete. It uses the switch fragment in video mode with the core_db_alarm video and
     * still passes img_core_arm as the image argument.
     */
    private fun addAddDbAlarmCore1Screen() {
        val title = getString(com.fendebex.commons.R.string.CORE_TWO_DB_ALARM_PAGE_TITLE)
        val subTitle = OnboardingDescriptionTextHelper.replaceWithWearable(
            getString(com.fendebex.commons.R.string.CORE_ONBOARDING_VOLUME_ALARM_SUBTITLE),
            device
        )
        val image = com.fendebex.home.R.drawable.img_core_arm
        val leftButtonText = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val rightButtonText = getString(com.fendebex.commons.R.string.CORE_ONE_ONBOARDING_WATCH_BUTTON_TITLE)

        val checkmarksModels = mutableListOf<CheckmarksModel>()
        checkmarksModels.add(
            CheckmarksModel(
                resources.getString(com.fendebex.commons.R.string.ONBOARDING_DB_ALARM_SWITCH_TITLE),
                1,
                true
            )
        )

        // The URI is built from the raw resource id under this app's package name, the same way
        // the other video screens build theirs.
        val resourceName = "android.resource://${packageName}/${com.fendebex.home.R.raw.core_db_alarm}"

        changeFragment(
            OnboardingWithSwitchFragment.newInstance(
                title = title,
                subTitle = subTitle,
                imageDrawable = image,
                nextButtonText = leftButtonText,
                bottomMessageText = rightButtonText,
                listener = this,
                fromFragment = TAG_DB_ALARM_CORE_1,
                checkmarkItems = checkmarksModels,
                isVideo = true,
                videoPath = resourceName,
                progress = getProgressBarPercent(
                        currentScreenNumber,
                        totalNumberOfCore1OnboardingScreens
                )
            ), TAG_DB_ALARM_CORE_1
        )
    }

    /**
     * Notification screen, the first counted screen after the protection plan. Besides one
     * checkmark item, it gets a title, description, icon and button text for an alert card.
     */
    private fun addNotificationAndMusicCore1Screen() {
        val title = getString(com.fendebex.commons.R.string.ONBOARDING_CORE_2_NOTIFICATION_TITLE)
        val subTitle = getString(com.fendebex.commons.R.string.ENABLE_SMARTPHONE_NOTIFICATIONS_CORE_SUBTITLE)
        val leftButtonText = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val rightButtonText = getString(com.fendebex.commons.R.string.CORE_ONE_ONBOARDING_WATCH_BUTTON_TITLE)
        val alertDialogTitle = resources.getString(com.fendebex.commons.R.string.NOTIFICATIONS_REQUIERED_TITLE)
        val alertDialogDescription = resources.getString(com.fendebex.commons.R.string.ONBOARDING_CORE_2_NOTIFICATION_ALERT_DESCRIPTION)
        val alertDialogButtonTitle = resources.getString(com.fendebex.commons.R.string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_BUTTON_TITLE)
        val image = R.drawable.ic_ringbell_dark

        val checkMarkTitle = resources.getString(com.fendebex.commons.R.string.NOTIFICATION_ONBOARDING_TITLE)
        val checkMarkDescription = resources.getString(com.fendebex.commons.R.string.CORE_NOTIFICATIONS_ACTION_FOOTER)

        val checkmarksModels = mutableListOf<CheckmarksModel>()
        // One item numbered 1, with false as its third argument and a footer description as its
        // fourth.
        checkmarksModels.add(CheckmarksModel(checkMarkTitle, 1, false, checkMarkDescription))

        // The protection plan branch has just advanced the counter once, so this screen shows the
        // first counted position.
        val progressBarPercent = getProgressBarPercent(currentScreenNumber, totalNumberOfCore1OnboardingScreens)

        changeFragment(
            OnboardingWithAlertDialogsFragment.newInstance(
                title = title,
                subTitle = subTitle,
                nextButtonText = leftButtonText,
                bottomMessageText = rightButtonText,
                listener = this,
                fromFragment = TAG_NOTIFICATION_MUSIC_ON_CORE_1,
                checkmarkItems = checkmarksModels,
                cardTitle = alertDialogTitle,
                cardDescription = alertDialogDescription,
                cardIcon = image,
                cardButtonText = alertDialogButtonTitle,
                progress = progressBarPercent
            ), TAG_NOTIFICATION_MUSIC_ON_CORE_1
        )
    }

    /**
     * Rig video, reached from wrist placement and followed by the app-menu video. It and the video
     * screens after it pass isPacked = false and a raw-resource URI.
     */
    private fun addRigCore1Screen() {
        val title = getString(com.fendebex.commons.R.string.CORE_ONBOARDING_STRAP_IT_ON_TITLE)
        val subTitle = getString(com.fendebex.commons.R.string.CORE_ONBOARDING_STRAP_IT_ON_SUBTITLE)
        val leftButtonText = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val rightButtonText = getString(com.fendebex.commons.R.string.CORE_ONE_ONBOARDING_WATCH_BUTTON_TITLE)
        val resourceName = "android.resource://${packageName}/${com.fendebex.home.R.raw.core_one_rig}"
        val progressBarPercent = getProgressBarPercent(currentScreenNumber, totalNumberOfCore1OnboardingScreens)

        changeFragment(
            OnboardingWithVideoFragment.newInstance(
                title = title,
                subTitle = subTitle,
                videoName = resourceName,
                nextButtonText = leftButtonText,
                bottomMessageText = rightButtonText,
                listener = this,
                fromFragment = TAG_RIG_CORE_1,
                isPacked = false,
                progress = progressBarPercent,
            ), TAG_RIG_CORE_1
        )
    }

    /**
     * App-menu video, between the rig screen and the metronome-app screen.
     */
    private fun addNavigateToAppMenu() {
        val title = getString(com.fendebex.commons.R.string.CORE_TWO_APP_MENU_PAGE_TITLE)
        val subTitle = getString(com.fendebex.commons.R.string.CORE_TWO_APP_MENU_PAGE_SUBTITLE)
        val leftButtonText = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val rightButtonText = getString(com.fendebex.commons.R.string.CORE_ONE_ONBOARDING_WATCH_BUTTON_TITLE)
        val resourceName = "android.resource://${packageName}/${com.fendebex.home.R.raw.core_2_app_menu}"
        val progressBarPercent = getProgressBarPercent(currentScreenNumber, totalNumberOfCore1OnboardingScreens)

        changeFragment(
            OnboardingWithVideoFragment.newInstance(
                title = title,
                subTitle = subTitle,
                videoName = resourceName,
                nextButtonText = leftButtonText,
                bottomMessageText = rightButtonText,
                listener = this,
                fromFragment = TAG_NAVIGATE_TO_APP_MENU,
                isPacked = false,
                progress = progressBarPercent,
            ), TAG_NAVIGATE_TO_APP_MENU
        )
    }

    /**
     * Metronome-app video; its Next leads to addSetupRhythm.
     */
    private fun addOpenTheMetronomeApp() {
        val title = getString(com.fendebex.commons.R.string.CORE_ONBOARDING_METRONOME_APP_TITLE)
        val subTitle = getString(com.fendebex.commons.R.string.CORE_ONBOARDING_METRONOME_APP_SUBTITLE)
        val leftButtonText = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val rightButtonText = getString(com.fendebex.commons.R.string.CORE_ONE_ONBOARDING_WATCH_BUTTON_TITLE)
        val resourceName = "android.resource://${packageName}/${com.fendebex.home.R.raw.core_open_metronome}"
        val progressBarPercent = getProgressBarPercent(currentScreenNumber, totalNumberOfCore1OnboardingScreens)

        changeFragment(
            OnboardingWithVideoFragment.newInstance(
                title = title,
                subTitle = subTitle,
                videoName = resourceName,
                nextButtonText = leftButtonText,
                bottomMessageText = rightButtonText,
                listener = this,
                fromFragment = TAG_OPEN_THE_METRONOME_APP,
                isPacked = false,
                progress = progressBarPercent,
            ), TAG_OPEN_THE_METRONOME_APP
        )
    }

    /**
     * Tempo-change video built from core_metronome_change_bpm; its Next leads to addStartAndPause.
     */
    private fun addSetupRhythm() {
        val title = getString(com.fendebex.commons.R.string.CORE_TWO_RHYTHM_PAGE_TITLE)
        val subTitle = getString(com.fendebex.commons.R.string.CORE_TWO_RHYTHM_PAGE_SUBTITLE)
        val leftButtonText = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val rightButtonText = getString(com.fendebex.commons.R.string.CORE_ONE_ONBOARDING_WATCH_BUTTON_TITLE)
        val resourceName = "android.resource://${packageName}/${com.fendebex.home.R.raw.core_metronome_change_bpm}"
        val progressBarPercent = getProgressBarPercent(currentScreenNumber, totalNumberOfCore1OnboardingScreens)

        changeFragment(
            OnboardingWithVideoFragment.newInstance(
                title = title,
                subTitle = subTitle,
                videoName = resourceName,
                nextButtonText = leftButtonText,
                bottomMessageText = rightButtonText,
                listener = this,
                fromFragment = TAG_ADD_SETUP_RHYTHM,
                isPacked = false,
                progress = progressBarPercent,
            ), TAG_ADD_SETUP_RHYTHM
        )
    }

    /**
     * Playback video; its Next leads to addTapTheTempo.
     */
    private fun addStartAndPause() {
        val title = getString(com.fendebex.commons.R.string.CORE_ONBOARDING_PLAY_AND_PAUSE_TITLE)
        val subTitle = getString(com.fendebex.commons.R.string.CORE_ONBOARDING_PLAY_AND_PAUSE_SUBTITLE)
        val leftButtonText = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val rightButtonText = getString(com.fendebex.commons.R.string.CORE_ONE_ONBOARDING_WATCH_BUTTON_TITLE)
        val resourceName = "android.resource://${packageName}/${com.fendebex.home.R.raw.core_metronome_playback}"
        val progressBarPercent = getProgressBarPercent(currentScreenNumber, totalNumberOfCore1OnboardingScreens)

        changeFragment(
            OnboardingWithVideoFragment.newInstance(
                title = title,
                subTitle = subTitle,
                videoName = resourceName,
                nextButtonText = leftButtonText,
                bottomMessageText = rightButtonText,
                listener = this,
                fromFragment = TAG_START_AND_PAUSE_A_METRONOME,
                isPacked = false,
                progress = progressBarPercent,
            ), TAG_START_AND_PAUSE_A_METRONOME
        )
    }

    /**
     * Tap-tempo video; its Next leads to addTryOutDifferentLocations.
     */
    private fun addTapTheTempo() {
        val title = getString(com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_TAP_THE_TEMPO)
        val subTitle = getString(com.fendebex.commons.R.string.CORE_TAP_TEMPO_PAGE_SUBTITLE)
        val leftButtonText = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val rightButtonText = getString(com.fendebex.commons.R.string.CORE_ONE_ONBOARDING_WATCH_BUTTON_TITLE)
        val resourceName = "android.resource://${packageName}/${com.fendebex.home.R.raw.core_tap_tempo}"
        val progressBarPercent = getProgressBarPercent(currentScreenNumber, totalNumberOfCore1OnboardingScreens)

        changeFragment(
            OnboardingWithVideoFragment.newInstance(
                title = title,
                subTitle = subTitle,
                videoName = resourceName,
                nextButtonText = leftButtonText,
                bottomMessageText = rightButtonText,
                listener = this,
                fromFragment = TAG_TAP_THE_TEMPO,
                isPacked = false,
                progress = progressBarPercent,
            ), TAG_TAP_THE_TEMPO
        )
    }

    /**
     * Static image screen whose subtitle is passed through replaceWithWearable with the device;
     * its Next leads to the metronome switches screen.
     */
    private fun addTryOutDifferentLocations() {
        val title = getString(com.fendebex.commons.R.string.ONBOARDING_TRY_OUT_DIFFERENT_LOCATIONS_TOP_TITLE)
        val subTitle = OnboardingDescriptionTextHelper.replaceWithWearable(
                getString(com.fendebex.commons.R.string.CORE_TRY_DIFFERENT_LOCATIONS_PAGE_SUBTITLE),
                device
        )
        val leftButtonText = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val image = R.drawable.ic_onboarding_different_locations
        val rightButtonText = getString(com.fendebex.commons.R.string.CORE_ONE_ONBOARDING_WATCH_BUTTON_TITLE)
        val progressBarPercent = getProgressBarPercent(currentScreenNumber, totalNumberOfCore1OnboardingScreens)

        changeFragment(
            OnboardingTitleSubTitleImageFragment.newInstance(
                title = title,
                subTitle = subTitle,
                imageDrawable = image,
                nextButtonText = leftButtonText,
                bottomMessageText = rightButtonText,
                listener = this,
                fromFragment = TAG_TRY_OUT_DIFFERENT_LOCATIONS,
                progress = progressBarPercent
            ), TAG_TRY_OUT_DIFFERENT_LOCATIONS
        )
    }

    /**
     * Tuner-mount video. It reports itself as TAG_UNLOCK_TUNER_CORE_1, and that tag's branch in
     * onClickedNextButton leads on to addContactTuner.
     */
    private fun addStickOnTheTuner() {
        val title = getString(com.fendebex.commons.R.string.CORE_ONBOARDING_TUNER_MOUNT_TITLE)
        val subTitle = getString(com.fendebex.commons.R.string.CORE_ONBOARDING_TUNER_MOUNT_NOW_SUBTITLE)
        val leftButtonText = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val rightButtonText = getString(com.fendebex.commons.R.string.CORE_ONE_ONBOARDING_WATCH_BUTTON_TITLE)
        val resourceName = "android.resource://${packageName}/${com.fendebex.home.R.raw.core_one_attach_tuner_mount}"
        val progressBarPercent = getProgressBarPercent(currentScreenNumber, totalNumberOfCore1OnboardingScreens)

        changeFragment(
            OnboardingWithVideoFragment.newInstance(
                title = title,
                subTitle = subTitle,
                videoName = resourceName,
                nextButtonText = leftButtonText,
                bottomMessageText = rightButtonText,
                listener = this,
                fromFragment = TAG_UNLOCK_TUNER_CORE_1,
                isPacked = false,
                progress = progressBarPercent,
            ), TAG_UNLOCK_TUNER_CORE_1
        )
    }

    /**
     * Tuner-contact video; its Next leads to the alarm screen built by addAddDbAlarmCore1Screen.
     */
    private fun addContactTuner() {
        val title = getString(com.fendebex.commons.R.string.CORE_ONBOARDING_TUNER_CONTACT_TITLE)
        val subTitle = getString(com.fendebex.commons.R.string.CORE_ONBOARDING_TUNER_NOW_SUBTITLE)
        val leftButtonText = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val rightButtonText = getString(com.fendebex.commons.R.string.CORE_ONE_ONBOARDING_WATCH_BUTTON_TITLE)
        val resourceName = "android.resource://${packageName}/${com.fendebex.home.R.raw.core_1_contact_tuner}"
        val progressBarPercent = getProgressBarPercent(currentScreenNumber, totalNumberOfCore1OnboardingScreens)

        changeFragment(
            OnboardingWithVideoFragment.newInstance(
                title = title,
                subTitle = subTitle,
                videoName = resourceName,
                nextButtonText = leftButtonText,
                bottomMessageText = rightButtonText,
                listener = this,
                fromFragment = TAG_CONTACT_TUNER_CORE_1,
                isPacked = false,
                progress = progressBarPercent,
            ), TAG_CONTACT_TUNER_CORE_1
        )
    }

    /**
     * Setup-complete screen, reached after 14 counted Next taps from the protection plan.
     */
    private fun addSetupCompleted() {
        // With the plus entitlement this is the final screen, so the button takes the
        // CORE_TWO_SETUP_COMPLETE_PAGE_BUTTON_TITLE string and Next closes the activity. Without
        // it, the button uses the ordinary Next string and leads to addLastScreenBeforePaywall.
        val leftButtonText = if (PaywallSubscriptionManager.hasPlusEntitlement) {
            getString(com.fendebex.commons.R.string.CORE_TWO_SETUP_COMPLETE_PAGE_BUTTON_TITLE)
        } else {
            getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        }
        val title = getString(com.fendebex.commons.R.string.ONBOARDING_SET_UP_COMPLETE_TOP_TITLE)
        val subtitle = OnboardingDescriptionTextHelper.replaceWithWearable(
                getString(com.fendebex.commons.R.string.CORE_DONE_SETUP_COMPLETE_PAGE_SUBTITLE),
                device
        )
        val image = R.drawable.ic_onboarding_setup_completed
        val rightButtonText = getString(com.fendebex.commons.R.string.CORE_ONE_ONBOARDING_WATCH_BUTTON_TITLE)
        val progressBarPercent = getProgressBarPercent(currentScreenNumber, totalNumberOfCore1OnboardingScreens)

        changeFragment(
            OnboardingTitleSubTitleImageFragment.newInstance(
                title = title,
                subTitle = subtitle,
                imageDrawable = image,
                nextButtonText = leftButtonText,
                bottomMessageText = rightButtonText,
                listener = this,
                fromFragment = TAG_COMPLETE_SETUP_CORE_1,
                progress = progressBarPercent,
            ), TAG_COMPLETE_SETUP_CORE_1
        )
    }

    /**
     * Last screen for users without the plus entitlement. It reports FRAGMENT_TAG_PLUS_SETUP,
     * whose Next opens the paywall after an internet check.
     */
    private fun addLastScreenBeforePaywall() {
        val title = getString(com.fendebex.commons.R.string.ONBOARDING_LAST_SCREEN_TITLE)
        val subtitle = OnboardingDescriptionTextHelper.replaceWithWearable(
                getString(com.fendebex.commons.R.string.ONBOARDING_LAST_SCREEN_SUBTITLE),
                device
        )
        val leftButtonText = getString(com.fendebex.commons.R.string.CORE_TWO_SETUP_COMPLETE_PAGE_BUTTON_TITLE)
        val image = R.drawable.onboarding_plus_subscription_collage
        val rightButtonText = getString(com.fendebex.commons.R.string.CORE_ONE_ONBOARDING_WATCH_BUTTON_TITLE)
        val progressBarPercent = getProgressBarPercent(currentScreenNumber, totalNumberOfCore1OnboardingScreens)

        changeFragment(
            OnboardingTitleSubTitleImageFragment.newInstance(
                title = title,
                subTitle = subtitle,
                imageDrawable = image,
                nextButtonText = leftButtonText,
                bottomMessageText = rightButtonText,
                listener = this,
                fromFragment = FRAGMENT_TAG_PLUS_SETUP,
                progress = progressBarPercent,
            ), FRAGMENT_TAG_PLUS_SETUP
        )
    }

    /**
     * Metronome switches screen, reached from the locations screen and followed by the tuner-mount
     * video.
     */
    private fun addMetronomeCore1Screen() {
        val title = getString(com.fendebex.commons.R.string.CORE_TWO_CUSTOMIZE_METRONOME_PAGE_TITLE)
        val subTitle = getString(com.fendebex.commons.R.string.CORE_TWO_CUSTOMIZE_METRONOME_PAGE_SUBTITLE)
        val image = R.drawable.ic_onboarding_core_two_metronome
        val leftButtonText = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val rightButtonText = getString(com.fendebex.commons.R.string.CORE_ONE_ONBOARDING_WATCH_BUTTON_TITLE)
        val progressBarPercent = getProgressBarPercent(currentScreenNumber, totalNumberOfCore1OnboardingScreens)

        // Three switch items numbered 1 to 3, each with true as the third argument; only the third
        // has a description.
        val checkMarkerModels = mutableListOf<CheckmarksModel>()
        checkMarkerModels.add(CheckmarksModel(resources.getString(com.fendebex.commons.R.string.DEVICE_SETTINGS_OPTION_METRONOME_VIBRATIONS), 1, true))
        checkMarkerModels.add(CheckmarksModel(resources.getString(com.fendebex.commons.R.string.ONBOARDING_METRONOME_LIGHTS_SWITCH_TITLE), 2, true))
        checkMarkerModels.add(CheckmarksModel(resources.getString(com.fendebex.commons.R.string.APP_SETTINGS_MENU_ITEM_METRONOME_TONE), 3, true, resources.getString(com.fendebex.commons.R.string.ONBOARDING_METRONOME_ENABLE_SOUND_DESCRIPTION)))

        changeFragment(
            OnboardingWithSwitchFragment.newInstance(
                title = title,
                subTitle = subTitle,
                imageDrawable = image,
                nextButtonText = leftButtonText,
                bottomMessageText = rightButtonText,
                listener = this,
                fromFragment = TAG_METRONOME_ON_CORE_1,
                checkmarkItems = checkMarkerModels,
                progress = progressBarPercent,
            ), TAG_METRONOME_ON_CORE_1
        )
    }

    /**
     * Onboarding connection fragment, added over the current screen without animation. It receives
     * this activity as its OnSetupDeviceListener along with a fixed string argument.
     */
    private fun addConnectionScreen() {
        changeFragmentWithoutTransition(OnBoardingDeviceConnectionFragment.newInstance(this, "Core"), TAG_CONNECTION_SCREEN_CORE_1)
    }

    /**
     * Settings variant, shown by allPermissionsGranted when isFromSettings is true; it shares
     * TAG_CONNECTION_SCREEN_CORE_1 with the onboarding connection fragment.
     */
    private fun addConnectionScreenFromSettings() {
        changeFragmentWithoutTransition(SettingsDeviceConnectionFragment.newInstance(), TAG_CONNECTION_SCREEN_CORE_1)
    }

    /**
     * Replaces the current screen and adds a back stack entry, which onResume pops again once
     * permissions are granted. The fragment gets this activity as its
     * DevicePermissionCheckerListener.
     */
    private fun addPermissionCheckerScreen() {
        changeFragment(OnboardingPermissionCheckerFragment(this), TAG_PERMISSION_CHECKER_CORE_1, true)
    }

    /**
     * ProtectionPlanFragment.newInstance can return null; in that case no screen is added.
     */
    private fun addProtectionPlanScreen() {
        ProtectionPlanFragment.newInstance(device, true)?.apply {
            changeFragment(this, TAG_PROTECTION_PLAN_CORE_1)
        }
    }

    /**
     * Routes Next taps by the tag each screen was created with; null and unknown tags match no
     * branch and do nothing. Each branch updates currentScreenNumber before calling the builder,
     * so the new screen reads the new position when it computes its progress value.
     */
    override fun onClickedNextButton(fromFragment: String?, toFragment: String?) {
        when (fromFragment) {
            // The welcome and charging screens come before the counted steps, so both keep the
            // counter at 0.
            TAG_WELCOME_SCREEN_CORE_1 -> {
                currentScreenNumber = 0
                addChargeYourCore1NowScreen()
            }
            TAG_CHANGE_YOUR_CORE_1_NOW -> {
                currentScreenNumber = 0

                // On the full-onboarding path a device is already set, either from the intent or
                // from onDeviceConnected, so pairing is skipped.
                if (shouldShowFullOnboardingFromSettings) {
                    addProtectionPlanScreen()
                } else {
                    // Permissions plus an enabled adapter lead straight to pairing; otherwise the
                    // permission checker comes first and hands over to allPermissionsGranted.
                    if (isPermissionsAllGranted()) {
                        addConnectionScreen()
                    } else {
                        addPermissionCheckerScreen()
                    }
                }
            }
            TAG_PROTECTION_PLAN_CORE_1 -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore1OnboardingScreens)
                addNotificationAndMusicCore1Screen()
            }
            TAG_NOTIFICATION_MUSIC_ON_CORE_1 -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore1OnboardingScreens)
                addWristOnCore1Screen()
            }
            TAG_WRIST_ON_CORE_1 -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore1OnboardingScreens)
                addRigCore1Screen()
            }
            TAG_RIG_CORE_1 -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore1OnboardingScreens)
                addNavigateToAppMenu()
            }
            TAG_NAVIGATE_TO_APP_MENU -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore1OnboardingScreens)
                addOpenTheMetronomeApp()
            }
            TAG_OPEN_THE_METRONOME_APP -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore1OnboardingScreens)
                addSetupRhythm()
            }
            TAG_ADD_SETUP_RHYTHM -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore1OnboardingScreens)
                addStartAndPause()
            }
            TAG_START_AND_PAUSE_A_METRONOME -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore1OnboardingScreens)
                addTapTheTempo()
            }
            TAG_TAP_THE_TEMPO -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore1OnboardingScreens)
                addTryOutDifferentLocations()
            }
            TAG_TRY_OUT_DIFFERENT_LOCATIONS -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore1OnboardingScreens)
                addMetronomeCore1Screen()
            }
            TAG_METRONOME_ON_CORE_1 -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore1OnboardingScreens)
                addStickOnTheTuner()
            }
            TAG_UNLOCK_TUNER_CORE_1 -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore1OnboardingScreens)
                addContactTuner()
            }
            TAG_CONTACT_TUNER_CORE_1 -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore1OnboardingScreens)
                addAddDbAlarmCore1Screen()
            }
            TAG_DB_ALARM_CORE_1 -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore1OnboardingScreens)
                addSetupCompleted()
            }
            TAG_COMPLETE_SETUP_CORE_1 -> {
                // This is the 15th increaseScreenPosition call since the protection plan, the last
                // step counted by totalNumberOfCore1OnboardingScreens without the entitlement.
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore1OnboardingScreens)

                // With the entitlement the flow ends here; without it there is one more screen
                // before the paywall.
                if (PaywallSubscriptionManager.hasPlusEntitlement) {
                    finish()
                } else {
                    addLastScreenBeforePaywall()
                }
            }
            FRAGMENT_TAG_PLUS_SETUP -> {
                // With internet, the paywall is launched and this activity finishes. If the user
                // dismisses the no-internet dialog, the activity finishes without the paywall, so
                // onboarding ends here either way.
                NetworkDialogUtils.runWithInternetCheck(
                    activity = this,
                    block = {
                        PaywallActivity.launch(this, 3, true, "Register-wearable", "Wearable")
                        finish()
                    },
                    onNoInternetOkPressed = { finish() },
                )
            }
        }
    }

    /**
     * onBackPressed lowers currentScreenNumber, so a back tap inside a fragment lowers it by one,
     * as the system back does.
     */
    override fun onBackClicked(fromFragment: String?) {
        onBackPressed()
    }

    /**
     * Plays the tutorial video full screen from any screen, since fromFragment is ignored. With
     * onlyInternetCheck and an empty onNoInternetOkPressed, the user simply stays on the current
     * screen when offline.
     */
    override fun onClickedTutorialVideoButton(fromFragment: String?) {
        NetworkDialogUtils.runWithInternetCheck(
            activity = this,
            onlyInternetCheck = true,
            block = {
                FullScreenVideoPlayer.playVideo(
                    TUTORIAL_VIDEO_URL,
                    this
                )
            },
            onNoInternetOkPressed = {},
        )
    }

    override fun onClickedAlertDialogButton(fromFragment: String?) {

    }

    /**
     * Called by the permission checker and by onResume; adds the connection screen that matches
     * isFromSettings.
     */
    override fun allPermissionsGranted() {
        if (isFromSettings) {
            addConnectionScreenFromSettings()
        } else {
            addConnectionScreen()
        }
    }

    override fun onConnectRequested(device: SbDevice) {
        // When startFromRecoveryMode returns true it has taken over this device, and the regular
        // connect is skipped.
        if (CoreRecoveryFirmwareLauncher.startFromRecoveryMode(this, device)) {
            return
        }
        connect(device.macAddress)
    }

    /**
     * Does nothing when the device, its MAC address or the service is null.
     */
    override fun onDisconnectRequested(device: SbDevice?) {
        device?.macAddress?.let { macAddress ->
            mainService?.let { service ->
                service.disconnectDevice(macAddress)
            }
        }
    }

    /**
     * Starts a scan if the service is bound, and makes sure the Bluetooth state receiver is
     * registered once until onStop. Called before the binding exists, it only registers the
     * receiver.
     */
    override fun onStartScan() {
        mainService?.let {
            it.scanLEDevices()
        }

        if (!isBluetoothReceiverRegistered) {
            val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            registerReceiver(bluetoothStateReceiver, filter)
            isBluetoothReceiverRegistered = true
        }
    }

    /**
     * Runs the same scan as onStartScan but does not touch the receiver registration.
     */
    override fun onRestartScan() {
        mainService?.let {
            it.scanLEDevices()
        }
    }

    /**
     * With shouldShowFullOnboarding the flow starts over at the welcome screen, and the flag set
     * here makes the charging screen lead to the protection plan. Otherwise the protection plan is
     * shown directly.
     */
    override fun onDeviceConnected(device: SbDevice, shouldShowFullOnboarding: Boolean) {
        // Stored before any screen is built, because the builders read device.
        this.device = device
        if (shouldShowFullOnboarding) {
            shouldShowFullOnboardingFromSettings = true
            addFirstScreen()
        } else {
            if (SbPermissionUtils.notificationAccessPermissionIsGranted(this)) {
                Log.d("MC_", "Permission already granted, we go to next step wrist")
                // The flag makes repeated connect callbacks pop the connection screen and add the
                // protection plan only once. Without notification access the same flag is used,
                // and the connection screen stays under the protection plan.
                if (!screenAfterConnectionAdded) {
                    // popBackStackImmediate removes the connection screen synchronously, so it is
                    // gone before the protection plan transaction is committed.
                    supportFragmentManager.popBackStackImmediate()
                    addProtectionPlanScreen()
                }
                screenAfterConnectionAdded = true
            } else {
                Log.d("MC_", "no permission granted, we go to protection plan fragment")
                if (!screenAfterConnectionAdded) {
                    addProtectionPlanScreen()
                }
                screenAfterConnectionAdded = true
            }
        }
    }

    /**
     * Starts a connection through the bound service; with a service but a null MAC nothing
     * happens.
     */
    fun connect(macAddress: String?) {
        mainService?.let { service ->
            macAddress?.let { service.connectToDevice(it) }
        } ?: run {
            // Without a service, the attempt is reported to NordicConnectionAttemptLifecycle as
            // failed when the MAC is known, and the warning below is logged in either case.
            macAddress?.let(NordicConnectionAttemptLifecycle::failServiceUnavailable)
            SbLog.logw(TAG, "service is null on connect!")
        }
    }

    override fun onStart() {
        super.onStart()
        // Binds on every start. BIND_AUTO_CREATE creates MainService if it is not running, and the
        // binder arrives later in sbServiceConnection.onServiceConnected.
        Intent(this, MainService::class.java).also { intent ->
            bindService(intent, sbServiceConnection, Context.BIND_AUTO_CREATE)
            isBindRequested = true
        }
    }

    override fun onStop() {
        super.onStop()
        // The bind request is tracked apart from isServiceBound, so unbinding also happens if the
        // activity stops before onServiceConnected arrives or after the service disconnected.
        if (isBindRequested) {
            unbindService(sbServiceConnection)
            isBindRequested = false
            isServiceBound = false
        }
        // Pairs with the registration in onStartScan. unregisterReceiver throws for a receiver
        // that is not registered, so the flag guards the call.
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

        // Only logs for request code 10; every other result is left to the base class.
        if (requestCode == 10) {
            Log.d("MC_", "Clicked on button to enable notification from Music permission screen")
        }
    }

    override fun enableGoogleHealthSync() {
        super.enableGoogleHealthSync()
    }

    /**
     * Queues one popBackStack per current entry; for example, 5 entries queue 5 pops. The pops are
     * asynchronous and run in order before transactions queued later, such as the permission
     * checker the receiver adds next, so that checker ends up as the only entry and a back press
     * then finishes the activity.
     */
    private fun cleanAllFragments() {
        val fragmentManager = supportFragmentManager
        val fragmentCount = supportFragmentManager.backStackEntryCount
        for (i in 0 until fragmentCount) {
            fragmentManager.popBackStack()
        }
    }

    /**
     * True only when the location requirements for Bluetooth, the Bluetooth connect and scan
     * permissions, and an enabled adapter all hold. It gates scanning on service connection,
     * pairing after the charging screen, and the permission handling in onResume.
     */
    private fun isPermissionsAllGranted(): Boolean {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        val isLocationPermission = SbPermissionUtils.locationRequirementsForBluetoothAreGranted(this)
        val isBluetoothPermissionGranted = SbPermissionUtils.hasBluetoothConnectAndBluetoothScanPermissions(this)

        return isLocationPermission && isBluetoothPermissionGranted && bluetoothAdapter.isEnabled
    }

    /**
     * The screen tags double as the fromFragment value given to each fragment and as the back
     * stack name or fragment tag in changeFragment, so each routed tag must stay distinct for
     * onClickedNextButton to pick the right branch.
     */
    companion object {
        private const val TUTORIAL_VIDEO_URL = "https://api.vimeo.com/me/videos/1102069665"

        private const val FILE_CORE_1_FIRST_SCREEN = "core_1_first_screen.mp4"

        private const val TAG_WELCOME_SCREEN_CORE_1 = "WelcomeScreenFragmentCore1"
        private const val TAG_CHANGE_YOUR_CORE_1_NOW = "ChangeYourCore1NowFragment"
        private const val TAG_WRIST_ON_CORE_1 = "ChooseWristOnCore1Fragment"
        private const val TAG_DB_ALARM_CORE_1 = "DbAlarmFragmentCore1"
        private const val TAG_NOTIFICATION_MUSIC_ON_CORE_1 = "NotificationMusicOnCore1FragmentCore1"
        private const val TAG_RIG_CORE_1 = "RigCore1Fragment"
        private const val TAG_NAVIGATE_TO_APP_MENU = "AddNavigateToAppMenuTrackingCore1Fragment"
        private const val TAG_OPEN_THE_METRONOME_APP = "OpenTheMetronomeAppCore1Fragment"
        private const val TAG_ADD_SETUP_RHYTHM = "AddSetupRhythmCore1Fragment"
        private const val TAG_START_AND_PAUSE_A_METRONOME = "StartAndPauseCore1Fragment"
        private const val TAG_TAP_THE_TEMPO = "AddTapTheTempoCore1Fragment"
        private const val TAG_METRONOME_ON_CORE_1 = "MetronomeCore1Fragment"
        private const val TAG_CONTACT_TUNER_CORE_1 = "ContactTunerCore1Fragment"
        /**
         * Used by the tuner-mount screen built in addStickOnTheTuner.
         */
        private const val TAG_UNLOCK_TUNER_CORE_1 = "unlockTunerFragmentCore1"
        private const val TAG_TRY_OUT_DIFFERENT_LOCATIONS = "AddTryOutDifferentLocationsCore1Fragment"
        private const val TAG_CONNECTION_SCREEN_CORE_1 = "ConnectionScreenOnCore1Fragment"
        private const val TAG_PERMISSION_CHECKER_CORE_1 = "PermissionCheckerOnCore1Fragment"
        private const val TAG_PROTECTION_PLAN_CORE_1 = "ProtectionCore1Fragment"
        private const val TAG_COMPLETE_SETUP_CORE_1 = "CompleteSetupCore1Fragment"
        private const val FRAGMENT_TAG_PLUS_SETUP = "PlusSetupFragment"
    }
}
