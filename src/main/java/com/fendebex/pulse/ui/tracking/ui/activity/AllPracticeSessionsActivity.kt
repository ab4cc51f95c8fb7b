/*
 * Shows the user's practice sessions grouped by month and year, fetched page by page from
 * TrackingManager and kept in an in-memory list that every change turns into a new Compose screen
 * state. A page request is sent only when none is running and the last page has not been seen;
 * each result is filtered and appended, and the offset moves on. Deleting a session, from the list
 * or from the detail screen, hides its row at once and shows a snackbar: undo brings it back, and
 * any other dismissal deletes it permanently. The screen reports RESULT_OK on finish if anything
 * changed.
 */
package com.fendebex.pulse.ui.tracking.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession
import com.fendebex.pulse.ui.tracking.ui.compose.AllPracticeSessionsScreen
import com.fendebex.pulse.ui.tracking.ui.compose.AllPracticeSessionsScreenState
import com.fendebex.pulse.ui.tracking.ui.compose.toAllPracticeSessionsSectionUiModel
import com.fendebex.pulse.ui.tracking.util.PracticeTrackingLocalStorage
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import com.fendebex.pulse.ui.tracking.util.stats.GetGroupSessions

class AllPracticeSessionsActivity : AppCompatActivity() {
    // Observable screen state used by the Compose renderer on this screen.
    private var screenState by mutableStateOf(AllPracticeSessionsScreenState())
    /**
     * Stays false until the first resetAndLoad, so only the first onResume fetches; later resumes
     * redraw from the list already held.
     */
    private var hasLoadedSessions = false
    /**
     * Set by every add, delete, restore or accepted detail result; finish turns it into RESULT_OK.
     */
    private var hasSessionChanges = false
    /**
     * Offset passed to getPracticeSessionsPaged, counted in raw server rows: a page of 20 with 3
     * hidden sessions shows 17 but still moves skip from 0 to 20.
     */
    private var skip = 0
    /**
     * Stops onLoadMore from starting a second request while one is running.
     */
    private var isLoading = false
    private var isLastPage = false
    private val pageSize = 20
    private val loadedSessions = mutableListOf<PracticeTrackingSession>()
    /**
     * Ids hidden from the list while their snackbar is open; pages loaded meanwhile leave them out
     * so a reload does not show them again.
     */
    private val pendingDeletedSessionIds = mutableSetOf<String>()
    /**
     * Per-id counters handed to the UI model; they are only ever incremented here, so a changed
     * value tells a row to reset its swipe.
     */
    private val sessionSwipeResetTokens = mutableMapOf<String, Int>()
    /**
     * Same scheme as the swipe counters, incremented when a session comes back so its row can play
     * a restore animation.
     */
    private val sessionRestoreAnimationTokens = mutableMapOf<String, Int>()
    /**
     * Lets a detail result be matched to the session that was opened; it is cleared after every
     * result, OK or not.
     */
    private var openedSessionFromDetail: PracticeTrackingSession? = null
    private val addMissingSessionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                hasSessionChanges = true
                resetAndLoad()
            }
        }
    private val oldSessionDetailLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                hasSessionChanges = true
                // The detail screen may send back the id of a session to delete; it counts only
                // when it equals the id of the session that was opened.
                val deletedSessionId = result.data?.getStringExtra("extra_pending_delete_session_id")
                val deletedSession =
                    openedSessionFromDetail?.takeIf { deletedSessionId != null && it.objectId == deletedSessionId }

                // A matching id goes through the same hide-and-undo snackbar as a delete from the
                // list; anything else, including a missing id, reloads the list.
                if (deletedSession != null) {
                    deletedSession.objectId?.let { pendingDeletedSessionIds.add(it) }
                    removeSessionFromList(deletedSession)
                    showDeletedSessionSnackBar(deletedSession)
                } else {
                    resetAndLoad()
                }
            }
            openedSessionFromDetail = null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeManager.applyTheme(CommonAppContext.context)

        super.onCreate(savedInstanceState)

        setTheme()
        // The screen reads screenState, so each reassignment in rebuildScreenState recomposes it.
        setContent {
            AllPracticeSessionsScreen(
                state = screenState,
                onCloseClick = { finish() },
                onTrackPracticeClick = { launchPracticeTracking() },
                onAddMissingSessionClick = { launchAddMissingSession() },
                onLockedAddMissingSessionClick = { launchAddMissingSessionPaywall() },
                onSessionClick = { openPracticeSessionDetail(it) },
                onDeleteSessionClick = { showDeleteSessionDialog(it) },
                onLoadMore = { loadNextPage() }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // A plain rebuild also reads PaywallSubscriptionManager.hasPlusEntitlement again, so a
        // purchase made on the paywall shows up when the user returns.
        if (!hasLoadedSessions) {
            resetAndLoad()
        } else {
            rebuildScreenState()
        }
    }

    fun setListOfPracticeSessions() {
        resetAndLoad()
    }

    private fun resetAndLoad() {
        // Clearing isLoading here lets the loadNextPage call below get past its guard.
        hasLoadedSessions = true
        skip = 0
        isLastPage = false
        isLoading = false
        loadedSessions.clear()
        // Shows loading with no content, so the old list is not drawn while the first page is on
        // its way.
        rebuildScreenState(isLoadingOverride = true, hasLoadedContentOverride = false)
        loadNextPage()
    }

    private fun loadNextPage() {
        if (isLoading || isLastPage) return

        isLoading = true
        rebuildScreenState(isLoadingOverride = true)
        // The callback's work is moved onto the UI thread, where every other change to the list
        // and flags is made.
        TrackingManager.getPracticeSessionsPaged(skip, pageSize) { sessions ->
            runOnUiThread {
                isLoading = false
                // An empty page ends paging; hasLoadedContent becomes true so the screen can show
                // its empty state.
                if (sessions.isEmpty()) {
                    isLastPage = true
                    rebuildScreenState(isLoadingOverride = false, hasLoadedContentOverride = true)
                    return@runOnUiThread
                }

                // Sessions waiting for undo or without a usable duration are dropped here, but
                // skip below still counts them.
                loadedSessions += sessions.filter {
                    it.objectId !in pendingDeletedSessionIds && hasDisplayablePracticeDuration(it)
                }
                skip += sessions.size
                // A short page, such as 12 when pageSize is 20, is taken as the end, so no further
                // request is made.
                if (sessions.size < pageSize) {
                    isLastPage = true
                }
                rebuildScreenState(isLoadingOverride = false, hasLoadedContentOverride = true)
            }
        }
    }

    /**
     * A session needs an endDate and then at least one of: events, a stored "duration" above 0, or
     * a span above 3 seconds. Start 10:00:00 and end 10:00:02 with no events and no duration give
     * 2 seconds, so it is hidden. A negative span counts as 0, and a missing or non-numeric
     * duration counts as 0.
     */
    private fun hasDisplayablePracticeDuration(session: PracticeTrackingSession): Boolean {
        val endDate = session.endDate ?: return false
        val durationInSeconds =
            ((endDate.time - session.startDate.time) / 1000).coerceAtLeast(0)
        val duration = runCatching {
            (session["duration"] as? Number)?.toLong()
        }.getOrNull() ?: 0L
        val hasEvents = !session.events.isNullOrEmpty()

        return hasEvents || duration > 0 || durationInSeconds > 3
    }

    /**
     * Defaults keep the current loading and content flags; callers override them. Each call groups
     * the whole list again.
     */
    private fun rebuildScreenState(
        isLoadingOverride: Boolean = isLoading,
        hasLoadedContentOverride: Boolean = screenState.hasLoadedContent
    ) {
        screenState = AllPracticeSessionsScreenState(
            sections = GetGroupSessions.groupSessionsByMonthYear(loadedSessions).map { section ->
                section.toAllPracticeSessionsSectionUiModel(
                    context = this,
                    swipeResetTokens = sessionSwipeResetTokens,
                    restoreAnimationTokens = sessionRestoreAnimationTokens
                )
            },
            isLoading = isLoadingOverride,
            hasLoadedContent = hasLoadedContentOverride,
            isPlusUser = PaywallSubscriptionManager.hasPlusEntitlement
        )
    }

    private fun launchAddMissingSession() {
        addMissingSessionLauncher.launch(
            Intent(this, AddMissingSessionActivity::class.java)
        )
    }

    private fun launchAddMissingSessionPaywall() {
        // The paywall opens only after the internet check passes.
        NetworkDialogUtils.runWithInternetCheck(this) {
            PaywallActivity.launch(this, 200, true, "Tracking-add-missing-session-all-sessions", "Tracking")
        }
    }

    private fun launchPracticeTracking() {
        startActivity(Intent(this, TrackingActivity::class.java))
        // This screen closes once tracking starts, going through the finish override below, so the
        // result and the slide-out animation still apply.
        finish()
    }

    private fun openPracticeSessionDetail(session: PracticeTrackingSession) {
        openedSessionFromDetail = session
        oldSessionDetailLauncher.launch(
            Intent(this, OldPracticeSessionDetailActivity::class.java)
                .putExtra("tracking_session_id", session.objectId)
        )
    }

    private fun showDeleteSessionDialog(session: PracticeTrackingSession) {
        val dialog = BasicMaterialDialog.getInstance(
            getString(com.fendebex.commons.R.string.DELETE_SESSION_ALERT_TITLE),
            getString(com.fendebex.commons.R.string.DELETE_SESSION_ALERT_MESSAGE),
            com.fendebex.commons.R.drawable.ic_alert_discard,
            getString(com.fendebex.commons.R.string.LIBRARY_ACTIONSHEET_BUTTON_DELETE),
            getString(com.fendebex.commons.R.string.LIBRARY_ACTIONSHEET_DECLINE),
            ContextCompat.getColor(this, ColorsUtil.getExpiredDealsValidationTextColor(this))
        )
        // Only the first action deletes; the other button just closes the dialog.
        dialog.setAction1ClickListener {
            deletePracticeSession(session)
        }
        dialog.show(supportFragmentManager, "delete session")
    }

    private fun deletePracticeSession(session: PracticeTrackingSession) {
        TrackingManager.deleteSession(
            session,
            sessionRemoved = {
                runOnUiThread {
                    session.objectId?.let { pendingDeletedSessionIds.add(it) }
                    // Success takes the same path as a delete from the detail screen: hide the
                    // row, then offer undo.
                    removeSessionFromList(session)
                    showDeletedSessionSnackBar(session)
                }
            },
            deleteFailed = {
                runOnUiThread {
                    // On failure the session stays in the list and the bumped counter resets the
                    // row's swipe.
                    bumpSwipeResetToken(session)
                    rebuildScreenState()
                }
            }
        )
    }

    private fun setTheme() {
        val isLightTheme = ColorsUtil.isSystemLight(this)
        // Edge-to-edge drawing with a transparent status bar; the navigation bar gets the
        // neutral200 colour of the current light or dark mode.
        SystembarUtils.setEdgeToEdge(this, true, true)
        SystembarUtils.setNavigationBarColor(this, getNavigationBarColor(), isLightTheme)
        SystembarUtils.setStatusBarIconsTheme(this)
        SystembarUtils.setStatusBarTransparent(this, isLightTheme)
    }

    private fun getNavigationBarColor(): Int {
        return when {
            ColorsUtil.isSystemLight(this) -> getColor(com.fendebex.commons.R.color.neutral200light)
            else -> getColor(com.fendebex.commons.R.color.neutral200dark)
        }
    }

    private fun removeSessionFromList(session: PracticeTrackingSession) {
        // Matches by identity or by objectId, so a different instance with the same id is removed
        // too.
        val removed = loadedSessions.removeAll { loadedSession ->
            loadedSession === session ||
                (session.objectId != null && loadedSession.objectId == session.objectId)
        }
        // The offset counts the server's rows that paging has passed, shown or filtered out. A
        // soft-deleted session has left them, so the offset steps back by one; a session only
        // pending deletion still holds its row.
        if (removed && session.getBoolean("isDeleted")) skip--
        rebuildScreenState(isLoadingOverride = false, hasLoadedContentOverride = true)
        hasSessionChanges = true
    }

    private fun getSessionSnackbarParent(): View {
        return findViewById<View>(android.R.id.content)
    }

    private fun showDeletedSessionSnackBar(deletedSession: PracticeTrackingSession) {
        // Set on undo so the dismissal that the action click causes does not also delete
        // permanently; the DISMISS_EVENT_ACTION check below guards the same case.
        var undoRequested = false

        SnackBarManager.showSnackBarWithCustomIcon(
            icon = com.fendebex.pulse.R.drawable.ic_snackbar_tick,
            title = getString(com.fendebex.commons.R.string.PRACTICE_TRACKING_DELETED),
            parentView = getSessionSnackbarParent(),
            actionText = getString(com.fendebex.commons.R.string.GENERAL_UNDO),
            actionClickListener = {
                undoRequested = true
                // Read before the restore clears it: only a soft-deleted session comes back into
                // the server's rows.
                val wasSoftDeleted = deletedSession.getBoolean("isDeleted")
                TrackingManager.restoreDeletedSession(
                    session = deletedSession,
                    sessionRestored = {
                        if (wasSoftDeleted) skip++
                        PracticeTrackingLocalStorage.storePracticeSessionLocally(
                            this,
                            deletedSession
                        )
                        restoreSessionInList(deletedSession)
                    },
                    restoreFailed = {
                        restoreSessionInList(deletedSession)
                    }
                )
            },
            onDismissed = { dismissEvent ->
                if (!undoRequested && dismissEvent != BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_ACTION) {
                    TrackingManager.deleteSessionPermanently(
                        session = deletedSession,
                        sessionRemoved = {
                            // A session that was not soft-deleted leaves the server's rows only now.
                            if (!deletedSession.getBoolean("isDeleted")) skip--
                            deletedSession.objectId?.let { pendingDeletedSessionIds.remove(it) }
                            PracticeTrackingLocalStorage.deletePracticeSessionLocally(
                                this,
                                deletedSession
                            )
                        },
                        deleteFailed = {
                            deletedSession.objectId?.let { pendingDeletedSessionIds.remove(it) }
                            restoreSessionInList(deletedSession)
                        }
                    )
                }
            }
        )
    }

    /**
     * Adds the session only if neither it nor a copy with the same id is in the list, then bumps
     * both counters so its row resets and animates.
     */
    private fun restoreSessionInList(restoredSession: PracticeTrackingSession) {
        val alreadyExists = loadedSessions.any { loadedSession ->
            loadedSession === restoredSession ||
                (restoredSession.objectId != null && loadedSession.objectId == restoredSession.objectId)
        }
        if (!alreadyExists) {
            loadedSessions.add(restoredSession)
        }
        bumpSwipeResetToken(restoredSession)
        bumpRestoreAnimationToken(restoredSession)
        restoredSession.objectId?.let { pendingDeletedSessionIds.remove(it) }
        // Newest first by endDate, or startDate when it has none: sessions ending at 18:00 and at
        // 09:00 the same day are ordered 18:00, then 09:00.
        loadedSessions.sortByDescending { it.endDate?.time ?: it.startDate.time }
        // The offset is left as it is: it moves only where the server's rows change (the undo
        // of a soft delete, a permanent delete).
        rebuildScreenState(isLoadingOverride = false, hasLoadedContentOverride = true)
        hasSessionChanges = true
    }

    private fun bumpSwipeResetToken(session: PracticeTrackingSession) {
        // Sessions without an objectId get no counter, so their rows get no reset.
        val sessionId = session.objectId ?: return
        sessionSwipeResetTokens[sessionId] = (sessionSwipeResetTokens[sessionId] ?: 0) + 1
    }

    private fun bumpRestoreAnimationToken(session: PracticeTrackingSession) {
        val sessionId = session.objectId ?: return
        sessionRestoreAnimationTokens[sessionId] = (sessionRestoreAnimationTokens[sessionId] ?: 0) + 1
    }

    override fun finish() {
        if (hasSessionChanges) {
            setResult(Activity.RESULT_OK)
        }
        super.finish()

        // API 34 and above use overrideActivityTransition; older versions use
        // overridePendingTransition, both with no enter animation and a slide out to the bottom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            overrideActivityTransition(
                Activity.OVERRIDE_TRANSITION_CLOSE,
                0,
                com.fendebex.pulse.R.anim.slide_out_bottom
            )
        else overridePendingTransition(
            0,
            com.fendebex.pulse.R.anim.slide_out_bottom
        )
    }
}
