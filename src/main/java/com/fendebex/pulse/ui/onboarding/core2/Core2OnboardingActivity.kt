/*
 * Runs a single-activity setup wizard that shows one full-screen onboarding fragment at a time in
 * frame_full, connects a Bluetooth wearable through a bound MainService, and then walks through
 * feature screens in a fixed order. Each screen fragment reports its Next press through
 * onClickedNextButton with its own tag string, and that method picks the next add… method by
 * matching the tag, so a screen's tag and its case label must stay identical. Permission, scan,
 * connect and disconnect events come back through the listener interfaces and drive the connection
 * stage. currentScreenNumber and totalNumberOfCore2OnboardingScreens are shared by every add…
 * method to compute the progress bar, and the service binding and Bluetooth receiver follow
 * onStart and onStop.
 */
package com.fendebex.pulse.ui.onboarding.core2

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import androidx.fragment.app.Fragment
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.events.DeviceEventHub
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
import com.fendebex.pulse.ui.onboarding.util.OnboardingProgressHelper.increaseScreenPosition
import com.fendebex.pulse.ui.settings.device.fragments.ProtectionPlanFragment
import com.fendebex.pulse.ui.settings.main.SettingsDeviceConnectionFragment
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.utilities.onboarding.FullScreenVideoPlayer
import com.fendebex.pulse.utilities.onboarding.OnboardingDescriptionTextHelper
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils

/**
 * Acts as the callback target for every onboarding fragment (passed as this to each newInstance),
 * for the permission checker and for the device connection screens. Two entry paths exist: the
 * sign-up path, which starts at the welcome video, and the settings path, which starts directly at
 * the settings connection screen.
 */
class Core2OnboardingActivity : BaseActivity(), OnboardingCallback, DevicePermissionCheckerListener,
        OnSetupDeviceListener {

    /**
     * Set only in onStartScan and cleared in onStop, so the receiver is registered at most once
     * per start/stop cycle and never unregistered twice.
     */
    private var isBluetoothReceiverRegistered = false
    /**
     * True when the launching intent carries the settings setup action; it changes back
     * navigation, what allPermissionsGranted shows and how disconnects are handled.
     */
    private var isFromSettings = false
    /**
     * Set by onDeviceConnected when the connected device asks for the full onboarding. From then
     * on the charge screen leads straight to the protection plan instead of the permission or
     * connection screen.
     */
    private var shouldShowFullOnboardingFromSettings = false
    /**
     * Filled in by sbServiceConnection once the bind succeeds; every service call below goes
     * through ?.let, so calls made before then do nothing.
     */
    var mainService: MainService? = null
    /**
     * Set from the return value of bindService in onStart and again in onServiceConnected; onStop
     * uses it to decide whether to unbind.
     */
    private var isServiceBound: Boolean = false
    /**
     * Holds the MAC address being connected from SettingsDeviceConnectionFragment so that
     * onDeviceDisconnected can recognise disconnects for that attempt; null when no such attempt
     * is pending.
     */
    private var settingsConnectionMacAddress: String? = null

    /**
     * The device the wizard is set up for; onDeviceConnected replaces it, and several screen texts
     * and the step counter branch read it.
     */
    var device: SbDevice? = null

    /**
     * Without the plus entitlement, one extra screen is counted for the page shown before the
     * paywall. A v2 device with step counter support adds one more in onCreate or
     * onDeviceConnected, so a user without the entitlement who pairs such a device ends at
     * NUMBER_OF_CORE_2_ONBOARDING_SCREENS + 2.
     */
    var totalNumberOfCore2OnboardingScreens = if (PaywallSubscriptionManager.hasPlusEntitlement) {
        Constants.NUMBER_OF_CORE_2_ONBOARDING_SCREENS
    } else {
        Constants.NUMBER_OF_CORE_2_ONBOARDING_SCREENS + 1
    }
    /**
     * Guards onDeviceConnected so that the protection plan screen is added once even when the
     * connected callback fires several times.
     */
    var screenAfterConnectionAdded = false
    /**
     * Zero-based position fed to getProgressBarPercent; the first two screens reset it to 0, each
     * later Next press advances it through increaseScreenPosition, and back presses decrement it.
     */
    var currentScreenNumber = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and before setContentView in setTheme, so whatever theme it
        // applies is in place before any layout is inflated.
        ThemeManager.applyTheme(CommonAppContext.context)
        super.onCreate(savedInstanceState)
        setTheme()
        // String?.equals in Kotlin accepts a null receiver, so an intent without an action yields
        // false here rather than throwing.
        isFromSettings = intent.action.equals("com.fendebex.pulse.ACTION_SETUP_DEVICE_FROM_SETTINGS")

        // Counts the step counter screen that a v2 Core with step counter support gets after the
        // dB alarm screen, when the device is already known here. Otherwise onDeviceConnected
        // counts it. Only a CoreDevice can change the total.
        when (val device = this.device) {
            is CoreDevice -> {
                if (device.isV2 && device.supportsStepCounter) {
                    totalNumberOfCore2OnboardingScreens += 1
                }
            }
        }

        // Screens are added only on a fresh start; after recreation the fragment manager restores
        // the existing fragments, and adding again would stack a duplicate first screen.
        if (savedInstanceState == null) {
            when (intent.action) {
                "com.fendebex.pulse.ACTION_SETUP_DEVICE_FROM_SETTINGS" -> {
                    addConnectionScreenFromSettings()
                }

                "com.fendebex.pulse.ACTION_USER_SIGN_UP_START" -> {
                    addFirstScreen()
                }

                // A launch with no action is handled like the sign-up path, while any other action
                // adds no screen at all.
                null -> {
                    addFirstScreen()
                }

                else -> {

                }
            }
        }
    }

    /**
     * Besides inflating the container layout, this resets the stored "tracking_goal_session" value
     * to 0 each time the activity is created.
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

    override fun onResume() {
        // Covers the return from the system permission or Bluetooth settings: if everything is now
        // granted while the permission checker is still on top, it is dropped and the connection
        // screen is shown in its place.
        if (isPermissionsAllGranted() && supportFragmentManager.findFragmentById(R.id.frame_full)
                        is OnboardingPermissionCheckerFragment) {
            val permissionFragment = supportFragmentManager.findFragmentById(R.id.frame_full)
            as? OnboardingPermissionCheckerFragment
            if (permissionFragment != null) {
                // commitAllowingStateLoss is used because this runs before super.onResume, when a
                // plain commit could throw if the state has not yet been restored.
                supportFragmentManager.beginTransaction().remove(permissionFragment).commitAllowingStateLoss()
                // Outside the settings path the checker was added with addToBackStack, so its back
                // stack entry is popped and the step count it consumed is given back; the settings
                // path leaves the counter and stack as they are.
                if (!isFromSettings) {
                    currentScreenNumber--
                    supportFragmentManager.popBackStack()
                }
            }
            // Adds the connection screen that matches the entry path once the checker is gone.
            allPermissionsGranted()
        }
        super.onResume()
    }

    /**
     * Change Fragment, you can set 3 parameters: the fragment, its name and a boolean to say
     * if we should replace the fragment and add it to the back stack, or just add it
     */
    fun changeFragment(fragmentToAdd: Fragment, nameOfFragment: String? = null, addToBackStack: Boolean = true) {
        if (addToBackStack) {
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                            com.fendebex.commons.R.anim.slide_in_right,
                            com.fendebex.commons.R.anim.slide_out_left,
                            R.anim.slide_in_left,
                            R.anim.slide_out_right
                    )
                    .replace(R.id.frame_full, fragmentToAdd)
                    .addToBackStack(nameOfFragment)
                    .commitAllowingStateLoss()
        } else {
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                            com.fendebex.commons.R.anim.slide_in_right,
                            com.fendebex.commons.R.anim.slide_out_left,
                            R.anim.slide_in_left,
                            R.anim.slide_out_right
                    )
                .add(R.id.frame_full, fragmentToAdd, nameOfFragment)
                    .commitAllowingStateLoss()
        }

    }

    /**
     * Adds over the current content without animation but still records a back stack entry; the
     * connection screens use it, and onDeviceConnected later pops that entry.
     */
    private fun changeFragmentWithoutTransition(fragmentToAdd: Fragment, nameOfFragment: String? = null) {
        supportFragmentManager.beginTransaction()
                .add(R.id.frame_full, fragmentToAdd)
                .addToBackStack(nameOfFragment)
                .commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        // The counter is decremented on every back press, including the ones that finish the
        // activity.
        currentScreenNumber--

        Log.d("MC_", "back pressed @Core2Onboarding with settings = $isFromSettings")
        // In the settings path the stack holds only the connection stage, so Back with two or
        // fewer entries closes the activity instead of returning to an earlier screen.
        if (isFromSettings &&
                supportFragmentManager.backStackEntryCount <= 2) {
            finish()
        }
        // With a single entry left, popping it would leave an empty container, so the activity
        // finishes instead; otherwise the default handling pops the top entry.
        if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    // ------------------------------ ADD FRAGMENT NEXT : NEW ONBOARDING ---------------------------------

    private fun addFirstScreen() {
        // Opens the sign-up path and also the full onboarding requested from onDeviceConnected; it
        // is added without a back stack entry.
        val titleString = getString(com.fendebex.commons.R.string.CORE_TWO_INITIAL_PAGE_TITLE)
        val subtitleString = getString(com.fendebex.commons.R.string.CORE_TWO_INITIAL_PAGE_SUBTITLE)
        val nextButtonTitle = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val videoButtonTitle = getString(com.fendebex.commons.R.string.CORE_TWO_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)
        // The video here is given as a bare file name, unlike the later screens, which pass an
        // android.resource URI built from a raw resource id.
        val firstScreen = OnboardingWithVideoFragment.newInstance(
                titleString,
                subtitleString,
                "core_2_first_screen.mp4",
                nextButtonTitle,
                videoButtonTitle,
                this,
                "WelcomeScreenFragment",
                progress = OnboardingProgressHelper.getProgressBarPercent(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
        )
        // Its tag "WelcomeScreenFragment" is what onClickedNextButton matches to move on to the
        // charge screen.
        changeFragment(firstScreen, "WelcomeScreenFragment", false)
    }

    /**
     * charge your core 2 now
     */
    private fun addChargeYourCore2NowScreen() {
        // Selects the light or dark charging video from the stored "light_theme" flag; a missing
        // value counts as false and gives the dark video.
        val isLightTheme = SharedPreferencesUtils.getBoolean(
            this,
            "light_theme", false
        )
        val titleString = getString(com.fendebex.commons.R.string.CORE_TWO_CHARGE_PAGE_TITLE)
        val subtitleString = getString(com.fendebex.commons.R.string.CORE_TWO_CHARGE_PAGE_SUBTITLE)
        val nextButtonTitle = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val videoPath = if (isLightTheme)
            "android.resource://" + this.packageName + "/" + com.fendebex.home.R.raw.charging_cable_core_two_light else
            "android.resource://" + this.packageName + "/" + com.fendebex.home.R.raw.charging_cable_core_two_black
        val videoButtonTitle = getString(com.fendebex.commons.R.string.CORE_TWO_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)


        // we launch the next fragment
        val chargeYourCore2NowScreen = OnboardingWithVideoFragment.newInstance(
                titleString,
                subtitleString,
                videoPath,
                nextButtonTitle,
                videoButtonTitle,
                this,
                "ChangeYourCore2NowFragment",
                progress = OnboardingProgressHelper.getProgressBarPercent(currentScreenNumber, totalNumberOfCore2OnboardingScreens),
                noHorizontalMargin = true
        )
        changeFragment(chargeYourCore2NowScreen, "ChangeYourCore2NowFragment", false)
    }

    /**
     * add choose wrist on Core 2 screen
     */
    private fun addWristOnCore2Screen() {
        val titleString = getString(com.fendebex.commons.R.string.CORE_TWO_WRIST_ORIENTATION_PAGE_TITLE)
        val subtitleString = getString(com.fendebex.commons.R.string.CORE_TWO_WRIST_ORIENTATION_PAGE_SUBTITLE)
        val resourceImage = R.drawable.onboarding_core_two_wrist
        val nextButtonTitle = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val videoButtonTitle = getString(com.fendebex.commons.R.string.CORE_TWO_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)

        // The first item shows the left placement text with id 1 and the second shows the right
        // placement text with id 2; the ids, not the variable names, identify the items.
        val rightWristCheckbox = CheckmarksModel(
            resources.getString(com.fendebex.commons.R.string.ONBOARDING_WRIST_PLACEMENT_LEFT),
            1
        )
        val leftWristCheckbox = CheckmarksModel(
            resources.getString(com.fendebex.commons.R.string.ONBOARDING_WRIST_PLACEMENT_RIGHT),
            2
        )

        // we change the fragment
        val chooseWristOnCore2Screen = OnboardingWithCheckmarkFragment.newInstance(
                titleString,
                subtitleString,
                resourceImage,
                nextButtonTitle,
                videoButtonTitle,
                this,
                "ChooseWristOnCore2Fragment",
                checkmarkItems = mutableListOf(rightWristCheckbox, leftWristCheckbox),
                progress = OnboardingProgressHelper.getProgressBarPercent(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
        )
        changeFragment(chooseWristOnCore2Screen, "ChooseWristOnCore2Fragment", false)
    }

    /**
     * add db alert on Core 2 screen
     */
    private fun addAddDbAlarmCore2Screen() {
        val titleString = getString(com.fendebex.commons.R.string.CORE_TWO_DB_ALARM_PAGE_TITLE)
        // replaceWithWearable is given the current device, so the text depends on what
        // onDeviceConnected stored; before a connection device is null.
        val subtitleString =  OnboardingDescriptionTextHelper.replaceWithWearable(getString(com.fendebex.commons.R.string.CORE_ONBOARDING_VOLUME_ALARM_SUBTITLE), device)
        val resourceImage = com.fendebex.home.R.drawable.img_core_arm
        val nextButtonTitle = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val videoButtonTitle = getString(com.fendebex.commons.R.string.CORE_TWO_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)
        val videoPath = "android.resource://" + this.packageName + "/" + com.fendebex.home.R.raw.core_db_alarm

        // The dB alarm switch starts in the on position.
        val dbAlarmSwitch = CheckmarksModel(
            resources.getString(com.fendebex.commons.R.string.ONBOARDING_DB_ALARM_SWITCH_TITLE),
            1,
            isSelectedByUser = true
        )

        // we change the fragment
        val onboardingWithSwitchFragment = OnboardingWithSwitchFragment.newInstance(
            titleString,
            subtitleString,
            resourceImage,
            nextButtonTitle,
            videoButtonTitle,
            this,
            "DbAlarmFragment",
            checkmarkItems = mutableListOf(dbAlarmSwitch),
            isVideo = true,
            videoPath = videoPath,
            progress = OnboardingProgressHelper.getProgressBarPercent(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
        )
        changeFragment(onboardingWithSwitchFragment, "DbAlarmFragment", false)
    }

    /**
     * add unlock tuner card on Core 2 screen
     */
    private fun addUnlockTunerCardCore2Screen() {
        val titleString = getString(com.fendebex.commons.R.string.CORE_TWO_TRY_TUNER_PAGE_TITLE)
        val subtitleString = getString(com.fendebex.commons.R.string.CORE_TWO_TRY_TUNER_PAGE_SUBTITLE)
        val resourceImage = com.fendebex.home.R.drawable.img_core_arm
        val nextButtonTitle = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val videoButtonTitle = getString(com.fendebex.commons.R.string.CORE_TWO_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)

        val cardTitle = resources.getString(com.fendebex.commons.R.string.APP_DOCK_UNLOCK_CONTACT_TUNING_TITLE)
        val cardSubTitle = resources.getString(com.fendebex.commons.R.string.APP_DOCK_UNLOCK_CONTACT_TUNING_SUBTITLE)
        val buttonCardTitleText = resources.getString(com.fendebex.commons.R.string.LEARN_MORE_BUTTON_TITLE)
        val videoPath = "android.resource://" + this.packageName + "/" + com.fendebex.home.R.raw.core_2_microphone_tuner

        // we change the fragment
        val onboardingWithCardsFragment = OnboardingWithCardsFragment.newInstance(
            titleString,
            subtitleString,
            resourceImage,
            nextButtonTitle,
            videoButtonTitle,
            this,
            "unlockTunerFragment",
            cardTitle = cardTitle,
            cardDescription = cardSubTitle,
            cardIcon = R.drawable.ic_onboarding_tuner,
            cardButtonText = buttonCardTitleText,
            isVideo = true,
            videoPath = videoPath,
            progress = OnboardingProgressHelper.getProgressBarPercent(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
        )
        changeFragment(onboardingWithCardsFragment, "unlockTunerFragment",false)
    }

    /**
     * Reached only from the dB alarm screen when the stored device is a v2 CoreDevice that
     * supports the step counter, the same condition that added one to the screen total.
     */
    private fun addStepCounterScreen() {
        val stepCounterFragment = OnboardingStepCounterFragment.newInstance(
                this,
                progress = OnboardingProgressHelper.getProgressBarPercent(currentScreenNumber, totalNumberOfCore2OnboardingScreens),
                bottomMessageText = getString(com.fendebex.commons.R.string.CORE_TWO_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)
        )

        changeFragment(stepCounterFragment, "stepCounterFragment", false)
    }

    /**
     * add notification and music on Core 2 screen
     */
    private fun addNotificationAndMusicCore2Screen() {
        val titleString = getString(com.fendebex.commons.R.string.ONBOARDING_CORE_2_NOTIFICATION_TITLE)
        val subtitleString = getString(com.fendebex.commons.R.string.ONBOARDING_CORE_2_NOTIFICATION_SUBTITLE)
        val nextButtonTitle = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val videoButtonTitle = getString(com.fendebex.commons.R.string.CORE_TWO_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)

        val alertMessageDialogTitle = resources.getString(com.fendebex.commons.R.string.NOTIFICATIONS_REQUIERED_TITLE)
        val alertMessageDialogDescription = resources.getString(com.fendebex.commons.R.string.ONBOARDING_CORE_2_NOTIFICATION_ALERT_DESCRIPTION)
        val alertMessageDialogButtonTitle = resources.getString(com.fendebex.commons.R.string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_BUTTON_TITLE)
        val iconResource = R.drawable.ic_ringbell_dark

        // The notification and music switch starts off, unlike the dB alarm and metronome
        // switches, which start on.
        val notificationAndMusicSwitch = CheckmarksModel(
            resources.getString(com.fendebex.commons.R.string.NOTIFICATION_ONBOARDING_TITLE),
            1,
            isSelectedByUser = false,
            itemDescription = resources.getString(com.fendebex.commons.R.string.CORE_NOTIFICATIONS_ACTION_FOOTER)
        )

        // we change the fragment
        val onboardingWithAlertDialogsFragment = OnboardingWithAlertDialogsFragment.newInstance(
            titleString,
            subtitleString,
            nextButtonTitle,
            videoButtonTitle,
            this,
            "NotificationMusicOnCore2Fragment",
            checkmarkItems = mutableListOf(notificationAndMusicSwitch),
            cardTitle = alertMessageDialogTitle,
            cardDescription = alertMessageDialogDescription,
            cardIcon = iconResource,
            cardButtonText = alertMessageDialogButtonTitle,
            progress = OnboardingProgressHelper.getProgressBarPercent(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
        )

        changeFragment(onboardingWithAlertDialogsFragment, "NotificationMusicOnCore2Fragment", false)
    }


    /**
     * add core2 strap your wrist
     */
    private fun addCore2StrapYourWrist() {
        val titleString = getString(com.fendebex.commons.R.string.CORE_TWO_STRAP_ON_PAGE_TITLE)
        val subtitleString = getString(com.fendebex.commons.R.string.CORE_TWO_STRAP_ON_PAGE_SUBTITLE)
        val nextButtonTitle = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val imageResource = R.drawable.ic_onboarding_core_two_wrist
        val videoButtonTitle = getString(com.fendebex.commons.R.string.CORE_TWO_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)

        // we change the fragment
        val onYourWristCore2Screen = OnboardingTitleSubTitleImageFragment.newInstance(
            titleString,
            subtitleString,
            imageResource,
            nextButtonTitle,
            videoButtonTitle,
            this,
            "OnYourWristCore2Fragment",
            progress = OnboardingProgressHelper.getProgressBarPercent(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
        )
        changeFragment(onYourWristCore2Screen, "OnYourWristCore2Fragment", false)
    }


    /**
     * add try out the rig screen
     */
    private fun addLockSystemCore2Screen() {
        val titleString = getString(com.fendebex.commons.R.string.CORE_TWO_TRY_OUT_THE_RIG_PAGE_TITLE)
        val subtitleString = getString(com.fendebex.commons.R.string.CORE_TWO_TRY_OUT_THE_RIG_PAGE_SUBTITLE)
        val nextButtonTitle = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)

        val videoPath = "android.resource://" + this.packageName + "/" + com.fendebex.home.R.raw.core_one_rig

        val videoButtonTitle = getString(com.fendebex.commons.R.string.CORE_TWO_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)

        val videoWithContent = OnboardingWithVideoFragment.newInstance(
                titleString,
                subtitleString,
                videoPath,
                nextButtonTitle,
                videoButtonTitle,
                this,
                "LockSystemCore2Fragment",
                progress = OnboardingProgressHelper.getProgressBarPercent(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
        )
        changeFragment(videoWithContent, "LockSystemCore2Fragment", false)
    }

    /**
     * add navigate to app menu
     */
    private fun addNavigateToAppMenu() {
        val titleString = getString(com.fendebex.commons.R.string.CORE_TWO_APP_MENU_PAGE_TITLE)
        val subtitleString = getString(com.fendebex.commons.R.string.CORE_TWO_APP_MENU_PAGE_SUBTITLE)
        val nextButtonTitle = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val videoPath = "android.resource://" + this.packageName + "/" + com.fendebex.home.R.raw.core_2_app_menu
        val videoButtonTitle = getString(com.fendebex.commons.R.string.CORE_TWO_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)

        val videoWithContent = OnboardingWithVideoFragment.newInstance(
                titleString,
                subtitleString,
                videoPath,
                nextButtonTitle,
                videoButtonTitle,
                this,
                "AddNavigateToAppMenuTrackingCore2Fragment",
                progress = OnboardingProgressHelper.getProgressBarPercent(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
        )
        changeFragment(videoWithContent, "AddNavigateToAppMenuTrackingCore2Fragment", false)
    }

    /**
     * add open the metronome app
     */
    private fun addOpenTheMetronomeApp() {
        val titleString = getString(com.fendebex.commons.R.string.CORE_ONBOARDING_METRONOME_APP_TITLE)
        val subtitleString = getString(com.fendebex.commons.R.string.CORE_ONBOARDING_METRONOME_APP_SUBTITLE)
        val nextButtonTitle = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val videoPath = "android.resource://" + this.packageName + "/" + com.fendebex.home.R.raw.core_open_metronome
        val videoButtonTitle = getString(com.fendebex.commons.R.string.CORE_TWO_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)

        val videoWithContent = OnboardingWithVideoFragment.newInstance(
                titleString,
                subtitleString,
                videoPath,
                nextButtonTitle,
                videoButtonTitle,
                this,
                "OpenTheMetronomeAppCore2Fragment",
                progress = OnboardingProgressHelper.getProgressBarPercent(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
        )
        changeFragment(videoWithContent, "OpenTheMetronomeAppCore2Fragment", false)
    }

    /**
     * add metronome on Core 2 screen
     */
    private fun addMetronomeCore2Screen() {
        val titleString = getString(com.fendebex.commons.R.string.CORE_TWO_CUSTOMIZE_METRONOME_PAGE_TITLE)
        val subtitleString = getString(com.fendebex.commons.R.string.CORE_TWO_CUSTOMIZE_METRONOME_PAGE_SUBTITLE)
        val resourceImage = R.drawable.ic_onboarding_core_two_metronome
        val nextButtonTitle = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val videoButtonTitle = getString(com.fendebex.commons.R.string.CORE_TWO_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)

        // we change the fragment
        val metronomeCore2Fragment = OnboardingWithSwitchFragment.newInstance(
            titleString,
            subtitleString,
            resourceImage,
            nextButtonTitle,
            videoButtonTitle,
            this,
            "MetronomeCore2Fragment",
            checkmarkItems = mutableListOf(
                CheckmarksModel(
                    resources.getString(com.fendebex.commons.R.string.DEVICE_SETTINGS_OPTION_METRONOME_VIBRATIONS),
                    1,
                    isSelectedByUser = true
                ),
                CheckmarksModel(
                    resources.getString(com.fendebex.commons.R.string.ONBOARDING_METRONOME_LIGHTS_SWITCH_TITLE),
                    2,
                    isSelectedByUser = true
                ),
                CheckmarksModel(
                    resources.getString(com.fendebex.commons.R.string.APP_SETTINGS_MENU_ITEM_METRONOME_TONE),
                    3,
                    isSelectedByUser = true,
                    itemDescription = resources.getString(com.fendebex.commons.R.string.ONBOARDING_METRONOME_ENABLE_SOUND_DESCRIPTION)
                )
            ),
            progress = OnboardingProgressHelper.getProgressBarPercent(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
        )
        changeFragment(metronomeCore2Fragment, "MetronomeCore2Fragment", false)
    }

    /**
     * add set rhythm
     */
    private fun addSetupRhythm() {
        val title = getString(com.fendebex.commons.R.string.CORE_TWO_RHYTHM_PAGE_TITLE)
        val subtitle = getString(com.fendebex.commons.R.string.CORE_TWO_RHYTHM_PAGE_SUBTITLE)
        val nextButtonTitle = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val videoPath = "android.resource://" + this.packageName + "/" +
                com.fendebex.home.R.raw.core_metronome_change_bpm
        val videoButtonTitle = getString(com.fendebex.commons.R.string.CORE_TWO_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)

        val videoWithContent = OnboardingWithVideoFragment.newInstance(
                title,
                subtitle,
                videoPath,
                nextButtonTitle,
                videoButtonTitle,
                this,
                "AddSetupRhythmCore2Fragment",
                progress = OnboardingProgressHelper.getProgressBarPercent(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
        )
        changeFragment(videoWithContent, "AddSetupRhythmCore2Fragment", false)
    }

    /**
     * start and pause screen
     */
    private fun addStartAndPause() {
        val title = getString(com.fendebex.commons.R.string.CORE_ONBOARDING_PLAY_AND_PAUSE_TITLE)
        val subtitle = getString(com.fendebex.commons.R.string.CORE_ONBOARDING_PLAY_AND_PAUSE_SUBTITLE)
        val nextButtonTitle = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val videoPath = "android.resource://" + this.packageName + "/" + com.fendebex.home.R.raw.core_metronome_playback
        val videoButtonTitle = getString(com.fendebex.commons.R.string.CORE_TWO_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)

        val videoWithContent = OnboardingWithVideoFragment.newInstance(
                title,
                subtitle,
                videoPath,
                nextButtonTitle,
                videoButtonTitle,
                this,
                "StartAndPauseCore2Fragment",
                progress = OnboardingProgressHelper.getProgressBarPercent(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
        )
        changeFragment(videoWithContent, "StartAndPauseCore2Fragment", false)
    }

    /**
     * add tap the tempo
     */
    private fun addTapTheTempo() {
        val title = getString(com.fendebex.commons.R.string.HOME_PRODUCT_PULSE_TAP_THE_TEMPO)
        val subtitle = getString(com.fendebex.commons.R.string.CORE_TWO_TAP_TEMPO_PAGE_SUBTITLE)
        val nextButtonTitle = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val videoPath = "android.resource://" + this.packageName + "/" + com.fendebex.home.R.raw.core_tap_tempo
        val videoButtonTitle = getString(com.fendebex.commons.R.string.CORE_TWO_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)

        val videoWithContent = OnboardingWithVideoFragment.newInstance(
                title,
                subtitle,
                videoPath,
                nextButtonTitle,
                videoButtonTitle,
                this,
                "AddTapTheTempoCore2Fragment",
                progress = OnboardingProgressHelper.getProgressBarPercent(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
        )
        changeFragment(videoWithContent, "AddTapTheTempoCore2Fragment", false)
    }

    /**
     * add try out different location
     */
    private fun addTryOutDifferentLocations() {
        val title = getString(com.fendebex.commons.R.string.ONBOARDING_TRY_OUT_DIFFERENT_LOCATIONS_TOP_TITLE)
        // The subtitle text passes through replaceWithWearable with the stored device, as on the
        // dB alarm, setup completed and last screens.
        val subtitle = OnboardingDescriptionTextHelper.replaceWithWearable(getString(com.fendebex.commons.R.string.CORE_TRY_DIFFERENT_LOCATIONS_PAGE_SUBTITLE), device)
        val nextButtonTitle = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val imageResource = R.drawable.ic_onboarding_different_locations
        val videoButtonTitle = getString(com.fendebex.commons.R.string.CORE_TWO_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)

        val tryOutDifferentLocationsCore2Fragment = OnboardingTitleSubTitleImageFragment.newInstance(
            title,
            subtitle,
            imageResource,
            nextButtonTitle,
            videoButtonTitle,
            this,
            "AddTryOutDifferentLocationsCore2Fragment",
            progress = OnboardingProgressHelper.getProgressBarPercent(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
        )
        changeFragment(tryOutDifferentLocationsCore2Fragment, "AddTryOutDifferentLocationsCore2Fragment", false)
    }

    /**
     * add learn to track
     */
    private fun addLearnMoreAboutTracking() {
        val title = getString(com.fendebex.commons.R.string.CORE_TWO_PRACTICE_TRACKING_PAGE_TITLE)
        val subtitle = getString(com.fendebex.commons.R.string.CORE_TWO_PRACTICE_TRACKING_PAGE_SUBTITLE)
        val nextButtonTitle = getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val videoPath = "android.resource://" + this.packageName + "/" + com.fendebex.home.R.raw.core_2_practice_tracking
        val videoButtonTitle = getString(com.fendebex.commons.R.string.CORE_TWO_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)

        val learnMoreAboutPractice = OnboardingWithVideoFragment.newInstance(
                title,
                subtitle,
                videoPath,
                nextButtonTitle,
                videoButtonTitle,
                this,
                "LearnMoreAboutPracticeCore2Fragment",
                progress = OnboardingProgressHelper.getProgressBarPercent(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
        )
        changeFragment(learnMoreAboutPractice, "LearnMoreAboutPracticeCore2Fragment", false)
    }

    /**
     * add setup completed screen
     */
    private fun addSetupCompleted() {
        // With the plus entitlement this is the final screen, so the button gets the completion
        // title; without it the plain Next title is used because the pre-paywall screen still
        // follows.
        val titleButtonNext = if (PaywallSubscriptionManager.hasPlusEntitlement) getString(com.fendebex.commons.R.string.CORE_TWO_SETUP_COMPLETE_PAGE_BUTTON_TITLE) else getString(com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE)
        val title = getString(com.fendebex.commons.R.string.ONBOARDING_SET_UP_COMPLETE_TOP_TITLE)
        val subtitle = OnboardingDescriptionTextHelper.replaceWithWearable(getString(com.fendebex.commons.R.string.CORE_DONE_SETUP_COMPLETE_PAGE_SUBTITLE), device)
        val imageResource = R.drawable.ic_onboarding_setup_completed
        val videoButtonTitle = getString(com.fendebex.commons.R.string.CORE_TWO_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)


        val setupCompletedCore2Screen = OnboardingTitleSubTitleImageFragment.newInstance(
            title,
            subtitle,
            imageResource,
            titleButtonNext,
            videoButtonTitle,
            this,
            "CompleteSetupCore2Fragment",
            progress = OnboardingProgressHelper.getProgressBarPercent(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
        )
        changeFragment(setupCompletedCore2Screen, "CompleteSetupCore2Fragment", false)
    }

    /**
     * add last screen before paywall
     */
    private fun addLastScreenBeforePaywall() {
        // Shown only to users without the plus entitlement; its Next press opens the paywall and
        // closes the wizard.
        val title = getString(com.fendebex.commons.R.string.ONBOARDING_LAST_SCREEN_TITLE)
        val subtitle = OnboardingDescriptionTextHelper.replaceWithWearable(getString(com.fendebex.commons.R.string.ONBOARDING_LAST_SCREEN_SUBTITLE), device)
        val nextButtonTitle = getString(com.fendebex.commons.R.string.CORE_TWO_SETUP_COMPLETE_PAGE_BUTTON_TITLE)
        val imageResource = R.drawable.onboarding_plus_subscription_collage
        val videoButtonTitle = getString(com.fendebex.commons.R.string.CORE_TWO_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)


        val setUpCore2Screen = OnboardingTitleSubTitleImageFragment.newInstance(
            title,
            subtitle,
            imageResource,
            nextButtonTitle,
            videoButtonTitle,
            this,
            "PlusSetupFragment",
            progress = OnboardingProgressHelper.getProgressBarPercent(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
        )
        changeFragment(setUpCore2Screen, "PlusSetupFragment", false)
    }

    // ------------------------------ ADD FRAGMENT NEXT ---------------------------------


    // ------------------------------ FLOW SETTINGS ---------------------------------

    /**
     * We open the OnBoardingDeviceConnectionFragment
     */
    private fun addConnectionScreen() {
        // Added with a back stack entry, which lets onDeviceConnected pop it when moving on to the
        // protection plan.
        val fragment = OnBoardingDeviceConnectionFragment.newInstance(this, "Core 2")
        changeFragmentWithoutTransition(fragment, "ConnectionScreenOnCore2Fragment")
    }

    private fun addConnectionScreenFromSettings() {
        // Same container and back stack name as the sign-up connection screen; onConnectRequested
        // and the Bluetooth receiver test for this fragment type to recognise the settings path.
        val fragment = SettingsDeviceConnectionFragment.newInstance()
        changeFragmentWithoutTransition(fragment, "ConnectionScreenOnCore2Fragment")
    }

    /**
     * We open the screen to request to permissions or just check
     */
    private fun addPermissionCheckerScreen() {
        // The checker calls back allPermissionsGranted when it is satisfied; onResume also removes
        // it if the permissions were granted in the system settings.
        val fragment = OnboardingPermissionCheckerFragment(this)
        changeFragment(fragment, "PermissionCheckerOnCore2Fragment", true)
    }

    /**
     * add protection plan screen
     */
    private fun addProtectionPlanScreen() {
        // If the factory returns null for the current device, no screen is added and the flow
        // stays where it is.
        val fragment = ProtectionPlanFragment.newInstance(device, true) ?: return
        changeFragment(fragment, "ProtectionCore2Fragment", true)
    }

    // ------------------------------ END ---------------------------------


    // This is the fragment that send back the next button click
    override fun onClickedNextButton(fromFragment: String?, toFragment: String?) {
        // Routes on the tag of the screen whose Next was pressed. The order after connection is
        // protection plan, notifications, wrist, strap on, lock system, app menu, open metronome,
        // rhythm, start and pause, tap tempo, locations, metronome settings, practice tracking,
        // tuner card, dB alarm, optional step counter, setup complete, and for users without the
        // entitlement the pre-paywall screen. Tags that match no case are ignored.
        when (fromFragment) {
            "WelcomeScreenFragment" -> {
                currentScreenNumber = 0
                addChargeYourCore2NowScreen()
            }
            "ChangeYourCore2NowFragment" -> {
                // The connection stage does not advance the counter; counting restarts from 0 and
                // the first increase happens when the protection plan is left.
                currentScreenNumber = 0

                // After a full onboarding requested by onDeviceConnected the device is already
                // connected, so the permission and connection screens are skipped.
                if (shouldShowFullOnboardingFromSettings) {
                    addProtectionPlanScreen()
                } else {
                    // Permissions already granted skip the checker; otherwise the checker is
                    // pushed and allPermissionsGranted adds the connection screen later.
                    if (isPermissionsAllGranted()) {
                        addConnectionScreen()
                    } else {
                        addPermissionCheckerScreen()
                    }
                }
            }

            "ProtectionCore2Fragment" -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
                addNotificationAndMusicCore2Screen()
            }

            "NotificationMusicOnCore2Fragment" -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
                addWristOnCore2Screen()
            }

            "ChooseWristOnCore2Fragment" -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
                addCore2StrapYourWrist()
            }

            "DbAlarmFragment" -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
                // Only a CoreDevice continues from here; for any other stored device, or none,
                // this press adds no screen.
                val device = this.device as? CoreDevice
                if (device != null) {
                    when  {
                        // A v2 device with step counter support gets the step counter screen
                        // before completion; any other CoreDevice goes straight to setup
                        // completed, which matches the screen total built in onCreate and
                        // onDeviceConnected.
                        device.isV2 -> {
                            if (device.supportsStepCounter) {
                                addStepCounterScreen()
                            } else {
                                //go to next screen
                                addSetupCompleted()
                            }
                        }
                        else -> {
                            addSetupCompleted()
                        }
                    }
                }
            }

            "unlockTunerFragment" -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
                addAddDbAlarmCore2Screen()
            }

            "stepCounterFragment" -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
                addSetupCompleted()
            }

            "LearnMoreAboutPracticeCore2Fragment" -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
                addUnlockTunerCardCore2Screen()
            }

            "LearnAboutTrackingCore2Fragment" -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
                addNavigateToAppMenu()
            }

            "AddNavigateToAppMenuTrackingCore2Fragment" -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
                addOpenTheMetronomeApp()
            }

            "OpenTheMetronomeAppCore2Fragment" -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
                addSetupRhythm()
            }

            "AddSetupRhythmCore2Fragment" -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
                addStartAndPause()
            }

            "StartAndPauseCore2Fragment" -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
                addTapTheTempo()
            }

            "AddTapTheTempoCore2Fragment" -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
                addTryOutDifferentLocations()
            }

            "AddTryOutDifferentLocationsCore2Fragment" -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
                addMetronomeCore2Screen()
            }

            "MetronomeCore2Fragment" -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
                addLearnMoreAboutTracking()
            }

            "CompleteSetupCore2Fragment" -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
                // With the entitlement the wizard ends here; otherwise the pre-paywall screen
                // follows, which is the extra screen counted in
                // totalNumberOfCore2OnboardingScreens.
                if (PaywallSubscriptionManager.hasPlusEntitlement) {
                    finish()
                } else {
                    addLastScreenBeforePaywall()
                }
            }

            "PlusSetupFragment" -> {
                // With a connection, the paywall opens and this activity finishes; without one,
                // pressing OK on the no-internet dialog just finishes, so the wizard closes either
                // way.
                NetworkDialogUtils.runWithInternetCheck(
                    activity = this,
                    block = {
                        PaywallActivity.launch(this, 3, true, "Register-wearable", "Wearable")
                        finish()
                    },
                    onNoInternetOkPressed = {
                        finish()
                    }
                )
            }

            "LockSystemCore2Fragment" -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
                addNavigateToAppMenu()
            }

            // CORE MAIN ONBOARDING
            "OnYourWristCore2Fragment" -> {
                currentScreenNumber = increaseScreenPosition(currentScreenNumber, totalNumberOfCore2OnboardingScreens)
                addLockSystemCore2Screen()
            }

            else -> {

            }

        }
    }

    override fun onBackClicked(fromFragment: String?) {
        // Fragment back buttons share the hardware back logic, including the counter decrement and
        // the finish rules.
        onBackPressed()
    }


    override fun onClickedTutorialVideoButton(fromFragment: String?) {
        // Plays the same remote setup video from every screen, whatever fromFragment is; when
        // there is no connection, the empty lambda means nothing more happens.
        NetworkDialogUtils.runWithInternetCheck(
            this,
            true,
            {
                FullScreenVideoPlayer.playVideo(
                        "https://api.vimeo.com/me/videos/1102069665",
                        this)
            },
            {}
        )
    }

    override fun onClickedAlertDialogButton(fromFragment: String?) {
    }

    override fun allPermissionsGranted() {
        // Picks the connection screen for the entry path; called by the permission checker and by
        // onResume.
        if (isFromSettings) addConnectionScreenFromSettings() else addConnectionScreen()
    }

    override fun onConnectRequested(device: SbDevice) {
        val activeFragment = supportFragmentManager.findFragmentById(R.id.frame_full)
        // The MAC is recorded only when the settings connection screen asked for the connection,
        // so onDeviceDisconnected can match a disconnect to that attempt; any other request clears
        // it.
        settingsConnectionMacAddress = if (isFromSettings && activeFragment is SettingsDeviceConnectionFragment) {
            device.macAddress
        } else {
            null
        }

        // When the recovery launcher takes over the device it returns true, and the normal connect
        // is skipped.
        if (CoreRecoveryFirmwareLauncher.startFromRecoveryMode(this, device)) {
            return
        }

        connect(device.macAddress)
    }

    override fun onDisconnectRequested(device: SbDevice?) {
        // Needs both a MAC address and a bound service; otherwise no disconnect is sent, but the
        // tracked MAC is still checked below.
        device?.macAddress?.let { macAddress ->
            mainService?.let { service ->
                service.disconnectDevice(macAddress)
            }
        }
        // equals with ignoreCase true, so a tracked "AA:BB" matches a device reporting "aa:bb"; a
        // null device gives null here, which is not true, so nothing is cleared.
        if (device?.macAddress?.equals(settingsConnectionMacAddress, true) == true) {
            settingsConnectionMacAddress = null
        }
    }

    override fun onStartScan() {
        // Does nothing until the service is bound; sbServiceConnection calls onStartScan again
        // once it binds and permissions are granted.
        mainService?.let {
            it.scanLEDevices()
        }
        // The Bluetooth state receiver is first registered when scanning starts, so turning
        // Bluetooth off during the connection stage can send the user back to the permission
        // checker.
        if (!isBluetoothReceiverRegistered) {
            val intentFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            registerReceiver(bluetoothStateReceiver, intentFilter)
            isBluetoothReceiverRegistered = true
        }
    }

    override fun onRestartScan() {
        // Unlike onStartScan, this only rescans and leaves the receiver as it is.
        mainService?.let {
            it.scanLEDevices()
        }
    }

    override fun onDeviceConnected(device: SbDevice, shouldShowFullOnboarding: Boolean) {
        // A successful connect ends the pending settings attempt, so later disconnects for that
        // MAC reach the base handling again.
        if (device.macAddress.equals(settingsConnectionMacAddress, true)) {
            settingsConnectionMacAddress = null
        }
        // Keeps the screen total in step with the device: it compares whether the new device and
        // the previously stored one each count the step counter screen. For example, with no
        // stored device and a new v2 device with step counter support, countsStepCounter is true,
        // countedStepCounter is false and the total grows by 1; reconnecting the same device
        // changes nothing; replacing it with a device without support takes the 1 back.
        val countsStepCounter = device is CoreDevice && device.isV2 && device.supportsStepCounter
        val countedStepCounter = (this.device as? CoreDevice)?.let { it.isV2 && it.supportsStepCounter } == true
        if (countsStepCounter != countedStepCounter) {
            totalNumberOfCore2OnboardingScreens += if (countsStepCounter) 1 else -1
        }
        // Stored before any screen is built so that replaceWithWearable and the dB alarm branch
        // see the new device.
        this.device = device
        if (shouldShowFullOnboarding) {
            shouldShowFullOnboardingFromSettings = true
            // Restarts from the welcome screen and leaves the protection plan to the charge
            // screen's Next press.
            addFirstScreen()
            return
        }
        // Both branches add the protection plan once and set the flag; they differ only in whether
        // the connection screen's back stack entry is popped first.
        if (SbPermissionUtils.notificationAccessPermissionIsGranted(this)) {
            Log.d("MC_", "Permission already granted, we go to next step wrist")
            if (!screenAfterConnectionAdded) {
                // Pops the most recent back stack entry at once, normally the connection screen
                // added by changeFragmentWithoutTransition, so that the protection plan replaces
                // it in the stack.
                supportFragmentManager.popBackStackImmediate()
                addProtectionPlanScreen()
            }
            screenAfterConnectionAdded = true
        } else {
            Log.d("MC_", "no permission granted, we go to protection plan fragment")
            // In this branch the connection screen stays under the protection plan. The flag keeps
            // repeated callbacks from adding the plan again.
            if (!screenAfterConnectionAdded) {
                addProtectionPlanScreen()
            }
            screenAfterConnectionAdded = true
        }
    }

    override fun onDeviceDisconnected(payload: DeviceEventHub.DisconnectionPayload) {
        val activeFragment = supportFragmentManager.findFragmentById(R.id.frame_full)
        // A null tracked MAC gives false, so the early return needs an attempt that was started
        // from the settings connection screen.
        val isCurrentSettingsConnection = settingsConnectionMacAddress
            ?.equals(payload.macAddress, true)
            ?: false
        // While the settings connection screen is shown and the disconnect is for its own pending
        // attempt, the base handling is skipped and the screen keeps control; all other
        // disconnects go to BaseActivity.
        if (isFromSettings && activeFragment is SettingsDeviceConnectionFragment && isCurrentSettingsConnection) {
            return
        }
        super.onDeviceDisconnected(payload)
    }


    fun connect(macAddress: String?) {
        val service = mainService
        // With no bound service the connection attempt is marked as failed for that MAC, so
        // whatever waits on it is not left pending, and a warning is logged.
        if (service != null) {
            if (macAddress != null && service != null) {
                service.connectToDevice(macAddress)
            }
        } else {
            if (macAddress != null) {
                NordicConnectionAttemptLifecycle.failServiceUnavailable(macAddress)
            }
            SbLog.logw(TAG, "service is null on connect!")
        }
    }

    private val sbServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast assumes the binder comes from MainService's in-process LocalBinder; a
            // binder of any other type would throw ClassCastException here.
            val binder = service as MainService.LocalBinder
            mainService = binder.getService()
            isServiceBound = true
            // Scanning starts as soon as the service is available, but only when location,
            // Bluetooth permissions and an enabled adapter are all in place.
            if (isPermissionsAllGranted()) {
                onStartScan()
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // mainService keeps its last value. The binding stays in place until onStop unbinds it.
        }
    }

    private val bluetoothStateReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: return
            if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                // ERROR is the default when the extra is absent, so such an intent never matches
                // STATE_OFF.
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                if (state == BluetoothAdapter.STATE_OFF) {
                    val activeFragment = supportFragmentManager.findFragmentById(R.id.frame_full)
                    // The name aside, this only checks whether the settings connection screen is
                    // on top; that screen keeps its place when Bluetooth turns off, while the
                    // sign-up flow is reset.
                    val isConnectedToDevice = activeFragment is SettingsDeviceConnectionFragment

                    if (!isConnectedToDevice) {
                        // Clears the back stack and shows the permission checker, which waits
                        // until Bluetooth is enabled again before adding a connection screen.
                        cleanAllFragments()
                        addPermissionCheckerScreen()
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val intent = Intent(this, MainService::class.java)
        // BIND_AUTO_CREATE creates the service if needed; bindService's return value records
        // whether a binding exists that onStop has to undo.
        isServiceBound = bindService(intent, sbServiceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        // Unbinds only when onStart's bind succeeded, because unbinding a connection that was
        // never bound throws IllegalArgumentException.
        if (isServiceBound) {
            unbindService(sbServiceConnection)
            isServiceBound = false
        }
        // Registration happens lazily in onStartScan, so the flag is checked before unregistering;
        // a later onStartScan registers the receiver again.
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
        when (requestCode) {
            // Request code 10 is only logged; no other request code gets any handling here.
            10 -> {
                Log.d("MC_", "Clicked on button to enable notification from Music permission screen")
            }
        }
    }


    override fun enableGoogleHealthSync() {
        // Syncs only when both a connected device and a bound service exist; otherwise the call is
        // silently dropped.
        device?.let { device ->
            mainService?.let { it.syncGoogleHealthDataToCore(device)  }
        }
    }


    /* ------------------------------ Extra ------------------------------ */

    private fun cleanAllFragments() {
        // The count is read once when the range is built and popBackStack only enqueues a pop, so
        // exactly that many pops are queued and run together later.
        for (i in 0 until supportFragmentManager.backStackEntryCount) {
            supportFragmentManager.popBackStack()
        }
    }

    private fun isPermissionsAllGranted(): Boolean {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Both checks run every time, but the && chain reads isEnabled only after the location and
        // Bluetooth permission checks have passed.
        val hasBluetoothConnectAndBluetoothScanPermissions = SbPermissionUtils.hasBluetoothConnectAndBluetoothScanPermissions(this)
        return SbPermissionUtils.locationRequirementsForBluetoothAreGranted(this) &&
                hasBluetoothConnectAndBluetoothScanPermissions && bluetoothAdapter.isEnabled
    }

}
