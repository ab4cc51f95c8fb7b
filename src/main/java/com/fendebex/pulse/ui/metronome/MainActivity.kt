/*
 * Hosts the main tabs and keeps the bound MainService in step with one activity-scoped
 * MetronomeViewModel. The service is started in onCreate and bound only between onStart and
 * onStop, so mainService is null outside that window, and most listener methods forward through
 * mainService?. and silently drop calls while it is null. The model's isPlaying LiveData drives
 * the service, and the service's own state is written back into it on each connection. A single
 * MainNavigationState collects the selected tab, the navigation preferences and both pill states,
 * and the bottom bar and accessory bar read it. The streakFetching flag is shared by onCreate,
 * onResume and handleGetStreakObjectRequested, so at most one streak fetch from this screen is out
 * at a time.
 */
package com.fendebex.pulse.ui.metronome

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.devices.constants.SbDeviceModality
import com.fendebex.devices.events.DeviceEventHub
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.home.v4.practice.PracticeStreakCloudResumePolicy
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.pojos.SBMidiObject
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.ActivityMainBinding
import com.fendebex.pulse.services.MainService
import com.fendebex.pulse.services.connectToLastUsedDevice
import com.fendebex.pulse.services.connectToMidiDevice
import com.fendebex.pulse.services.disconnectDevice
import com.fendebex.pulse.services.forgetDevice
import com.fendebex.pulse.services.onDevicesLoaded
import com.fendebex.pulse.services.powerOffDevice
import com.fendebex.pulse.services.retrieveMidiDevices
import com.fendebex.pulse.services.setAbletonLinkEnabled
import com.fendebex.pulse.services.setMidiBleEnabled
import com.fendebex.pulse.services.setMidiChannelSelected
import com.fendebex.pulse.services.setMidiClockOutputSyncEnabled
import com.fendebex.pulse.services.setMidiEnabled
import com.fendebex.pulse.services.setMetronomePlayPauseStateExt
import com.fendebex.pulse.services.sendSBPSingleVibration
import com.fendebex.pulse.services.setPresetMode
import com.fendebex.pulse.services.setPresetSetlist
import com.fendebex.pulse.ui.base.BaseActivity
import com.fendebex.pulse.ui.common.interfaces.OnFragmentInteractionListener
import com.fendebex.pulse.ui.common.viewmodel.SBAppStateViewModel
import com.fendebex.pulse.ui.common.viewmodel.SbMainSettingsViewModel
import com.fendebex.pulse.ui.home.HomeFragment
import com.fendebex.pulse.ui.library.LibraryFragment
import com.fendebex.pulse.ui.library.utils.MergeUtils
import com.fendebex.pulse.ui.metronome.metro.MetronomeBaseFragment
import com.fendebex.pulse.ui.metronome.metro.MetronomeViewModel
import com.fendebex.pulse.ui.navigation.MainNavigationAccessoryBar
import com.fendebex.pulse.ui.navigation.MainNavigationBar
import com.fendebex.pulse.ui.navigation.MainNavigationDestination
import com.fendebex.pulse.ui.navigation.MainNavigationEditorActivity
import com.fendebex.pulse.ui.navigation.MainNavigationPreferences
import com.fendebex.pulse.ui.navigation.MainNavigationReselectHandler
import com.fendebex.pulse.ui.navigation.MainNavigationState
import com.fendebex.pulse.ui.navigation.MetronomePillStateSource
import com.fendebex.pulse.ui.navigation.TrackingPillUiState
import com.fendebex.pulse.ui.onboarding.core2.Core2OnboardingActivity
import com.fendebex.pulse.ui.settings.SettingsActivity
import com.fendebex.pulse.ui.settings.app.launch.LaunchScreenPreference
import com.fendebex.pulse.ui.settings.app.midi.MidiSettingsFragment
import com.fendebex.pulse.ui.settings.app.midi.MidiViewModel
import com.fendebex.pulse.ui.settings.app.midi.SBMidiPortIoTypeEnum
import com.fendebex.pulse.ui.settings.device.DeviceRepository
import com.fendebex.pulse.ui.settings.device.DeviceSettingsActions
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingsListener
import com.fendebex.pulse.ui.settings.main.MainSettingsFragmentListener
import com.fendebex.pulse.ui.settings.main.SettingsFragmentListener
import com.fendebex.pulse.ui.settings.navigation.SettingsNavigationRequest
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.tracking.ui.activity.TrackingActivity
import com.fendebex.pulse.ui.tracking.ui.activity.TrackingCalendarActivity
import com.fendebex.pulse.ui.tracking.util.PracticeTrackingLocalStorage
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import com.fendebex.pulse.ui.user.UserEventHub
import com.fendebex.pulse.utilities.FirmwareDownloader
import com.fendebex.pulse.utilities.active_musicians.ActiveMusiciansCounter
import com.fendebex.pulse.utilities.deeplink.DeepLinkParser
import com.fendebex.pulse.utilities.deeplink.DeepLinkTypes
import com.fendebex.pulse.utilities.deeplink.HandleDynamicLinkListener
import com.fendebex.pulse.utilities.interfaces.OnMetronomeSettingsInteractionListener
import com.parse.ParseObject
import com.parse.ParseUser
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Date

/**
 * The hub the splash opens: bottom navigation over the tabs of nav_graph_main, the accessory bar
 * with the metronome and tracking pills, the metronome modal, and the bound [MainService] that
 * plays what the metronome screen sets.
 */
class MainActivity : BaseActivity(), OnFragmentInteractionListener,
    MetronomeBaseFragment.OnMetronomeNativeCall, HandleDynamicLinkListener,
    SettingsFragmentListener, MainSettingsFragmentListener, OnMetronomeSettingsInteractionListener,
    MidiSettingsFragment.MidiInteractionListener, DeviceSettingsListener {

    companion object {
        const val ONE_MINUTE = 60_000L
        /**
         * Both opening and closing look the modal fragment up by this tag. Opening returns early
         * when the tag is found, so a second tap cannot stack a second modal.
         */
        private const val METRONOME_MODAL_TAG = "metronome_modal"
    }

    lateinit var binding: ActivityMainBinding
    /**
     * Non-null only from onServiceConnected until onStop or onServiceDisconnected. Callers read it
     * with ?., so a call made while unbound is dropped rather than queued.
     */
    var mainService: MainService? = null
    var metronomeViewModel: MetronomeViewModel? = null
    var metronomePillStateSource: MetronomePillStateSource? = null
    var metronomeNativeCall: MetronomeBaseFragment.OnMetronomeNativeCall? = this
    /**
     * Assigned only by connectToDevice, just before PermissionCompletionListener(this).onSuccess()
     * runs.
     */
    var deviceAddress: String? = null
    /**
     * The last known playing state. It is taken from the service on each connection and updated on
     * every isPlaying change that reaches a bound service.
     */
    var metronomePlayingFromSBService = false
    private var metronomeKeyboardListener: MetronomeKeyboardListener? = null
    /**
     * Written only through setCountInExecuting, which also refreshes the metronome pill.
     */
    private var countInExecuting = false
    /**
     * Holds the result of bindService. onStop unbinds only when it is true, because unbindService
     * throws IllegalArgumentException for a connection that is not registered.
     */
    private var serviceBound = false
    var mActiveMusiciansJob: Job? = null
    /**
     * Stores MAC addresses uppercased. Being a set, it keeps a repeated request for the same
     * device as one entry.
     */
    private val userRequestedConnections = HashSet<String>()
    /**
     * The one state that both Compose bars collect. Preference loads, destination changes and both
     * pill sources all write into it.
     */
    private val navigationState = MainNavigationState()
    /**
     * Filled lazily by obtainSBViewModel and reused afterwards.
     */
    private var sbViewModel: SbMainSettingsViewModel? = null
    /**
     * True while a tracking-info or streak fetch started by this activity is pending. Each fetch's
     * completion callback sets it back to false.
     */
    private var streakFetching = false

    /** The view snackbars anchor to, so they show above the bottom navigation. */
    val mainNavigationAnchor: View get() = binding.bottomNavigationContainer

    /**
     * Resolved again on each access. The cast throws if nav_host_fragment is missing or is not a
     * NavHostFragment.
     */
    private val navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast holds only for the in-process LocalBinder that MainService returns when it
            // is bound in the same process.
            mainService = (service as MainService.LocalBinder).getService()
            metronomePlayingFromSBService = mainService!!.isMetronomePlaying()
            // the view model follows the service bound: one created anew (after the notification's Exit) is not playing
            metronomeViewModel?.isPlaying?.takeIf { it.value != metronomePlayingFromSBService }?.value = metronomePlayingFromSBService
            // Once mainService is set, the pill source reads it again, so the pill shows the bound
            // service's state.
            metronomePillStateSource?.refresh()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Android calls this only when the service's process dies. Unbinding in onStop does
            // not call it, so onStop clears mainService itself.
            mainService = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeManager.applyTheme(this) // the stored theme, before any view, as the app's other screens apply it (else the first of them recreates this one)
        super.onCreate(savedInstanceState)
        // the settings tab's "screen always on", kept on this window as the app's other screens keep it
        if (SharedPreferencesUtils.getBoolean(this, "screen_on", false)) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Calling .value creates the view model, or fetches the existing one, right away. The
        // observers below therefore attach during onCreate, tied to this activity's lifecycle.
        val model = ViewModelLazy(
            MetronomeViewModel::class,
            ViewModelStoreProducer(this),
            DefaultViewModelFactoryProducer(this),
            CreationExtrasProducer(null, this)
        ).value
        metronomeViewModel = model
        model.composeBpm.observe(this, ComposeBpmObserver(model, this))
        model.loadBpm.observe(this, LoadBpmObserver(model, this))
        model.composeRhythm.observe(this, ComposeRhythmObserver(model, this))
        model.loadRhythm.observe(this, PresetRhythmObserver(model, this))
        model.isMuted.observe(this, BeatsTrainerMuteObserver(model, this))
        // A null value counts as stopped. The observer runs on every change, including the value
        // written back from the service in onServiceConnected.
        model.isPlaying.observe(this) { playing -> onMetronomePlayingChanged(playing == true) }
        // The lambda reads mainService each time it is called, not the null present at creation,
        // so the pill follows later bindings. The last lambda formats the bar counter; bar 3 of 4
        // gives "3/4".
        metronomePillStateSource = MetronomePillStateSource(model, { mainService }) { bar, total -> "$bar/$total" }

        // Starting the service, not only binding it, keeps it running after onStop unbinds. A
        // started service lives until it is stopped.
        startService(Intent(this, MainService::class.java))

        // Preferences are loaded for the current Parse user's objectId, or for null when no user
        // is logged in.
        navigationState.updateConfiguration(
            MainNavigationPreferences.load(this, ParseUser.getCurrentUser()?.objectId)
        )
        // hierarchy yields the destination first and then its parent graphs. The first one that
        // maps to a tab wins, so a screen nested inside a tab's graph keeps that tab selected.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            destination.hierarchy
                .firstNotNullOfOrNull { MainNavigationDestination.fromDestinationId(it.id) }
                ?.let { navigationState.selectDestination(it) }
        }
        // Each bar collects uiState as Compose state and recomposes on every update of
        // navigationState. Taps go to small action objects that call back into this activity.
        binding.bottomNavigationCompose.setContent {
            val uiState by navigationState.uiState.collectAsState()
            MainNavigationBar(
                uiState = uiState,
                onDestinationSelected = MainNavigationSelectAction(this),
                onMoreDestinationSelected = MainNavigationOverflowSelectAction(this),
                onEditNavigationSelected = LaunchMainNavigationEditorAction(this),
            )
        }
        binding.mainNavigationAccessoryCompose.setContent {
            val uiState by navigationState.uiState.collectAsState()
            MainNavigationAccessoryBar(
                metronomeState = uiState.metronomePillState,
                trackingState = uiState.trackingPillState,
                onMetronomeClick = OpenMetronomeModalAction(this),
                onMetronomePlayToggle = ToggleMetronomePlaybackAction(this),
                onTrackingClick = StartRespectiveTrackingAction(this),
            )
        }
        // Observed with this activity as owner, so pill updates stop once it is destroyed.
        metronomePillStateSource!!.states.observe(this) { navigationState.updateMetronomePillState(it) }

        // Both collectors run in lifecycleScope and are cancelled when the activity is destroyed.
        lifecycleScope.launch { observeMainActivityEvents(this@MainActivity) }
        lifecycleScope.launch { TrackingPillStateCollector(this@MainActivity).collectStates() }
        // A null bundle means a fresh start, not a recreation after rotation or process restore,
        // so the fetch is not repeated on recreation.
        if (savedInstanceState == null) { // the last ended session and the streak, once per start
            streakFetching = true
            TrackingManager.fetchPracticeTrackingInfoOnAppStart { streakFetching = false }
        }
        // the launch screen of the app settings (a Plus user's choice, else home, the graph's start), once per start
        if (savedInstanceState == null && LaunchScreenPreference.get(this) == LaunchScreenPreference.MetronomeSounds) {
            // Goes through the normal tab path, so the metronome tab is selected in the bar as
            // well.
            onMainNavigationDestinationSelected(MainNavigationDestination.METRONOME)
        }

        // Covers the launch intent. Intents delivered later to this same instance arrive through
        // onNewIntent.
        handleDeepLink(getIntent())
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // getIntent() still returns the first intent here because setIntent is not called, so the
        // new intent is passed on directly.
        handleDeepLink(intent)
    }

    override fun onStart() {
        super.onStart()
        // Bound while started, as the app's other activities bind it: in the background the service can stop itself
        // (the notification's Exit)
        serviceBound = bindService(Intent(this, MainService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, so calls made while the activity is in the background find
        // mainService null and are dropped.
        if (serviceBound) unbindService(serviceConnection)
        serviceBound = false
        mainService = null
        // left for good (back from the main screen): MainService powers off unless something still needs it
        if (isFinishing) ContextUtils.startServiceCompat(this, Intent(this, MainService::class.java).setAction("com.fendebex.pulse.ACTION_ACTIVITY_EXITED"))
    }

    override fun onResume() {
        super.onResume()
        // onPause cancels mActiveMusiciansJob and clears it.
        ActiveMusiciansCounter.startCounting(this)
        // Loading again on each resume shows navigation preferences that changed while another
        // screen was on top.
        navigationState.updateConfiguration(
            MainNavigationPreferences.load(this, ParseUser.getCurrentUser()?.objectId)
        )
        PracticeTrackingLocalStorage.backupPracticeSessionsToJsonIfNecessary(this) // the calendar's sessions, on start and after a log-in
        // the streak again when due (a failed save, another day or zone), once no fetch of this screen is out: two at once
        // could each create a user's first streak row
        if (!streakFetching && PracticeStreakCloudResumePolicy.shouldFetchStreakCloudOnMainResume(this)) {
            streakFetching = true
            TrackingManager.fetchPracticeStreakObject { streakFetching = false }
        }
    }

    override fun onPause() {
        // The reference is cleared after cancelling, so a later pause with no new job does
        // nothing.
        mActiveMusiciansJob?.cancel()
        mActiveMusiciansJob = null
        super.onPause()
    }

    private fun handleDeepLink(intent: Intent?) {
        // Only intents that carry a data URI reach the parser. A plain launcher intent has none
        // and is ignored.
        if (intent?.data != null) DeepLinkParser.handleIntent(this, intent, this)
    }

    /**
     * With no bound service the change is not sent, and metronomePlayingFromSBService is not
     * updated. The next onServiceConnected writes the service's state back into the view model.
     */
    private fun onMetronomePlayingChanged(playing: Boolean) {
        val service = mainService ?: return
        // Sending only when the states differ stops an echo. For example, if the service is
        // playing and the model is not, onServiceConnected sets isPlaying to true, this observer
        // fires, the service already reports true, and nothing is sent back.
        if (service.isMetronomePlaying() != playing) {
            service.setMetronomePlayPauseStateExt(playing, false, false)
        }
        metronomePlayingFromSBService = playing
        metronomePillStateSource?.refresh()
    }

    // ---- onCreate jobs (MainActivityOnCreateCoroutine) ----

    internal suspend fun onCreateCountInCollector() = collectCountInExecuting()
    /**
     * The names after the section marker are called from MainActivityOnCreateCoroutine and each
     * simply delegates to its collect function.
     */
    internal suspend fun onCreateDeleteSetlistCollector() = collectDeleteSetlistEvents()
    internal suspend fun onCreateDeleteSongCollector() = collectDeleteSongEvents()
    internal suspend fun onCreatePrerollCollector() = collectPrerollState()
    internal suspend fun onCreateSetlistControllerCollector() = collectSetlistControllerSelect()

    internal suspend fun onCreateStreakCollector() = StreakRequestCollector(this).emit(Unit)

    fun handleGetStreakObjectRequested() {
        // Uses the same guard as onResume, so a request that arrives while a fetch is out is
        // dropped, not queued.
        if (streakFetching) return
        streakFetching = true
        TrackingManager.fetchPracticeStreakObject { streakFetching = false }
    }

    fun handleParseAnonymousLoginSaved() {
        obtainSBViewModel().refreshSbDevices()
    }

    /**
     * The payload itself is not read. After any auth change the device list is refreshed, and the
     * navigation preferences are loaded again for whichever user is now current.
     */
    fun handleUserEventHubPayload(payload: UserEventHub.UserAuthPayload) {
        obtainSBViewModel().refreshSbDevices()
        navigationState.updateConfiguration(
            MainNavigationPreferences.load(this, ParseUser.getCurrentUser()?.objectId)
        )
    }

    fun handlePracticeTrackingCommand() {
        navigationState.updateTrackingPillState(
            com.fendebex.pulse.ui.navigation.TrackingPillStateSource.snapshot(this)
        )
    }

    fun handleTrackingPillState(state: TrackingPillUiState) {
        navigationState.updateTrackingPillState(state)
    }

    fun setCountInExecuting(executing: Boolean) {
        // The pill is refreshed right away so it reflects whether a count-in is running.
        countInExecuting = executing
        metronomePillStateSource?.refresh()
    }

    // ---- navigation ----

    fun onMainNavigationDestinationSelected(destination: MainNavigationDestination) {
        // A destination with no destinationId is ignored.
        val destinationId = destination.destinationId ?: return
        val current = navigationState.uiState.value.selectedDestination
        // Tapping the tab that is already selected does not navigate. The visible tab fragment may
        // react instead, but only if it implements MainNavigationReselectHandler.
        if (current == destination) {
            (currentTabFragment() as? MainNavigationReselectHandler)?.onMainNavigationReselected()
            return
        }
        // popUpTo the start destination with saveState, together with restoreState, gives each tab
        // its own back stack. Leaving a tab saves its stack, and coming back restores it.
        // launchSingleTop stops the same destination from being stacked twice.
        navController.navigate(destinationId, null, navOptions {
            popUpTo(navController.graph.findStartDestination().id) { saveState = true }
            launchSingleTop = true
            restoreState = true
        })
        // Selected at once as well; the destination listener from onCreate selects it again when
        // the navigation lands.
        navigationState.selectDestination(destination)
    }

    fun navigateToBottomNavigationDestination(destinationId: Int) {
        // An id that maps to no tab does nothing.
        MainNavigationDestination.fromDestinationId(destinationId)?.let { onMainNavigationDestinationSelected(it) }
    }

    /** A campaign changed outside the home screen (a deep link): the home tab reloads its campaign rows. */
    fun refreshHomeFromExternalCampaignChange() {
        (currentTabFragment() as? HomeFragment)?.refreshCampaignsAndRows()
    }

    fun onMainNavigationOverflowDestinationSelected(destination: MainNavigationDestination) {
        onMainNavigationDestinationSelected(destination)
    }

    fun launchMainNavigationEditor() {
        startActivity(Intent(this, MainNavigationEditorActivity::class.java))
    }

    // ---- accessory bar and metronome modal ----

    fun openMetronomeModalFromAccessoryBar() {
        if (supportFragmentManager.findFragmentByTag(METRONOME_MODAL_TAG) != null) return
        val modalFragment = MetronomeBaseFragment()
        // The container is shown before the fragment is added, so the fragment's view has
        // somewhere visible to lay out.
        binding.metronomeModalContainer.visibility = View.VISIBLE
        // commitNow adds the fragment synchronously, so requireView below has a view to return. A
        // plain commit would leave the view uncreated at that point and requireView would throw.
        supportFragmentManager.beginTransaction()
            .add(R.id.metronome_modal_container, modalFragment, METRONOME_MODAL_TAG)
            .commitNow()
        val modalView = modalFragment.requireView()
        // Offsetting by the full screen height starts the modal below the visible area. The
        // runnable then runs once, just before the container's next draw.
        modalView.translationY = resources.displayMetrics.heightPixels.toFloat()
        binding.metronomeModalContainer.doOnPreDraw {
            ModalOpenPreDrawRunnable(it, modalView).run()
        }
    }

    fun closeMetronomeModalFromHeader() {
        val modalFragment = supportFragmentManager.findFragmentByTag(METRONOME_MODAL_TAG) ?: return
        // When the fragment has no view there is nothing to move, so it is removed at once.
        val modalView = modalFragment.view ?: return removeMetronomeModal(modalFragment)
        binding.metronomeModalContainer.doOnPreDraw {
            ModalPreDrawRunnable(it, this, modalFragment, modalView).run()
        }
        // Requests a redraw so the one-shot pre-draw callback above actually fires.
        binding.metronomeModalContainer.invalidate()
    }

    fun removeMetronomeModal(modalFragment: Fragment) {
        // commitAllowingStateLoss does not throw if the state is already saved, for example when
        // closing after onStop. In that case the removal may not survive a restore.
        supportFragmentManager.beginTransaction().remove(modalFragment).commitAllowingStateLoss()
        binding.metronomeModalContainer.visibility = View.GONE
    }

    fun openTrackingFromMetronomeModal() {
        startRespectiveTrackingActivity()
    }

    fun toggleMetronomePlaybackFromAccessoryBar() {
        val model = metronomeViewModel ?: return
        // A null value counts as stopped, so the first toggle starts playback. The isPlaying
        // observer then forwards the change to the service.
        model.isPlaying.value = !(model.isPlaying.value ?: false)
    }

    /** A running or unfinished practice session opens its tracking screen, otherwise the calendar. */
    fun startRespectiveTrackingActivity() {
        // An ongoing session or a persisted one both open TrackingActivity; only when neither
        // exists does the calendar open.
        val target = if (TrackingManager.isTrackingGoingOn(this) ||
            TrackingManager.hasPersistedTrackingSession(this)
        ) TrackingActivity::class.java else TrackingCalendarActivity::class.java
        startActivity(Intent(this, target))
    }

    // ---- setlists ----

    fun refreshLoadedSetlistAfterLibraryReturn() {
        val model = metronomeViewModel ?: return
        // A new observer is attached on each call, and getSongSetLists then loads the lists it
        // receives.
        model.loadedSetList.observe(this, SetlistRefreshObserver(model, this))
        model.getSongSetLists()
    }

    fun checkAndSendSetlistControllerData() {
        // Nothing is sent when no setlist is loaded or when the service is not bound.
        val setlist = metronomeViewModel?.loadedSetList?.value ?: return
        mainService?.setPresetSetlist(setlist)
    }

    /** Merges the installation's library into the account's, then refreshes the library tab. */
    fun mergeAction(hasPlusEntitlement: Boolean) {
        showLoading(true)
        MergeUtils.mergeInstallAndPersonalLibrary { success, _ ->
            runOnUiThread {
                showLoading(false)
                if (success) {
                    refreshLibraryMainView()
                    (currentTabFragment() as? LibraryFragment)?.showMergedSuccess()
                }
            }
        }
    }

    fun refreshLibraryMainView() {
        (currentTabFragment() as? LibraryFragment)?.takeIf { it.view != null }?.init()
        refreshLoadedSetlistAfterLibraryReturn()
    }

    fun showLoading(isShow: Boolean) {
        LoadingVisibilityUpdater(isShow, this).update()
    }

    /**
     * NavHostFragment makes the current destination's fragment the primary navigation fragment of
     * its child manager, so this returns the visible tab's fragment, or null.
     */
    private fun currentTabFragment(): Fragment? =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
            ?.childFragmentManager?.primaryNavigationFragment

    // ---- devices ----

    fun markUserRequestedDeviceConnection(macAddress: String?) {
        // Uppercasing makes "aa:bb" and "AA:BB" the same entry. A null address is ignored.
        macAddress?.let { userRequestedConnections.add(it.uppercase()) }
    }

    fun connectToDevice(macAddress: String) {
        deviceAddress = macAddress
        // onSuccess is called directly, with deviceAddress already set for this attempt.
        PermissionCompletionListener(this).onSuccess()
    }

    fun checkFirmware(device: SbDevice) {
        FirmwareDownloader().apply {
            setQueryListener(FirmwareQueryResultListener(device, this@MainActivity))
        }.query(device)
    }

    fun showFirmwareUpdateReminderDialog(
        device: SbDevice,
        parseObject: ParseObject?,
        firmwareComparison: Int,
        fileName: String?
    ) {
        // The reminder date is stamped on the device before the dialog is shown.
        device.lastFirmwareUpdateReminderDate = Date()
        com.fendebex.commons.util.material_dialogs.BasicMaterialDialog.getInstance(
            getString(R.string.DEVICE_FIRMWARE_AVAILABLE),
            getString(R.string.CORE_SETTINGS_FIRMWARE_UPDATE_SUBTITLE),
        ).show(supportFragmentManager, "firmware_update_reminder")
    }

    /**
     * MAC addresses match case-insensitively against the devices loaded from Parse. The result is
     * null when that list has not loaded or nothing matches, and then all three checks below are
     * false.
     */
    private fun deviceTypeOf(macAddress: String?): SbDeviceType? =
        obtainSBViewModel().getObservableSbDevicesInParse().value
            ?.firstOrNull { it.macAddress.equals(macAddress, true) }?.sbDeviceType()

    fun isCoreDevice(macAddress: String?) = deviceTypeOf(macAddress) == SbDeviceType.CORE_DEVICE
    fun isCore2Device(macAddress: String?) = deviceTypeOf(macAddress) == SbDeviceType.CORE2_DEVICE
    fun isSparkDevice(macAddress: String?) = deviceTypeOf(macAddress) == SbDeviceType.SPARK_DEVICE

    /**
     * The provider is asked only once; later calls return the cached instance.
     */
    fun obtainSBViewModel(): SbMainSettingsViewModel =
        sbViewModel ?: ViewModelProvider(this)[SbMainSettingsViewModel::class.java].also { sbViewModel = it }

    /**
     * Not cached here, but ViewModelProvider returns the same instance for this activity's store
     * on each call.
     */
    fun obtainSBAppStateViewModel(): SBAppStateViewModel =
        ViewModelProvider(this)[SBAppStateViewModel::class.java]

    fun obtainMidiViewModel(): MidiViewModel = MidiViewModel.instance

    /**
     * Reports false while no service is bound.
     */
    override fun isMidiClockInputSyncEnabled(): Boolean = mainService?.isMidiClockInputSyncEnabled() ?: false

    fun setMetronomeKeyboardListener(listener: MetronomeKeyboardListener?) {
        metronomeKeyboardListener = listener
    }

    // A foot pedal's keys reach the metronome tab, which observes them in the view model.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The key code is always published to the view model. The event is then consumed when the
        // listener returns true, and otherwise passed to the default handling.
        metronomeViewModel?.footPedalKeyDownEvent?.value = keyCode
        return metronomeKeyboardListener?.onKeyDown(keyCode, event) == true || super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        metronomeViewModel?.footPedalKeyUpEvent?.value = keyCode
        return metronomeKeyboardListener?.onKeyUp(keyCode, event) == true || super.onKeyUp(keyCode, event)
    }

    // ---- settings callbacks ----

    override fun onAbletonLinkEnabled(enabled: Boolean) {
        // The preference and the property are written even when unbound, so the choice persists.
        // Only the live service update needs a bound service.
        SharedPreferencesUtils.setBoolean(this, "ableton_link_enabled", enabled)
        isAbletonLinkEnabled = enabled
        mainService?.setAbletonLinkEnabled(enabled)
    }

    override fun onAbletonLinkInAppNotificationsEnabled(enabled: Boolean) {
        SharedPreferencesUtils.setBoolean(this, "ableton_link_in_app_notifications_enabled", enabled)
        isAbletonLinkInAppNotificationsEnabled = enabled
    }

    fun resumedFromAppSettings() {
        obtainSBViewModel().refreshSbDevices()
    }

    fun onDeviceSettingsResult(extras: Bundle) {
        obtainSBViewModel().refreshSbDevices()
    }

    fun openPayWall(trigger: Int) {
        startActivity(Intent(this, PaywallActivity::class.java).putExtra("from_key", trigger))
    }

    override fun onFragmentInteraction(action: Int) {
        // Only action 0 has an effect here; any other value is ignored.
        if (action == 0) refreshLoadedSetlistAfterLibraryReturn()
    }

    override fun onLogout(showToast: Boolean, removedSession: Boolean) {
        // The loaded preset is cleared before the device list is refreshed for the logged-out
        // state.
        metronomeViewModel?.clearLoadedPresetForLogout()
        obtainSBViewModel().refreshSbDevices()
    }

    override fun onMetronomeMute(mute: Boolean) {
        mainService?.setMetronomeMute(mute)
    }

    override fun onDeviceDisconnect(deviceAddress: String) {
        mainService?.disconnectDevice(deviceAddress)
    }

    override fun onLatencyAdjustment(latencyMs: Int) {
        mainService?.adjustLatency(latencyMs)
    }

    /**
     * Each setting goes to the bound service or is dropped. The peer count reads 0 while unbound.
     */
    override fun onMetronomeCountInEnabled(enabled: Boolean) { mainService?.setCountInEnabled(enabled) }
    override fun onMetronomeCountInVoiceEnabled(enabled: Boolean) { mainService?.setCountInVoiceEnabled(enabled) }
    override fun onMetronomeCountInBarsChanged(bars: Int) { mainService?.setCountInNumBars(bars) }
    override fun onAccentVolChanged(accentId: Int, volumeParam: Float) { mainService?.setAccentVolume(accentId, volumeParam) }
    override fun onMetronomeToneSet(set: Boolean, accent: Int, toneId: Int) { mainService?.setMetronomeTone(set, accent, toneId) }
    override fun onLatencyTest(start: Boolean) { mainService?.testLatency(start) }
    override fun abletonLinkNumPeersConnected(): Int = mainService?.getAbletonLinkNumPeersConnected() ?: 0

    // ---- MidiInteractionListener ----

    override fun onMidiEnabled(enabled: Boolean) { mainService?.setMidiEnabled(enabled) }
    override fun onMidiClockInputSyncEnabled(enabled: Boolean) { mainService?.setMidiClockInputSyncEnabled(enabled) }
    override fun onMidiClockOutputSyncEnabled(enabled: Boolean) { mainService?.setMidiClockOutputSyncEnabled(enabled) }
    override fun onMidiChannelSelected(channel: Int) { mainService?.setMidiChannelSelected(channel) }
    override fun onMidiBleEnabled(enabled: Boolean) { mainService?.setMidiBleEnabled(enabled) }
    override fun onConnectToMidiDevice(connect: Boolean, sbMidiObject: SBMidiObject?, portIoType: SBMidiPortIoTypeEnum) {
        mainService?.connectToMidiDevice(connect, sbMidiObject, portIoType)
    }
    override fun onRetrieveMidiDevices() { mainService?.retrieveMidiDevices() }

    // ---- SettingsFragmentListener (the settings tab, nav_main_settings) ----

    override fun onDevicesLoaded(devicesFromParse: ArrayList<SbDevice?>?) {
        // A null list becomes empty and null entries are removed before the service gets them.
        mainService?.onDevicesLoaded(ArrayList(devicesFromParse.orEmpty().filterNotNull()))
    }
    override fun onDevicePressed(device: SbDevice) {
        // The device travels to the device settings screen under the "DEVICE" key.
        navController.navigate(R.id.fragmentDeviceSettings, Bundle().apply { putParcelable("DEVICE", device) })
    }
    override fun onDevicePowerOff(macAddress: String) { mainService?.powerOffDevice(macAddress) }
    override fun onDeviceConnect(macAddress: String, name: String) {
        // The address is recorded as user-requested before the connection starts.
        markUserRequestedDeviceConnection(macAddress)
        connectToDevice(macAddress)
    }
    override fun onDeviceDelete(macAddress: String) {
        // The device is disconnected first and then forgotten.
        mainService?.disconnectDevice(macAddress)
        mainService?.forgetDevice(macAddress)
    }
    override fun refreshConnectedDeviceSnapshot() {
        // While unbound, the emitted snapshot is null.
        DeviceEventHub.emitConnectedDevicesSnapshot(mainService?.activeDevices)
    }
    override fun onDeviceSetupItemSelected() {
        startActivity(
            Intent(this, Core2OnboardingActivity::class.java)
                .setAction("com.fendebex.pulse.ACTION_SETUP_DEVICE_FROM_SETTINGS")
        )
    }
    override fun onCustomizeNavigationSelected() = launchMainNavigationEditor()

    /** A destination of nav_main_settings opens in the tab; a bare section opens SettingsActivity. */
    override fun openSettings(request: SettingsNavigationRequest) {
        val destinationId = request.destinationId
        if (destinationId != null) {
            navController.navigate(destinationId, request.arguments)
        } else {
            // The section travels under the "fragment_to_open" extra.
            startActivity(Intent(this, SettingsActivity::class.java).putExtra("fragment_to_open", request.legacySection))
        }
    }

    // ---- DeviceSettingsListener (device screens of the settings tab that ask the activity) ----

    private val deviceSettingsActions by lazy {
        // Built on the first device-settings call. Each argument is a lambda, so
        // DeviceSettingsActions reads the current activity, device and mainService at call time
        // instead of values captured at creation.
        DeviceSettingsActions(
            { this },
            { DeviceRepository.device.value },
            { mainService },
            { type, device ->
                onDeviceSettingsResult(Bundle().apply {
                    putBoolean(type.name, true)
                    putParcelable("DEVICE", device)
                })
            },
            { delayMs, action -> binding.root.postDelayed({ action() }, delayMs) },
        )
    }

    override fun setValueForDebugKind(sbBleDebugType: SbBleDebugType, isChecked: Boolean) =
        deviceSettingsActions.setValueForDebugKind(sbBleDebugType, isChecked)
    override fun triggerForDebugKind(sbBleDebugType: SbBleDebugType, value: String) =
        deviceSettingsActions.triggerForDebugKind(sbBleDebugType, value)
    override fun triggerForDebugKind(sbBleDebugType: SbBleDebugType, value: String, onResult: (Boolean) -> Unit) =
        deviceSettingsActions.triggerForDebugKind(sbBleDebugType, value, onResult)
    override fun syncWearableNotificationSettingsToCore() = deviceSettingsActions.syncWearableNotificationSettingsToCore()
    override fun sendPulseInteractionLock(macAddress: String, capSenseAccessSet: Int, wheelAccessSet: Int) =
        deviceSettingsActions.sendPulseInteractionLock(macAddress, capSenseAccessSet, wheelAccessSet)
    override fun sendPulseInteractionLock(
        macAddress: String, capSenseAccessSet: Int, wheelAccessSet: Int,
        lockActive: Boolean, lockTapTempo: Boolean, lockPlayPause: Boolean, lockChangeBpm: Boolean
    ) = deviceSettingsActions.sendPulseInteractionLock(
        macAddress, capSenseAccessSet, wheelAccessSet, lockActive, lockTapTempo, lockPlayPause, lockChangeBpm
    )
    override fun setDeviceLanguage(languagePosition: Int, useSystemLanguage: Boolean) =
        deviceSettingsActions.setDeviceLanguage(languagePosition, useSystemLanguage)
    override fun setDisplayWakeSettings(
        raiseToWake: Boolean, extendedSleepTimeout: Boolean, metronomeExtendedSleepTimeout: Boolean, metronomeNoSleep: Boolean
    ) = deviceSettingsActions.setDisplayWakeSettings(raiseToWake, extendedSleepTimeout, metronomeExtendedSleepTimeout, metronomeNoSleep)
    override fun readAppDockConfiguration(macAddress: String) = deviceSettingsActions.readAppDockConfiguration(macAddress)
    override fun sendAppDockConfiguration(macAddress: String, array: ByteArray) =
        deviceSettingsActions.sendAppDockConfiguration(macAddress, array)
    override fun onModalitySet(macAddress: String?, modality: SbDeviceModality?) =
        deviceSettingsActions.onModalitySet(macAddress, modality)
    override fun onHapticEffectSet(macAddress: String?, hapticEffects: IntArray?, selectedAccentIndex: Int) =
        deviceSettingsActions.onHapticEffectSet(macAddress, hapticEffects, selectedAccentIndex)
    override fun onHapticEffectPreview(macAddress: String?, waveFormId: SbHapticEffect?) =
        deviceSettingsActions.onHapticEffectPreview(macAddress, waveFormId)
    override fun onDiscreetModeSet(macAddress: String?, value: Boolean) =
        deviceSettingsActions.onDiscreetModeSet(macAddress, value)
    override fun onAccentColorSet(macAddress: String?, accent: Int, color: SbDeviceColor) =
        deviceSettingsActions.onAccentColorSet(macAddress, accent, color)

    // ---- OnMetronomeNativeCall ----

    override fun nativeGetMetronomeState(): Boolean = mainService?.nativeGetMetronomeState() ?: false
    override fun nativeSetMetronomeRestored(isRestored: Boolean) {}
    override fun onPageChanged(selectedPageIndex: Int) {
        // Preset mode is on for page index 1 and off for any other index.
        mainService?.setPresetMode(selectedPageIndex == 1)
    }
    override fun onNextSongSuccessfullyChanged(deviceAddress: String) {
        metronomeViewModel?.selectNextSong()
    }
    override fun onPreviousSongSuccessfullyChanged(deviceAddress: String) {
        metronomeViewModel?.selectPreviousSong()
    }
    override fun onDeviceNavigation(macAddress: String?) {
        // The address is not used; the settings tab opens.
        onMainNavigationDestinationSelected(MainNavigationDestination.SETTINGS)
    }
    override fun onNativeTap(timestamp: Double, tappingSource: Int) {
        mainService?.nativeTap(timestamp, tappingSource)
    }
    override fun onTappingSBPTappingFlag(enable: Boolean) {}
    override fun onTappingSBPSingleVibration() {
        mainService?.sendSBPSingleVibration()
    }
    override fun onConnectToLastUsedDevice() {
        mainService?.connectToLastUsedDevice()
    }

    // ---- HandleDynamicLinkListener ----

    override fun handleSubscribePlusLink(discountGroupId: String?) {
        openPayWall(0)
    }
    override fun onHandleLinkLibrarySongSuccess(song: Song?) {
        // Both library link handlers only switch to the library tab; the song or setlist argument
        // is not read here.
        onMainNavigationDestinationSelected(MainNavigationDestination.LIBRARY)
    }
    override fun onHandleLinkLibrarySetlistSuccess(setlist: Setlist?) {
        onMainNavigationDestinationSelected(MainNavigationDestination.LIBRARY)
    }
    override fun onLibraryFull(type: DeepLinkTypes?) {
        // A full library opens the paywall with trigger 0, the same one the subscribe link uses.
        openPayWall(0)
    }
}
