/*
 * Shows the user's instruments in a Compose screen and keeps that list in step with Parse. On each
 * resume it refreshes entitlement and trial flags and refetches the list through the repository,
 * but only after an internet check. Drag moves reorder the list in memory only. When a drag
 * finishes, the new 1-based positions are saved in one batch, and a finish that arrives during a
 * save is queued until that save ends. Deletes remove the row at once and mark it pending in the
 * repository; the server delete runs only if the undo snackbar closes without undo. The Compose
 * state fields below are read inside setContent, so assigning them redraws the screen.
 */
package com.fendebex.pulse.ui.instruments.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.google.android.material.snackbar.Snackbar
import com.parse.ParseObject
import com.parse.SaveCallback
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.instruments.activity.AddInstrumentActivity
import com.fendebex.pulse.ui.instruments.compose.InstrumentMainScreen
import com.fendebex.pulse.ui.instruments.model.DefaultInstrumentModel
import com.fendebex.pulse.ui.instruments.model.FamilyInstrumentModel
import com.fendebex.pulse.ui.instruments.model.MyInstrumentsModel
import com.fendebex.pulse.ui.instruments.parse_model.InstrumentForUser
import com.fendebex.pulse.ui.instruments.utils.InstrumentRepository
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.SubscriptionEligibilityChecker
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import kotlin.collections.emptyList
import kotlin.collections.emptyMap
import kotlin.ranges.coerceIn

class InstrumentMainScreenFragment : Fragment() {
    /**
     * Compose state: because these are read inside the setContent lambda, assigning any of them
     * recomposes InstrumentMainScreen.
     */
    private var instruments by mutableStateOf<List<MyInstrumentsModel>>(emptyList())
    private var isLoading by mutableStateOf(true)
    /**
     * Starts from the value at construction; onResume reads it again so a purchase made on the
     * paywall shows on return.
     */
    private var hasPlusEntitlement by mutableStateOf(PaywallSubscriptionManager.hasPlusEntitlement)
    private var isTrialEligible by mutableStateOf(false)
    /**
     * Object IDs in the order last known to match the server. saveInstrumentOrderIfNeeded skips
     * the save while the visible order equals this. Load, delete, undo and each successful save
     * reset it.
     */
    private var savedInstrumentOrder: List<String> = emptyList()
    /**
     * The first flag is true while a batch save is in flight. The second records that a drag
     * finished during that save, so the completion handler runs one more save.
     */
    private var isSavingInstrumentOrder = false
    private var pendingInstrumentOrderSave = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Ties the composition to the view's lifecycle, so it is disposed when the fragment's
            // view is destroyed rather than when the fragment is.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                InstrumentMainScreen(
                    instruments = instruments,
                    isLoading = isLoading,
                    showExplainers = instruments.isNotEmpty() && !hasPlusEntitlement,
                    showTips = isTrialEligible,
                    onBackClick = ::popBackStackOrFinish,
                    onAddInstrumentClick = ::openAddInstrument,
                    onInstrumentClick = ::openInstrumentDetails,
                    onInstrumentDelete = ::deleteInstrument,
                    onInstrumentMove = ::moveInstrument,
                    onInstrumentMoveFinished = ::saveInstrumentOrderIfNeeded,
                    onPersonalizeClick = ::openPaywall,
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        SystembarUtils.showNavigationBar(requireActivity())
        SystembarUtils.applyThemeAwareSystemBars(requireActivity(), false)
        hasPlusEntitlement = PaywallSubscriptionManager.hasPlusEntitlement
        // runCatching turns any exception from the eligibility check into false, so the tips stay
        // hidden.
        isTrialEligible = runCatching { SubscriptionEligibilityChecker.isTrialEligibility() }
            .getOrDefault(false)
        loadInstruments()
    }

    private fun loadInstruments() {
        // The fetch runs only when the check passes; otherwise the second lambda leaves the
        // screen.
        NetworkDialogUtils.runWithInternetCheck(
            requireActivity(),
            {
                isLoading = true
                InstrumentRepository.getInstance().fetchInstrumentsForUser(
                    {
                        // Callbacks can arrive after the fragment is detached, and requireActivity
                        // would then throw.
                        if (!isAdded) return@fetchInstrumentsForUser
                        isLoading = false
                        SharedPreferencesUtils.setInt(
                            requireActivity(),
                            "instruments_for_user_size",
                            it.size
                        )
                        // IDs come from the fetched Parse objects themselves, so the baseline
                        // matches the server order. Objects without an ID are dropped.
                        savedInstrumentOrder = it.mapNotNull(InstrumentForUser::getObjectId)
                        instruments = it.toMyInstrumentModels()
                    },
                    {
                        // On a fetch error only the spinner is cleared; the list shown before
                        // stays as it was.
                        if (isAdded) {
                            isLoading = false
                        }
                    }
                )
            },
            {
                popBackStackOrFinish()
            }
        )
    }

    private fun openAddInstrument() {
        // Inside MainActivity the editor is a nav-graph destination; any other host opens the
        // separate add activity instead.
        if (activity is MainActivity) {
            findNavController().navigate(R.id.fragmentInstrumentEditor)
        } else {
            AddInstrumentActivity.launch(requireActivity())
        }
    }

    private fun openInstrumentDetails(instrument: MyInstrumentsModel) {
        // An instrument without an object ID has no details to open, so the click is ignored.
        val objectId = instrument.objectID ?: return
        // The destination is looked up by name at runtime. getIdentifier returns 0 when no such ID
        // exists, and the click then does nothing.
        val detailsDestinationId = resources.getIdentifier(
            "fragmentInstrumentDetails",
            "id",
            requireContext().packageName
        )
        if (detailsDestinationId != 0) {
            val animNavOptions = NavOptions.Builder()
                .setEnterAnim(com.fendebex.commons.R.anim.slide_in_right)
                .setExitAnim(com.fendebex.commons.R.anim.slide_out_left)
                .setPopEnterAnim(com.fendebex.commons.R.anim.slide_in_left)
                .setPopExitAnim(com.fendebex.commons.R.anim.slide_out_right)
                .build()
            findNavController().navigate(
                detailsDestinationId,
                InstrumentDetailsFragment.createArguments(
                    objectId,
                    true
                ),
                animNavOptions
            )
        }
    }

    /**
     * The move happens in memory only. removeAt runs first, so toIndex counts positions in the
     * shortened list. Example: [A,B,C,D] moving 0→2 removes A to get [B,C,D], then inserts it at 2
     * to give [B,C,A,D]. Equal or out-of-range indices leave the list unchanged.
     */
    private fun moveInstrument(fromIndex: Int, toIndex: Int) {
        if (fromIndex == toIndex ||
            fromIndex !in instruments.indices ||
            toIndex !in instruments.indices
        ) {
            return
        }

        instruments = instruments.toMutableList().apply {
            add(toIndex, removeAt(fromIndex))
        }
    }

    private fun saveInstrumentOrderIfNeeded() {
        // Only one batch save runs at a time. A drag that finishes meanwhile is recorded and
        // handled when the running save completes.
        if (isSavingInstrumentOrder) {
            pendingInstrumentOrderSave = true
            return
        }

        val currentOrder = instruments.mapNotNull(MyInstrumentsModel::objectID)
        // A size mismatch means some model has a null ID, so the comparison with the baseline
        // would mean nothing and no save is attempted.
        if (currentOrder == savedInstrumentOrder || currentOrder.size != instruments.size) {
            return
        }

        val parseInstruments = instruments.mapNotNull { instrument ->
            instrument.instrumentModelFromParse
        }
        // Every row must carry its Parse object, or the batch would write only some of the
        // positions.
        if (parseInstruments.size != instruments.size) {
            return
        }

        // Positions are 1-based: the top row gets 1. They are set on the Parse objects before the
        // save.
        parseInstruments.forEachIndexed { index, instrument ->
            instrument.position = index + 1
        }

        isSavingInstrumentOrder = true
        isLoading = true
        // The callback is moved to the UI thread because it writes Compose state and shows a
        // snackbar. currentOrder was captured before the save, so it holds exactly the order that
        // was sent.
        ParseObject.saveAllInBackground(parseInstruments, SaveCallback { e ->
            activity?.runOnUiThread {
                if (!isAdded) return@runOnUiThread
                isSavingInstrumentOrder = false
                isLoading = false
                // On failure the baseline stays as it was, so the next finished drag tries the
                // same save again. Any queued request is dropped.
                if (e != null) {
                    pendingInstrumentOrderSave = false
                    e.sendErrorToFireBase(requireActivity())
                    return@runOnUiThread
                }

                savedInstrumentOrder = currentOrder
                TrackingManager.prepareNSendInstruments(requireActivity(), true)
                SnackBarManager.showSnackBarWithCustomIcon(
                    R.drawable.ic_snackbar_tick,
                    getString(com.fendebex.commons.R.string.USER_POPUP_INSTRUMENT_UPDATED),
                    requireActivity()
                )

                // Runs the check again against the new baseline. It saves only if the list was
                // moved again during the last save.
                if (pendingInstrumentOrderSave) {
                    pendingInstrumentOrderSave = false
                    saveInstrumentOrderIfNeeded()
                }
            }
        })
    }

    /**
     * The delete is optimistic: the row disappears now, and the server delete waits for the
     * snackbar to close.
     */
    private fun deleteInstrument(instrument: MyInstrumentsModel) {
        val parseInstrumentForUser = instrument.instrumentModelFromParse ?: return
        val objectId = instrument.objectID ?: return
        // The row is found by object ID, not by reference, since the list may have been rebuilt
        // since the model was handed out.
        val deletedIndex = instruments.indexOfFirst { it.objectID == objectId }
            .takeIf { it >= 0 }
            ?: return

        val updatedInstruments = instruments.toMutableList()
        updatedInstruments.removeAt(deletedIndex)
        // The pending mark is what finalizePendingInstrumentDelete checks before deleting; undo
        // clears it.
        InstrumentRepository.getInstance().markInstrumentDeletePending(objectId)
        instruments = updatedInstruments
        // The baseline is kept equal to the visible list so that later order checks compare only
        // the effect of drags.
        savedInstrumentOrder = updatedInstruments.mapNotNull(MyInstrumentsModel::objectID)
        SharedPreferencesUtils.setInt(
            requireActivity(),
            "instruments_for_user_size",
            updatedInstruments.size
        )

        // The deletion is only finalized once the snackbar is dismissed without undo
        var undoRequested = false
        SnackBarManager.showSnackBarWithCustomIcon(
            R.drawable.ic_snackbar_tick,
            getString(com.fendebex.commons.R.string.INSTRUMENT_DELETED_POPUP_MESSAGE),
            requireActivity(),
            actionText = getString(com.fendebex.commons.R.string.GENERAL_UNDO),
            actionClickListener = {
                undoRequested = true
                restorePendingInstrumentDeletion(instrument, deletedIndex)
            },
            onDismissed = { event ->
                if (!undoRequested && event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                    // A dismissal caused by the undo action itself never deletes, even if the flag
                    // was not set.
                    finalizePendingInstrumentDelete(
                        instrument = instrument,
                        parseInstrumentForUser = parseInstrumentForUser,
                        deletedIndex = deletedIndex
                    )
                }
            }
        )
    }

    /**
     * Undoes the optimistic removal. It clears the pending mark and puts the item back unless a
     * row with the same ID is already shown.
     */
    private fun restorePendingInstrumentDeletion(
        instrument: MyInstrumentsModel,
        deletedIndex: Int
    ) {
        val objectId = instrument.objectID ?: return
        InstrumentRepository.getInstance().clearPendingInstrumentDelete(objectId)
        val updatedInstruments = instruments.toMutableList()
        val alreadyVisible = updatedInstruments.any { it.objectID == objectId }
        if (!alreadyVisible) {
            // The index is clamped to the current size. Example: deletedIndex 4 with 2 rows left
            // inserts at 2, which is the end.
            val insertIndex = deletedIndex.coerceIn(0, updatedInstruments.size)
            updatedInstruments.add(
                insertIndex,
                instrument.copy(swipeResetVersion = instrument.swipeResetVersion + 1)
            )
        }
        instruments = updatedInstruments
        savedInstrumentOrder = updatedInstruments.mapNotNull(MyInstrumentsModel::objectID)
        SharedPreferencesUtils.setInt(
            requireActivity(),
            "instruments_for_user_size",
            updatedInstruments.size
        )
    }

    private fun finalizePendingInstrumentDelete(
        instrument: MyInstrumentsModel,
        parseInstrumentForUser: InstrumentForUser,
        deletedIndex: Int
    ) {
        val objectId = instrument.objectID ?: return
        // If undo or anything else has cleared the pending mark, nothing is deleted.
        if (!InstrumentRepository.getInstance().isInstrumentDeletePending(objectId)) {
            return
        }

        isLoading = true
        InstrumentRepository.getInstance().deleteInstrument(
            parseInstrumentForUser,
            {
                activity?.runOnUiThread {
                    if (!isAdded) return@runOnUiThread
                    isLoading = false
                    TrackingManager.prepareNSendInstruments(requireActivity(), true)
                }
            },
            {
                // On failure the isDeleted field of the Parse object is set back to false and the
                // pending mark is cleared. The row is then restored and the error is reported from
                // the UI thread.
                parseInstrumentForUser.isDeleted = false
                InstrumentRepository.getInstance().clearPendingInstrumentDelete(objectId)
                activity?.runOnUiThread {
                    if (!isAdded) return@runOnUiThread
                    restorePendingInstrumentDeletion(instrument, deletedIndex)
                    isLoading = false
                    it.sendErrorToFireBase(requireActivity())
                }
            }
        )
    }

    private fun openPaywall() {
        // The `as` cast throws if the host activity is not an AppCompatActivity.
        NetworkDialogUtils.runWithInternetCheck(requireActivity() as AppCompatActivity) {
            val intent = Intent(requireActivity(), PaywallActivity::class.java).apply {
                putExtra(
                    "from_key",
                    15
                )
                putExtra(
                    "paywall_enter_transition",
                    "bottom"
                )
            }
            startActivity(intent)
            // The paywall slides in from the bottom; 0 gives the outgoing screen no animation.
            activity?.overridePendingTransition(
                com.fendebex.commons.R.anim.slide_in_bottom_fast,
                0
            )
        }
    }

    private fun popBackStackOrFinish() {
        // popBackStack returns false when there is nothing to pop; the hosting activity is then
        // finished instead.
        if (!findNavController().popBackStack()) {
            activity?.finish()
        }
    }

    /**
     * Maps Parse rows to UI models in the same order. A missing default instrument gives an empty
     * name map, order 0 and a null family name. The Parse object is kept on each model because
     * saving the order and deleting both need it.
     */
    private fun List<InstrumentForUser>.toMyInstrumentModels(): List<MyInstrumentsModel> {
        return map { instrumentForUser ->
            val defaultInstrument = instrumentForUser.defaultInstrument
            MyInstrumentsModel(
                objectID = instrumentForUser.objectId,
                customName = instrumentForUser.customName,
                customImage = instrumentForUser.customImage,
                nickname = instrumentForUser.nickname,
                brand = instrumentForUser.brand,
                model = instrumentForUser.model,
                defaultInstrument = DefaultInstrumentModel(
                    name = defaultInstrument?.name ?: emptyMap(),
                    order = defaultInstrument?.order ?: 0,
                    family = FamilyInstrumentModel(
                        name = defaultInstrument?.family?.name,
                        order = defaultInstrument?.family?.order ?: 0
                    ),
                    image = defaultInstrument?.image
                ),
                isDeleted = instrumentForUser.getBoolean("isDeleted"),
                instrumentModelFromParse = instrumentForUser
            )
        }
    }
}
