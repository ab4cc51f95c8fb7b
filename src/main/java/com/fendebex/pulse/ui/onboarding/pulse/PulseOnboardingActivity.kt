/*
 * Drives a wearable's setup as a chain of screens. Each screen is a fragment placed in
 * R.id.frame_full, and each reports its Next tap to onClickedNextButton under a string key, which
 * picks the following screen. Permissions and the Bluetooth adapter are checked before the
 * connection screen. MainService is bound in onStart and unbound in onStop, and it does the
 * scanning, connecting and disconnecting that the connection fragments request through the
 * listener methods. currentScreenNumber counts steps for the progress bar, so each step must be
 * advanced before the next screen's builder reads it.
 */
package com.fendebex.pulse.ui.onboarding.pulse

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
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.fendebex.analytics.SbAnalytics
import com.fendebex.commons.R.string.APP_SETTINGS_MENU_ITEM_METRONOME_TONE
import com.fendebex.commons.R.string.CORE_TWO_CUSTOMIZE_METRONOME_PAGE_SUBTITLE
import com.fendebex.commons.R.string.CORE_TWO_SETUP_COMPLETE_PAGE_BUTTON_TITLE
import com.fendebex.commons.R.string.DEVICE_SETTINGS_OPTION_METRONOME_VIBRATIONS
import com.fendebex.commons.R.string.MAIN_SETTINGS_MENU_ITEM_ADVERTISEMENT
import com.fendebex.commons.R.string.ONBOARDING_CUSTOMIZE_IT_INSTRUCTION
import com.fendebex.commons.R.string.ONBOARDING_CUSTOMIZE_IT_TOP_TITLE
import com.fendebex.commons.R.string.ONBOARDING_HOW_TO_USE_THE_TOUCH_SURFACE_FIRST_INSTRUCTION
import com.fendebex.commons.R.string.ONBOARDING_HOW_TO_USE_THE_TOUCH_SURFACE_SECOND_INSTRUCTION
import com.fendebex.commons.R.string.ONBOARDING_HOW_TO_USE_THE_TOUCH_SURFACE_THIRD_INSTRUCTION
import com.fendebex.commons.R.string.ONBOARDING_HOW_TO_USE_THE_TOUCH_SURFACE_TOP_TITLE
import com.fendebex.commons.R.string.ONBOARDING_LAST_SCREEN_SUBTITLE
import com.fendebex.commons.R.string.ONBOARDING_LAST_SCREEN_TITLE
import com.fendebex.commons.R.string.ONBOARDING_METRONOME_ENABLE_SOUND_DESCRIPTION
import com.fendebex.commons.R.string.ONBOARDING_METRONOME_LIGHTS_SWITCH_TITLE
import com.fendebex.commons.R.string.ONBOARDING_NEXT_BUTTON_TITLE
import com.fendebex.commons.R.string.ONBOARDING_POWER_OFF_FIRST_INSTRUCTION
import com.fendebex.commons.R.string.ONBOARDING_POWER_OFF_SECOND_INSTRUCTION
import com.fendebex.commons.R.string.ONBOARDING_POWER_ON_FIRST_INSTRUCTION
import com.fendebex.commons.R.string.ONBOARDING_POWER_ON_SECOND_INSTRUCTION
import com.fendebex.commons.R.string.ONBOARDING_POWER_ON_TOP_TITLE
import com.fendebex.commons.R.string.ONBOARDING_SET_UP_COMPLETE_FIRST_INSTRUCTION
import com.fendebex.commons.R.string.ONBOARDING_SET_UP_COMPLETE_SECOND_INSTRUCTION
import com.fendebex.commons.R.string.ONBOARDING_SET_UP_COMPLETE_THIRD_INSTRUCTION
import com.fendebex.commons.R.string.ONBOARDING_SET_UP_COMPLETE_TOP_TITLE
import com.fendebex.commons.R.string.ONBOARDING_STRAP_IT_ON_NOW_TOP_SUBTITLE
import com.fendebex.commons.R.string.ONBOARDING_STRAP_IT_ON_NOW_TOP_TITLE
import com.fendebex.commons.R.string.ONBOARDING_TRY_OUT_DIFFERENT_LOCATIONS_FIRST_INSTRUCTION
import com.fendebex.commons.R.string.ONBOARDING_TRY_OUT_DIFFERENT_LOCATIONS_SECOND_INSTRUCTION
import com.fendebex.commons.R.string.ONBOARDING_TRY_OUT_DIFFERENT_LOCATIONS_TOP_TITLE
import com.fendebex.commons.R.string.PULSECELL_MGSWIPEBUTTON_POWER_OFF
import com.fendebex.commons.R.string.PULSE_INITIAL_PAGE_SUBTITLE
import com.fendebex.commons.R.string.PULSE_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE
import com.fendebex.commons.R.string.QAM_CELL_ITEM_TITLE_INTERACTION_LOCK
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
import com.fendebex.pulse.ui.onboarding.OnSetupDeviceListener
import com.fendebex.pulse.ui.onboarding.common_fragments.OnBoardingDeviceConnectionFragment
import com.fendebex.pulse.ui.onboarding.common_fragments.OnboardingPermissionCheckerFragment
import com.fendebex.pulse.ui.onboarding.common_fragments.OnboardingTitleSubTitleImageFragment
import com.fendebex.pulse.ui.onboarding.common_fragments.OnboardingWithSwitchFragment
import com.fendebex.pulse.ui.onboarding.common_fragments.OnboardingWithVideoFragment
import com.fendebex.pulse.ui.onboarding.core2.onboarding_interface.DevicePermissionCheckerListener
import com.fendebex.pulse.ui.onboarding.core2.onboarding_interface.OnboardingCallback
import com.fendebex.pulse.ui.onboarding.model.CheckmarksModel
import com.fendebex.pulse.ui.onboarding.pulse.fragment.OnboardingBpmTapFragment
import com.fendebex.pulse.ui.onboarding.pulse.fragment.OnboardingPlayPauseFragment
import com.fendebex.pulse.ui.onboarding.pulse.fragment.OnboardingPulsePowerOnFragment
import com.fendebex.pulse.ui.onboarding.pulse.fragment.OnboardingWheelFragment
import com.fendebex.pulse.ui.onboarding.util.OnboardingProgressHelper
import com.fendebex.pulse.ui.settings.device.fragments.ProtectionPlanFragment
import com.fendebex.pulse.ui.settings.main.SettingsDeviceConnectionFragment
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.utilities.onboarding.FullScreenVideoPlayer
import com.fendebex.pulse.utilities.onboarding.OnboardingDescriptionTextHelper
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils

/**
 * Onboarding flow for the Pulse wearable.
 */
class PulseOnboardingActivity: AppCompatActivity(),
    OnboardingCallback,
    DevicePermissionCheckerListener,
    OnSetupDeviceListener
{

    private val TAG = PulseOnboardingActivity::class.java.simpleName

    // Set from the LocalBinder in onServiceConnected and null until the first bind completes.
    // Every use of it in this class is null-safe, so scan and disconnect requests made before then
    // are dropped, and connect reports them as failed instead.
    var mainService: MainService? = null
    // Holds the result of bindService from onStart, so onStop only unbinds a bind that succeeded;
    // onServiceConnected also sets it.
    private var isServiceBound = false

    private var isFromSettings = false

    // Taken from the DEVICE extra on the settings entry or from onDeviceConnected. The play/pause
    // and wheel builders return without navigating while it is null, because both fragments are
    // built from it.
    var device: SbDevice? = null
    // Set by onStartScan after registering bluetoothStateReceiver and cleared by onStop after
    // unregistering it, because unregistering a receiver that is not registered throws
    // IllegalArgumentException.
    private var isBluetoothReceiverRegistered = false
    // When true, the PowerOn3 step goes straight to the protection plan and skips the permission
    // and connection screens. It is set for the settings entry action and when onDeviceConnected
    // asks for the full onboarding.
    private var shouldShowFullOnboardingFromSettings = false

    /**
     * Position of the current screen, used for the progress bar and kept for proper back navigation.
     */
    var currentScreenNumber: Int = 0

    // Evaluated once, when the activity is constructed, while the branches below read the
    // entitlement fresh. Count the increaseScreenPosition calls from the reset at PulseStrapItNow:
    // setup-complete is built after seven and the last page after eight. With the entitlement the
    // flow ends at setup-complete (7); without it, it ends at the last page (8).
    var totalNumberOfPulseOnboardingScreens = if (PaywallSubscriptionManager.hasPlusEntitlement) 7 else 8

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so whatever it applies is in place before the activity
        // creates or restores its fragments.
        ThemeManager.applyTheme(CommonAppContext.context)
        super.onCreate(savedInstanceState)
        // Sets the content view, which must exist before any fragment is placed into frame_full
        // below.
        setTheme()

        // The settings entry already knows the device, so it is read from the intent here. If the
        // extra is missing, device stays null.
        if (intent.action == "start_onboarding_for_pulse_from_settings") {
            device = intent.getParcelableExtra("DEVICE")
            shouldShowFullOnboardingFromSettings = true
        }

        // On recreation the fragment manager restores the back stack itself, so the welcome screen
        // is added only on a fresh start. It is added only for these three actions, a launch with
        // no action included; any other action leaves the container empty.
        if (savedInstanceState == null) {
            when(intent.action){
                "com.fendebex.pulse.ACTION_USER_SIGN_UP_START",
                "start_onboarding_for_pulse_from_settings",
                null -> addFirstScreen()
            }
        }
    }

    private fun setTheme() {
        // Runs on every creation, including recreation after a configuration change, and each time
        // resets this stored value to 0.
        SharedPreferencesUtils.setInt(App.instance(), "tracking_goal_session", 0)
        setContentView(R.layout.activity_onboarding_main_container)
        SystembarUtils.applyThemeAwareSystemBars(this, false)
    }

    // Chooses the bar color from the system light or dark mode rather than from the resolved theme
    // attribute. In light mode it also sets the light-status-bar flag.
    private fun setNavigationBarColor() {
        val outValue = TypedValue()
        theme.resolveAttribute(com.fendebex.commons.R.attr.neutral200, outValue, true)

        val isLightMode = ColorsUtil.isSystemLight(this)

        if (isLightMode) {
            setStatusBarColor(window, getColor(com.fendebex.commons.R.color.neutral200light)) // this is for light mode
        } else {
            setStatusBarColor(window, getColor(com.fendebex.commons.R.color.neutral100dark)) // this is for dark mode
        }
        if (isLightMode) {
            val navigationBar = window

            // Keep dark status bar icons on the light background
            navigationBar.decorView.systemUiVisibility =
                navigationBar.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }


    private fun setStatusBarColor(window: Window, color: Int) {
        // From API 35, window.statusBarColor has no effect for apps under enforced edge-to-edge.
        // The decor view's background is painted instead, and the insets are returned unconsumed
        // so the normal inset handling still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.decorView.setOnApplyWindowInsetsListener { view, insets ->
                val backgroundColor = color
                view.setBackgroundColor(backgroundColor)
                insets
            }
        } else {
            // Older versions color the status and navigation bars directly with the same color.
            window.statusBarColor = color
            window.navigationBarColor = color
        }
    }

    override fun onResume() {
        super.onResume()

        // In case user went to settings from OnboardingPermissionChecker, we automatically go to next step when all perms are granted
        if (isPermissionsAllGranted()) {
            // Example: the user opened system settings from the permission checker, granted
            // everything and came back. The checker is still on top, so the flow moves on to
            // power-on without a tap. The top-fragment check stops later resumes on other screens
            // from adding power-on again.
            if (supportFragmentManager.findFragmentById(R.id.frame_full) is OnboardingPermissionCheckerFragment) {
                allPermissionsGranted()
            }
        }

    }


    /**
     * This will open a new fragment by adding it to stack so when user presses back button it can go back. (from left to right)
     */

    fun changeFragment(fragmentToAdd: Fragment, nameOfFragment: String? = null, addToBackStack: Boolean = true) {

        // Back-stack path: replace removes whatever is in frame_full and addToBackStack records
        // the change. A pop therefore restores the previous screen, using the last two animations
        // as the reverse slide.
        if (addToBackStack) {
            supportFragmentManager.beginTransaction().setCustomAnimations(
                com.fendebex.commons.R.anim.slide_in_right,
                com.fendebex.commons.R.anim.slide_out_left,
                com.fendebex.commons.R.anim.slide_in_left,
                com.fendebex.commons.R.anim.slide_out_right
            )
                .replace(R.id.frame_full, fragmentToAdd)
                .addToBackStack(nameOfFragment)
                .commitAllowingStateLoss()
        } else {
            // Non-back-stack path: the fragment is added on top, and nameOfFragment becomes its
            // tag rather than a back stack name, so back-stack pops never remove it. Both paths
            // use commitAllowingStateLoss, so they run even after onSaveInstanceState, and the
            // change may then be lost on restore.
            supportFragmentManager.beginTransaction().setCustomAnimations(
                com.fendebex.commons.R.anim.slide_in_right,
                com.fendebex.commons.R.anim.slide_out_left,
                com.fendebex.commons.R.anim.slide_in_left,
                com.fendebex.commons.R.anim.slide_out_right
            )
                .add(R.id.frame_full, fragmentToAdd, nameOfFragment)
                .commitAllowingStateLoss()
        }
    }

    /**
     * this will open a new fragment by adding it to stack so when user presses back button it can go back, without transition from right to left
     */

    private fun changeFragmentWithoutTransition(fragmentToAdd: Fragment, nameOfFragment: String? = null) {
        // Adds on top instead of replacing, so the previous screen stays in the container beneath
        // it, and popping this entry removes only the added fragment.
        supportFragmentManager.beginTransaction()
            .add(R.id.frame_full, fragmentToAdd)
            .addToBackStack(nameOfFragment)
            .commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        // Decremented on every back, before it is known whether anything is popped or the activity
        // finishes.
        currentScreenNumber--
        Log.d("MC_", "back pressed @Core1Onboarding with settings = $isFromSettings")
        if (isFromSettings && supportFragmentManager.backStackEntryCount <= 2) {
            finish()
        }
        // The welcome screen is the first back-stack entry, so with one entry left, back finishes
        // the activity rather than popping to an empty container.
        if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * SCREEN 1:
     */
    private fun addFirstScreen() {
        val title = getString(MAIN_SETTINGS_MENU_ITEM_ADVERTISEMENT)
        val subtitle = getString(PULSE_INITIAL_PAGE_SUBTITLE)
        // A bare file name, unlike the android.resource URIs that the later video screens build;
        // this screen also gets no progress value.
        val videoUrl = "pulse_first_screen.mp4"
        val nextButtonTitle = getString(ONBOARDING_NEXT_BUTTON_TITLE)
        val tutorialButtonTitle = getString(PULSE_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)
        val tag = "WelcomeScreenFragmentPulse"
        // The same string is passed as the fragment's fromFragment key and as the back stack name.
        // onClickedNextButton dispatches on that key, and every builder below follows this
        // pattern.
        changeFragment(
            OnboardingWithVideoFragment.newInstance(title, subtitle, videoUrl, nextButtonTitle, tutorialButtonTitle, this, tag),
            tag
        )
    }


    /**
     * SCREEN 2:
     */

    private fun addStrapItOnNowScreen() {
        val title = OnboardingDescriptionTextHelper.convertToSentenceCase(getString(ONBOARDING_STRAP_IT_ON_NOW_TOP_TITLE))
        val subtitle = getString(ONBOARDING_STRAP_IT_ON_NOW_TOP_SUBTITLE)
        val resId = R.drawable.pulse_strap_it_on_image
        val tutorialButtonTitle = getString(PULSE_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)
        val nextButtonTitle = getString(ONBOARDING_NEXT_BUTTON_TITLE)
        val tag = "PulseStrapItNow"
        // currentScreenNumber is 0 here, because the welcome step resets it just before calling
        // this.
        changeFragment(
            OnboardingTitleSubTitleImageFragment.newInstance(
                title,
                subtitle,
                resId,
                nextButtonTitle,
                tutorialButtonTitle,
                this,
                tag,
                progress = OnboardingProgressHelper.getProgressBarPercent(currentScreenNumber ,totalNumberOfPulseOnboardingScreens)
            ),
            tag
        )

    }


    /**
     * SCREEN 3:
     */

    private fun addPowerOnScreen() {
        val title = OnboardingDescriptionTextHelper.convertToSentenceCase(getString(ONBOARDING_POWER_ON_TOP_TITLE))
        // Instruction strings are joined with a blank line between them; the power-off,
        // touch-surface, locations and setup-complete screens do the same.
        val subtitle = resources.getString(ONBOARDING_POWER_ON_FIRST_INSTRUCTION) +
                "\n\n" + getString(
            ONBOARDING_POWER_ON_SECOND_INSTRUCTION
        )

        val nextButtonText = getString(ONBOARDING_NEXT_BUTTON_TITLE)
        // The raw id comes from another module's R class, but the URI uses this app's package
        // name, under which merged resources are resolved at runtime.
        val videoRawId = "android.resource://" + getPackageName() + "/" + com.fendebex.home.R.raw.pulse_power_on_1 // "android.resource://package_name/R.raw.filename"

        val tag = "PowerOn1"
        val tutorialButtonTitle = getString(PULSE_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)
        val progress = OnboardingProgressHelper.getProgressBarPercent(
            currentScreenNumber,
            totalNumberOfPulseOnboardingScreens
        )

        // Power-on uses its own fragment class, while power-off and touch-surface use the generic
        // video fragment.
        changeFragment(
            OnboardingPulsePowerOnFragment.newInstance(
                title,
                subtitle,
                videoRawId,
                nextButtonText,
                tutorialButtonTitle,
                this,
                tag,
                progress = progress
            ),
            tag
        )
    }

    /**
     * SCREEN 4:
     */

    private fun addPowerOffScreen() {
        val title = OnboardingDescriptionTextHelper.convertToSentenceCase(getString(PULSECELL_MGSWIPEBUTTON_POWER_OFF))
        val subtitle = resources.getString(ONBOARDING_POWER_OFF_FIRST_INSTRUCTION) + "\n\n" +
                getString(ONBOARDING_POWER_OFF_SECOND_INSTRUCTION)

        val nextButtonText = getString(ONBOARDING_NEXT_BUTTON_TITLE)
        val videoRawId = "android.resource://" + getPackageName() + "/" + com.fendebex.home.R.raw.pulse_power_on_2 // "android.resource://package_name/R.raw.filename"
        val tutorialButtonTitle = getString(PULSE_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)
        val tag = "PowerOn3"
        // PowerOn1's Next does not advance currentScreenNumber, so power-on and power-off are both
        // built with the value set at the strap-it-on step.
        val progress = OnboardingProgressHelper.getProgressBarPercent(
            currentScreenNumber,
            totalNumberOfPulseOnboardingScreens
        )
        changeFragment(
            OnboardingWithVideoFragment.newInstance(
                title,
                subtitle,
                videoRawId,
                nextButtonText,
                tutorialButtonTitle,
                this,
                tag,
                progress = progress
            ),
            tag
        )

    }


    /**
     * SCREEN 5:
     */

    private fun addTouchSurfaceScreen() {
        val title = OnboardingDescriptionTextHelper.convertToSentenceCase(getString(ONBOARDING_HOW_TO_USE_THE_TOUCH_SURFACE_TOP_TITLE))
        val subtitle = resources.getString(ONBOARDING_HOW_TO_USE_THE_TOUCH_SURFACE_FIRST_INSTRUCTION) +
                "\n\n" +
                getString(
                    ONBOARDING_HOW_TO_USE_THE_TOUCH_SURFACE_SECOND_INSTRUCTION
                ) + "\n\n" +
                getString(
                    ONBOARDING_HOW_TO_USE_THE_TOUCH_SURFACE_THIRD_INSTRUCTION
                )
        val nextButtonText = getString(ONBOARDING_NEXT_BUTTON_TITLE)
        val videoRawId = "android.resource://" + getPackageName() + "/" + com.fendebex.home.R.raw.pulse_touch_surface // "android.resource://package_name/R.raw.filename"
        val tutorialButtonTitle = getString(PULSE_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)
        val tag = "AddTouchSurface"
        // Built after one step, taken when the protection plan's Next is handled.
        val progress = OnboardingProgressHelper.getProgressBarPercent(
            currentScreenNumber,
            totalNumberOfPulseOnboardingScreens
        )
        changeFragment(
            OnboardingWithVideoFragment.newInstance(
                title,
                subtitle,
                videoRawId,
                nextButtonText,
                tutorialButtonTitle,
                this,
                tag,
                progress = progress
            ),
            tag
        )
    }


    /**
     * SCREEN 6:
     */

    private fun addPlayAndPauseScreen() {
        // Returns without navigating when no device is known yet, since the fragment is built from
        // it.
        device ?: return
        // No name is given, so the back stack entry is unnamed. The PulseStartAndPause branch of
        // onClickedNextButton is what leads from here to the wheel.
        changeFragment(
                OnboardingPlayPauseFragment.newInstance(device?: return, this)
        )
    }

    /**
     * SCREEN 7:
     */

    private fun addSetupWheelScreen() {
        // Same guard as the play/pause screen: without a device, nothing is shown.
        device ?: return
        // The PulseSetupWheel branch of onClickedNextButton leads from here to the tempo screen.
        changeFragment(
                OnboardingWheelFragment.newInstance(device?: return, this)
        )
    }


    /**
     * SCREEN 8:
     */

    private fun addTapBPMTempoScreen() {
        // Gets neither a name nor a progress value. The PulseTapTheTempo branch leads from here to
        // the locations screen.
        changeFragment(OnboardingBpmTapFragment.newInstance(this))
    }

    private fun addTryOutDifferentLocations() {
        val title = OnboardingDescriptionTextHelper.convertToSentenceCase(getString(ONBOARDING_TRY_OUT_DIFFERENT_LOCATIONS_TOP_TITLE))
        val subtitle = getString(ONBOARDING_TRY_OUT_DIFFERENT_LOCATIONS_FIRST_INSTRUCTION) +
                "\n\n" +
                getString(ONBOARDING_TRY_OUT_DIFFERENT_LOCATIONS_SECOND_INSTRUCTION)
        val buttonTitle = getString(ONBOARDING_NEXT_BUTTON_TITLE)
        val resId = R.drawable.pulse_locations
        val tutorialButtonTitle = getString(PULSE_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)
        val tag = "AddTryOutDifferentLocationsPulseFragment"
        // Built after five steps.
        val progress = OnboardingProgressHelper.getProgressBarPercent(
            currentScreenNumber,
            totalNumberOfPulseOnboardingScreens
        )
        changeFragment(
            OnboardingTitleSubTitleImageFragment.newInstance(
                title = title,
                subTitle = subtitle,
                nextButtonText = buttonTitle,
                bottomMessageText = tutorialButtonTitle,
                imageDrawable = resId,
                listener = this,
                fromFragment = tag,
                progress = progress
            ),
            tag
        )

    }



    /**
     * SCREEN 9:
     */

    private fun addPulseCustomizeScreen() {
        val title = OnboardingDescriptionTextHelper.convertToSentenceCase(getString(ONBOARDING_CUSTOMIZE_IT_TOP_TITLE))
        val subtitle = getString(CORE_TWO_CUSTOMIZE_METRONOME_PAGE_SUBTITLE)
        val resId = R.drawable.pulse_customize
        val buttonTitle = getString(ONBOARDING_NEXT_BUTTON_TITLE)
        val tutorialButtonTitle = getString(PULSE_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)
        // Ids 1 to 4 identify the items. Vibrations, lights and tone start selected; interaction
        // lock starts unselected, and only the tone and lock items carry an extra description.
        val list =
            mutableListOf<CheckmarksModel>(
                CheckmarksModel(
                    title = resources.getString(DEVICE_SETTINGS_OPTION_METRONOME_VIBRATIONS),
                    id = 1,
                    isSelectedByUser = true
                ),
                CheckmarksModel(
                    title = resources.getString(ONBOARDING_METRONOME_LIGHTS_SWITCH_TITLE),
                    id = 2,
                    isSelectedByUser = true
                ),
                CheckmarksModel(
                    title = resources.getString(APP_SETTINGS_MENU_ITEM_METRONOME_TONE),
                    id = 3,
                    isSelectedByUser = true,
                    itemDescription = resources.getString(ONBOARDING_METRONOME_ENABLE_SOUND_DESCRIPTION)
                ),
                CheckmarksModel(
                    title = resources.getString(QAM_CELL_ITEM_TITLE_INTERACTION_LOCK),
                    id = 4,
                    isSelectedByUser = false,
                    itemDescription = resources.getString(ONBOARDING_CUSTOMIZE_IT_INSTRUCTION)
                )
            )
        val tag = "MetronomeCustomizePulseFragment"
        // Built after six steps.
        val progress = OnboardingProgressHelper.getProgressBarPercent(
            currentScreenNumber,
            totalNumberOfPulseOnboardingScreens
        )

        changeFragment(
            OnboardingWithSwitchFragment.newInstance(
                title,
                subtitle,
                resId,
                buttonTitle,
                tutorialButtonTitle,
                this,
                tag,
                checkmarkItems = list,
                progress = progress
            ),
            tag
        )
    }


    /**
     *
     * SCREEN 10:
     */

    private fun addSetupCompleted() {
        // With the entitlement, this page is the last one, because its Next finishes the activity,
        // so it shows the completion title instead of Next.
        val nextButtonTitle = getString(
            if (PaywallSubscriptionManager.hasPlusEntitlement)
                CORE_TWO_SETUP_COMPLETE_PAGE_BUTTON_TITLE
            else
                ONBOARDING_NEXT_BUTTON_TITLE
        )

        val title = OnboardingDescriptionTextHelper.convertToSentenceCase(getString(ONBOARDING_SET_UP_COMPLETE_TOP_TITLE))
        val subtitle = getString(ONBOARDING_SET_UP_COMPLETE_FIRST_INSTRUCTION) + "\n\n" +
                getString(ONBOARDING_SET_UP_COMPLETE_SECOND_INSTRUCTION) + "\n\n" +
                getString(
                    ONBOARDING_SET_UP_COMPLETE_THIRD_INSTRUCTION
                )
        val resId = R.drawable.pulse_setup_complete
        // Built after seven steps. With the entitlement the total is also 7, so this page shows as
        // the end of the flow.
        val progress = OnboardingProgressHelper.getProgressBarPercent(
            currentScreenNumber,
            totalNumberOfPulseOnboardingScreens
        )
        val tutorialButtonTitle = getString(PULSE_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)
        val tag = "CompleteSetupPulseFragment"
        changeFragment(
            OnboardingTitleSubTitleImageFragment.newInstance(
                title,
                subtitle,
                resId,
                nextButtonTitle,
                tutorialButtonTitle,
                this,
                tag,
                progress = progress
            ),
            tag
        )

    }

    /** SCREEN 11 & LAST SCREEN FOR PULSE:
     * this will be the last screen before the paywall.
     */

    private fun addLastScreenBeforePaywall() {
        val title = getString(ONBOARDING_LAST_SCREEN_TITLE)
        val subtitle = OnboardingDescriptionTextHelper.replaceWithWearable(getString(ONBOARDING_LAST_SCREEN_SUBTITLE), device)
        val nextButtonTitle = getString(CORE_TWO_SETUP_COMPLETE_PAGE_BUTTON_TITLE)

        val resId = R.drawable.onboarding_plus_subscription_collage
        val tutorialButtonTitle = getString(PULSE_PAGES_WATCH_CORE_TWO_SETUP_VIDEO_BUTTON_TITLE)
        val tag = "PlusSetupFragment"
        // Built after eight steps, which matches the total of 8 that applies whenever this page is
        // reachable.
        val progress = OnboardingProgressHelper.getProgressBarPercent(
            currentScreenNumber, totalNumberOfPulseOnboardingScreens )
        changeFragment( //Updates the Fragment in the middle of the screen/onboarding:
            OnboardingTitleSubTitleImageFragment.newInstance(
                title = title,
                subTitle =subtitle,
                nextButtonText = nextButtonTitle,
                bottomMessageText = tutorialButtonTitle,
                imageDrawable = resId,
                listener = this,
                fromFragment = tag,
                progress = progress
            ),
            tag
        )
    }


    /**
     * Here we are going to add connection screen fragment that will try to connect to pulse
     */

    private fun addConnectionScreen() {
        // Added on top without a slide and recorded on the back stack, so the power-off screen
        // stays beneath it. onDeviceConnected may pop it before moving on.
        changeFragmentWithoutTransition(
            OnBoardingDeviceConnectionFragment.newInstance(setupDeviceListener = this, deviceName = "Pulse"),
            nameOfFragment = "ConnectionScreenOnPulseFragment"
        )
    }

    /**
     * Here we are going to add the settings connection screen fragment that will try to connect to pulse
     */

    private fun addConnectionScreenFromSettings() {
        // Shares its back stack name with the regular connection screen.
        changeFragmentWithoutTransition(
            SettingsDeviceConnectionFragment.newInstance(),
            nameOfFragment = "ConnectionScreenOnPulseFragment"
        )
    }

    /**
     * Shows the permission checklist in the middle of the onboarding with the permissions that are requested.
     */

    private fun addPermissionCheckerScreen() {
        // Recorded on the back stack, so popPermissionCheckerIfNeeded can remove it with a single
        // pop once permissions arrive.
        changeFragment(
            OnboardingPermissionCheckerFragment(this),
            nameOfFragment = "PermissionCheckerOnPulseFragment",
            addToBackStack = true
        )

    }


    private fun addProtectionPlanScreen() {
        // newInstance can return null, in which case nothing is shown and the current screen
        // stays.
        ProtectionPlanFragment.newInstance(device, true)?.let {
            changeFragment(it, nameOfFragment = "ProtectionPulseFragment", addToBackStack = true)
        }
    }

    /**
     * This method will handle what will happen on different pages after user clicks on next
     */
    override fun onClickedNextButton(fromFragment: String?, toFragment: String?) {
        // Keys on the string the finished screen reports. The chain runs welcome, strap-it-on,
        // permission checker, power-on, power-off, then connection or protection plan, touch
        // surface, play/pause, wheel, tempo, locations, customize and setup-complete. Without the
        // entitlement it then continues to the last page and the paywall. A key not listed here
        // has no effect.
        when (fromFragment) {
            "CompleteSetupPulseFragment" -> {
                // Advanced before the entitlement decides, so the last page is built at the next
                // position.
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfPulseOnboardingScreens
                )
                // Read at the time of the tap, unlike totalNumberOfPulseOnboardingScreens, which
                // was fixed at construction.
                if (PaywallSubscriptionManager.hasPlusEntitlement) {
                    finish()
                } else {
                    addLastScreenBeforePaywall()
                }
            }
            "MetronomeCustomizePulseFragment" -> {
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfPulseOnboardingScreens
                )
                addSetupCompleted()
            }
           "PlusSetupFragment" -> {
                SbAnalytics.trackUserLevelChange(3)
               val activity = this
               // With internet the paywall opens and this activity finishes, so back from the
               // paywall does not return to onboarding. Without internet, pressing OK on the
               // dialog just finishes.
               NetworkDialogUtils.runWithInternetCheck(
                   this,
                   block = {
                       PaywallActivity.launch(
                           activity, 3, paywallEntryPoint = "Register-wearable", paywallCategory = "Wearable")
                       activity.finish()
                   },
                   onNoInternetOkPressed = {
                       activity.finish()
                   }
               )
            }
            "PulseTapTheTempo" -> {
                // here will be the screen to add different locations
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfPulseOnboardingScreens
                )
                addTryOutDifferentLocations()
            }
            "AddTryOutDifferentLocationsPulseFragment" -> {
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfPulseOnboardingScreens
                )
                addPulseCustomizeScreen()
            }
            "WelcomeScreenFragmentPulse" -> {
                // Resetting here means a second pass through the welcome screen, as after
                // onDeviceConnected with full onboarding, starts the progress again from 0.
                currentScreenNumber = 0 // this is the first page, when clicked on next button it should be 0 again
                addStrapItOnNowScreen()
            }
            "PowerOn1" -> {
                // Moves on without advancing the count.
                addPowerOffScreen()
            }
            "PowerOn3" -> {
                // First branch: the device is already known, so go to the protection plan. Second:
                // everything is granted, so go to a connection screen. Third: something was lost
                // after the checker was passed, for example Bluetooth was switched off, so show
                // the checker again; its allPermissionsGranted leads back to power-on.
                if (shouldShowFullOnboardingFromSettings) {
                    addProtectionPlanScreen()
                } else if (isPermissionsAllGranted())  {
                    // Chooses between the settings connection fragment and the regular one, which
                    // receives this activity as its setup listener.
                    if (isFromSettings){
                        addConnectionScreenFromSettings()
                    }
                    else{
                        addConnectionScreen()
                    }
                } else {
                    addPermissionCheckerScreen()
                }
            }
            "AddTouchSurface" -> {
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfPulseOnboardingScreens
                )
                addPlayAndPauseScreen()
            }
            "ProtectionPulseFragment" ->{
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfPulseOnboardingScreens
                )
                addTouchSurfaceScreen()
            }
            "PulseStartAndPause" -> {
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfPulseOnboardingScreens
                )
                addSetupWheelScreen()
            }
            "PulseSetupWheel" -> {
                currentScreenNumber = OnboardingProgressHelper.increaseScreenPosition(
                    currentScreenNumber,
                    totalNumberOfPulseOnboardingScreens
                )
                addTapBPMTempoScreen()
            }
            "PulseStrapItNow" -> {
                // this will continue after permission checker screen
                currentScreenNumber = 0
                // The permission checker, power-on and power-off steps do not advance the count,
                // so the next increase happens at the protection plan.
                addPermissionCheckerScreen()
            }
        }
    }

    override fun onBackClicked(fromFragment: String?) {
        // Fragment back buttons take the same path as hardware back, including the
        // currentScreenNumber decrement.
        onBackPressed()
    }

    override fun onClickedTutorialVideoButton(fromFragment: String?) {
        val activity = this
        // The tutorial plays in a full-screen player only when online. Without internet,
        // dismissing the dialog does nothing else.
        NetworkDialogUtils.runWithInternetCheck(this, true, block = {
            val videoUrl = "https://api.vimeo.com/me/videos/1102070112"
            FullScreenVideoPlayer.playVideo(videoUrl, activity)
        }, onNoInternetOkPressed = {})
    }

    override fun onClickedAlertDialogButton(fromFragment: String?) {

    }

    /** when all permissions are granted, the permission checker is removed and the user continues with the power on screen */

    override fun allPermissionsGranted() {
        // This will make permission checker fragment to be removed after this
        popPermissionCheckerIfNeeded()

        // Reached from the checker's callback or from onResume. In both cases the checker is
        // removed first, so back from power-on skips it.
        addPowerOnScreen()
    }

    /**
     * removes the permission checker fragment if it is the one currently shown
     */

    private fun popPermissionCheckerIfNeeded() {
        val currentFragment =
            supportFragmentManager.findFragmentById(R.id.frame_full)
        if (currentFragment is OnboardingPermissionCheckerFragment) {
            // Pops the checker's own back stack entry, which restores whatever screen it replaced.
            // The pop is synchronous, so the stack is settled before addPowerOnScreen commits.
            supportFragmentManager.popBackStackImmediate()
        }
    }

    /** passes the mac address of the device that needs to be connected to MainService */
    override fun onConnectRequested(device: SbDevice) {
        // Only the mac address is forwarded; connect handles a service that is not bound.
        connect(device.macAddress)
    }

    /** asks MainService to disconnect the device. */
    override fun onDisconnectRequested(device: SbDevice?) {
        // Does nothing if the device, its mac address or the service is null.
        device?.macAddress?.let { mainService?.disconnectDevice(it) }
    }

    override fun onStartScan() {
        Log.d("MC_", "onStartScan called from: ${this::class.java.simpleName}")
        // Scans only if the service is bound.
        mainService?.scanLEDevices()

        val filter = IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED")
        // Registered here rather than in onStart, so Bluetooth changes are only acted on once
        // scanning has started. onStop unregisters it.
        registerReceiver(bluetoothStateReceiver, filter)
        isBluetoothReceiverRegistered = true
    }

    override fun onRestartScan() {
        // Only repeats the scan and does not register the receiver.
        mainService?.scanLEDevices()
    }



    // Stops repeated onDeviceConnected calls from adding the protection plan more than once.
    // Nothing resets it, so only the first connection handled by this activity navigates.
    var screenAfterConnectionAdded = false

    override fun onDeviceConnected(device: SbDevice, shouldShowFullOnboarding: Boolean){
        this.device = device

        if (shouldShowFullOnboarding) {
            // Restarts from the welcome screen on top of the current stack. The flag makes the
            // later PowerOn3 step jump to the protection plan instead of connecting again.
            shouldShowFullOnboardingFromSettings = true
            addFirstScreen()
        }else{
            if(SbPermissionUtils.notificationAccessPermissionIsGranted(this)){
                Log.d("MC_", "Permission already granted, we go to next step wrist")
                if (!screenAfterConnectionAdded) {
                    // Pops the top entry, the connection screen, so back from the protection plan
                    // returns to power-off. In the branch below, the connection screen stays
                    // beneath the protection plan.
                    supportFragmentManager.popBackStackImmediate()
                    addProtectionPlanScreen()
                }
                screenAfterConnectionAdded = true
            }else {
                Log.d("MC_", "no permission granted, we go to protection plan fragment")
                if (!screenAfterConnectionAdded) {
                    addProtectionPlanScreen()
                }
                screenAfterConnectionAdded = true
            }
        }
    }

    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                // A missing extra reads as ERROR, so only a real transition to STATE_OFF acts.
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                if (state == BluetoothAdapter.STATE_OFF) {
                    // Bluetooth has been turned off - check if it's safe to navigate
                    if (!isFinishing &&
                        !isDestroyed &&
                        !supportFragmentManager.isStateSaved) {

                        // Clean up all fragments properly
                        cleanAllFragments()

                        // Go directly to PermissionChecker
                        addPermissionCheckerScreen()
                    }
                }
            }
        }
    }

    private fun cleanAllFragments() {
        // Pop all fragments from back stack
        while (supportFragmentManager.backStackEntryCount > 0) {
            // Each immediate pop runs synchronously, so the count drops on every pass and the loop
            // ends at 0. Fragments added without the back stack are not removed by this.
            supportFragmentManager.popBackStackImmediate()
        }
    }


    private fun isPermissionsAllGranted(): Boolean{
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        val isBluetoothPermissionGranted =
            SbPermissionUtils.hasBluetoothConnectAndBluetoothScanPermissions(this)

        val isLocationPermissionGranted =
            SbPermissionUtils.locationRequirementsForBluetoothAreGranted(this)

        // All three must hold. Bluetooth being switched off counts as not granted, which also
        // sends the flow through the permission checker.
        return isLocationPermissionGranted && isBluetoothPermissionGranted && bluetoothAdapter.isEnabled
    }

    /**
     * Asks the bound MainService to connect to the device with the given mac address.
     */

    fun connect(macAddress: String?) {
        // Copied to a local so the null check holds for the calls below.
        val service = mainService
        if (service != null) {
            macAddress?.let { service.connectToDevice(macAddress=it) }
            // Returns whenever a service is bound; a null address with a bound service does
            // nothing.
            return
        }
        // Without a service, a known address is reported as a failed attempt to
        // NordicConnectionAttemptLifecycle, and the warning is logged in every case.
        macAddress?.let { NordicConnectionAttemptLifecycle.failServiceUnavailable(it) }
        SbLog.logw(TAG, "service is null on connect!")
    }


    /**
     * Bind MainService when activity starts. BIND_AUTO_CREATE will create the service if it is not already created.
     */

    override fun onStart() {
        super.onStart()
        // bindService returns false when the service cannot be bound, and that result decides
        // whether onStop unbinds. Binding here and unbinding in onStop keeps the two calls paired
        // across each start and stop.
        isServiceBound = bindService(Intent(this, MainService::class.java), sbServiceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        // Unbinding a connection that is not bound throws IllegalArgumentException. The flag
        // records whether bindService succeeded in onStart.
        if(isServiceBound) {
            unbindService(sbServiceConnection)
            isServiceBound = false
        }
        if (isBluetoothReceiverRegistered) {
            unregisterReceiver(bluetoothStateReceiver)
            isBluetoothReceiverRegistered = false
        }
    }

    private val sbServiceConnection: ServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // we've bound to MainService, cast the IBinder and get MainService instance.
            mainService = (service as MainService.LocalBinder).getService()
            isServiceBound = true

            // Activity started and no permission issues -> start connection
            if (isPermissionsAllGranted()){
                // Each time the activity starts and the service connects with everything granted,
                // scanning starts and the Bluetooth receiver is registered.
                onStartScan()
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // mainService keeps its last value. The binding stays in place until onStop unbinds it.
        }
    }

    /**
     * This destroy is different from OnStop, will be called once activity is destroyed.
     */

    override fun onDestroy() {
        super.onDestroy()
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only logs; no navigation follows from this or any other result.
        if (requestCode == 10) { // turn on music notification
            Log.d("MC_", "Clicked on button to enable notification from Music permission screen")
        }
    }

    override fun enableGoogleHealthSync() {
        // Delegates to the interface's default implementation.
        super.enableGoogleHealthSync()
    }
}
