/*
 * Shows one instrument's details and practice totals in a Compose screen, and lets the user edit
 * it, delete it or choose it for the hosting activity. The Compose state fields are written by the
 * loading and deletion callbacks and read inside setContent, so each write recomposes the screen.
 * On every resume, loadInstrument shows a cached copy at once and then refetches through
 * InstrumentRepository. Each bind resets the stats, shows totals from the local sessions file,
 * then pages through server sessions to replace them. Arguments come from newInstance or
 * createArguments, and a missing or blank instrument id closes the screen.
 */
package com.fendebex.pulse.ui.instruments.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.parse.ParseQuery
import com.parse.ParseUser
import com.fendebex.commons.R
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.NetworkUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.pulse.ui.instruments.activity.AddInstrumentActivity
import com.fendebex.pulse.ui.instruments.compose.InstrumentDetailsScreen
import com.fendebex.pulse.ui.instruments.compose.InstrumentDetailsStats
import com.fendebex.pulse.ui.instruments.compose.InstrumentDetailsUiModel
import com.fendebex.pulse.ui.instruments.compose.toInstrumentDetailsUiModel
import com.fendebex.pulse.ui.instruments.parse_model.InstrumentForUser
import com.fendebex.pulse.ui.instruments.utils.InstrumentRepository
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession
import com.fendebex.pulse.ui.tracking.model.TrackingSession
import com.fendebex.pulse.ui.tracking.ui.activity.AddMissingSessionActivity
import com.fendebex.pulse.ui.tracking.ui.activity.EndPracticeSessionActivity
import com.fendebex.pulse.ui.tracking.ui.activity.OldPracticeSessionDetailActivity
import com.fendebex.pulse.ui.tracking.ui.activity.TrackingActivity
import com.fendebex.pulse.ui.tracking.util.PracticeTrackingLocalStorage
import com.fendebex.pulse.ui.tracking.util.PracticeTrackingSessionData
import com.fendebex.pulse.ui.tracking.util.TrackingManager

/**
 * Maximum number of sessions per server query. A page that comes back this full makes
 * fetchPracticeStatsPage request the next one.
 */
private const val PRACTICE_STATS_PAGE_SIZE = 1000

class InstrumentDetailsFragment : Fragment() {

    /**
     * These key strings are the same literals InstrumentDetailsFragmentArgs reads and writes, so a
     * bundle built on either side is understood by the other.
     */
    companion object {
        private const val ARG_INSTRUMENT_ID = "instrument_id"
        private const val ARG_SHOW_MANAGEMENT_ACTIONS = "show_management_actions"
        private const val ARG_SHOW_SELECTION_ACTION = "show_selection_action"
        private const val ARG_SELECTED_ITEM_POSITION = "selected_item_position"

        /**
         * Creates the fragment with arguments from createArguments. A selectedItemPosition of 0
         * means "not given", and selectedItemPosition() then works the position out from the
         * cache.
         */
        fun newInstance(
            instrumentId: String,
            showManagementActions: Boolean,
            showSelectionAction: Boolean = false,
            selectedItemPosition: Int = 0
        ) = InstrumentDetailsFragment().apply {
            arguments = createArguments(
                instrumentId = instrumentId,
                showManagementActions = showManagementActions,
                showSelectionAction = showSelectionAction,
                selectedItemPosition = selectedItemPosition
            )
        }

        /**
         * Builds the argument bundle for this screen, usable both by newInstance and as navigation
         * arguments.
         */
        fun createArguments(
            instrumentId: String,
            showManagementActions: Boolean,
            showSelectionAction: Boolean = false,
            selectedItemPosition: Int = 0
        ): Bundle {
            return Bundle().apply {
                putString(ARG_INSTRUMENT_ID, instrumentId)
                putBoolean(ARG_SHOW_MANAGEMENT_ACTIONS, showManagementActions)
                putBoolean(ARG_SHOW_SELECTION_ACTION, showSelectionAction)
                putInt(ARG_SELECTED_ITEM_POSITION, selectedItemPosition)
            }
        }
    }

    /**
     * Parse object last bound by bindInstrument. Selection and deletion act on it, and query
     * callbacks compare against its objectId to drop results for an instrument no longer shown.
     */
    private var parseInstrument: InstrumentForUser? = null
    /**
     * UI model as Compose state; it stays null until the first bind, while the screen has nothing
     * to show.
     */
    private var instrument: InstrumentDetailsUiModel? by mutableStateOf(null)
    /**
     * Replaced with empty stats on every bind, then overwritten by the cached totals and finally
     * by the server totals.
     */
    private var stats by mutableStateOf(InstrumentDetailsStats())
    /**
     * Set true while fetching only when no cached copy is on screen, and while a deletion is
     * running.
     */
    private var isLoading by mutableStateOf(false)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                InstrumentDetailsScreen(
                    model = instrument,
                    stats = stats,
                    isLoading = isLoading,
                    showOverflowMenu = shouldShowManagementActions(),
                    showSelectAction = shouldShowSelectionAction(),
                    onBackClick = ::closeScreen,
                    onEditClick = ::openEditInstrument,
                    onDeleteClick = ::showDeleteInstrumentDialog,
                    onSelectClick = ::selectInstrumentForHost
                )
            }
        }
    }

    /**
     * Reloads on every resume, so edits made on another screen appear when the user returns.
     */
    override fun onResume() {
        super.onResume()
        SystembarUtils.showNavigationBar(requireActivity())
        SystembarUtils.applyThemeAwareSystemBars(requireActivity(), false)
        loadInstrument()
    }

    /**
     * Tracking-related hosts pass true to the theme-aware bar styling and leave the navigation bar
     * alone. Any other host gets the navigation bar shown again.
     */
    override fun onPause() {
        activity?.let {
            val isTrackingActivity =
                it is TrackingActivity || it is EndPracticeSessionActivity || it is AddInstrumentActivity
            if (!isTrackingActivity) {
                SystembarUtils.showNavigationBar(it)
            }
            SystembarUtils.applyThemeAwareSystemBars(it, isTrackingActivity)
        }
        super.onPause()
    }

    /**
     * Binds the cached copy first so the screen is not blank, and shows the spinner only when
     * nothing was cached. If the fresh list no longer holds this id, for example after a deletion
     * elsewhere, the screen closes. The error callback only clears the spinner and leaves any
     * cached copy on screen.
     */
    private fun loadInstrument() {
        val instrumentId = instrumentIdOrClose() ?: return
        val repository = InstrumentRepository.getInstance()
        val cachedInstrument = repository.getCachedInstruments()
            .firstOrNull { it.objectId == instrumentId }
        cachedInstrument?.let(::bindInstrument)
        isLoading = cachedInstrument == null

        repository.fetchInstrumentsForUser(
            { instruments ->
                if (!isAdded) return@fetchInstrumentsForUser
                isLoading = false
                val instrumentForUser = instruments.firstOrNull { it.objectId == instrumentId }
                if (instrumentForUser == null) {
                    closeScreen()
                } else {
                    bindInstrument(instrumentForUser)
                }
            },
            { if (isAdded) isLoading = false }
        )
    }

    /**
     * May run twice per load, once for the cached copy and once for the fetched one. Each run
     * restarts stats loading for that object.
     */
    private fun bindInstrument(instrumentForUser: InstrumentForUser) {
        val unknownFallback = getString(R.string.GENERAL_UNKNOWN)
        parseInstrument = instrumentForUser
        instrument = instrumentForUser.toInstrumentDetailsUiModel(unknownFallback)
        loadPracticeStats(instrumentForUser)
    }

    /**
     * Inside MainActivity the editor is reached through the navigation graph. The extras of the
     * edit intent are reused as the destination's arguments, so both paths carry the same data.
     * Other hosts launch the edit activity directly.
     */
    fun openEditInstrument() {
        val instrumentId = instrumentIdOrClose() ?: return
        if (activity is MainActivity) {
            findNavController().navigate(
                com.fendebex.pulse.R.id.fragmentInstrumentEditor,
                AddInstrumentActivity.createEditIntent(
                    requireContext(),
                    instrumentId
                ).extras
            )
        } else {
            AddInstrumentActivity.launchForEdit(requireActivity(), instrumentId)
        }
    }

    /**
     * Does nothing until an instrument is bound. It first saves the title and id to preferences,
     * storing an empty id when objectId is null. It then hands the choice to the host activity. A
     * host outside the four handled types gets only the preference writes and no navigation.
     */
    fun selectInstrumentForHost() {
        val selectedInstrument = parseInstrument ?: return
        val title = instrument?.title ?: getString(R.string.GENERAL_UNKNOWN)
        val selectedItemPosition = selectedItemPosition()
        SharedPreferencesUtils.setString(
            requireActivity(),
            "selected_instrument_by_user",
            title
        )
        SharedPreferencesUtils.setString(
            requireActivity(),
            "selected_instrument_by_user_id",
            selectedInstrument.objectId ?: ""
        )

        // Every branch passes the title and Parse object to the host. The end-of-session branch
        // also pushes the updated active session through TrackingManager. The missing-session
        // branch moves to its main page instead of popping the back stack.
        when (val hostActivity = activity) {
            is TrackingActivity -> {
                hostActivity.setTrackingInstrumentValue(title)
                hostActivity.startTracking?.instrumentForUser = selectedInstrument
                hostActivity.setTrackingInstrumentSelectedPosition(selectedItemPosition)
                closePickerStack()
            }
            is EndPracticeSessionActivity -> {
                hostActivity.setEndPracticeTrackingInstrumentValue(title)
                TrackingSession.practiceSessionModel?.instrumentForUser = selectedInstrument
                TrackingSession.practiceSessionModel?.let {
                    TrackingManager.sendActiveSessionToCore(
                        requireActivity(),
                        it
                    )
                }
                SharedPreferencesUtils.setInt(
                    requireActivity(),
                    "selected_instrument_by_user_position",
                    selectedItemPosition
                )
                closePickerStack()
            }
            is OldPracticeSessionDetailActivity -> {
                hostActivity.setInstrumentTitle(title)
                hostActivity.practiceSession?.instrumentForUser = selectedInstrument
                SharedPreferencesUtils.setInt(
                    requireActivity(),
                    "selected_instrument_by_user_position",
                    selectedItemPosition
                )
                closePickerStack()
            }
            is AddMissingSessionActivity -> {
                hostActivity.setTrackingInstrumentValue(title)
                hostActivity.practiceSession?.instrumentForUser = selectedInstrument
                hostActivity.setTrackingInstrumentSelectedPosition(selectedItemPosition)
                hostActivity.moveToMainPage()
            }
        }
    }

    /**
     * Pops twice from the parent fragment manager, removing this screen and the entry beneath it
     * in one step.
     */
    private fun closePickerStack() {
        parentFragmentManager.popBackStack()
        parentFragmentManager.popBackStack()
    }

    /**
     * The dialog's first action triggers the deletion. The tag names the dialog within the parent
     * fragment manager.
     */
    fun showDeleteInstrumentDialog() {
        val dialog = BasicMaterialDialog.getInstance(
            getString(R.string.DELETE_INSTRUMENT_ALERT_TITLE),
            getString(R.string.VERIFICATION_BEFORE_DELETING_INSTRUMENT),
            R.drawable.ic_alert_discard,
            getString(R.string.LIBRARY_ACTIONSHEET_BUTTON_DELETE),
            getString(R.string.DEVICE_SETTINGS_ALERT_ACKNOWLEDGE_RESET_TO_FACTORY_SETTINGS),
            ContextCompat.getColor(
                requireContext(),
                ColorsUtil.getExpiredDealsValidationTextColor(requireContext())
            )
        )
        dialog.setAction1ClickListener { deleteInstrument() }
        dialog.show(parentFragmentManager, "deleteInstrumentFromDetails")
    }

    /**
     * Callbacks go through runOnUiThread and an isAdded check before touching state. On success it
     * stores the size of the repository's cached list at that moment, sends the instrument list
     * through TrackingManager, shows a snackbar and closes. On failure it clears the spinner and
     * reports the exception.
     */
    private fun deleteInstrument() {
        val selectedInstrument = parseInstrument ?: return
        isLoading = true
        InstrumentRepository.getInstance().deleteInstrument(
            selectedInstrument,
            {
                activity?.runOnUiThread {
                    if (!isAdded) return@runOnUiThread
                    isLoading = false
                    SharedPreferencesUtils.setInt(
                        requireActivity(),
                        "instruments_for_user_size",
                        InstrumentRepository.getInstance().getCachedInstruments().size
                    )
                    TrackingManager.prepareNSendInstruments(requireActivity(), true)
                    SnackBarManager.showSnackBarWithCustomIcon(
                        com.fendebex.pulse.R.drawable.ic_snackbar_tick,
                        getString(R.string.INSTRUMENT_DELETED_POPUP_MESSAGE),
                        requireActivity()
                    )
                    closeScreen()
                }
            },
            { exception ->
                activity?.runOnUiThread {
                    if (!isAdded) return@runOnUiThread
                    isLoading = false
                    exception.sendErrorToFireBase(requireActivity())
                }
            }
        )
    }

    private fun loadPracticeStats(instrumentForUser: InstrumentForUser) {
        // Clears stats first so the previous instrument's numbers never stay next to a new one.
        stats = InstrumentDetailsStats()
        // A null or blank id skips the local file; the server fetch still runs.
        instrumentForUser.objectId
            ?.takeIf { it.isNotBlank() }
            ?.let(::buildCachedPracticeStats)
            ?.let { stats = it }
        fetchPracticeStatsPage(instrumentForUser, skip = 0, accumulatedSessions = 0, accumulatedSeconds = 0L)
    }

    /**
     * Returns null when the local sessions file cannot be loaded, which leaves the zero stats in
     * place. Only sessions for this id that have both a start and an end are counted.
     */
    private fun buildCachedPracticeStats(instrumentId: String): InstrumentDetailsStats? {
        val sessions = PracticeTrackingLocalStorage.loadPracticeSessionsFromFile(requireContext())
            ?: return null
        val selectedSessions = sessions.filter {
            it.instrumentId == instrumentId && it.startDateMillis != null && it.endDateMillis != null
        }
        val totalSeconds = selectedSessions.sumOf { session ->
            practiceDurationSeconds(session)
        }
        return buildStats(selectedSessions.size, totalSeconds)
    }

    /**
     * Fetches one page and recurses with running totals until a page comes back short. Example:
     * 2,300 sessions are fetched at skip 0 (1,000), skip 1,000 (1,000) and skip 2,000 (300),
     * giving 2,300 sessions. It exits without a query when there is no current user. Without a
     * network it reads the local datastore. The callback drops results if the fragment is detached
     * or another instrument was bound meanwhile.
     */
    private fun fetchPracticeStatsPage(
        instrumentForUser: InstrumentForUser,
        skip: Int,
        accumulatedSessions: Int,
        accumulatedSeconds: Long
    ) {
        val user = ParseUser.getCurrentUser() ?: return
        if (!isAdded) return

        val query = ParseQuery.getQuery(PracticeTrackingSession::class.java)
        query.whereEqualTo("user", user)
        query.whereEqualTo("instrumentForUser", instrumentForUser)
        query.whereExists("startDate")
        query.whereExists("endDate")
        query.limit = PRACTICE_STATS_PAGE_SIZE
        query.skip = skip
        if (!NetworkUtils.isNetworkAvailable(context)) {
            query.fromLocalDatastore()
        }
        query.findInBackground { results, exception ->
            if (!isAdded || instrumentForUser.objectId != parseInstrument?.objectId) {
                return@findInBackground
            }
            if (exception != null) {
                // On a failed later page, shows the totals summed from the pages already fetched.
                // A failed first page keeps the stats already shown.
                if (skip > 0) stats = buildStats(accumulatedSessions, accumulatedSeconds)
                return@findInBackground
            }

            val sessions = results.orEmpty()
            val totalSessions = accumulatedSessions + sessions.size
            val totalSeconds = accumulatedSeconds + sessions.sumOf { session ->
                practiceDurationSeconds(session)
            }
            // A full page means more results may follow, so fetch the next page
            if (sessions.size == PRACTICE_STATS_PAGE_SIZE) {
                fetchPracticeStatsPage(
                    instrumentForUser,
                    skip + PRACTICE_STATS_PAGE_SIZE,
                    totalSessions,
                    totalSeconds
                )
            } else {
                stats = buildStats(totalSessions, totalSeconds)
            }
        }
    }

    /**
     * Clamps negatives to zero and rounds seconds up to whole minutes. For example, 61 s gives (61
     * + 59) / 60 = 2, and 0 s gives 0.
     */
    private fun buildStats(totalSessions: Int, totalSeconds: Long): InstrumentDetailsStats =
        InstrumentDetailsStats(
            practiceSessions = totalSessions.coerceAtLeast(0),
            totalPracticeMinutes = ((totalSeconds.coerceAtLeast(0L) + 59L) / 60L).toInt()
        )

    /**
     * Starts from the wall-clock span between the dates, clamped to zero if the end comes first.
     * When the events can be read and are not empty, TrackingManager's pause-excluded play time
     * replaces the span. runCatching makes an unreadable events field fall back to the span
     * divided by 1,000.
     */
    private fun practiceDurationSeconds(session: PracticeTrackingSession): Long {
        val start = session.getDate("startDate") ?: return 0L
        val end = session.getDate("endDate") ?: return 0L
        val totalMillis = (end.time - start.time).coerceAtLeast(0L)
        val events = runCatching { session.events }.getOrNull()
        return if (!events.isNullOrEmpty()) {
            TrackingManager.getTotalPracticeTimeWithoutPause(events, totalMillis)
                .totalPlayTimeAsLong.coerceAtLeast(0L)
        } else {
            totalMillis / 1000L
        }
    }

    /**
     * A stored positive totalTimeSeconds wins. Otherwise the span is truncated to whole seconds,
     * so 90,500 ms gives 90.
     */
    private fun practiceDurationSeconds(session: PracticeTrackingSessionData): Long {
        session.totalTimeSeconds?.takeIf { it > 0 }?.let { return it.toLong() }
        val start = session.startDateMillis ?: return 0L
        val end = session.endDateMillis ?: return 0L
        return (end - start).coerceAtLeast(0L) / 1000L
    }

    /**
     * Defaults to true when the key or the whole bundle is absent.
     */
    private fun shouldShowManagementActions(): Boolean =
        arguments?.getBoolean(ARG_SHOW_MANAGEMENT_ACTIONS, true) ?: true

    private fun shouldShowSelectionAction(): Boolean =
        arguments?.getBoolean(ARG_SHOW_SELECTION_ACTION, false) ?: false

    /**
     * A positive position argument is used as given. Otherwise it is the 1-based index of the
     * bound instrument in the cached list, so the third entry gives 3. It falls back to 0 when the
     * instrument is not found or none is bound.
     */
    private fun selectedItemPosition(): Int =
        arguments?.getInt(ARG_SELECTED_ITEM_POSITION, 0)?.takeIf { it > 0 }
            ?: parseInstrument?.objectId?.let { selectedInstrumentId ->
                val selectedIndex = InstrumentRepository.getInstance().getCachedInstruments()
                    .indexOfFirst { it.objectId == selectedInstrumentId }
                if (selectedIndex >= 0) selectedIndex + 1 else 0
            }
            ?: 0

    /**
     * Returns the id, or closes the screen and returns null, so callers can simply return on null.
     */
    private fun instrumentIdOrClose(): String? =
        arguments?.getString(ARG_INSTRUMENT_ID).takeUnless { it.isNullOrBlank() }
            ?: run {
                closeScreen()
                null
            }

    /**
     * findNavController throws when the fragment is not inside a navigation host. runCatching
     * turns that into false, and the activity's back dispatcher is used instead.
     */
    fun closeScreen() {
        val didPopBackStack = runCatching {
            findNavController().popBackStack()
        }.getOrDefault(false)
        if (!didPopBackStack) {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }
}
