/*
 * Runs device onboarding as a numbered sequence of steps, showing one fragment per step in a
 * single container and moving forward or back through navigateToNextScreen and
 * navigateToPreviousScreen. The current step lives in a companion field shared by all instances.
 * It is saved across recreation and reset to the intro step when the flow closes. Device work goes
 * through MainService, which is bound in onResume and unbound in onPause; until onServiceConnected
 * runs, mainService is null and every service call here is skipped. Stepping past the last step
 * opens the paywall, and for first-use launches it opens MainActivity first.
 */
package com.fendebex.pulse.ui.onboarding.core

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fendebex.analytics.SBAnalyticsUtils
import com.fendebex.analytics.SbAnalytics
import com.fendebex.commons.constants.SbTransactionAnimationType
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.R
import com.fendebex.pulse.services.MainService
import com.fendebex.pulse.services.connectToDevice
import com.fendebex.pulse.services.debugBleSbDevice
import com.fendebex.pulse.services.disconnectDevice
import com.fendebex.pulse.services.restartScanSbDevices
import com.fendebex.pulse.services.scanLEDevices
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.base.ManagerActivity
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.onboarding.OnSetupDeviceListener
import com.fendebex.pulse.ui.onboarding.core.fragments.CoreOnboardingFragment
import com.fendebex.pulse.ui.onboarding.core.fragments.CoreOnboardingScanningFragment
import com.fendebex.pulse.ui.onboarding.core.fragments.OnCoreOnboardingFragmentInteractionWithActivity
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.pulse.utilities.permissions.DefaultSbPermissionCompletionListener
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils

/**
 * Implements both the fragment callbacks and the device setup callbacks, so onboarding fragments
 * drive navigation, scanning, connection and device settings through this activity.
 */
class CoreOnboardingActivity : ManagerActivity(),
    OnCoreOnboardingFragmentInteractionWithActivity,
    OnSetupDeviceListener {

    /**
     * Device chosen during this flow; it is passed to step fragments, checked by the notifications
     * skip rule and targeted by settings commands, cleared on disconnect and saved in
     * onSaveInstanceState.
     */
    private var connectedDevice: SbDevice? = null
    /**
     * Fragment most recently built by navigateToStep; navigateToFragment shows it and does nothing
     * while it is null.
     */
    private var fragment: Fragment? = null
    var mainService: MainService? = null
    private val fm: FragmentManager = this.supportFragmentManager

    /**
     * CoreOnboardingOrigin ordinal read from the intent; only ORIGIN_FIRST_USE changes behaviour
     * here, opening MainActivity on exit and keeping Back inside the flow at the scanning step.
     */
    private var onboardingOrigin: Int = CoreOnboardingOrigin.ORIGIN_UNKNOWN.ordinal

    private val sbServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as MainService.LocalBinder
            // The cast assumes the binder is MainService's LocalBinder; from here on, calls made
            // through mainService reach the service.
            mainService = binder.getService()
        }

        override fun onServiceDisconnected(arg0: ComponentName) {}
    }

    /**
     * Resets the shared step before finishing so that a later instance reading onboardingStep does
     * not resume the old position.
     */
    private fun closeOnboarding() {
        onboardingStep = startingStepForCoreOnboarding
        finish()
    }

    /**
     * Replaces the container's content without adding to the back stack, so Back is handled by
     * stepping in onBackPressed rather than by popping transactions; returns null when no fragment
     * is set.
     */
    private fun navigateToFragment(
        animation: SbTransactionAnimationType = SbTransactionAnimationType.NONE
    ) = fragment?.let {
        fm.beginTransaction().apply {
            when (animation) {
                // Arguments are enter, exit, pop enter and pop exit: the new step slides in from
                // the right while the old one leaves to the left.
                SbTransactionAnimationType.FORWARD ->
                    setCustomAnimations(
                        com.fendebex.commons.R.anim.slide_in_right,
                        com.fendebex.commons.R.anim.slide_out_left,
                        com.fendebex.commons.R.anim.slide_in_left,
                        com.fendebex.commons.R.anim.slide_out_right
                    )

                // Mirror of FORWARD, so going back slides the earlier step in from the left.
                SbTransactionAnimationType.BACKWARD ->
                    setCustomAnimations(
                        com.fendebex.commons.R.anim.slide_in_left,
                        com.fendebex.commons.R.anim.slide_out_right,
                        com.fendebex.commons.R.anim.slide_in_right,
                        com.fendebex.commons.R.anim.slide_out_left
                    )

                SbTransactionAnimationType.NONE -> {}
            }
        }.replace(
            R.id.core_onboarding_fragment_container,
            it
        ).commit()
    }

    /**
     * Only writes 0 under the tracking_goal_session preference; the theme itself is applied
     * through ThemeManager in onCreate.
     */
    @Suppress("SameParameterValue") private fun setTheme() {
        val trackingGoalSession = 0
        val application: Application = App.instance()

        SharedPreferencesUtils.setInt(
            application,
            "tracking_goal_session",
            trackingGoalSession
        )
    }

    // Screen navigation

    override fun navigateToNextScreen() {
        // The step is advanced before the check, so from STEP_COMPLETED (17) it becomes 18 and the
        // flow ends, while from 5 it becomes 6 and that step is shown.
        onboardingStep++

        if (onboardingStep > endStepForCoreOnboarding) {
            SBAnalyticsUtils.trackUserFinishedCoreOnboarding()

            // Only first-use launches open MainActivity, and it is started before the paywall so
            // the paywall opens over it.
            when (onboardingOrigin) {
                CoreOnboardingOrigin.ORIGIN_FIRST_USE.ordinal -> {
                    startActivity(
                        Intent(
                            this, MainActivity::class.java
                        )
                    )
                }
            }

            // The paywall opens for every origin and carries the from_key and
            // paywall_enter_transition extras.
            startActivity(
                Intent(
                    this,
                    PaywallActivity::class.java
                ).apply {
                    putExtra("from_key", 3)
                    putExtra("paywall_enter_transition", "bottom")
                }
            )
            // An exit animation of 0 means only the incoming paywall slides up from the bottom
            // while this activity finishes.
            overridePendingTransition(
                com.fendebex.commons.R.anim.slide_in_bottom_fast,
                0
            )
            // Runs last so the activities above are started before this one finishes and the
            // shared step is reset.
            closeOnboarding()
        } else {
            navigateToStep(
                onboardingStep,
                SbTransactionAnimationType.FORWARD
            )
        }
    }

    //  Going back to the scanning step disconnects the device; outside of first use it closes the onboarding
    //  If the previous step is Notifications permission but the connected device doesn't support notifications, skip it

    override fun navigateToPreviousScreen() {
        // Decremented first, so every branch tests the earlier step; for example, from
        // STEP_WRIST_PLACEMENT (4) it becomes STEP_SCANNING_DEVICES (3).
        onboardingStep--

        when {
            // Outside first use, landing on scanning (3) disconnects and closes the flow instead
            // of showing steps 0 to 2.
            onboardingOrigin != CoreOnboardingOrigin.ORIGIN_FIRST_USE.ordinal &&
                (onboardingStep == CoreOnboardingStep.STEP_SCANNING_DEVICES.ordinal) -> {
                onDisconnectRequested(connectedDevice)
                closeOnboarding()
            }
            // Reached only on first use, since the branch above catches every other origin; the
            // device is dropped and a fresh scan starts through navigateToStep.
            onboardingStep == CoreOnboardingStep.STEP_SCANNING_DEVICES.ordinal -> {
                onDisconnectRequested(connectedDevice)
                navigateToStep(
                    onboardingStep,
                    SbTransactionAnimationType.BACKWARD
                )
            }
            // Example: Back from STEP_LIGHTS (7) lands on 6; with no device, or one without push
            // notification support, the recursive call decrements again to STEP_DB_ALARM (5),
            // which falls to the else branch.
            onboardingStep == CoreOnboardingStep.STEP_NOTIFICATIONS_PERMISSION.ordinal -> {
                connectedDevice?.let {
                    if (it.supportsAndroidPushNotifications) {
                        navigateToStep(
                            onboardingStep,
                            SbTransactionAnimationType.BACKWARD
                        )
                    } else {
                        navigateToPreviousScreen()
                    }
                } ?: run { navigateToPreviousScreen() }
            }
            // Reached by going back from the intro step, since the start is 0 and the step becomes
            // -1; closeOnboarding then restores it to 0 after first-use launches reopen
            // MainActivity.
            onboardingStep < startingStepForCoreOnboarding -> {
                when (onboardingOrigin) {
                    CoreOnboardingOrigin.ORIGIN_FIRST_USE.ordinal -> {
                        startActivity(
                            Intent(
                                this, MainActivity::class.java
                            )
                        )
                    }
                }
                onDisconnectRequested(connectedDevice)
                closeOnboarding()
            }
            else -> {
                navigateToStep(
                    onboardingStep,
                    SbTransactionAnimationType.BACKWARD
                )
            }
        }
    }

    /**
     * The parameter shadows the companion field and does not update it, so callers set
     * onboardingStep first. The scanning step starts a permission-gated scan and uses its own
     * fragment; every other step gets a CoreOnboardingFragment built from the step number and the
     * current device, which may be null.
     */
    override fun navigateToStep(onboardingStep: Int, animation: SbTransactionAnimationType) {
        this.fragment = if (onboardingStep == CoreOnboardingStep.STEP_SCANNING_DEVICES.ordinal) {
            onStartScan()
            CoreOnboardingScanningFragment()
        } else {
            CoreOnboardingFragment.newInstance(onboardingStep, connectedDevice as CoreDevice?)
        }
        navigateToFragment(animation)
    }

    // PUBLIC METHODS

    // When the user hits the Up button or back
    override fun onBackPressed() {
        navigateToPreviousScreen()
    }

    // When the user presses a "Connect" button
    override fun onConnectRequested(device: SbDevice) {
        // Ignored while the service is unbound; only the device's MAC address is passed on.
        mainService?.let { mainService -> mainService.connectToDevice(device.macAddress) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate so that views inflated afterwards use the chosen theme.
        ThemeManager.applyTheme(CommonAppContext.context)
        super.onCreate(savedInstanceState)

        setTheme()
        setContentView(R.layout.activity_core_onboarding)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Missing extras fall back to the intro step and unknown origin; on a fresh launch this
        // overwrites any leftover shared step, while a recreated activity keeps its saved step.
        onboardingStep = savedInstanceState?.getInt(
            "com.fendebex.core.CORE_ONBOARDING_STEP",
            onboardingStep
        ) ?: intent?.getIntExtra(
            "com.fendebex.core.CORE_ONBOARDING_STEP",
            startingStepForCoreOnboarding
        ) ?: startingStepForCoreOnboarding

        // A missing extra falls back to ORIGIN_UNKNOWN, which behaves like every other
        // non-first-use origin.
        onboardingOrigin = intent?.getIntExtra(
            "com.fendebex.core.CORE_ONBOARDING_ORIGIN",
            CoreOnboardingOrigin.ORIGIN_UNKNOWN.ordinal
        ) ?: CoreOnboardingOrigin.ORIGIN_UNKNOWN.ordinal

        // Null when the extra is absent; set later by onDeviceConnected. A recreated activity
        // restores the device it had.
        connectedDevice = if (savedInstanceState != null) {
            savedInstanceState.getParcelable<SbDevice>("com.fendebex.pulse.DEVICES")
        } else {
            intent?.getParcelableExtra<SbDevice>("com.fendebex.pulse.DEVICES")
        }

        // Shows the Up arrow with an empty title; pressing it arrives in onOptionsItemSelected and
        // steps back just like Back.
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = ""
        }

        // If the starting step is scanning, the scan reaches the service only if mainService is
        // already set when the permission check succeeds.
        navigateToStep(
            onboardingStep,
            SbTransactionAnimationType.FORWARD
        )
    }

    // OTHER

    override fun onDeviceConnected(device: SbDevice, shouldShowFullOnboarding: Boolean) {
        // Stored before navigating so that the next step's fragment receives the device.
        connectedDevice = device

        when {
            // If core onboarding is not recorded as finished, the flow advances one step;
            // otherwise a connection ends the flow at once.
            !ParseUtilities.isCoreOnboardingFinished() -> {
                navigateToNextScreen()
            }
            else -> {
                closeOnboarding()
            }
        }
    }

    // When the user presses a "Disconnect" button
    override fun onDisconnectRequested(device: SbDevice?) {
        // A null device does nothing; with a device, connectedDevice is cleared even when the
        // service is not bound.
        device?.let {
            mainService?.let { mainService -> mainService.disconnectDevice(it.macAddress) }
            connectedDevice = null
        }
    }

    // When the user presses the Up button in the toolbar
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home goes through onBackPressed, so Up and Back share the step-back logic, and super
            // is still called for the return value.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with bindService in onResume, so the binding lasts only while the activity is
        // resumed.
        unbindService(sbServiceConnection)
    }

    // When the user interacts with a radio button
    override fun onRadioButtonInteraction(onboardingStep: Int, isSelected: Boolean) {
        // Only the wrist placement step forwards radio choices, and the MAC address is null if no
        // device is connected.
        if (onboardingStep == CoreOnboardingStep.STEP_WRIST_PLACEMENT.ordinal) {
            mainService?.let { mainService ->
                mainService.debugBleSbDevice(
                    connectedDevice?.macAddress,
                    SbBleDebugType.WRIST_PLACEMENT, isSelected
                )
            }
        }
    }

    // If the items they found aren't the one they want, they can restart scan
    override fun onRestartScan() {
        // Uses the same permission gate as onStartScan, but asks the service to restart scanning
        // rather than start it.
        SbPermissionUtils.checkAllPermissionsForConnectingAnSbDevice(
            this,
            object : DefaultSbPermissionCompletionListener(this@CoreOnboardingActivity) {
                override fun onSuccess() {
                    mainService?.let { mainService -> mainService.restartScanSbDevices() }
                }
            },
            true
        )
    }

    override fun onResume() {
        super.onResume()
        // BIND_AUTO_CREATE creates MainService if needed; mainService is assigned later in
        // onServiceConnected, not here.
        bindService(
            Intent(this, MainService::class.java),
            sbServiceConnection,
            Context.BIND_AUTO_CREATE
        )
        ColorsUtil.setDetailsScreenBottomNavigationIndicator(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones read in onCreate, or a recreated activity falls back to
        // the intent's step and device.
        outState.putInt("com.fendebex.core.CORE_ONBOARDING_STEP", onboardingStep)
        outState.putParcelable("com.fendebex.pulse.DEVICES", connectedDevice)
    }

    // Starts scanning for devices once the permissions are granted
    override fun onStartScan() {
        // The service call runs only after the permissions are granted and only if the service is
        // already bound.
        SbPermissionUtils.checkAllPermissionsForConnectingAnSbDevice(
            this,
            object : DefaultSbPermissionCompletionListener(this@CoreOnboardingActivity) {
                override fun onSuccess() {
                    mainService?.let { mainService -> mainService.scanLEDevices() }
                }
            },
            true
        )
    }

    // When the user interacts with a switch
    override fun onSwitchInteraction(onboardingStep: Int, isChecked: Boolean) {
        when {
            // Each matching step maps the switch to one debug command sent to the connected
            // device's MAC address.
            onboardingStep == CoreOnboardingStep.STEP_DB_ALARM.ordinal -> {
                mainService?.let { mainService ->
                    mainService.debugBleSbDevice(
                        connectedDevice?.macAddress,
                        SbBleDebugType.ENABLE_VOLUME_ALARM, isChecked
                    )
                }
            }
            onboardingStep == CoreOnboardingStep.STEP_NOTIFICATIONS_PERMISSION.ordinal -> {
                mainService?.let { mainService ->
                    mainService.debugBleSbDevice(
                        connectedDevice?.macAddress,
                        SbBleDebugType.PUSH_NOTIFICATIONS, isChecked
                    )
                }
            }
            // Inverted: turning the lights switch on sends false for haptic-only mode, and turning
            // it off sends true.
            onboardingStep == CoreOnboardingStep.STEP_LIGHTS.ordinal -> {
                mainService?.let { mainService ->
                    mainService.debugBleSbDevice(
                        connectedDevice?.macAddress,
                        SbBleDebugType.SET_METRONOME_MODALITY_TO_ONLY_HAPTIC, !isChecked
                    )
                }
            }
        }
    }

    /**
     * Companion state is shared by every instance in the process.
     */
    companion object {
        // First and last onboarding steps
        private val startingStepForCoreOnboarding: Int = CoreOnboardingStep.STEP_CORE_INTRO.ordinal
        /**
         * STEP_COMPLETED (17) is the last step shown, and advancing from it ends the flow.
         */
        private val endStepForCoreOnboarding: Int = CoreOnboardingStep.STEP_COMPLETED.ordinal

        /**
         * Outlives the activity; closeOnboarding resets it to the intro step, and onCreate
         * overwrites it from saved state or the intent.
         */
        var onboardingStep: Int = startingStepForCoreOnboarding
    }
}
