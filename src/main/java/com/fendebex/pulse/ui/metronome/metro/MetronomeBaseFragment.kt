/*
 * Hosts the two-page metronome screen (compose at page 0, load at page 1) and keeps its shared
 * controls in step with the activity-scoped MetronomeViewModel. Input comes from the user,
 * foot-pedal key events, local broadcasts and MetronomeEventHub tab commands. Each handler writes
 * view-model LiveData, and the observers in initObservers push those values back into views and
 * preferences. Most handlers branch on isLoadTab, so the pager's current item decides whether the
 * load or the compose BPM and rhythm are changed. Taps are queued on a channel and forwarded one
 * at a time to the native layer through MainActivity.metronomeNativeCall.
 */
package com.fendebex.pulse.ui.metronome.metro

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.widget.ViewPager2
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.analytics.SbAnalytics
import com.fendebex.commons.R as CommonR
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.RhythmUtilities
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.commons.util.snackbar_manager.SnackbarPositioning
import com.fendebex.devices.Rhythm
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.R
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist
import com.fendebex.pulse.databinding.FragmentMetronomeBase1Binding
import com.fendebex.pulse.ui.base.ManagerActivity
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.metronome.contextmenu.ContextMenuManager
import com.fendebex.pulse.ui.metronome.contextmenu.enums.MetronomeModifierType
import com.fendebex.pulse.ui.metronome.dialogs.SubdivisionDialog
import com.fendebex.pulse.ui.metronome.dialogs.TimeSignatureDialog
import com.fendebex.pulse.ui.metronome.events.MetronomeEventHub
import com.fendebex.pulse.ui.metronome.views.FocusedEditText
import com.fendebex.pulse.ui.metronome.views.MetronomeWheelView
import com.fendebex.pulse.ui.settings.app.footpedal.FootPedalButton
import com.fendebex.pulse.ui.settings.app.footpedal.FootPedalFunction
import com.fendebex.pulse.ui.settings.app.wheel.MetronomeWheelPreference
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import com.fendebex.pulse.utilities.BpmLocalizationUtils
import com.fendebex.pulse.utilities.Constants
import com.fendebex.pulse.utilities.HapticClickEffectUtils
import com.fendebex.pulse.utilities.MetronomeConfigChangeSource
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.pulse.utilities.extension.toEditable
import com.fendebex.pulse.utilities.foldables.FoldableWindowInfoManager
import com.fendebex.pulse.utilities.permissions.DefaultSbPermissionCompletionListener
import com.fendebex.pulse.utilities.permissions.SbPermissionCompletionListener
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils
import com.fendebex.pulse.utilities.review_manager.ReviewManager
import com.fendebex.pulse.utilities.safeContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

class MetronomeBaseFragment : BaseMetronomeFragment() {

    companion object {
        @JvmStatic
        var FORCE_TABLET_UI: Boolean? = null

        fun newInstance(): MetronomeBaseFragment = MetronomeBaseFragment()
    }

    lateinit var binding: FragmentMetronomeBase1Binding
    lateinit var metronomeBaseTabsPagerAdapter: MetronomeBaseTabsPagerAdapter

    /**
     * Shared with the host activity through activityViewModels, so values written here survive
     * this fragment's view being destroyed and recreated, for example by the detach/attach done on
     * fold changes.
     */
    val metronomeViewModel: MetronomeViewModel by activityViewModels()

    /**
     * Pending accessibility announcement of the BPM text; kept so that a newer BPM can cancel it
     * before it runs.
     */
    private var accessibilityBpmRunnable: Runnable? = null
    /**
     * Pending debounced update of the BPM text views, replaced on every setBpmToViews call.
     */
    private var updateRunnable: Runnable? = null
    /**
     * Haptic feedback launched for the last wheel step; it is cancelled before a new one starts.
     */
    private var vibrationJob: Job? = null
    /**
     * Page index of the load tab; isLoadTab compares the pager's current item against it.
     */
    private val pagerOnLoadIndex = 1
    /**
     * Page index of the compose tab; it also seeds modalPageIndex.
     */
    private var pagerOnComposeIndex = 0
    /**
     * Compose state read by the modal top bar, so assigning it in onPageSelected recomposes the
     * bar with the new selection.
     */
    private var modalPageIndex by mutableIntStateOf(pagerOnComposeIndex)
    /**
     * Set when a replayed tab event exists at view creation; while true, onPageSelected only syncs
     * the radio buttons until the pager reaches pendingPageRestore.
     */
    private var isRestoringState = false
    /**
     * Page the restore is waiting for (1 for load, 0 for compose), or -1 when no restore is
     * pending.
     */
    private var pendingPageRestore: Int = -1
    /**
     * Layout mode chosen by the last onCreateView; it stays null until the first view is made,
     * which keeps the fold observer from recreating the view on its first value.
     */
    private var lastUsedSw720: Boolean? = null
    private var resetJob: Job? = null
    internal var tapJob: Job? = null
    internal var blinkHandler: Handler? = null

    val DIALOG_REQUEST_CODE = "dialog"

    /**
     * Scope for tap handling on the main dispatcher; SupervisorJob keeps one failed child from
     * cancelling the other tap jobs. It is cancelled in onDestroy.
     */
    private val tapScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Unlimited capacity means send never suspends, so taps arriving faster than processTaps
     * forwards them are queued with their original timestamps.
     */
    internal val tapQueue = Channel<TapItem>(Channel.UNLIMITED)
    private val tapHandler = Handler(Looper.getMainLooper())

    /**
     * Posted two seconds after the last tap to clear the tap helper, so the next tap starts a new
     * tempo measurement.
     */
    private val mResetTapTask = Runnable {
        tapScope.launch {
            metronomeViewModel.tapHelper.resetTapHelper()
        }
    }

    /**
     * Triggers one native vibration and raises the native tapping flag; resetTappingParams,
     * onDetach and onDestroy remove it from blinkHandler.
     */
    internal var mBlinkBeforeStart = Runnable {
        (requireActivity() as MainActivity).metronomeNativeCall?.onTappingSBPSingleVibration()
        (requireActivity() as MainActivity).metronomeNativeCall?.onTappingSBPTappingFlag(true)
    }

    private val uiUpdateHandler = Handler(Looper.getMainLooper())
    private val bpmAccessibilityHandler = Handler(Looper.getMainLooper())
    /**
     * Last BPM text that was actually announced; announceBpmForAccessibility skips a text equal to
     * it.
     */
    private var lastAnnouncedBpmText: String? = null
    /**
     * Set on a finger-down on either radio button and cleared once the checked-change listener has
     * handled it, so that listener can tell user taps from isChecked changes made in code.
     */
    private var userToggled = false

    // Receives metronome state changes broadcast by the service and connected devices
    private val bReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Dispatches on the intent action. The load tab changes loadBpm/loadRhythm and the compose
        // tab changes composeBpm/composeRhythm, because every setter used here branches on
        // isLoadTab.
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.fendebex.pulse.SUBDIVISIONS_RECEIVED" -> {
                    // The first element of the received array is the subdivision applied; any
                    // further elements are ignored.
                    val subdivisions = intent.getIntArrayExtra("com.fendebex.pulse.SUBDIVISIONS_CHANGE")
                    // FROM_DEVICE keeps setSubdivisionForTab from raising subDivisionChanged for a
                    // change the device already holds.
                    setSubdivision(subdivisions!![0], MetronomeConfigChangeSource.FROM_DEVICE)
                    if (isLoadTab()) {
                        metronomeViewModel.tempMode.value = true
                    }
                }

                "com.fendebex.pulse.TICK" -> {
                    // Missing extras fall back to duration 1, measure 1, color 3 and accent true.
                    val duration = intent.getIntExtra("com.fendebex.pulse.DURATION", 1)
                    val measure = intent.getIntExtra("com.fendebex.pulse.MEASURE", 1)
                    val color = intent.getIntExtra("com.fendebex.pulse.COLOR", 3)
                    val accentStatus = intent.getBooleanExtra("com.fendebex.pulse.ACCENT_STATUS", true)
                    val downBeatTriggered =
                        intent.getBooleanExtra("com.fendebex.pulse.DOWN_BEAT_TRIGGERED", false)
                    // Ticks are dropped until the count-in status reports processed; after that,
                    // an unaccented tick keeps its timing but gets TICK_COLOR_NULL, which the
                    // tickBean observer skips.
                    if (metronomeViewModel.getCountInProcessedStatus()) {
                        if (accentStatus) {
                            metronomeViewModel.tickBean.value =
                                TickBean(duration, measure, color, downBeatTriggered)
                        } else {
                            metronomeViewModel.tickBean.value =
                                TickBean(duration, measure, Constants.TICK_COLOR_NULL, downBeatTriggered)
                        }
                    }
                }

                "com.fendebex.pulse.BPM_RECEIVED" -> {
                    // Missing BPM defaults to 120; the value goes to loadBpm or composeBpm
                    // depending on the visible tab.
                    val bpm = intent.getFloatExtra("com.fendebex.pulse.BPM_CHANGE", 120.0f)
                    if (isLoadTab()) {
                        // Writing only when the value differs avoids re-triggering the BPM
                        // observers for an unchanged tempo.
                        if (metronomeViewModel.loadBpm.value != bpm) {
                            // Set before the value changes so that code reacting to loadBpm can
                            // see the change came from the service.
                            metronomeViewModel.isBpmFromService = (true)
                            metronomeViewModel.loadBpm.value = bpm
                            refreshTempModeForCurrentTab()
                        }
                    } else if (metronomeViewModel.composeBpm.value != bpm) {
                        metronomeViewModel.isBpmFromService = (true)
                        metronomeViewModel.composeBpm.value = bpm
                    }
                }

                "com.fendebex.pulse.SONG_RECEIVED" -> {
                    // The byte picks the direction: 1 selects the next song, 2 the previous song,
                    // and any other value only stops playback on the load tab.
                    val songChange = intent.getByteExtra("com.fendebex.pulse.SONG_CHANGE", 0.toByte())
                    if (isLoadTab()) {
                        // Playback is stopped before any song change; on the compose tab this
                        // broadcast is ignored.
                        metronomeViewModel.isPlaying.value = false
                        if (songChange == 1.toByte()) {
                            metronomeViewModel.selectNextSong()
                            val connectedDevices = metronomeViewModel.devices.value
                            if (connectedDevices != null && connectedDevices.isNotEmpty()) {
                                // Only the first key of the devices map is told about the
                                // successful change, even when several devices are connected.
                                val address = connectedDevices.keys.first()
                                (requireActivity() as MainActivity).metronomeNativeCall
                                    ?.onNextSongSuccessfullyChanged(address)
                            }
                        } else if (songChange == 2.toByte()) {
                            metronomeViewModel.selectPreviousSong()
                            val connectedDevices = metronomeViewModel.devices.value
                            if (connectedDevices != null && connectedDevices.isNotEmpty()) {
                                val address = connectedDevices.keys.first()
                                (requireActivity() as MainActivity).metronomeNativeCall
                                    ?.onPreviousSongSuccessfullyChanged(address)
                            }
                        }
                    }
                }

                "com.fendebex.pulse.TIMESIGNATURE_RECEIVED" -> {
                    // Missing numerator or denominator defaults to 4, giving 4/4.
                    val numerator = intent.getIntExtra("com.fendebex.pulse.NUMERATOR_CHANGE", 4)
                    val denominator = intent.getIntExtra("com.fendebex.pulse.DENOMINATOR_CHANGE", 4)
                    setTimeSignature(numerator, denominator, MetronomeConfigChangeSource.FROM_DEVICE)
                    if (isLoadTab()) {
                        metronomeViewModel.tempMode.value = true
                    }
                }

                "com.fendebex.pulse.ACCENTS_RECEIVED" -> {
                    // Accents are stored in the view model and persisted, whichever tab is
                    // visible; a missing extra makes the persist call throw on the null check.
                    metronomeViewModel.newAccents.value =
                        intent.getIntArrayExtra("com.fendebex.pulse.ACCENTS_CHANGE")
                    SharedPreferencesUtils.setAccents(
                        this@MetronomeBaseFragment.context,
                        metronomeViewModel.newAccents.value!!
                    )
                    if (isLoadTab()) {
                        metronomeViewModel.tempMode.value = true
                    }
                }

                "com.fendebex.pulse.ACTION_METRONOME_ON_OFF" -> {
                    // Missing extra is read as off.
                    val isOn = intent.getBooleanExtra("com.fendebex.pulse.METRONOME_ON_OFF", false)
                    // isFromJni is set before isPlaying so observers can tell this change came
                    // from outside the UI; an equal value is not rewritten.
                    if (metronomeViewModel.isPlaying.value != isOn) {
                        metronomeViewModel.isFromJni = (true)
                        metronomeViewModel.isPlaying.value = isOn
                    }
                    // The button's pressed state follows the broadcast even when isPlaying already
                    // matched.
                    binding.mbPlayButton.setButtonPressed(isOn)
                }
            }
        }
    }

    /**
     * Reads settings once per fragment creation and seeds view-model fields that later handlers
     * consult, such as footPedalEnable in the pedal observers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The context-menu manager is fetched with the current play state; a null isPlaying counts
        // as stopped.
        val isMetronomePlaying = metronomeViewModel.isPlaying.value ?: false
        metronomeViewModel.contextMenuManager = (ContextMenuManager.getInstance(isMetronomePlaying))
        metronomeViewModel.footPedalEnable = (
            SharedPreferencesUtils.getBoolean(requireContext(), "foot_pedal_enabled", false)
        )

        metronomeViewModel.countInEnabled = (
            SharedPreferencesUtils.getBoolean(requireContext(), "metronome_count_in_enabled", false)
        )

        metronomeViewModel.countSongInBackground()
    }

    /**
     * Registers the broadcast receiver and builds blinkHandler each time the fragment starts.
     */
    override fun onStart() {
        super.onStart()
        // Prevent duplicate registration
        try {
            // Unregistering first makes a repeated onStart leave only one registration; the
            // exception raised when it was not registered is swallowed.
            safeContext()?.unregisterReceiver(bReceiver)
        } catch (_: Exception) {
            // Receiver not registered, ignore
        }

        // Register the metronome broadcast receiver using ContextUtils
        safeContext()?.let { context ->
            ContextUtils.registerToLocalReceiver(context, bReceiver, makeIntentFilter())
        }

        // blinkHandler uses the calling thread's looper and stays null if that thread has none.
        val looper: Looper? = Looper.myLooper()
        blinkHandler = if (looper != null) Handler(looper) else null
    }

    /**
     * Picks the layout once per view creation; both layouts are bound through the same binding
     * class, so they must share view ids.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The fold observer in onViewCreated compares later values against this to decide whether
        // to rebuild the view.
        lastUsedSw720 = FoldableWindowInfoManager.shouldUseSw720(FoldableWindowInfoManager.currentFoldingFeature)
        // tablet UI
        binding = if (lastUsedSw720 == true) {
            FragmentMetronomeBase1Binding.bind(inflater.inflate(R.layout.fragment_metronome_base_fold, container, false))
        } else {
            FragmentMetronomeBase1Binding.inflate(inflater, container, false)
        }
        return binding.root
    }

    /**
     * Wiring order matters: the pager and its adapter exist before the page callback, observers
     * and click handlers, and the first restoreMetronomeConfiguration call runs after
     * initParameters has seeded the BPM values.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The activity toolbar is hidden while this screen shows.
        activity?.findViewById<Toolbar>(R.id.toolbar)?.visibility = View.GONE
        initialiseViewPager()
        initialiseModalTopBar()
        metronomeViewModel.initialised = (true)
        // Starting with the compose radio button checked matches the pager's default item 0.
        binding.rbCreate.isChecked = true

        // Handles every page change, whether from a swipe, the radio group, the top bar or an
        // event-hub command.
        binding.vpMetronome.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                modalPageIndex = position
                metronomeViewModel.currentTabPosition = (position)
                // During a restore, pages passed on the way are only reflected in the radio
                // buttons and prev/next visibility; playback, selectedPage and the native side are
                // left alone.
                if (isRestoringState) {
                    // Reaching the awaited page finishes the restore: selectedPage and the radio
                    // button are set, the configuration is restored once, and the restore flags
                    // are cleared.
                    if (position == pendingPageRestore) {
                        metronomeViewModel.selectedPage = (position)
                        if (pendingPageRestore == 0) binding.rbCreate.isChecked = true
                        else binding.rbLoad.isChecked = true

                        restoreMetronomeConfiguration()

                        isRestoringState = false
                        pendingPageRestore = -1
                        return
                    } else {
                        if (position == 0) {
                            binding.rbCreate.isChecked = true
                            hidePrevNextButtons()
                        } else {
                            binding.rbLoad.isChecked = true
                            val loadedSetList = metronomeViewModel.loadedSetList.value
                            if (loadedSetList != null && loadedSetList.getSongs().size > 1) {
                                showPrevNextButtons()
                            } else {
                                hidePrevNextButtons()
                            }
                        }
                        return
                    }
                }
                // A real tab switch stops playback and records the new page; selecting the page
                // already recorded skips this block but still restores the configuration below.
                if (metronomeViewModel.selectedPage != position) {
                    if (metronomeViewModel.isPlaying.value == true) metronomeViewModel.isPlaying.value = false
                    metronomeViewModel.selectedPage = (position)

                    if (position == 0) {
                        if (!binding.rbCreate.isChecked) binding.rbCreate.isChecked = true
                        // Hide temp BPM view when switching to compose tab
                        binding.tempBPMView.visibility = View.GONE
                        hidePrevNextButtons()

                        // Emit to centralized event hub
                        MetronomeEventHub.emitMetronomeTab(false, false)
                    } else {
                        if (!binding.rbLoad.isChecked) binding.rbLoad.isChecked = true
                        // Show prev/next buttons only for a setlist with more than one song
                        val loadedSetList = metronomeViewModel.loadedSetList.value
                        if (loadedSetList != null && loadedSetList.getSongs().size > 1) {
                            showPrevNextButtons()
                        } else {
                            hidePrevNextButtons()
                        }

                        // Emit to centralized event hub
                        MetronomeEventHub.emitMetronomeTab(true, false)
                    }

                    (activity as MainActivity).metronomeNativeCall?.onPageChanged(position)
                }
                // Runs for every non-restore selection, so the rhythm and BPM of the newly visible
                // tab are pushed to the views and the native side again.
                restoreMetronomeConfiguration()
                refreshTempModeForCurrentTab()
            }
        })

        // Observers are attached before initParameters so the BPM values it writes are shown at
        // once.
        initObservers()
        initParameters()
        initClickAndGestures()
        initDeviceStatusView()
        initialiseModalBackNavigation()
        restoreMetronomeConfiguration()

        // Registering metronome play button to the SnackbarPositioning singleton to avoid snackbars
        // showing on top of controls.
        SnackbarPositioning.registerBottomControl(binding.mbPlayButton)
        // Both bottom controls are registered so snackbars are placed clear of them.
        SnackbarPositioning.registerBottomControl(binding.mbTapBtn)

        // Applying necessary padding when keyboard is visible
        val initialRootPadding = binding.root.paddingTop
        // Initial paddings are captured once outside the listener, so repeated inset dispatches
        // add insets to the same base instead of piling up.
        val initialRootBottomPadding = binding.root.paddingBottom
        val spacingExtra = resources.getDimensionPixelSize(CommonR.dimen.spacing_16dp)
        val originalBottomPadding = binding.etBpm.paddingBottom

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom / 3
            val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val displayCutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
            val navBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())

            // Apply the larger of status bar or display cutout top
            val topInset = Math.max(statusBarInsets.top, displayCutoutInsets.top)
            // For a 63 px status bar and an 80 px cutout the top inset is 80, added to the
            // original top padding.
            val paddingTop = initialRootPadding + topInset
            // Bottom padding is the original padding, a fixed 16dp spacing and the navigation bar
            // height.
            val bottomPadding = initialRootBottomPadding + spacingExtra + navBarInsets.bottom

            // Apply consolidated padding to the root view at once
            v.setPadding(
                v.paddingLeft,
                paddingTop,
                v.paddingRight,
                bottomPadding
            )

            // Apply IME padding to the editor
            val paddedEditText = binding.etBpm
            paddedEditText.setPadding(
                paddedEditText.paddingLeft,
                paddedEditText.paddingTop,
                paddedEditText.paddingRight,
                originalBottomPadding + imeHeight
            )

            // Insets are returned unconsumed so child views still receive them.
            insets
        }
        // Requests a dispatch so the listener runs without waiting for the next system inset
        // change.
        ViewCompat.requestApplyInsets(binding.root)

        // The replay cache holds the last tab command, so a recreated view can learn which tab was
        // showing before.
        val currentTabEvent = MetronomeEventHub.metronomeTab.replayCache.firstOrNull()
        if (currentTabEvent != null) {
            isRestoringState = true
            // Load maps to page 1 and compose to page 0, matching pagerOnLoadIndex and
            // pagerOnComposeIndex.
            pendingPageRestore = if (currentTabEvent.isOnLoadTab) 1 else 0
        }

        // When the fold state flips the layout mode, the fragment is detached and reattached right
        // away, which destroys this view and runs onCreateView again with the new layout. Values
        // equal to the last mode do nothing.
        FoldableWindowInfoManager.foldingFeature.observe(viewLifecycleOwner) { feature ->
            val newMode = FoldableWindowInfoManager.shouldUseSw720(feature)
            if (lastUsedSw720 != null && lastUsedSw720 != newMode) {
                parentFragmentManager.beginTransaction()
                    .detach(this@MetronomeBaseFragment)
                    .commitNowAllowingStateLoss()
                parentFragmentManager.beginTransaction()
                    .attach(this@MetronomeBaseFragment)
                    .commitNowAllowingStateLoss()
            }
        }

        // Deferred by 200 ms so the pager and adapter have laid out before the tab from the
        // replayed event is applied; the handler needs a looper on the calling thread.
        Handler(Looper.myLooper()!!).postDelayed({
            restoreInitialMetronomeTab(currentTabEvent)
        }, 200)

        // Collect only while the view is at least STARTED
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, and the flow's replay then
            // re-delivers the last command.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Commands move the pager without animation; the resulting onPageSelected does the
                // tab bookkeeping.
                MetronomeEventHub.metronomeTab.collect { command ->
                    val position = if (command.isOnLoadTab) pagerOnLoadIndex else pagerOnComposeIndex
                    // Skipping the current page avoids a redundant page change when the command
                    // matches what is shown.
                    if (binding.vpMetronome.currentItem != position) {
                        binding.vpMetronome.setCurrentItem(position, false)
                    }
                }
            }
        }
    }

    /**
     * Called when the service connects so the restored rhythm and BPM reach the metronome.
     */
    fun onSbServiceConnected() {
        restoreMetronomeConfiguration()
    }

    /**
     * Both pages are kept alive by offscreenPageLimit, so switching tabs does not recreate the
     * page fragments.
     */
    private fun initialiseViewPager() {
        binding.vpMetronome.apply {
            metronomeBaseTabsPagerAdapter = MetronomeBaseTabsPagerAdapter(this@MetronomeBaseFragment)
            adapter = metronomeBaseTabsPagerAdapter
            offscreenPageLimit = 2
        }
    }

    /**
     * The Compose top bar takes the page index from modalPageIndex and the tracking visibility
     * from the registration LiveData; the disposal strategy ties the composition to the view
     * tree's lifecycle.
     */
    private fun initialiseModalTopBar() {
        val mainActivity = requireActivity() as MainActivity
        val sbViewModel = mainActivity.obtainSBViewModel()
        val isRegisteredLiveData = sbViewModel.getObservableIsUserRegistered()
        binding.metronomeModalTopBar.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        binding.metronomeModalTopBar.setContent {
            // ParseUtilities.isRegistered gives the initial value until the LiveData emits.
            val isRegistered by isRegisteredLiveData.observeAsState(ParseUtilities.isRegistered())
            MetronomeModalTopBar(
                selectedPage = modalPageIndex,
                showTrack = isRegistered,
                onClose = CloseMetronomeModalFromHeader(mainActivity),
                onTrack = OpenTrackingFromMetronomeModal(mainActivity),
                onPageSelected = {
                    if (binding.vpMetronome.currentItem != it) {
                        // Selecting a tab in the top bar scrolls the pager with animation;
                        // onPageSelected then updates modalPageIndex and the rest of the screen.
                        binding.vpMetronome.setCurrentItem(it, true)
                    }
                }
            )
        }
    }

    private fun initialiseModalBackNavigation() {
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, false) {
            (requireActivity() as MainActivity).closeMetronomeModalFromHeader()
        }
    }

    /**
     * The device status view starts hidden; its observers and click handler still update it.
     */
    private fun initDeviceStatusView() {
        binding.svStatus.gone()
    }

    private fun initClickAndGestures() {
        binding.apply {
            BpmLocalizationUtils.configureBpmEditText(etBpm)

            // Returning false lets the radio button handle the touch normally; the listener only
            // marks the coming check change as user-made.
            rbCreate.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) userToggled = true
                false
            }
            rbLoad.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) userToggled = true
                false
            }

            // Tab changes from the radio group are ignored while the BPM keyboard is showing, and
            // also while editBpmKeyboardDisplayed has no value.
            rgCreateLoad.setOnCheckedChangeListener { _, checkedId ->
                if (metronomeViewModel.editBpmKeyboardDisplayed.value == false) {
                    if (checkedId == R.id.rbCreate) {
                        // The pager is moved before onMetronomeTabSelected, so inside it the
                        // current item already equals the target: it emits only for user taps and
                        // its own pause branch does not fire, which is why the pause is done here.
                        if (vpMetronome.currentItem != 0) {
                            vpMetronome.setCurrentItem(0)
                            if (metronomeViewModel.isPlaying.value != false && userToggled) metronomeViewModel.isPlaying.value = false
                            onMetronomeTabSelected(pagerOnComposeIndex, userToggled, true)
                            userToggled = false
                        }
                    } else if (checkedId == R.id.rbLoad) {
                        if (vpMetronome.currentItem != 1) {
                            vpMetronome.setCurrentItem(1)
                            if (metronomeViewModel.isPlaying.value != false && userToggled) metronomeViewModel.isPlaying.value = false
                            onMetronomeTabSelected(pagerOnLoadIndex, userToggled, true)
                            userToggled = false
                        }
                    }
                }
            }

            // The announcement reads isPlaying after the toggle, so it names the new state.
            mbPlayButton.setOnClickListener {
                handleClickPlayButton()
                announcePlayPauseForAccessibility()
            }

            vWheel.setTickListener(object : MetronomeWheelView.OnWheelListener {
                // Load-tab changes set loadBpm at once and turn temp mode on only when accents or
                // BPM differ from the loaded song; compose-tab changes are posted and reach
                // observers on a later main-thread pass.
                override fun onBpmSet(bpm: Int) {
                    if (isLoadTab()) {
                        metronomeViewModel.apply {
                            loadBpm.value = bpm.toFloat()
                            if (!checkAccentsAndBpmAreSame()) {
                                tempMode.value = true
                            } else {
                                tempMode.value = false
                            }
                        }
                    } else {
                        metronomeViewModel.apply {
                            composeBpm.postValue(bpm.toFloat())
                        }
                    }
                    // Each wheel step cancels the previous haptic launch before starting a new
                    // one.
                    vibrationJob?.cancel()
                    vibrationJob = CoroutineScope(Dispatchers.Main).launch {
                        safeContext()?.let {
                            HapticClickEffectUtils.getInstance(it).performClickEffect()
                        }
                    }
                }
            })

            etBpm.listener = (object : FocusedEditText.KeyboardListener {
                override fun onStateChanged(bpmEditText: FocusedEditText, showing: Boolean) {
                    metronomeViewModel.apply {
                        // Closing the keyboard commits whatever was typed, so leaving the editor
                        // without pressing enter still applies the BPM.
                        if (!showing) {
                            etBpm.clearFocus()
                            handleBpmInput(etBpm.text.toString())
                        }
                        editBpmKeyboardDisplayed.value = showing
                    }
                }
            })

            // Enter commits the input and closes the keyboard; returning true consumes the key so
            // the editor does not handle it further.
            etBpm.setOnKeyListener { _, keyCode, event ->
                if (KeyEvent.ACTION_DOWN == event.action && keyCode == KeyEvent.KEYCODE_ENTER) {
                    handleBpmInput(etBpm.text.toString())
                    hideSoftwareKeyboard()
                    etBpm.clearFocus()
                    return@setOnKeyListener true
                }
                false
            }

            // Tap presses go through the same queued path as wearable and pedal taps.
            mbTapBtn.setOnClickListener { tapAndSetBpm() }

            mbNextButton.setOnClickListener { metronomeViewModel.selectNextSong() }

            mbPrevButton.setOnClickListener { metronomeViewModel.selectPreviousSong() }

            tempBPMView.setOnClickListener { if (isLoadTab()) showTempBPMDialog() }

            vLeftArrow.setOnClickListener {
                val context = safeContext()
                // Haptic feedback plays only when the wheel reports that the arrow step was
                // applied.
                if (context != null && vWheel.arrowClicked(MetronomeWheelView.LEFT)) {
                    HapticClickEffectUtils.getInstance(context).performClickEffect()
                }
            }

            vLRightArrow.setOnClickListener {
                if (vWheel.arrowClicked(MetronomeWheelView.RIGHT)) {
                    safeContext()?.let {
                        HapticClickEffectUtils.getInstance(it).performClickEffect()
                    }
                }
            }

            // Counts devices stored in the local datastore, then picks an action: exactly one
            // connected device opens its navigation with its MAC address, several connected
            // devices open navigation with null, and none connected either reconnects to the last
            // used device (stored count not zero) or opens navigation with null.
            svStatus.setOnClickListener {
                val query = ParseQuery.getQuery<ParseObject>("devices")
                query.fromLocalDatastore()
                // The query error passed to the callback is ignored; only the count is used.
                query.countInBackground { count, _ ->
                    val connectState = if (metronomeViewModel.devices.value != null) metronomeViewModel.devices.value?.keys?.size ?: 0 else 0
                    // With one connected device, the last value of the devices map supplies the
                    // address.
                    if (connectState == 1) {
                        val mac = metronomeViewModel.devices.value?.values?.last()
                        (requireActivity() as MainActivity).metronomeNativeCall?.onDeviceNavigation(mac?.macAddress)
                    } else if (connectState > 1) {
                        (requireActivity() as MainActivity).metronomeNativeCall?.onDeviceNavigation(null)
                    } else {
                        if (count != 0) {
                            connectToLastUsedDevice()
                        } else {
                            (requireActivity() as MainActivity).metronomeNativeCall?.onDeviceNavigation(null)
                        }
                    }
                }
            }
        }
    }

    // Native interface to tap metronome
    fun tapAndSetBpm(isFromWearable: Boolean = false) {
        // The timestamp is taken at call time, before the coroutine runs, so queueing delays do
        // not shift it.
        val tapTime = System.currentTimeMillis()
        tapScope.launch {
            // A new tap cancels the pending reset, so the tap helper is cleared only after two
            // seconds without taps.
            resetJob?.cancel()
            tapQueue.send(TapItem(tapTime, isFromWearable))
            // Starts the consumer when none is running; a null tapJob counts as not running.
            if (tapJob?.isActive != true) {
                processTaps(isFromWearable)
            }
            // The reset is launched as a child of this coroutine, and on expiry posts
            // mResetTapTask to the main handler.
            resetJob = launch {
                delay(2000L)
                tapHandler.post(mResetTapTask)
            }
        }
    }

    /**
     * Consumes the tap queue for as long as the job is active, sending each tap to the native
     * layer as a millisecond timestamp in a double and a source flag of 1 for wearable and 0
     * otherwise.
     */
    private fun processTaps(isFromWearable: Boolean) {
        tapJob = tapScope.launch {
            try {
                while (isActive) {
                    // Suspends while the queue is empty, so the loop idles between bursts of taps
                    // instead of finishing.
                    val tapData = tapQueue.receive()
                    // The activity is looked up per tap; a tap that arrives while no MainActivity
                    // is attached is dropped.
                    withContext(Dispatchers.Main) {
                        (activity as? MainActivity)?.metronomeNativeCall?.onNativeTap(
                            tapData.time.toDouble(),
                            if (tapData.fromWearable) 1 else 0
                        )
                    }
                    // Forwarded taps are spaced at least 50 ms apart; three taps queued together
                    // reach native code over about 100 ms but keep their own timestamps.
                    delay(50L)
                }
            } catch (_: CancellationException) {
                // Tap processing stopped
            }
        }
    }

    /**
     * A preroll while stopped shows the armed play icon untinted; otherwise the pause icon is set,
     * and the pressed state follows isPlaying.
     */
    internal fun updatePlayButtonVisual(isPlaying: Boolean, isPreroll: Boolean) {
        val showArmedPlay = isPreroll && !isPlaying
        binding.mbPlayButton.setImagePressed(
            drawableRes = if (showArmedPlay) R.drawable.metronome_button_ableton_play
            else R.drawable.metronome_button_pause,
            removeTint = showArmedPlay
        )
        binding.mbPlayButton.setButtonPressed(isPlaying)
    }

    /**
     * isPlaying and aPresetIsLoaded must hold values here, as both are read with non-null
     * assertions.
     */
    private fun handleClickPlayButton() {
        // While tracking is on, starting playback on the load tab records the loaded song in the
        // tracking list before the toggle below.
        if (TrackingManager.isTrackingGoingOn(requireActivity())) {
            val currentIsPlaying = metronomeViewModel.isPlaying.value!!

            if (!currentIsPlaying) {
                if (isLoadTab() && metronomeViewModel.loadedSong.value != null) {
                    val loadedSong = metronomeViewModel.loadedSong.value ?: return
                    TrackingManager.updateItemInSongsPlayedList(
                        requireActivity(),
                        loadedSong.uniqueId,
                        loadedSong.name
                    )
                }
            }
        }

        val hasPresetLoaded = metronomeViewModel.aPresetIsLoaded.value!!

        // The compose tab always toggles; the load tab toggles only with a preset loaded. Each
        // toggle also clears tap state.
        if (hasPresetLoaded || isComposeTab()) {
            metronomeViewModel.isPlaying.value = !metronomeViewModel.isPlaying.value!!
            resetTappingParams()
            val currentIsPlaying = metronomeViewModel.isPlaying.value!!
            // Stopping playback is the point where an in-app review may be requested; the
            // preference can force the review path.
            if (!currentIsPlaying) {
                val reviewActivity = requireActivity() as AppCompatActivity
                val isForceReview = SharedPreferencesUtils.getBoolean(requireActivity(), "in_app_review_test_status", false)
                ReviewManager(reviewActivity, isForceReview).checkAndTriggerReview(
                    clickedYes = {},
                    noInAppReviewWillTrigger = {}
                )
            }
            return
        }

        // Load tab with nothing loaded: playback is forced off, the button is unpressed and a
        // snackbar explains why.
        if (!hasPresetLoaded && isLoadTab()) {
            metronomeViewModel.isPlaying.value = false
            binding.mbPlayButton.setButtonPressed(false)
            showNoRhythmsMessage()
            return
        }
    }

    /**
     * Seeds the BPM LiveData from preferences, matches isPlaying to the service state held by the
     * activity, and wires the tap helper's callbacks.
     */
    private fun initParameters() {
        metronomeViewModel.apply {
            // Defaults are 120 BPM for compose and 30 BPM for load when nothing was stored.
            composeBpm.value = SharedPreferencesUtils.getFloat(
                context,
                "last_set_bpm",
                120.0f
            )
            loadBpm.value = SharedPreferencesUtils.getFloat(
                context,
                "last_set_bpm_preset",
                30.0f
            )

            // Written only when it differs, so the isPlaying observer is not fired for an
            // unchanged state.
            if (isPlaying.value != (activity as MainActivity).metronomePlayingFromSBService)
                isPlaying.value = (activity as MainActivity).metronomePlayingFromSBService

            abletonLinkEnabled.value =
                SharedPreferencesUtils.getBoolean(context, "ableton_link_enabled", false)

            // abletonLinkEnabled must hold a value here; the connection state is copied only when
            // the feature is on.
            if (abletonLinkEnabled.value!!) abletonLinkConnected.value =
                (activity as MainActivity).isAbletonLinkConnected

            // Tap results go to the visible tab; on the load tab temp mode is set first so the
            // loaded song counts as changed.
            tapHelper.setOnTapInterface(object : TapHelper.TapInterface {
                override fun onTapTempoChanged(tempo: Float) {
                    if (isComposeTab()) {
                        composeBpm.value = tempo
                    } else {
                        tempMode.value = true
                        loadBpm.value = tempo
                    }
                }

                override fun showKeepTapping(toShow: Boolean) {
                    showKeepTappingMessage(toShow)
                }
            })

            // Clears leftover taps so the first tap after view creation starts a fresh
            // measurement.
            tapHelper.resetTapHelper()
        }
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so each one stops with the view and is
     * attached again when the view is recreated.
     */
    private fun initObservers() {
        metronomeViewModel.apply {
            tickBean.observe(viewLifecycleOwner) { tickBean: TickBean ->
                if (binding.vWheel.selectedWheel != MetronomeWheelPreference.Default) {
                    // With a non-default wheel, an unmuted tick that has a color flashes all five
                    // controls for the tick's timeout.
                    if (isMuted.value == false && tickBean.color != Constants.TICK_COLOR_NULL) {
                        binding.mbNextButton.tick(tickBean.timeout.toFloat(), tickBean.color)
                        binding.mbPrevButton.tick(tickBean.timeout.toFloat(), tickBean.color)
                        binding.mbPlayButton.tick(tickBean.timeout.toFloat(), tickBean.color)
                        binding.mbTapBtn.tick(tickBean.timeout.toFloat(), tickBean.color)
                        binding.vWheel.tick(tickBean.timeout.toFloat(), tickBean.color)
                    }
                }
            }

            isPlaying.observe(viewLifecycleOwner) {
                updatePlayButtonVisual(it, abletonPreroll.value == true)

                binding.mbPlayButton.contentDescription = playPauseAnnouncement(it)
                // Any play-state change clears the keep-tapping message and pending tap resets.
                resetTappingParams()
            }

            // Compose BPM is handled only while the compose tab shows; the load tab's handler
            // below mirrors it.
            composeBpm.observe(viewLifecycleOwner) {
                if (isComposeTab()) {
                    // The raw BPM is stored, while the display value is computed from the
                    // prescalar and the BPM limits; the wheel gets the raw value.
                    SharedPreferencesUtils.setFloat(context, "last_set_bpm", it)
                    // abletonLinkConnected and the prescalar must hold values here, as both are
                    // read with non-null assertions.
                    bpmPrescalar.value = MetronomeUtils.calculatePreScalar(
                        it.toInt(),
                        abletonLinkConnected.value!!
                    )
                    val bpmCalculated: Float = MetronomeUtils.calculateBPMLimits(
                        it,
                        abletonLinkConnected.value!!,
                        bpmPrescalar.value!!.toInt()
                    )
                    // The first argument drives the text and tempo marking, the second the wheel
                    // position.
                    setBpmToViews(bpmCalculated, it)

                    // Handle delta updates for tempo change context menu
                    contextMenuManager?.let { contextManager ->
                        if (contextManager.modifierType == MetronomeModifierType.TEMPO_CHANGE) {
                            metronomeViewModel.handleUpdateTempoChangeInfoView()
                        }
                    }
                }
            }

            // On the load tab the limited value is persisted, the raw value is written into the
            // loaded rhythm, and both displays get the raw value.
            loadBpm.observe(viewLifecycleOwner) {
                if (isLoadTab()) {
                    bpmPrescalar.value = MetronomeUtils.calculatePreScalar(
                        it.toInt(),
                        abletonLinkConnected.value!!
                    )
                    val bpmCalculated: Float = MetronomeUtils.calculateBPMLimits(
                        it,
                        abletonLinkConnected.value!!,
                        bpmPrescalar.value!!.toInt()
                    )
                    SharedPreferencesUtils.setFloat(context, "last_set_bpm_preset", bpmCalculated)
                    loadRhythm.value?.bpm = it
                    // Temp mode is re-checked after each load BPM change so the save prompt
                    // matches the new value.
                    setBpmToViews(it, it)
                    refreshTempModeForCurrentTab()
                }
            }

            bpmPrescalar.observe(viewLifecycleOwner) {
                // Any prescalar other than 1 is shown with an x prefix, so 2 shows as x2.
                if (it == null || it != 1) {
                    binding.tvPreScaler.visible()
                    binding.tvPreScaler.text = "x$it"
                } else {
                    binding.tvPreScaler.gone()
                }
            }

            // The wheel's maximum is 999 BPM while the link is connected and 400 otherwise.
            abletonLinkConnected.observe(viewLifecycleOwner) {
                if (it) {
                    binding.vWheel.setMaximumBPM(999)
                } else {
                    binding.vWheel.setMaximumBPM(400)
                }
            }

            // While the time-signature dialog is open the tempo controls fade; they return when
            // the flag is set back to false on dismiss.
            timeSignatureDialogDisplayed.observe(viewLifecycleOwner) { toShow: Boolean ->
                binding.rgCreateLoad.animateToAlpha(toShow)
                binding.svStatus.animateToAlpha(toShow)
                binding.tvItalianTempo.animateToAlpha(toShow)
                binding.etBpm.animateToAlpha(toShow)
                binding.vWheel.animateToAlpha(toShow)
                binding.tvBpm.animateToAlpha(toShow)
                if (toShow) showTimeSignatureDialog()
            }

            subdivisionDialogDisplayed.observe(viewLifecycleOwner) { toShow: Boolean ->
                binding.rgCreateLoad.animateToAlpha(toShow)
                binding.svStatus.animateToAlpha(toShow)
                binding.tvItalianTempo.animateToAlpha(toShow)
                binding.etBpm.animateToAlpha(toShow)
                binding.vWheel.animateToAlpha(toShow)
                binding.tvBpm.animateToAlpha(toShow)
                if (toShow) showSubdivisionDialog()
            }

            // Controls are faded for the context submenu only when external MIDI sync is off, so
            // they do not override the sync overlay's fade.
            openContextSubMenuDialog.observe(viewLifecycleOwner) { toHide: Boolean ->
                if (metronomeViewModel.midiExternalSyncEnabled.value == false) {
                    binding.rgCreateLoad.animateToAlpha(toHide)
                    binding.svStatus.animateToAlpha(toHide)
                    binding.tvBpm.animateToAlpha(toHide)
                    binding.etBpm.animateToAlpha(toHide)
                    binding.vWheel.animateToAlpha(toHide)
                }

            }

            // On the load tab with no setlist or a setlist of one song, the prev/next buttons are
            // left as they are.
            editBpmKeyboardDisplayed.observe(viewLifecycleOwner) { toHide: Boolean ->
                binding.rgCreateLoad.animateToAlpha(toHide)
                binding.svStatus.animateToAlpha(toHide)
                binding.vWheel.animateToAlpha(toHide)
                if (!isComposeTab() && (loadedSetList.value == null || loadedSetList.value!!.getSongs().size <= 1)) {
                    return@observe
                }
                binding.mbNextButton.animateToAlpha(toHide)
                binding.mbPrevButton.animateToAlpha(toHide)
            }

            // Reset to false after opening, so the flag acts as a one-time request and a
            // reobserved true does not reopen the paywall.
            openPaywall.observe(viewLifecycleOwner) { open ->
                if (open) {
                    openPaywallScreen()
                    openPaywall.value = false
                }
            }

            // Recounts devices on every update: isConnecting starts false and turns true when any
            // device's connection state is neither 4 nor 0.
            devices.observe(viewLifecycleOwner) { connectedDevices ->
                metronomeViewModel.deviceCount.value = connectedDevices.keys.size
                metronomeViewModel.isConnecting.value = false
                for (address in connectedDevices.keys) {
                    val device: SbDevice? = connectedDevices[address]
                    device?.let { sbDevice ->
                        if (sbDevice.connectionState == 4) {
                            // Only a device in state 4 without floating-point BPM support sets
                            // hasOlderDevice; this observer never clears it.
                            if (!sbDevice.supportsFloatingPointBPM) {
                                metronomeViewModel.hasOlderDevice.value = true
                            }
                        } else if (sbDevice.connectionState != 0) {
                            metronomeViewModel.isConnecting.value = true
                        }
                    }
                }
            }

            // Reads current LiveData values rather than the emitted flag. The devices observer
            // writes isConnecting on every update, so the status view refreshes after each devices
            // change.
            isConnecting.observe(viewLifecycleOwner) { _: Boolean ->
                run {
                    if (isConnecting.value == true) {
                        binding.svStatus.setConnecting()
                    } else if (deviceCount.value == 0) {
                        binding.svStatus.setConnected(false, false, 0)
                    } else if (deviceCount.value == 1) {
                        // With one device, the last entry of the map supplies the charging flag
                        // and battery level.
                        if (devices.value != null && devices.value!!.isNotEmpty()) {
                            val device = devices.value!!.values.last()
                            binding.svStatus.setConnected(
                                true,
                                device.isCharging,
                                device.batteryPercentage
                            )
                        }
                    } else {
                        // deviceCount must hold a value when more than one device is reported.
                        binding.svStatus.setConnectedToMultiple(deviceCount.value!!)
                    }
                }
            }

            tempMode.observe(viewLifecycleOwner) {
                // The temp view shows only on the load tab with a preset and temp mode on, and
                // stays gone while the keep-tapping message is visible.
                if (isLoadTab() && it && aPresetIsLoaded.value == true)
                    // INVISIBLE rather than GONE in the other cases keeps the view's layout space.
                    binding.tempBPMView.visibility = if (binding.tvKeepTappingView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                else
                    binding.tempBPMView.visibility = View.INVISIBLE
            }

            // A new or cleared setlist re-decides prev/next visibility for the visible tab.
            loadedSetList.observe(viewLifecycleOwner) { loadedSetList ->
                checkSetlistAndSetPreviousAndNextButtons(loadedSetList)
            }

            // Older devices narrow the wheel to 30 to 300 BPM; otherwise the range is 20 to 400.
            hasOlderDevice.observe(viewLifecycleOwner) {
                if (it) {
                    binding.vWheel.setMinimumBPM(30)
                    binding.vWheel.setMaximumBPM(300)
                } else {
                    binding.vWheel.setMaximumBPM(400)
                    binding.vWheel.setMinimumBPM(20)
                }
            }

            // Key-up runs the function mapped to the pedal button and releases its pressed look;
            // unmapped keys and a disabled pedal are ignored.
            footPedalKeyUpEvent.observe(viewLifecycleOwner){keyCode ->
                val button = when(keyCode){
                    KeyEvent.KEYCODE_DPAD_UP -> FootPedalButton.UP_ARROW
                    KeyEvent.KEYCODE_DPAD_DOWN -> FootPedalButton.DOWN_ARROW
                    KeyEvent.KEYCODE_DPAD_LEFT -> FootPedalButton.LEFT_ARROW
                    KeyEvent.KEYCODE_DPAD_RIGHT -> FootPedalButton.RIGHT_ARROW
                    KeyEvent.KEYCODE_SPACE -> FootPedalButton.SPACE
                    KeyEvent.KEYCODE_ENTER -> FootPedalButton.RETURN
                    else -> null
                }
                // The function is looked up per event, so preference changes apply to the next
                // pedal press.
                if (metronomeViewModel.footPedalEnable && button != null) {
                    val function = functionOfPedalButton(button)
                    updateViewStateCorrespondingFootPedalUp(function)
                    handleFootPedalInput(function)
                }
            }

            // Key-down only shows the pressed state; the action waits for key-up, so holding a
            // pedal does not repeat it.
            footPedalKeyDownEvent.observe(viewLifecycleOwner){keyCode ->
                val button = when(keyCode){
                    KeyEvent.KEYCODE_DPAD_UP -> FootPedalButton.UP_ARROW
                    KeyEvent.KEYCODE_DPAD_DOWN -> FootPedalButton.DOWN_ARROW
                    KeyEvent.KEYCODE_DPAD_LEFT -> FootPedalButton.LEFT_ARROW
                    KeyEvent.KEYCODE_DPAD_RIGHT -> FootPedalButton.RIGHT_ARROW
                    KeyEvent.KEYCODE_SPACE -> FootPedalButton.SPACE
                    KeyEvent.KEYCODE_ENTER -> FootPedalButton.RETURN
                    else -> null
                }
                if (metronomeViewModel.footPedalEnable && button != null) {
                    updateViewStateCorrespondingFootPedalDown(functionOfPedalButton(button))
                }
            }

            // The isAdded check keeps a late emission from touching views of a detached fragment.
            midiExternalSyncEnabled.observe(viewLifecycleOwner) {
                if (isAdded) {
                    setExternalSyncCardViewVisible(it)
                }
            }
        }
    }

    /**
     * Prev/next are shown only on the load tab with more than one song; an empty or one-song
     * setlist hides them.
     */
    private fun checkSetlistAndSetPreviousAndNextButtons(loadedSetlist: LoadedParseSetlist?) {
        if (isLoadTab() && loadedSetlist != null && !loadedSetlist.getSongs().isNullOrEmpty() && loadedSetlist.getSongs().size > 1) {
            showPrevNextButtons()
        } else {
            // If a setlist with just one song loads, prev and next buttons should be hidden
            hidePrevNextButtons()
        }
    }

    /**
     * A null value is treated as false. The sync card fades the core controls and disables them
     * together with the BPM editor.
     */
    private fun setExternalSyncCardViewVisible(showExternalSync: Boolean?) {
        val toShowSyncCard = showExternalSync ?: false

        if (toShowSyncCard) {
            binding.layoutMidiExternalSyncOverlay.externalSyncCardView.visible()
        } else {
            binding.layoutMidiExternalSyncOverlay.externalSyncCardView.gone()
        }
        binding.mbPlayButton.animateToAlpha(toShowSyncCard)
        binding.mbTapBtn.animateToAlpha(toShowSyncCard)
        binding.vWheel.animateToAlpha(toShowSyncCard)
        // Prev/next are faded and disabled only on the load tab, where they can be visible.
        if (isLoadTab()) {
            binding.mbNextButton.animateToAlpha(toShowSyncCard)
            binding.mbPrevButton.animateToAlpha(toShowSyncCard)

            binding.mbNextButton.isEnabled = !toShowSyncCard
            binding.mbPrevButton.isEnabled = !toShowSyncCard
        }

        binding.vWheel.isEnabled = !toShowSyncCard
        binding.mbPlayButton.isEnabled = !toShowSyncCard
        binding.mbTapBtn.isEnabled = !toShowSyncCard
        binding.etBpm.isEnabled = !toShowSyncCard
    }


    /**
     * Maps a pedal function to the matching screen action; functions without an action do nothing.
     */
    private fun handleFootPedalInput(function: FootPedalFunction) {
        when(function){
            FootPedalFunction.NEXT_SONG -> metronomeViewModel.selectNextSong()
            FootPedalFunction.PREV_SONG ->  metronomeViewModel.selectPreviousSong()
            FootPedalFunction.BMP_TAP ->  tapAndSetBpm()
            FootPedalFunction.PLAY_PAUSE ->  handleClickPlayButton()
            FootPedalFunction.INC_BPM -> handleChangeBpmByFootPedal(metronomeViewModel.BPM_STEP_BY_FOOT_PEDAL)
            FootPedalFunction.DEC_BPM -> handleChangeBpmByFootPedal(-metronomeViewModel.BPM_STEP_BY_FOOT_PEDAL)
            else -> {}
        }
    }

    /**
     * With a preset loaded on the load tab, the step is added to loadBpm, temp mode is set and the
     * loaded rhythm's BPM is changed in place; loadRhythm must then be non-null.
     */
    private fun handleChangeBpmByFootPedal(changeValue: Int){

        if (isLoadTab() && metronomeViewModel.aPresetIsLoaded.value == true){
            val newBpm = metronomeViewModel.loadBpm.value!! + changeValue
            metronomeViewModel.apply {
                tempMode.value = true
                loadBpm.value = newBpm
                loadRhythm.value!!.bpm = newBpm
            }
        } else {
            // Otherwise the new compose BPM is the current compose BPM times the prescalar plus
            // the step, and composeBpm and bpmPrescalar must hold values.
            val newPrescaledBPM = metronomeViewModel.composeBpm.value!! * metronomeViewModel.bpmPrescalar.value!! + changeValue
            metronomeViewModel.composeBpm.value = (newPrescaledBPM)
        }
    }

    /**
     * Only next, previous and tap have a visible pressed state; other functions leave the views
     * unchanged.
     */
    private fun updateViewStateCorrespondingFootPedalDown(function: FootPedalFunction){
        when(function){
            FootPedalFunction.NEXT_SONG -> binding.mbNextButton.isPressed = true
            FootPedalFunction.PREV_SONG -> binding.mbPrevButton.isPressed = true
            FootPedalFunction.BMP_TAP ->   binding.mbTapBtn.isPressed = true
            else -> {}
        }
    }

    private fun updateViewStateCorrespondingFootPedalUp(function: FootPedalFunction){
        when(function){
            FootPedalFunction.NEXT_SONG -> binding.mbNextButton.isPressed = false
            FootPedalFunction.PREV_SONG -> binding.mbPrevButton.isPressed = false
            FootPedalFunction.BMP_TAP ->   binding.mbTapBtn.isPressed = false
            else -> {}
        }
    }

    /**
     * Reads the function stored for the button, falling back to the button's default function id.
     */
    private fun functionOfPedalButton(pedalButton: FootPedalButton) : FootPedalFunction {
        return FootPedalFunction.fromInt(
            SharedPreferencesUtils.getInt(context, pedalButton.prefKey(), pedalButton.defaultFunctionId())
        )
    }

    private fun hidePrevNextButtons() {
        // Runs only if at least one button is visible; animations are cleared first so a running
        // fade does not act on the hidden views.
        if (binding.mbPrevButton.visibility == View.VISIBLE || binding.mbNextButton.visibility == View.VISIBLE){
            binding.mbPrevButton.clearAnimation()
            binding.mbNextButton.clearAnimation()
            binding.mbNextButton.gone()
            binding.mbPrevButton.gone()
        }
    }

    // Ensures that the selected Metronome Tab remains persistent across fold/unfold events.
    private fun restoreInitialMetronomeTab(tabEvent: MetronomeEventHub.MetronomeTabCommand?) {
        // A null event counts as the compose tab.
        val isOnLoadTabFromEvent = tabEvent?.isOnLoadTab ?: false

        // Check if the current selected metronome tab and the passed in event tab matches
        val viewPager = binding.vpMetronome
        val isViewPagerCurrentTabLoad = viewPager.currentItem == pagerOnLoadIndex
        val isViewPagerCurrentTabCompose = viewPager.currentItem == pagerOnComposeIndex

        // If the current tab and the event tab don't match, switch to the one from the event
        if (isViewPagerCurrentTabLoad != isOnLoadTabFromEvent) {
            // Mismatch: the event's tab is selected without animation and without counting as user
            // interaction, so playback is left running.
            onMetronomeTabSelected(
                tabToSelect = if (isOnLoadTabFromEvent) pagerOnLoadIndex else pagerOnComposeIndex,
                newPositionSetByUserInteraction = false,
                smoothPageScroll = false
            )
        }
        // If they do match, we force one of the tab callbacks to fire as a nudge for
        // our initialization logic, especially if the event was null.
        else if (isViewPagerCurrentTabCompose == false && isOnLoadTabFromEvent == false) {
            // Forces a compose selection when the pager shows neither the load tab nor the compose
            // tab and the event asks for compose.
            onMetronomeTabSelected(pagerOnComposeIndex, false, false)
        }
        else if (isRestoringState) {
            // Tabs already match during a restore: the view model is synced to the current page
            // and the restore is finished here, since no page change will fire onPageSelected.
            val currentPosition = viewPager.currentItem
            metronomeViewModel.currentTabPosition = (currentPosition)
            metronomeViewModel.selectedPage = (currentPosition)
            restoreMetronomeConfiguration()
            isRestoringState = false
            pendingPageRestore = -1
        }
    }

    /**
     * Emits a tab command when the target differs from the current page or the user chose it,
     * stops playback only for a user-driven change of page, then moves the pager and updates
     * prev/next.
     */
    private fun onMetronomeTabSelected(
        tabToSelect: Int,
        newPositionSetByUserInteraction: Boolean,
        smoothPageScroll: Boolean
    ) {
        // Hiding Software keyboard on the editor when a different tab is selected
        hideSoftwareKeyboard()

        // Any page other than the load index counts as compose for the emitted command.
        val isTabToSelectLoad = tabToSelect == pagerOnLoadIndex

        // Emit the tab change event if
        // a. A new tab is selected
        // b. The tab is selected by the user
        if (tabToSelect != binding.vpMetronome.currentItem || newPositionSetByUserInteraction) {
            // A user re-selecting the current tab still emits, so listeners hear about the
            // explicit choice.
            MetronomeEventHub.emitMetronomeTab(isTabToSelectLoad, false)
        }
        // Pause playback when user selects a different tab than currently selected
        if (binding.vpMetronome.currentItem != tabToSelect && newPositionSetByUserInteraction) {
            metronomeViewModel.isPlaying.value = false
        }

        // Set the selected metronome tab
        binding.vpMetronome.setCurrentItem(tabToSelect, smoothPageScroll)

        // Check for loaded setlist to decide whether prev/next buttons should be shown or not
        checkSetlistAndSetPreviousAndNextButtons(metronomeViewModel.loadedSetList.value)
    }

    /**
     * Restores the metronome configuration based
     * on the last loaded rhythm.
     * */
    private fun restoreMetronomeConfiguration() {
        // Pushes the stored configuration of the visible tab back into the view model and tells
        // the native side the metronome was restored.
        val metronomeViewModel = this.metronomeViewModel
        // Before attachment the method retries itself every 200 ms on the current looper until the
        // fragment is added.
        if (isAdded) {
            // Update the rhythm and metronome values based on the last loaded preset
            if (isLoadTab()) {
                // Load tab work needs both a loaded preset and a rhythm; otherwise only the native
                // restored flag is sent.
                if (metronomeViewModel.aPresetIsLoaded.value == true && metronomeViewModel.loadRhythm.value != null) {
                    // Reassigning the same value fires the loadBpm observer again, which
                    // recomputes the prescalar and redraws the BPM views.
                    metronomeViewModel.loadBpm.value = metronomeViewModel.loadBpm.value
                    // Check if a setlist is being loaded
                    if (!metronomeViewModel.isAboutToLoadASetList) {
                        // A pending restore is marked finished here, so a later onPageSelected
                        // goes through the normal path.
                        if (isRestoringState) {
                            isRestoringState = false
                        }
                        // Loaded rhythm
                        val loadedRhythm = metronomeViewModel.loadRhythm.value!!
                        // A copy is assigned so LiveData delivers a new rhythm object; its BPM
                        // comes from the last stored preset BPM, 30 if none was stored.
                        val newRhythm = Rhythm(loadedRhythm)
                        // Creating a new rhythm and update bpm to last set preset bpm value
                        newRhythm.bpm = SharedPreferencesUtils.getFloat(
                            context,
                            "last_set_bpm_preset",
                            30.0f
                        )
                        // Reassign current configuration to the metronome
                        metronomeViewModel.setLoadRhythmToMetronome = (true)
                        // setLoadRhythmToMetronome is raised just before the assignment so code
                        // reacting to loadRhythm can tell it should apply the rhythm to the
                        // metronome.
                        metronomeViewModel.loadRhythm.value = newRhythm
                        refreshTempModeForCurrentTab()
                    }
                }
            } else if (metronomeViewModel.composeRhythm.value != null) {
                // Compose restore needs an existing compose rhythm; it is rebuilt from
                // preferences, then composeBpm is reassigned to fire its observer again.
                restoreCustomMetronomeConfiguration()
                metronomeViewModel.composeBpm.value = metronomeViewModel.composeBpm.value
            }

            (requireActivity() as MainActivity).metronomeNativeCall?.nativeSetMetronomeRestored(true)
        } else {
            // If not attached
            val looper = Looper.myLooper()
            // The view model is read again on each retry, so the latest state is restored once
            // attached.
            Handler(looper!!).postDelayed(
                Runnable { restoreMetronomeConfiguration() }, 200
            )
        }
    }

    /**
     * Restores the metronome configuration based on
     * values from the SharedPreferences.
     * */
    private fun restoreCustomMetronomeConfiguration() {
        // rehydrate time signature and subdivision to UI
        val subdivisionPref =
            SharedPreferencesUtils.getInt(context, "last_set_subdivision", 1)
        // Stored subdivisions outside 0 to 15 fall back to 1; a stored 20 gives 1.
        val isValidSubdivision = subdivisionPref in 0..15

        val subdivision = if (isValidSubdivision) {
            subdivisionPref
        } else {
            1
        }
        // Time signature defaults to 4/4 when nothing is stored.
        val timeSigNumerator = SharedPreferencesUtils.getInt(
            context,
            "last_set_time_signature_numerator",
            4
        )
        val timeSigDenominator = SharedPreferencesUtils.getInt(
            context,
            "last_set_time_signature_denominator",
            4
        )
        var bpm = metronomeViewModel.composeBpm.value
        // -1.0 marks an unset compose BPM, in which case the stored BPM is used, 120 by default.
        if (bpm == -1.0f) {
            bpm = SharedPreferencesUtils.getFloat(
                context,
                "last_set_bpm",
                120.0f
            )
        }
        // Updating or initiating metronome values
        val rhythm = Rhythm()
        rhythm.numerator = timeSigNumerator
        rhythm.denominator = timeSigDenominator
        rhythm.setSubdivision(subdivision)
        // A null BPM leaves the new rhythm's own default.
        bpm?.let{ rhythm.bpm = it }
        // Accents come from preferences, the same store the accents broadcast writes to.
        rhythm.accents = SharedPreferencesUtils.getAccents(activity)
        // The rhythm is built new rather than changed in place, so observers of composeRhythm
        // receive it.
        metronomeViewModel.composeRhythm.value = rhythm
    }

    /**
     * Shows the subdivision dialog.
     * */
    private fun showSubdivisionDialog() {
        // The tab is captured when the dialog opens; the result is applied to that tab only.
        val dialogIsLoadTab = isLoadTab()
        val dialogRhythm = if (dialogIsLoadTab) {
            metronomeViewModel.loadRhythm.value
        } else {
            metronomeViewModel.composeRhythm.value
        }
        // Without a rhythm for the tab no dialog is shown.
        if (dialogRhythm == null) return
        val subdivision = dialogRhythm.subdivisionIdentifier
        val denominator = dialogRhythm.denominator
        // The dialog height comes from the compose page when it can be measured, otherwise
        // WRAP_CONTENT.
        val rhythmDialog = SubdivisionDialog.newInstance(
            subdivision = subdivision,
            denominator = denominator,
            windowHeight = calculateDialogSize()
        )
        rhythmDialog.setOnDialogClosedListener(object : SubdivisionDialog.OnSubdivisionSetListener {
            override fun onDismiss() {
                metronomeViewModel.subdivisionDialogDisplayed.value = false
            }

            override fun onSubdivisionSet(newSubdivision: Int) {
                // A result arriving after the user switched tabs is dropped, so it cannot change
                // the other tab's rhythm.
                if (isLoadTab() != dialogIsLoadTab) return
                // Values outside 0 to 15 are ignored, matching the range accepted when restoring.
                if (newSubdivision in 0..15) {
                    // Only the compose subdivision is persisted; load-tab changes live in the
                    // loaded rhythm until saved to the song.
                    if (!dialogIsLoadTab) {
                        SharedPreferencesUtils.setInt(
                            context,
                            "last_set_subdivision",
                            newSubdivision
                        )
                    }
                    setSubdivisionForTab(
                        newSubdivision,
                        MetronomeConfigChangeSource.FROM_VIEW,
                        dialogIsLoadTab
                    )
                }
            }
        })
        // The tag "dialog" is the same string held by DIALOG_REQUEST_CODE.
        rhythmDialog.show(childFragmentManager, "dialog")
    }

    /**
     * Shows the time signature dialog.
     * */
    private fun showTimeSignatureDialog() {
        hideSoftwareKeyboard()
        // The keyboard is hidden first; after that a detached fragment shows no dialog.
        if (!isAdded) return
        // As with the subdivision dialog, the tab is fixed when the dialog opens.
        val dialogIsLoadTab = isLoadTab()
        val dialogRhythm = if (dialogIsLoadTab) {
            metronomeViewModel.loadRhythm.value
        } else {
            metronomeViewModel.composeRhythm.value
        }
        if (dialogRhythm == null) return
        // Kept for the load tab, whose previous denominator is not stored in preferences.
        val initialDenominator = dialogRhythm.denominator
        val timeSignatureDialog = TimeSignatureDialog.newInstance(
            dialogRhythm.numerator,
            dialogRhythm.denominator,
            calculateDialogSize()
        )
        timeSignatureDialog.setOnDialogClosedListener(object : TimeSignatureDialog.OnTimeSignatureDismissedListener {
            override fun onDismiss() {
                metronomeViewModel.timeSignatureDialogDisplayed.value = false
            }

            override fun onTimeSignatureSet(numerator: Int, denominator: Int) {
                // A result arriving after a tab switch is dropped.
                if (isLoadTab() != dialogIsLoadTab) return
                val previousDenominator: Int
                val subdivisionIdentifier: Int?
                // When the denominator changes, the subdivision is reapplied too
                if (dialogIsLoadTab) {
                    // The load tab compares against the denominator at dialog open and reuses the
                    // loaded rhythm's subdivision.
                    previousDenominator = initialDenominator
                    subdivisionIdentifier = metronomeViewModel.loadRhythm.value?.subdivisionIdentifier
                } else {
                    // Read before the new signature is saved; a missing entry defaults to the new
                    // denominator, which counts as unchanged.
                    previousDenominator = SharedPreferencesUtils.getInt(
                        context,
                        "last_set_time_signature_denominator",
                        denominator
                    )
                    subdivisionIdentifier = SharedPreferencesUtils.getInt(
                        context,
                        "last_set_subdivision",
                        1
                    )
                    // The compose signature is persisted before it is applied, so a later compose
                    // restore uses it.
                    SharedPreferencesUtils.setInt(
                        context,
                        "last_set_time_signature_numerator",
                        numerator
                    )
                    SharedPreferencesUtils.setInt(
                        context,
                        "last_set_time_signature_denominator",
                        denominator
                    )
                }

                // The new signature is applied to the tab captured when the dialog opened.
                setTimeSignatureForTab(numerator, denominator, MetronomeConfigChangeSource.FROM_VIEW, dialogIsLoadTab)

                // A changed denominator reapplies the subdivision, for example 4/4 to 6/8 with
                // subdivision 3 sets subdivision 3 again against the new denominator.
                if (previousDenominator != denominator && subdivisionIdentifier != null) {
                    setSubdivisionForTab(
                        subdivisionIdentifier,
                        MetronomeConfigChangeSource.FROM_VIEW,
                        dialogIsLoadTab
                    )
                }
            }
        })
        timeSignatureDialog.show(
            childFragmentManager,
            DIALOG_REQUEST_CODE
        )
    }

    /**
     * Shows the temp BPM dialog.
     * */
    private fun showTempBPMDialog() {
        // Asks whether to save the temporary load-tab changes to the current song; the second
        // action only closes.
        val basicMaterialDialog: BasicMaterialDialog = BasicMaterialDialog.getInstance(
            resources.getString(CommonR.string.METRONOME_MESSAGE_SAVE_CHANGES_TO_SONG),
            resources.getString(CommonR.string.METRONOME_LOAD_ALERT_MESSAGE_SAVE_RHYTHM_ANDROID),
            R.drawable.ic_dialog_note,  // icon
            getString(CommonR.string.METRONOME_LOAD_ALERT_SAVE_RHYTHM_AFFIRMATIVE),
            getString(CommonR.string.METRONOME_LOAD_ALERT_SAVE_RHYTHM_DECLINE),
            null
        )
        basicMaterialDialog.setAction1ClickListener {
            // Over the song limit the paywall opens instead and temp mode stays on.
            if (metronomeViewModel.isSongCountExceedLimit()) {
                openPaywallScreen()
            } else {
                // Temp mode is cleared before saving so the temp view hides.
                metronomeViewModel.tempMode.value = false
                metronomeViewModel.saveLoadRhythmToCurrentSong()
                SnackBarManager.showSnackBarWithCustomIcon(
                    icon = R.drawable.ic_snackbar_tick,
                    title = requireContext().getString(CommonR.string.LIBRARY_POPUP_RHYTHM_UPDATED),
                    activity = requireActivity(),
                    targetView = (context as? MainActivity)?.mainNavigationAnchor
                )
            }
        }
        // Shown on the activity's fragment manager, not this fragment's children.
        basicMaterialDialog.show(requireActivity().supportFragmentManager, "tempBPMView")
    }

    /**
     * Sets the subdivision for the current tab.
     * */
    fun setSubdivision(subdivision: Int, source: MetronomeConfigChangeSource) {
        // Targets whichever tab is visible when the call arrives.
        setSubdivisionForTab(subdivision, source, isLoadTab())
    }

    private fun setSubdivisionForTab(
        newSubdivision: Int, source: MetronomeConfigChangeSource, isLoadRhythm: Boolean
    ) {
        // With no rhythm for the tab nothing changes and no change is recorded.
        val rhythm: Rhythm? = if (isLoadRhythm) metronomeViewModel.loadRhythm.value else metronomeViewModel.composeRhythm.value
        rhythm?.let {
            // The rhythm is copied before being changed, so observers get a new object and the old
            // value is not mutated.
            val newRhythm = Rhythm(it)
            newRhythm.setSubdivision(newSubdivision)

            if (isLoadRhythm) {
                metronomeViewModel.loadRhythm.value = newRhythm
            } else {
                metronomeViewModel.composeRhythm.value = newRhythm
            }

            // Only changes from the view and other non-device sources are flagged; device changes
            // already exist on the device.
            if (source != MetronomeConfigChangeSource.FROM_DEVICE) {
                // Record the change in subdivision
                metronomeViewModel.subDivisionChanged.value = true
            }
        }
    }

    /**
     * Resets the tapping parameters.
     * */
    private fun resetTappingParams() {
        // Clears the keep-tapping message and cancels both the delayed tap reset and any pending
        // pre-start blink.
        showKeepTappingMessage(false)
        resetJob?.cancel()
        tapHandler.removeCallbacks(mResetTapTask)
        // blinkHandler may be null when onStart ran on a thread without a looper.
        blinkHandler?.removeCallbacks(mBlinkBeforeStart)
    }

    private fun announcePlayPauseForAccessibility() {
        val isPlaying = metronomeViewModel.isPlaying.value == true
        binding.mbPlayButton.announceForAccessibility(playPauseAnnouncement(isPlaying))
    }

    /**
     * Text for the play button's content description and its announcement.
     */
    private fun playPauseAnnouncement(isPlaying: Boolean) =
        getString(
            if (isPlaying) CommonR.string.GENERAL_ACTION_PLAY
            else CommonR.string.GENERAL_ACTION_PAUSE
        )

    /**
     * Sets the time signature for the current tab.
     * */
    fun setTimeSignature(numerator: Int, denominator: Int, source: MetronomeConfigChangeSource) {
        // Targets whichever tab is visible when the call arrives.
        setTimeSignatureForTab(numerator, denominator, source, isLoadTab())
    }

    private fun setTimeSignatureForTab(
        numerator: Int, denominator: Int, source: MetronomeConfigChangeSource, isLoadRhythm: Boolean
    ) {
        // Both branches copy the tab's rhythm, set the new signature, fill added beats and assign
        // it back; a missing rhythm writes null.
        if (!isLoadRhythm) {
            // The received event is for compose metronome
            var newRhythm: Rhythm?
            val currentRhythm = metronomeViewModel.composeRhythm.value
            newRhythm = if (currentRhythm != null){
                Rhythm(currentRhythm)
            } else {
                null
            }
            newRhythm?.numerator = numerator
            newRhythm?.denominator = denominator
            // beats added to the bar take its first beat's subdivision (left at 0 they were breaks)
            newRhythm?.let { r -> r.subdivisions.fill(r.subdivisionIdentifier, minOf(currentRhythm!!.numerator, numerator, r.subdivisions.size), minOf(numerator, r.subdivisions.size)) }
            // Assigned even when null, which clears the compose rhythm.
            metronomeViewModel.composeRhythm.value = newRhythm
            // Device-sourced changes are not flagged, as with subdivisions.
            if (source != MetronomeConfigChangeSource.FROM_DEVICE) {
                metronomeViewModel.timeSignatureChanged.value = true
            }
        } else {
            // The received event is for load metronome
            var newRhythm: Rhythm?
            val currentRhythm = metronomeViewModel.loadRhythm.value
            newRhythm = if (currentRhythm != null){
                Rhythm(currentRhythm)
            } else {
                null
            }
            newRhythm?.numerator = numerator
            newRhythm?.denominator = denominator
            // Beats between the old and new numerator, capped at the array size, take the
            // subdivision identifier; 3 to 5 beats fills indices 3 and 4, and shrinking fills
            // nothing.
            newRhythm?.let { r -> r.subdivisions.fill(r.subdivisionIdentifier, minOf(currentRhythm!!.numerator, numerator, r.subdivisions.size), minOf(numerator, r.subdivisions.size)) }
            metronomeViewModel.loadRhythm.value = newRhythm
            if (source != MetronomeConfigChangeSource.FROM_DEVICE) {
                metronomeViewModel.timeSignatureChanged.value = true
            }
        }
    }

    /**
     * Sets the compose and load tab BPM displayed on the
     * circular BPM wheel, edit text and Italian tempo text view.
     * */
    fun setBpmToViews(calculatedBpm: Float, originalBpm: Float) {
        // A pending text update is cancelled, so during fast wheel turns only the last value is
        // written.
        if (updateRunnable != null) uiUpdateHandler.removeCallbacks(updateRunnable!!)

        // Update knob rotation using original bpm (independent of decimal precision)
        binding.vWheel.setBPM(originalBpm)

        // The text keeps at most one decimal place before localization.
        val bpmTextWithOnePrecision = RhythmUtilities.getBpmWithOnlyOneDecimalPoint(calculatedBpm)
        // The runnable checks attachment again because the view can be gone by the time it runs.
        updateRunnable = Runnable {
            if (isAdded && view != null) {
                val displayBpm = BpmLocalizationUtils.formatBpmForDisplay(bpmTextWithOnePrecision)
                binding.etBpm.text = displayBpm.toEditable()
                binding.tvItalianTempo.text =
                    MetronomeUtils.getItalianTempoMarkings(calculatedBpm)

                announceBpmForAccessibility(displayBpm)
            }
        }
        // 15 ms delay: several calls within that window end in a single text update.
        uiUpdateHandler.postDelayed(updateRunnable!!, 15)
    }

    private fun announceBpmForAccessibility(displayBpm: String) {
        if (!isAdded) return

        // A newer BPM replaces any pending announcement.
        accessibilityBpmRunnable?.let { bpmAccessibilityHandler.removeCallbacks(it) }

        // Equal text is not announced again, so repeated updates to the same BPM stay silent.
        if (displayBpm != lastAnnouncedBpmText) {
            // The last announced text is stored only after the announcement is made.
            accessibilityBpmRunnable = Runnable {
                if (isAdded && view != null) {
                    getContext()?.let { ctx ->
                        val announcement = ctx.getString(
                            CommonR.string.ACCESSIBILITY_BPM_ANNOUNCEMENT,
                            displayBpm
                        )
                        binding.etBpm.announceForAccessibility(announcement)
                        lastAnnouncedBpmText = displayBpm
                    }
                }
            }
            // Announced one second after the BPM settles, so a wheel drag announces only the final
            // value.
            bpmAccessibilityHandler.postDelayed(accessibilityBpmRunnable!!, 1000)
        }
    }

    /**
     * Parses the typed text, clamps it to the allowed range and writes it to the visible tab's
     * BPM.
     */
    private fun handleBpmInput(rawInput: String) {
        metronomeViewModel.apply {
            // A null result means the text could not be read as a BPM.
            val parsedBpm = BpmLocalizationUtils.parseBpmInput(rawInput)
            if (parsedBpm != null) {
                // Range depends on whether the link is connected, matching the wheel's 999 versus
                // 400 maximum.
                val validBpmValue = MetronomeUtils.checkIfBPMInRange(parsedBpm, abletonLinkConnected.value!!)
                // A bounce shows the typed value was changed to fit the range.
                if (parsedBpm != validBpmValue) animateBpm()
                if (isLoadTab()) {
                    loadBpm.value = validBpmValue
                    refreshTempModeForCurrentTab()
                } else {
                    composeBpm.value = validBpmValue
                }
            } else {
                // For unreadable text the current value is reassigned, which fires the observer
                // and rewrites the editor with the last valid BPM.
                if (isLoadTab()) loadBpm.value = loadBpm.value else composeBpm.value = composeBpm.value
                animateBpm()
            }
        }
    }

    /**
     * Set the [show] value on the `tvKeepTappingView` and etBPM TextView.
     */
    fun showKeepTappingMessage(show: Boolean) {
        // On the load tab without a preset nothing changes; aPresetIsLoaded must hold a value or
        // this throws.
        if (isLoadTab() && !metronomeViewModel.aPresetIsLoaded.value!!) return
        // If show is true
        if (show) {
            // The BPM editor turns invisible rather than gone so the layout does not shift while
            // tapping.
            binding.tvKeepTappingView.visibility = View.VISIBLE
            binding.etBpm.visibility = View.INVISIBLE
            binding.tempBPMView.visibility = View.GONE
            return
        }
        // If show is false
        binding.tvKeepTappingView.visibility = View.GONE
        binding.etBpm.visibility = View.VISIBLE
        // Hiding the message restores the temp view only on the load tab with temp mode on.
        binding.tempBPMView.visibility = if (isLoadTab() && metronomeViewModel.tempMode.value == true) View.VISIBLE else View.GONE
    }

    private fun refreshTempModeForCurrentTab() {
        // On the compose tab the temp view is hidden and tempMode is left unchanged.
        if (!isLoadTab()) {
            binding.tempBPMView.visibility = View.INVISIBLE
            return
        }

        // Temp mode needs a preset, a rhythm and a loaded song, and then turns on only when
        // accents or BPM differ from the song.
        val hasPresetLoaded = metronomeViewModel.aPresetIsLoaded.value == true
        val hasLoadRhythm = metronomeViewModel.loadRhythm.value != null
        val hasLoadedSong = metronomeViewModel.loadedSong.value != null
        metronomeViewModel.tempMode.value =
            hasPresetLoaded && hasLoadRhythm && hasLoadedSong && !metronomeViewModel.checkAccentsAndBpmAreSame()
    }

    override fun onDestroyView() {
        // Clean up runnables to prevent memory leaks
        updateRunnable?.let { uiUpdateHandler.removeCallbacks(it) }
        // Pending view updates are removed and dropped so none runs against a destroyed view.
        accessibilityBpmRunnable?.let { bpmAccessibilityHandler.removeCallbacks(it) }
        updateRunnable = null
        accessibilityBpmRunnable = null
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Tap reset and blink runnables are removed once the fragment leaves its activity.
        tapHandler.removeCallbacks(mResetTapTask)
        blinkHandler?.removeCallbacks(mBlinkBeforeStart)
    }

    override fun onDestroy() {
        super.onDestroy()
        //Unregister the receiver
        ContextUtils.unregisterFromLocalReceiver(activity, bReceiver)

        // Cancel all taps to prevent memory leaks
        tapHandler.removeCallbacksAndMessages(null)
        // Cancelling tapScope stops the tap consumer and any pending reset; later tapAndSetBpm
        // calls launch nothing in the cancelled scope.
        blinkHandler?.removeCallbacks(mBlinkBeforeStart)
        tapScope.cancel()
        resetJob?.cancel()
        tapJob?.cancel()
    }

    /**
     * Callbacks into the native metronome layer.
     * */
    interface OnMetronomeNativeCall {
        /**
         * Metronome state as reported by the native layer.
         */
        fun nativeGetMetronomeState(): Boolean
        /**
         * Sent after every restoreMetronomeConfiguration run on an attached fragment.
         */
        fun nativeSetMetronomeRestored(isRestored: Boolean)
        /**
         * Sent on a real tab change with the new page index.
         */
        fun onPageChanged(selectedPageIndex: Int)
        fun onNextSongSuccessfullyChanged(deviceAddress: String)
        fun onPreviousSongSuccessfullyChanged(deviceAddress: String)
        /**
         * Receives a device MAC address, or null when no single device is chosen.
         */
        fun onDeviceNavigation(macAddress: String?)
        /**
         * Timestamp is epoch milliseconds; tappingSource is 1 for wearable taps and 0 otherwise.
         */
        fun onNativeTap(timestamp: Double, tappingSource: Int)

        //SBP
        fun onTappingSBPTappingFlag(enable: Boolean)
        /**
         * Triggered through mBlinkBeforeStart.
         */
        fun onTappingSBPSingleVibration()

        /**
         * Called once the permission check for connecting to a device succeeds.
         */
        fun onConnectToLastUsedDevice()
    }

    /**
     * One queued tap: the time it was made and whether it came from a wearable.
     */
    internal data class TapItem(val time: Long, val fromWearable: Boolean)


    fun openPaywallScreen() {
        (activity as? AppCompatActivity)?.let { appCompatActivity ->
            NetworkDialogUtils.runWithInternetCheck(appCompatActivity) {
                // The paywall starts only after the internet check passes and while a context is
                // still available.
                safeContext()?.let { context ->
                    val intent = Intent(context, PaywallActivity::class.java)
                    // Extras tell the paywall its entry source and that it enters from the bottom,
                    // matched by the slide-in transition.
                    intent.putExtra("from_key", 0)
                    intent.putExtra("paywall_enter_transition", "bottom")
                    startActivity(intent)
                    requireActivity().overridePendingTransition(CommonR.anim.slide_in_bottom_fast, 0)
                }
            }
        }
    }

    /**
     * Tab checks read the pager's current item, so they are correct only after the pager has been
     * moved.
     */
    private fun isLoadTab() : Boolean = binding.vpMetronome.currentItem == pagerOnLoadIndex
    internal fun isComposeTab() : Boolean = binding.vpMetronome.currentItem == pagerOnComposeIndex
    /**
     * Restarts the bounce animation on the BPM editor, clearing any running one first.
     */
    private fun animateBpm() {
        binding.etBpm.clearAnimation()
        val animation = AnimationUtils.loadAnimation(context, R.anim.bounce_anim)
        binding.etBpm.startAnimation(animation)
    }

    private fun showNoRhythmsMessage() {
        safeContext()?.let { context ->
            val backgroundColor = if (ColorsUtil.isSystemLight(context)) CommonR.color.redColorLight else CommonR.color.redColorDark
            view?.let {
                // Anchored to the main navigation when the activity is a MainActivity.
                SnackBarManager.showSnackBarWithCustomIcon(
                    icon = R.drawable.ic_remove_song_from_setlist_18_dp,
                    title = ContextCompat.getString(context, CommonR.string.METRONOME_LOAD_POPUP_PLAY_NOTHING_LOADED),
                    activity = null,
                    targetView = (activity as? MainActivity)?.mainNavigationAnchor,
                    parentView = view,
                    backgroundColor = backgroundColor
                )
            }
        }
    }

    private fun showPrevNextButtons() {
        binding.mbNextButton.visible()
        binding.mbPrevButton.visible()
    }

    private fun calculateDialogSize(): Int {
        if (binding.vpMetronome.currentItem == 0) {
            // The compose page fragment is looked up by the tag "f0"; its size is used only when
            // it is attached, has a view and reports a positive value.
            val composeFragment = childFragmentManager.findFragmentByTag("f0") as? ComposeFragment
            if (composeFragment != null && composeFragment.isAdded && composeFragment.view != null) {
                val size = composeFragment.calculateDialogSize()
                if (size > 0) return size
            }
        }
        // Default to WRAP_CONTENT for all other cases
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }


    private fun connectToLastUsedDevice() {
        // The last connected device address decides whether Bluetooth permission is part of the
        // check.
        val lastUsedDeviceMac = SharedPreferencesUtils.getString(activity, "last_device_connected", "")

        var needBtPermission = false
        // Bluetooth permission is required when the address matches any of the three device
        // families checked.
        activity?.let { currentActivity ->
            needBtPermission = (currentActivity as MainActivity).isCoreDevice(lastUsedDeviceMac) ||
                    (activity as MainActivity).isCore2Device(lastUsedDeviceMac) ||
                    (activity as MainActivity).isSparkDevice(lastUsedDeviceMac)
        }

        val hostActivity = activity
        // On success the native layer is asked to reconnect to the last used device; the host
        // activity is captured before the check.
        SbPermissionUtils.checkAllPermissionsForConnectingAnSbDevice(
            activity,
            object : DefaultSbPermissionCompletionListener(hostActivity as? ManagerActivity) {
                override fun onSuccess() {
                    (hostActivity as? MainActivity)?.metronomeNativeCall?.onConnectToLastUsedDevice()
                }
            }, needBtPermission
        )
    }

    private fun setMixpanelTrackingForNumberOfSongsSelected() {
        if (!isLoadTab()) {
            SbAnalytics.setNumberOfSongsLoaded(0)
            return
        }

        if(metronomeViewModel.loadedSetList.value != null)
            SbAnalytics.setNumberOfSongsLoaded(metronomeViewModel.loadedSetList.value!!.getSongs().size)
    }

}
