/*
 * Hosts the settings home screen as a Compose view and connects its callbacks to the hosting
 * activity, two view models and platform screens. settingsHomeViewModel supplies the screen's
 * uiState, while the activity-scoped sbViewModel supplies the stored and connected device lists.
 * The composition merges those lists into visibleDevices, laying locally set connection states
 * over them and hiding devices queued for removal. Refreshes run when the view is created, on each
 * later resume, after nested settings results and after registration changes. User actions go to
 * settingsFragmentListener (set in onAttach, cleared in onDetach), to activity-result launchers
 * for user and permission settings, or to intents for links, paywall and sharing.
 */
package com.fendebex.pulse.ui.settings.main

import android.Manifest
import android.app.Activity
import android.app.ActivityOptions
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaignListener
import com.fendebex.commons.campaigns.utils.CampaignManager
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.CompletionListener
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.DialogUtils
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.home.v4.compose.HomeCustomizationActivity
import com.fendebex.home.v4.compose.HomeCustomizationFragment
import com.fendebex.pulse.ui.common.interfaces.OnFragmentInteractionListener
import com.fendebex.pulse.ui.common.viewmodel.SbMainSettingsViewModel
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.navigation.MainNavigationReselectHandler
import com.fendebex.pulse.ui.onboarding.core2.onboarding_interface.DevicePermissionCheckerListener
import com.fendebex.pulse.ui.settings.SettingsActivity
import com.fendebex.pulse.ui.settings.compose.SettingsScreenAction
import com.fendebex.pulse.ui.settings.compose.SettingsScreen
import com.fendebex.pulse.ui.settings.device.fragments.utils.SettingsUrls
import com.fendebex.pulse.ui.settings.app.abletonlink.AbletonLinkEventHub
import com.fendebex.pulse.ui.settings.navigation.SettingsNavigationRequest
import com.fendebex.pulse.ui.settings.navigation.SettingsNavigationResultContract
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.SubscriptionEligibilityChecker
import com.fendebex.pulse.ui.user.UserActivity
import com.fendebex.pulse.ui.whatsnew.WhatsNewActivity
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.datastore.ParseSbDeviceUtilities
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils
import com.fendebex.pulse.utilities.support.CustomerSupportUtils
import com.fendebex.user.utils.ParseUserUtils
import com.vmadalin.easypermissions.EasyPermissions
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class SettingsFragment : Fragment(),
    DevicePermissionCheckerListener, MainNavigationReselectHandler {
    /**
     * Read once in onCreate from the system theme, then passed to every refresh and to
     * SettingsScreen.
     */
    private var isLightTheme = false
    /**
     * Set in onCreateView right after a refresh, so the onResume that follows does not refresh a
     * second time; that first onResume clears it again.
     */
    private var skipNextResumeRefresh = false
    /**
     * True from the start of a campaign lookup until launchResolvedSettingsPaywall runs on the UI
     * thread; repeated paywall taps in that window return early instead of starting more lookups.
     */
    private var isAcquisitionPaywallWaitingForCampaign = false
    /**
     * Scoped to the activity, so the device lists and registration observable are the same
     * instances other fragments of that activity use.
     */
    private val sbViewModel: SbMainSettingsViewModel by activityViewModels()
    private val settingsHomeViewModel: SettingsHomeViewModel by viewModels()
    /**
     * Assigned from the hosting activity in onAttach and nulled in onDetach; every use goes
     * through ?., so callbacks that arrive after detach do nothing.
     */
    var settingsFragmentListener: SettingsFragmentListener? = null
    /**
     * Compose state holding normalized MACs whose rows are in the removing phase; each stays here
     * for the 240 ms delay in removeDeviceFromVisibleState.
     */
    private var removingDeviceMacAddresses by mutableStateOf<Set<String>>(emptySet())
    /**
     * Normalized MACs filtered out of visibleDevices; the stored-list observer subtracts the MACs
     * of each new list, so a device that appears again becomes visible again.
     */
    private var removedDeviceMacAddresses by mutableStateOf<Set<String>>(emptySet())
    /**
     * The extra buffer slot lets the non-suspending tryEmit in onMainNavigationReselected hand an
     * event to a collector that is still busy, instead of failing right away.
     */
    private val navigationReselectEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /**
     * Only RESULT_OK from the permission page moves on to device setup; a cancelled or failed
     * result leaves the screen as it was.
     */
    private val permissionSettingsActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            settingsFragmentListener?.onDeviceSetupItemSelected()
        }
    }

    private val userSettingsActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Missing extras become an empty Bundle, so every flag below reads as false and no
            // logout is reported.
            val data = result.data?.extras ?: Bundle()
            // The logout is forwarded only if the activity implements
            // OnFragmentInteractionListener; the two flags default to false when absent.
            if (data.getBoolean("logout", false)) {
                val showToast = data.getBoolean("showToast", false)
                val removedSession = data.getBoolean("removedSession", false)
                (activity as? OnFragmentInteractionListener)?.onLogout(showToast, removedSession)
            }
            // Runs after every OK result, with or without logout; it is skipped when the fragment
            // is no longer attached and context is null.
            context?.let { ctx -> settingsHomeViewModel.refresh(ctx, isLightTheme) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses CommonAppContext rather than the fragment's context; the value is not re-read later
        // in the fragment's life.
        isLightTheme = ColorsUtil.isSystemLight(CommonAppContext.context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Refreshing before the composition starts gives the first frame current values;
        // skipNextResumeRefresh then stops the following onResume from repeating the work.
        refreshSettingsHomeState()
        skipNextResumeRefresh = true
        return ComposeView(requireContext()).apply {
            // The composition, and with it the DisposableEffect observers below, is torn down when
            // the view tree's lifecycle is destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // A default SettingsHomeUiState is shown until the LiveData emits its first value.
                val uiState by settingsHomeViewModel.uiState.observeAsState(SettingsHomeUiState())
                // The initial value is read synchronously, so the first frame matches the current
                // session before the observable emits.
                val isUserRegistered by sbViewModel.getObservableIsUserRegistered().observeAsState(
                    ParseUtilities.isRegistered()
                )
                // remember keeps the same LiveData instances across recompositions, so the keyed
                // remember blocks and the DisposableEffect below are not reset on every
                // recomposition.
                val observableDevicesInParse =
                    remember { sbViewModel.getObservableSbDevicesInParse() }
                val observableConnectedSbDevices =
                    remember { sbViewModel.getObservableConnectedSbDevices() }
                // Seeded with the LiveData's current value; it stays null until that LiveData has
                // a value, which showDeviceRows below depends on.
                var devicesInParse by remember(observableDevicesInParse) {
                    mutableStateOf(observableDevicesInParse.value?.toList())
                }
                var connectedDevices by remember(observableConnectedSbDevices) {
                    mutableStateOf(observableConnectedSbDevices.value?.toList())
                }
                // Connection states set locally per MAC address until the observables catch up
                var connectionStates by remember { mutableStateOf<Map<String, Int>>(emptyMap()) }
                // Bumped whenever device inputs change. connectionState is written onto the same
                // SbDevice instances, so list equality alone may not change; this counter forces
                // the keyed blocks and SettingsScreen to run again.
                var deviceRowsVersion by remember { mutableIntStateOf(0) }

                LaunchedEffect(Unit) {
                    // snapshotFlow emits the initial map and then each newly assigned map, so the
                    // counter goes up once at start and once per change.
                    snapshotFlow { connectionStates }.collect { deviceRowsVersion++ }
                }

                // Unregistered users always get the rows section; registered users get it only
                // after the stored list has loaded and is no longer null.
                val showDeviceRows = uiState.isRegistered.not() || devicesInParse != null

                // The first run of the effect below happens with the initial value, which
                // onCreateView already refreshed for. This flag lets only later registration
                // changes trigger a refresh.
                var hasObservedRegistration by remember { mutableStateOf(false) }
                LaunchedEffect(isUserRegistered) {
                    if (hasObservedRegistration) {
                        refreshSettingsHomeState()
                        refreshDeviceRows()
                    }
                    hasObservedRegistration = true
                }

                // The observers are attached by hand rather than with observeAsState, so each
                // emission can also update the removal set, the connection overrides and the
                // version counter. The effect is keyed on the two LiveData instances, and
                // onDispose removes both observers.
                DisposableEffect(observableDevicesInParse, observableConnectedSbDevices) {
                    val devicesInParseObserver = Observer<List<SbDevice>> { devices ->
                        devicesInParse = devices.toList()
                        // MACs present in a new stored list are taken out of the hidden set, so a
                        // device that was re-added shows up again.
                        val macAddresses = devices.map { it.macAddress }.toSet()
                        removedDeviceMacAddresses = removedDeviceMacAddresses - macAddresses
                        deviceRowsVersion++
                    }

                    val connectedDevicesObserver = Observer<List<SbDevice>> { devices ->
                        connectedDevices = devices.toList()
                        val macAddresses = devices.map { it.macAddress }.toSet()
                        // Overrides are cleared for MACs reported as connected. Example: with
                        // overrides {A:2}, a connected list [A] clears A's entry; an empty
                        // connected list keeps every override.
                        if (macAddresses.isNotEmpty()) {
                            connectionStates = connectionStates.filterKeys { it !in macAddresses }
                        }
                        deviceRowsVersion++
                    }

                    // Bound to viewLifecycleOwner, so delivery also stops when the view is
                    // destroyed, independently of onDispose.
                    observableDevicesInParse.observe(viewLifecycleOwner, devicesInParseObserver)
                    observableConnectedSbDevices.observe(viewLifecycleOwner, connectedDevicesObserver)

                    onDispose {
                        observableDevicesInParse.removeObserver(devicesInParseObserver)
                        observableConnectedSbDevices.removeObserver(connectedDevicesObserver)
                    }
                }

                // Recomputed whenever any key changes; deviceRowsVersion covers the in-place
                // connectionState writes that the list keys might not detect.
                val visibleDevices = remember(
                    deviceRowsVersion,
                    uiState.isRegistered,
                    showDeviceRows,
                    devicesInParse,
                    connectedDevices,
                    connectionStates,
                    removedDeviceMacAddresses
                ) {
                    if (uiState.isRegistered && showDeviceRows) {
                        // The helper gets its own ArrayList copy of the stored list, so whatever
                        // it does to that list does not reach devicesInParse.
                        sbViewModel.sanitizeDevicesFromParseWithConnectedOnes(
                            ArrayList(devicesInParse ?: emptyList()),
                            connectedDevices
                        )
                            .filter { normalizeMacAddress(it.macAddress) !in removedDeviceMacAddresses }
                            .onEach { device ->
                                connectionStates[device.macAddress]?.let { device.connectionState = it }
                            }
                    } else {
                        // Registered users whose stored list has not loaded, and all unregistered
                        // users, get no device rows.
                        emptyList()
                    }
                }

                // While rows are shown, every change to the row set re-reads the view model's home
                // state.
                LaunchedEffect(deviceRowsVersion, visibleDevices, showDeviceRows, uiState.isRegistered) {
                    if (uiState.isRegistered && showDeviceRows) {
                        refreshSettingsHomeState()
                    }
                }

                // Arguments are positional, so their order must match SettingsScreen's parameter
                // list exactly.
                SettingsScreen(
                    uiState,
                    visibleDevices,
                    deviceRowsVersion,
                    isLightTheme,
                    removingDeviceMacAddresses,
                    uiState.isRegistered.not() || showDeviceRows,
                    null,
                    this@SettingsFragment::openSettingsPaywall,
                    {
                        // Opens the login flow for unregistered users and user settings otherwise,
                        // via onUserInteraction.
                        onUserInteraction()
                    },
                    this@SettingsFragment::onAddASbDeviceInteraction,
                    { graphId, destinationId ->
                        settingsFragmentListener?.openSettings(
                            SettingsNavigationRequest(graphId, destinationId)
                        )
                    },
                    { enabled ->
                        settingsHomeViewModel.setHapticsEnabled(requireContext(), enabled)
                    },
                    { enabled ->
                        settingsHomeViewModel.setAutoTrackingEnabled(requireContext(), enabled)
                    },
                    { enabled ->
                        settingsHomeViewModel.setAlwaysScreenEnabled(requireContext(), enabled)
                        // The state is saved first, then the keep-screen-on flag is applied to the
                        // current window, so the toggle takes effect without restarting the
                        // activity.
                        if (enabled) {
                            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        } else {
                            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        }
                    },
                    { device ->
                        val previousConnectionState = device.connectionState
                        // previousConnectionState is captured first because onDeviceRowClick
                        // changes device.connectionState. Example: tapping a device in state 0
                        // makes it 2 and stores override MAC→2; tapping a device in state 1 makes
                        // it 0 and removes its override; states 3 and 4 return false and nothing
                        // below runs.
                        if (onDeviceRowClick(device)) {
                            connectionStates = if (previousConnectionState == 0) {
                                connectionStates + (device.macAddress to 2)
                            } else {
                                connectionStates - device.macAddress
                            }
                            // The new state is written onto the instances with the same MAC in
                            // both lists; map creates new lists around the same objects, and the
                            // version bump forces visibleDevices to be recomputed.
                            devicesInParse = devicesInParse?.map { sbDevice ->
                                if (sbDevice.macAddress == device.macAddress) {
                                    sbDevice.connectionState = device.connectionState
                                }
                                sbDevice
                            }
                            connectedDevices = connectedDevices?.map { sbDevice ->
                                if (sbDevice.macAddress == device.macAddress) {
                                    sbDevice.connectionState = device.connectionState
                                }
                                sbDevice
                            }
                            deviceRowsVersion++
                        }
                    },
                    this@SettingsFragment::removeDeviceFromApp,
                    this@SettingsFragment::refreshDeviceRows,
                    this@SettingsFragment::openHomeCustomization,
                    {
                        // Delegates navigation customization to the hosting activity.
                        settingsFragmentListener?.onCustomizeNavigationSelected()
                    },
                    this@SettingsFragment::showTrackingLoginRequiredDialog,
                    {
                        onUserInteraction()
                    },
                    this@SettingsFragment::onSettingsActionClick,
                    navigationReselectEvents
                )
            }
        }
    }

    override fun onMainNavigationReselected() {
        // Forwards a reselect of this tab in the main navigation to SettingsScreen through the
        // shared flow.
        navigationReselectEvents.tryEmit(Unit)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Results from nested settings screens are observed for the view's lifetime; each one
        // triggers refreshSettingsAfterNestedResult.
        SettingsNavigationResultContract.observe(
            parentFragmentManager,
            viewLifecycleOwner,
            ::refreshSettingsAfterNestedResult
        )
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED; it is cancelled on stop and
            // restarted on the next start.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Link's peer count as the engine reports it, for the Link row's subtitle
                AbletonLinkEventHub.numPeersEvents.collect { settingsHomeViewModel.setAbletonLinkPeersConnected(it) }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            }
        }
    }

    /**
     * Reloads both the view model's home state and the device lists.
     */
    private fun refreshSettingsAfterNestedResult() {
        refreshSettingsHomeState()
        refreshDeviceRows()
    }

    override fun onResume() {
        super.onResume()
        // The first resume after onCreateView is skipped because onCreateView has just refreshed;
        // later resumes, such as returning from another screen, refresh both.
        if (skipNextResumeRefresh) {
            skipNextResumeRefresh = false
        } else {
            refreshSettingsHomeState()
            refreshDeviceRows()
        }
        // Runs on every resume, including the one whose refresh was skipped.
        checkForParseUserSession()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Casting to a nullable type yields null for a null activity; an activity that is not
            // a listener raises ClassCastException, which Utils.throwClassCastException turns into
            // a rethrow with the given message.
            settingsFragmentListener = activity as SettingsFragmentListener?
        } catch (e: ClassCastException) {
            Utils.throwClassCastException(
                activity as Activity,
                "must implement SettingsFragmentListener"
            )
        }
    }

    override fun onDetach() {
        settingsFragmentListener = null
        super.onDetach()
    }

    private fun checkForParseUserSession() {
        val parseUserUtils = ParseUserUtils()
        // Acts only for registered users whose complete name is null or empty; other users need no
        // loading here.
        if (parseUserUtils.isRegistered() &&
            parseUserUtils.getUserCompleteName().isNullOrEmpty()
        ) {
            // Both the success and the failure callback refresh, posted through the view so they
            // run on the main thread; if the view is gone, nothing is posted.
            parseUserUtils.ensureCurrentUserReady(
                {
                    view?.post { refreshSettingsHomeState() }
                },
                {
                    view?.post { refreshSettingsHomeState() }
                }
            )
        }
    }

    private fun refreshSettingsHomeState() {
        // Does nothing when detached; the peer count falls back to 0 when there is no listener.
        val context = context ?: return
        settingsHomeViewModel.refresh(
            context,
            isLightTheme,
            settingsFragmentListener?.abletonLinkNumPeersConnected() ?: 0
        )
    }

    private fun refreshDeviceRows() {
        // Starts reloads of the stored list through the view model and of the connected snapshot
        // through the activity; the results arrive through the LiveData observers in the
        // composition.
        sbViewModel.refreshSbDevices()
        settingsFragmentListener?.refreshConnectedDeviceSnapshot()
    }

    /**
     * Normalizes a MAC address for consistent comparison
     * Converts to uppercase and trims whitespace
     *
     * @param macAddress The MAC address to normalize
     * @return Normalized MAC address
     */
    private fun normalizeMacAddress(macAddress: String): String {
        // Example: " aa:bb:cc " becomes "AA:BB:CC".
        return macAddress.trim().uppercase()
    }

    private fun openSettingsPaywall() {
        // requireActivity throws if the fragment is detached; an activity that is not an
        // AppCompatActivity returns silently.
        val activity = requireActivity() as? AppCompatActivity ?: return
        NetworkDialogUtils.runWithInternetCheck(
            activity
        ) {
            // Subscribers with the entitlement go to subscription management; others go through
            // campaign resolution first.
            if (PaywallSubscriptionManager.hasPlusEntitlement) {
                PaywallActivity.launchSubscriptionManager(requireActivity(), true)
            } else {
                openSettingsAcquisitionPaywallAfterCampaignResolution(activity)
            }
        }
    }

    private fun openSettingsAcquisitionPaywallAfterCampaignResolution(
        activity: AppCompatActivity
    ) {
        // Returns early while a lookup is in progress, so double taps open only one paywall.
        if (isAcquisitionPaywallWaitingForCampaign) return
        isAcquisitionPaywallWaitingForCampaign = true

        // An active or pending deeplink is popped before the campaign refresh starts.
        if (CampaignManager.hasDeeplinkActiveOrPending()) {
            CampaignManager.popDeeplink()
        }

        // Both gotAllAvailableCampaigns and noCampaignAvailable launch the paywall;
        // gotPlusOfferDeepLinkCampaign only calls the default implementation.
        val campaignListener = object : MarketingCampaignListener {
            override fun gotPlusOfferDeepLinkCampaign(campaign: MarketingCampaign?) {
                super.gotPlusOfferDeepLinkCampaign(campaign)
            }

            override fun gotAllAvailableCampaigns() {
                launchResolvedSettingsPaywall(activity)
            }

            override fun noCampaignAvailable() {
                launchResolvedSettingsPaywall(activity)
            }
        }

        // The listener may call back from any thread; launchResolvedSettingsPaywall moves the work
        // onto the UI thread.
        CampaignManager.refreshSeasonalAndPersonalCampaigns(
            activity.applicationContext,
            campaignListener
        )
    }

    private fun launchResolvedSettingsPaywall(activity: AppCompatActivity) {
        activity.runOnUiThread {
            // The guard is cleared before the lifecycle check, so a closed screen or detached
            // fragment does not leave it set and block later taps.
            isAcquisitionPaywallWaitingForCampaign = false
            if (!isAdded || activity.isFinishing || activity.isDestroyed) return@runOnUiThread
            launchSettingsAcquisitionPaywall(activity)
        }
    }

    private fun launchSettingsAcquisitionPaywall(activity: AppCompatActivity) {
        // Launched with fixed paywall arguments that identify this settings entry.
        PaywallActivity.launch(
            activity,
            13,
            true,
            "Settings-free-badge",
            "General ad"
        )
    }

    private fun openHomeCustomization() {
        // Taps that arrive while the fragment is not RESUMED, such as during a transition, are
        // ignored.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return

        // The button title for the customization screen depends on trial eligibility.
        val menuItemTitle = if (SubscriptionEligibilityChecker.isTrialEligibility()) {
            com.fendebex.commons.R.string.PAYWALL_BUY_BUTTON_TITLE
        } else {
            com.fendebex.commons.R.string.SUBSCRIBE_TITLE
        }
        // Inside MainActivity the screen opens in the settings navigation through the listener;
        // any other host starts the standalone HomeCustomizationActivity.
        if (activity is MainActivity) {
            settingsFragmentListener?.openSettings(
                SettingsNavigationRequest(
                    3,
                    com.fendebex.pulse.R.id.fragmentSettingsHomeCustomization,
                    HomeCustomizationFragment.createArguments(
                        menuItemTitle,
                        true
                    )
                )
            )
        } else {
            startActivity(
                HomeCustomizationActivity.createIntent(requireContext(), menuItemTitle)
            )
        }
    }

    private fun showTrackingLoginRequiredDialog() {
        // Goes to the login flow, or to user settings if already registered, tagged with the
        // "practice_tracking" entry point.
        onUserInteraction("practice_tracking")
    }

    private fun onSettingsActionClick(action: SettingsScreenAction) {
        // The when covers every SettingsScreenAction, so adding a new action requires a branch
        // here.
        when (action) {
            SettingsScreenAction.APP_NOTIFICATIONS -> openAppNotificationSettings()
            SettingsScreenAction.SUGGEST_FEATURE -> openSuggestFeature()
            // Receives the fragment's context, which is null when detached.
            SettingsScreenAction.EMAIL_SUPPORT -> CustomerSupportUtils.sendEmail(context)
            SettingsScreenAction.WEBSITE -> openUrl(SettingsUrls.FENDEBEX_WEBSITE)
            SettingsScreenAction.INSTAGRAM -> openUrl(SettingsUrls.FENDEBEX_INSTAGRAM)
            SettingsScreenAction.FACEBOOK -> openUrl(SettingsUrls.FENDEBEX_FACEBOOK)
            SettingsScreenAction.YOUTUBE -> openUrl(SettingsUrls.FENDEBEX_YOUTUBE)
            SettingsScreenAction.TIKTOK -> openUrl(SettingsUrls.FENDEBEX_TIKTOK)
            SettingsScreenAction.TWITTER -> openUrl(SettingsUrls.FENDEBEX_TWITTER)
            SettingsScreenAction.FOUNDER_INSTAGRAM -> openUrl(
                "https://founder.example/instagram"
            )

            SettingsScreenAction.FOUNDER_FACEBOOK -> openUrl(
                "https://founder.example/facebook"
            )

            SettingsScreenAction.FOUNDER_TIKTOK -> openUrl(
                "https://founder.example/tiktok"
            )

            SettingsScreenAction.FOUNDER_X -> openUrl(
                "https://founder.example/x"
            )

            SettingsScreenAction.FOUNDER_YOUTUBE -> openUrl(
                "https://founder.example/youtube"
            )

            SettingsScreenAction.WHATS_NEW -> openWhatsNew()
            SettingsScreenAction.RATE_APP -> openPlayStore()
            SettingsScreenAction.SHARE_APP -> shareApp()
            SettingsScreenAction.TERMS_OF_USE -> openUrl(SettingsUrls.TERMS_OF_SERVICE)
            SettingsScreenAction.PRIVACY_POLICY -> openUrl(SettingsUrls.PRIVACY_POLICY)
            SettingsScreenAction.DEBUG_SCREEN -> openDebugScreen()
        }
    }

    // -------------------------------------------------------------------------
    // region UserSettings

    private fun openAppNotificationSettings() {
        // Opens the system notification settings for this app's package.
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
            putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
        }
        startActivity(intent)
    }

    /**
     * Shows the login/register screen if the user isn't registered.
     * Else starts user settings.
     */
    private fun onUserInteraction(entryPoint: String = "default") {
        // Returns silently when detached, since requireContext below would throw.
        if (context == null) return

        if (!ParseUtilities.isRegistered()) {
            val intent = Intent(requireContext(), UserActivity::class.java)
            // The action and entry-point extra tell UserActivity where the login started; callers
            // here pass "default", "practice_tracking" or "setup_wearable".
            intent.action = "com.fendebex.pulse.LOGIN_OR_REGISTER_SCREEN_FROM_SETTINGS"
            intent.putExtra(
                "com.fendebex.pulse.LOGIN_REGISTER_ENTRY_POINT",
                entryPoint
            )
            // The screen slides in from the bottom, and the current screen has no exit animation
            // (0).
            startActivity(
                intent,
                ActivityOptions.makeCustomAnimation(
                    requireContext(),
                    com.fendebex.commons.R.anim.slide_in_bottom,
                    0
                ).toBundle()
            )
        } else {
            startUserSettings()
        }
    }

    /**
     * Called when a device row is clicked.
     * Connects, disconnects or forwards the press depending on the connection state.
     *
     * @param device The device whose row was clicked
     * @return true if the device's connection state was changed
     */
    private fun onDeviceRowClick(device: SbDevice): Boolean {
        // Cases: 0 → set to 2, connect posted, true; 3 → false with no action; 4 → press
        // forwarded, false; any other value → reason stored, disconnect, set to 0, true.
        val connectionState = device.connectionState
        if (connectionState != 0) {
            when (connectionState) {
                3 -> {
                    return false
                }

                4 -> {
                    settingsFragmentListener?.onDevicePressed(device)
                    return false
                }

                else -> {
                    // The reason is written before onDeviceDisconnect, so it is already in
                    // preferences when the disconnect is handled.
                    SharedPreferencesUtils.setString(
                        context,
                        "device_connection_released_reason",
                        "Device_Disconnected"
                    )
                    settingsFragmentListener?.onDeviceDisconnect(device.macAddress)
                    device.connectionState = 0
                }
            }
            return true
        }
        // The state is set synchronously, so the caller's row update sees 2 before the connect
        // request runs.
        device.connectionState = 2
        // The connect call is posted, so it runs after the click handler has finished its state
        // bookkeeping; with no view, no connect request is made.
        view?.post {
            settingsFragmentListener?.onDeviceConnect(device.macAddress, device.name)
        }
        return true
    }

    private fun removeDeviceFromApp(device: SbDevice) {
        // Written before the unpin, so it stays set whether the unpin succeeds or fails.
        SharedPreferencesUtils.setString(
            context, "device_connection_released_reason",
            "Device_Removed"
        )
        ParseSbDeviceUtilities.unpinSbDevice(
            device,
            object : CompletionListener {
                override fun onSuccess() {
                    // On success the row is hidden, with its removal delay, then the MAC leaves
                    // the authorized list and the activity is told.
                    removeDeviceFromVisibleState(device)
                    SharedPreferencesUtils.removeDeviceFromAuthorizedList(
                        activity,
                        device.macAddress
                    )
                    settingsFragmentListener?.onDeviceDelete(device.macAddress)
                }

                override fun onError(ex: Exception) {
                    // The error dialog is shown only while the fragment is still attached and not
                    // being removed.
                    if (!isAdded || isRemoving || activity == null) return
                    var alert_title = getString(com.fendebex.commons.R.string.PERIPHERAL_ERROR_REMOVING_DEVICE_TITLE)

                    // For a CoreDevice, every occurrence of the literal word is swapped in the
                    // localized title.
                    if (device is CoreDevice) {
                        alert_title = alert_title.replace("Pulse", "Core")
                    }

                    // The device name is appended, for example "<title>: <name>".
                    alert_title += ": ${device.name}"

                    DialogUtils.singleValueAlertWithoutNegativeButton(
                        activity,
                        getString(com.fendebex.commons.R.string.HELP_ALERT_TITLE_FAQ_UNAVAILABLE),
                        alert_title
                    );
                }
            }
        )
    }

    /**
     * Opens the user settings, in the main navigation or in the settings activity.
     */
    private fun startUserSettings(
        userSettingsDestination: Int = com.fendebex.pulse.R.id.fragmentUserProfile
    ) {
        // Ignored unless attached and at least STARTED, so the navigation cannot fire from a
        // stopped screen.
        if (context == null || !lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        if (activity is MainActivity) {
            // MainActivity path: navigates in place through the listener. The return stops the
            // standalone SettingsActivity path from also running.
            settingsFragmentListener?.let { listener ->
                val bundle = Bundle()
                bundle.putBoolean("isFromEmailVerificationAlert", false)
                listener.openSettings(
                    SettingsNavigationRequest(
                        2,
                        userSettingsDestination,
                        bundle
                    )
                )
            }
            return
        }
        // Other hosts get SettingsActivity with the same graph and destination as extras. It is
        // launched for a result so userSettingsActivityLauncher can handle logout and refresh.
        val bundle = Bundle()
        bundle.putInt(
            "fragment_to_open",
            2
        )
        bundle.putInt(
            "fragment_destination_to_open",
            userSettingsDestination
        )
        bundle.putBoolean("isFromEmailVerificationAlert", false)
        val intent = Intent(
            requireContext(),
            SettingsActivity::class.java
        )
        intent.putExtras(bundle)
        userSettingsActivityLauncher.launch(intent)
    }

    /**
     * If we are registered, then go to device settings, else show login/register screen
     */
    private fun onAddASbDeviceInteraction() {
        if (!ParseUtilities.isRegistered()) {
            // Unregistered users are sent to login, tagged "setup_wearable".
            onUserInteraction("setup_wearable")
        } else {
            // Before API level S, setup needs the location requirements and an enabled adapter. If
            // either is missing, the permission page opens for a result; otherwise setup starts
            // directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S &&
                !areLegacyBluetoothRequirementsReady()
            ) {
                val bundle = Bundle()
                bundle.putInt(
                    "fragment_to_open",
                    5
                )
                val intent = Intent(
                    requireContext(),
                    SettingsActivity::class.java
                )
                intent.putExtras(bundle)
                permissionSettingsActivityLauncher.launch(intent)
            } else {
                allPermissionsGranted()
            }
        }
    }

    private fun areLegacyBluetoothRequirementsReady(): Boolean {
        // A null default adapter, with no Bluetooth available, counts as not ready.
        return SbPermissionUtils.locationRequirementsForBluetoothAreGranted(requireActivity()) &&
            BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
    }

    // endregion

    // -------------------------------------------------------------------------
    // region Web Links

    /**
     * Opens the feature suggestion page in a custom tab
     */
    private fun openSuggestFeature() {
        // Returns silently if the host is not an AppCompatActivity; the custom tab opens only
        // after the internet check passes.
        val activity = activity as? AppCompatActivity ?: return
        NetworkDialogUtils.runWithInternetCheck(
            activity
        ) {
            WebUtils.loadInChromeCustomTab(
                activity,
                SettingsUrls.SUGGEST_A_FEATURE
            )
        }
    }

    private fun openPlayStore() {
        val uri = Uri.parse(
            "https://play.google.com/store/apps/details?id=com.fendebex.pulse"
        )
        // Opens the store listing with ACTION_VIEW; nothing happens when context is null.
        val likeIng = Intent(Intent.ACTION_VIEW, uri)
        context?.startActivity(likeIng)
    }

    private fun openWhatsNew() {
        val intent = Intent(requireActivity(), WhatsNewActivity::class.java)
            .putExtra("is_from_settings", true)
        startActivity(
            intent,
            ActivityOptions.makeCustomAnimation(
                requireContext(),
                com.fendebex.commons.R.anim.slide_in_bottom,
                0
            ).toBundle()
        )
    }

    /**
     * Opens the Browser or list of Browsers
     *
     * @param urlToOpen url to open
     */
    private fun openUrl(urlToOpen: String) {
        val openWebBrowser = Intent(Intent.ACTION_VIEW)
        openWebBrowser.data = Uri.parse(urlToOpen)
        // The flag goes on the inner view intent; the chooser is started only after the internet
        // check passes.
        openWebBrowser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val openBrowserIntent = Intent.createChooser(openWebBrowser, "Open with")

        NetworkDialogUtils.runWithInternetCheck(
            requireActivity()
        ) { requireActivity().startActivity(openBrowserIntent) }
    }

    // endregion

    private fun shareApp() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // Shares a fixed link as plain text through a chooser with an empty title.
        intent.putExtra(Intent.EXTRA_TEXT, "https://metronome.example/pages/the-metronome-app")
        context?.startActivity(Intent.createChooser(intent, ""))
    }

    // region DevicePermissionCheckerListener

    override fun allPermissionsGranted() {
        // Also called directly from onAddASbDeviceInteraction when no permission page is needed.
        settingsFragmentListener?.onDeviceSetupItemSelected()
    }

    // endregion

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // From API level S, any permission result, whatever its request code, shows the settings
        // dialog if either Bluetooth permission is permanently denied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val permissionList = listOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
            val comePermDeny = EasyPermissions.somePermissionPermanentlyDenied(this, permissionList)
            if (comePermDeny) {
                showPermissionDialog()
            }
        }

        // Only request code 14 whose first result is granted starts device setup; the other
        // entries in grantResults are not checked.
        if (requestCode == 14 &&
            grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            settingsFragmentListener?.onDeviceSetupItemSelected()
        }
    }

    private fun showPermissionDialog() {
        // Returns when detached, since the builder below calls requireActivity.
        context ?: return
        MaterialAlertDialogBuilder(requireActivity(), com.fendebex.commons.R.style.MaterialDialogTheme)
            .setTitle(ContextUtils.getStringRes(requireActivity(), com.fendebex.commons.R.string.BLUETOOTH_PERMISSION_REQUIRED))
            .setMessage(ContextUtils.getStringRes(requireActivity(), com.fendebex.commons.R.string.BLUETOOTH_PERMISSION_DIALOG_MESSAGE))
            .setPositiveButton(ContextUtils.getStringRes(requireActivity(), com.fendebex.commons.R.string.ALERT_AFFIRMATIVE_ACTION_COULD_NOT_CONNECT)) { _, _ -> openAppSettings() }
            .setNegativeButton(ContextUtils.getStringRes(requireActivity(), com.fendebex.commons.R.string.DEVICE_SETTINGS_ACTIONSHEET_DECLINE)) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    private fun openAppSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The URI is built from the activity's package name.
        val uri = Uri.fromParts("package", activity?.packageName, null)
        intent.data = uri
        requireActivity().startActivity(intent)
    }

    /**
     * Method that can be used to remove a device by reference.
     *
     * @param device
     */
    fun removeDevice(device: SbDevice?) {
        // A null device is ignored. This hides the row and refreshes home state but does not unpin
        // the device the way removeDeviceFromApp does.
        if (device == null) return
        removeDeviceFromVisibleState(device)
        refreshSettingsHomeState()
    }

    private fun removeDeviceFromVisibleState(device: SbDevice) {
        // Both sets hold normalized MACs, so "aa:bb" and " AA:BB" count as the same device.
        val normalizedMacAddress = normalizeMacAddress(device.macAddress)
        // A second call for a device that is already removing or removed does nothing, whether it
        // comes from removeDeviceFromApp or removeDevice.
        if (
            normalizedMacAddress in removingDeviceMacAddresses ||
            normalizedMacAddress in removedDeviceMacAddresses
        ) return

        removingDeviceMacAddresses += normalizedMacAddress
        // The delay runs in the fragment's lifecycleScope rather than the view's. For 240 ms the
        // MAC sits in the removing set; then it moves to the removed set and sbViewModel drops the
        // device.
        lifecycleScope.launch {
            delay(240)
            removedDeviceMacAddresses += normalizedMacAddress
            removingDeviceMacAddresses -= normalizedMacAddress
            sbViewModel.removeDevice(device)
        }
    }

    private fun openDebugScreen() {}
}
