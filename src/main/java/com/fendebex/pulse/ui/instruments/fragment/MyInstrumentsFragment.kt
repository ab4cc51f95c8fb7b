/*
 * Shows the user's instruments fetched from the backend, lets the user pick one, and passes that
 * choice back to shared preferences and to the host activity that opened the screen. Each onResume
 * calls the companion fetchInstrumentsForUser, which refills TrackingManager.instrumentList and
 * puts an "add instrument" row first, then builds a new MyInstrumentsAdapter and restores the
 * selection from the arguments and the stored id. The adapter reports back through
 * OnInstrumentClickListener to dim or enable the clear button, scroll, or open
 * InstrumentTypeFragment. The Done button reads the adapter's selection and branches on the host
 * activity type. The "selected_instrument_by_user*" preference keys are the state this screen
 * shares with other screens.
 */
package com.fendebex.pulse.ui.instruments.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.R
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.databinding.FragmentMyInstrumentsBinding
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.common.views.HeaderView
import com.fendebex.pulse.ui.instruments.adapter.MyInstrumentsAdapter
import com.fendebex.pulse.ui.instruments.instrument_interface.OnInstrumentClickListener
import com.fendebex.pulse.ui.instruments.model.DefaultInstrumentModel
import com.fendebex.pulse.ui.instruments.model.FamilyInstrumentModel
import com.fendebex.pulse.ui.instruments.model.MyInstrumentsModel
import com.fendebex.pulse.ui.instruments.parse_model.InstrumentDefaultParseModel
import com.fendebex.pulse.ui.instruments.utils.InstrumentRepository
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.tracking.model.TrackingSession
import com.fendebex.pulse.ui.tracking.ui.activity.AddMissingSessionActivity
import com.fendebex.pulse.ui.tracking.ui.activity.EndPracticeSessionActivity
import com.fendebex.pulse.ui.tracking.ui.activity.OldPracticeSessionDetailActivity
import com.fendebex.pulse.ui.tracking.ui.activity.TrackingActivity
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import java.util.Locale

/**
 * The defaults let the fragment manager rebuild it with no arguments, but the init block then
 * overwrites the restored arguments with these defaults.
 */
class MyInstrumentsFragment(
    isWithNewItemAdded: Boolean = false,
    selectedPositionByUser: Int? = null,
    sessionObjectId: String? = null
) : Fragment(), OnInstrumentClickListener {

    // Kept in the arguments, which the fragment manager hands back to a fragment it rebuilds
    // through the no-argument constructor after a rotation or process restore.
    init {
        // A null selectedPositionByUser is stored as a null entry, and the getter reads it back as
        // null, meaning no position was passed.
        arguments = bundleOf(
            "isWithNewItemAdded" to isWithNewItemAdded,
            "selectedPositionByUser" to selectedPositionByUser,
            "sessionObjectId" to sessionObjectId
        )
    }
    /**
     * getBoolean returns false when the key is missing.
     */
    val isWithNewItemAdded get() = requireArguments().getBoolean("isWithNewItemAdded")
    /**
     * Bundle.get returns the boxed value or null, so the cast to Int? keeps "no position" apart
     * from position 0.
     */
    val selectedPositionByUser get() = requireArguments().get("selectedPositionByUser") as Int?
    val sessionObjectId get() = requireArguments().getString("sessionObjectId")

    /**
     * Assigned in onCreateView. Any touch before that throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentMyInstrumentsBinding
    /**
     * Read once when the fragment is constructed. Clearing the selection and adding a new item on
     * this screen update it too, so onResume sees those writes.
     */
    private var selectedInstrumentId = SharedPreferencesUtils.getString(
        App.instance(),
        "selected_instrument_by_user_id",
        ""
    )

    companion object {
        // Returns the fetched instruments with the add row at index 0, followed by each backend
        // object in repository order. Objects flagged isDeleted are kept, and only their flag is
        // copied. For example, two stored instruments give a list of size 3.
        fun fetchInstrumentsForUser(
            onSuccess: (List<MyInstrumentsModel>) -> Unit,
            onError: (String) -> Unit
        ) {
            // Created for each call, so repeated fetches never pile up rows.
            val instruments = mutableListOf<MyInstrumentsModel>()
            // The global TrackingManager.instrumentList is cleared before refilling, so it mirrors
            // only the latest successful fetch. It is left untouched on error.
            InstrumentRepository.getInstance().fetchInstrumentsForUser(
                onSuccess = { parseInstruments ->
                    TrackingManager.instrumentList.clear()
                    parseInstruments.forEach { parseInstrument ->
                        val customName = parseInstrument.getString("customName")
                        val customImage = parseInstrument.getParseFile("customImage")
                        val nickname = parseInstrument.getString("nickname")
                        val brand = parseInstrument.getString("brand")
                        val model = parseInstrument.getString("model")
                        // The safe cast gives null for a missing or differently typed pointer, and
                        // the model then falls back to an empty name map, order 0 and a null
                        // image.
                        val defaultInstrument =
                            parseInstrument.getParseObject("defaultInstrument") as? InstrumentDefaultParseModel
                        // A missing flag reads as false.
                        val isDeleted = parseInstrument.getBoolean("isDeleted")
                        val objectID = parseInstrument.objectId

                        // Create DefaultInstrumentModel from InstrumentDefaultParseModel
                        val defaultInstrumentModel = DefaultInstrumentModel(
                            name = defaultInstrument?.name ?: emptyMap(),
                            order = defaultInstrument?.order ?: 0,
                            family = FamilyInstrumentModel(
                                defaultInstrument?.family?.name,
                                defaultInstrument?.family?.order ?: 0
                            ),
                            image = defaultInstrument?.image
                        )

                        // Create MyInstrumentsModel from ParseObject and DefaultInstrumentModel
                        val instrument = MyInstrumentsModel(
                            objectID = objectID,
                            customName = customName,
                            customImage = customImage,
                            nickname = nickname,
                            brand = brand,
                            model = model,
                            defaultInstrument = defaultInstrumentModel,
                            isDeleted = isDeleted,
                            instrumentModelFromParse = parseInstrument
                        )
                        // Both lists get the same objects in the same order, but instrumentList
                        // has no add row. An instrument at index i in the returned list therefore
                        // sits at index i - 1 in instrumentList.
                        instruments.add(instrument)
                        TrackingManager.instrumentList.add(parseInstrument)
                    }
                    instruments.add(
                        0,
                        MyInstrumentsModel(
                            customName = App.instance().resources.getString(R.string.ADD_INSTRUMENT_TITLE),
                            customImage = null
                        )
                    )
                    onSuccess(instruments)
                },
                onError = { exception ->
                    onError(exception)
                }
            )
        }

    }

    /**
     * Resets all three selection preference keys and the cached id, so the next onResume selects
     * nothing from storage. It then removes the instrument from the active practice session and
     * saves it in the background, and a save error is reported through sendErrorToFireBase.
     */
    private fun clearSelectedInstrument() {
        SharedPreferencesUtils.setString(
            requireActivity(),
            "selected_instrument_by_user_id",
            ""
        )
        SharedPreferencesUtils.setString(
            requireActivity(),
            "selected_instrument_by_user",
            ""
        )
        SharedPreferencesUtils.setInt(
            requireActivity(),
            "selected_instrument_by_user_position",
            0
        )
        selectedInstrumentId = ""
        // With no active session, nothing is removed or saved.
        TrackingSession.practiceSessionModel?.remove("instrumentForUser")
        // Captured before the async save, so the callback does not call requireActivity, which
        // throws once the fragment is detached.
        val hostActivity = requireActivity()
        TrackingSession.practiceSessionModel?.saveInBackground {
            if (it != null) {
                it.sendErrorToFireBase(hostActivity)
            }
        }
    }


    /**
     * sizeOfList includes the add row, so a value above 1 means at least one real instrument
     * exists.
     */
    private fun setUnlockAndClearButtonStatus(sizeOfList: Int) {
        // The unlock bar shows only with a real instrument and no Plus entitlement. For example,
        // size 1 hides both it and the clear button.
        binding.llInstrumentUnlockPlus.visibility =
            if (sizeOfList > 1 && !PaywallSubscriptionManager.hasPlusEntitlement) View.VISIBLE else View.GONE

        binding.btnInstrumentUnlock.tvPlusTitle.text =
            resources.getString(R.string.BUTTON_TITLE_UNLOCK)

        // Set again on every fetch, and each call replaces the earlier listener.
        binding.llInstrumentUnlockPlus.setOnClickListener {
            NetworkDialogUtils.runWithInternetCheck(requireActivity() as AppCompatActivity,
                block = {
                    val intent = Intent(requireActivity(), PaywallActivity::class.java)
                        .apply {
                            // The paywall reads these extras to know its entry point and to slide
                            // in from the bottom, matching the transition below.
                            putExtra("from_key", 15)
                            putExtra(
                                "paywall_enter_transition",
                                "bottom"
                            )
                        }

                    startActivity(intent)
                    activity?.overridePendingTransition(R.anim.slide_in_bottom_fast, 0)
                })
        }

        binding.btnClearSelection.visibility = if (sizeOfList > 1) View.VISIBLE else View.GONE
    }

    /**
     * Dims the clear button to alpha 0.2 as its disabled look and wipes the stored and in-session
     * selection.
     */
    override fun fadeOutClearSelectionButton() {
        super.fadeOutClearSelectionButton()
        binding.btnClearSelection.apply {
            alpha = 0.2f
        }
        clearSelectedInstrument()

    }

    /**
     * Posting waits until after the next layout pass, so the scroll uses the new content height.
     * It always scrolls the nested scroll view to the bottom, whatever positionToMove is.
     */
    override fun moveToPosition(positionToMove: Int) {
        super.moveToPosition(positionToMove)
        binding.nsvMyInstrument.post {
            binding.nsvMyInstrument.fullScroll(View.FOCUS_DOWN)
        }
    }

    /**
     * Tags InstrumentTypeFragment with a source key for the host activity type, and the host swaps
     * it in full screen. Any other host gets no navigation.
     */
    override fun onAddInstrumentClicked() {
        super.onAddInstrumentClicked()
        val bundle = Bundle()
        val nextFrag = InstrumentTypeFragment()
        when (activity) {
            is TrackingActivity -> {
                bundle.putString(
                    InstrumentTypeFragment.SOURCE_SCREEN,
                    "add_instrument_from_start_tracking"
                )
                nextFrag.arguments = bundle
                (activity as? TrackingActivity)?.changeToFullFragment(nextFrag)
            }

            is EndPracticeSessionActivity -> {
                bundle.putString(
                    InstrumentTypeFragment.SOURCE_SCREEN,
                    "add_instrument_from_ongoing_session"
                )
                nextFrag.arguments = bundle
                (activity as? EndPracticeSessionActivity)?.changeToFullFragment(nextFrag)
            }

            is OldPracticeSessionDetailActivity -> {
                bundle.putString(
                    InstrumentTypeFragment.SOURCE_SCREEN,
                    "add_instrument_from_old_session"
                )
                // Screens that edit an existing or missing session also pass the session id, which
                // may be null.
                bundle.putString(InstrumentTypeFragment.SESSION_OBJECT_ID, sessionObjectId)
                nextFrag.arguments = bundle
                (activity as? OldPracticeSessionDetailActivity)?.changeToFullFragment(nextFrag)
            }

            is AddMissingSessionActivity -> {
                bundle.putString(
                    InstrumentTypeFragment.SOURCE_SCREEN,
                    "add_instrument_from_missing_session"
                )
                bundle.putString(InstrumentTypeFragment.SESSION_OBJECT_ID, sessionObjectId)
                nextFrag.arguments = bundle
                (activity as? AddMissingSessionActivity)?.changeToFullFragment(nextFrag)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without the container, and the fragment manager attaches the returned root.
        binding = FragmentMyInstrumentsBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Restores full alpha and links the clear button to the adapter, whose clearSelection leads
     * back to the dimmed state and a wiped selection.
     */
    override fun onInstrumentSelected() {
        super.onInstrumentSelected()
        binding.btnClearSelection.apply {
            alpha = 1.0f
        }
        binding.btnClearSelection.setOnClickListener {
            val adapter = binding.rvInstruments.adapter as MyInstrumentsAdapter
            adapter.clearSelection()
        }
    }

    /**
     * Only defers to the interface default.
     */
    override fun onInstrumentSelectedFromSettings(objectID: String?) {
        super.onInstrumentSelectedFromSettings(objectID)
    }

    /**
     * Refetches on every resume, so returning from the add-instrument flow or the paywall
     * refreshes the list and the unlock bar. Without internet, pressing OK in the dialog pops this
     * screen.
     */
    override fun onResume() {
        super.onResume()

        NetworkDialogUtils.runWithInternetCheck(requireActivity(), block = {
            binding.progress.visibility = View.VISIBLE
            fetchInstrumentsForUser(onSuccess = { list ->
                try {
                    // The stored size counts the add row.
                    SharedPreferencesUtils.setInt(
                        requireActivity(),
                        "instruments_for_user_size",
                        list.size
                    )
                    // If the preference write above throws, the catch logs it and the spinner
                    // stays visible.
                    binding.progress.visibility = View.GONE
                    setUnlockAndClearButtonStatus(list.size)
                    binding.run {
                        rvInstruments.layoutManager =
                            LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
                        // Disables item animations on this list.
                        rvInstruments.itemAnimator = null
                        // A new adapter on each fetch drops any earlier selection, which the steps
                        // below rebuild from the arguments and preferences.
                        rvInstruments.adapter =
                            MyInstrumentsAdapter(list, true, this@MyInstrumentsFragment, rvInstruments)

                        // After an instrument was just created, the last row, the newest, is
                        // selected and its id saved, so the stored-id loop below also matches it.
                        if (isWithNewItemAdded) {
                            (rvInstruments.adapter as MyInstrumentsAdapter).setLastItemAsSelection()
                            (binding.rvInstruments.adapter as? MyInstrumentsAdapter)?.let {
                                SharedPreferencesUtils.setString(
                                    requireActivity(),
                                    "selected_instrument_by_user_id",
                                    it.selectedItem?.objectID.orEmpty()
                                )
                                selectedInstrumentId = it.selectedItem?.objectID.orEmpty()
                            }
                        }

                        // An explicit position from the arguments is applied next.
                        selectedPositionByUser?.let {
                            (rvInstruments.adapter as MyInstrumentsAdapter).setSelectedItemByUser(
                                it
                            )
                        }
                        Log.d("MC_", "Selected instrument id is ${selectedInstrumentId}")
                        // The stored id runs last and wins over the earlier steps. For example, a
                        // saved id equal to the objectID at index 2 calls
                        // setSelectedItemByUserAndMoveToPosition(2). An empty id skips the loop.
                        if (selectedInstrumentId.isNotEmpty()) run {
                            list.forEachIndexed { index, myInstrumentsModel ->
                                if (myInstrumentsModel.objectID == selectedInstrumentId) {
                                    (rvInstruments.adapter as MyInstrumentsAdapter).setSelectedItemByUserAndMoveToPosition(
                                        index
                                    )
                                }
                            }
                        }

                    }
                } catch (e: Exception) {
                    // The exception is only logged, which leaves the list in whatever state it
                    // reached.
                    Log.e("MC_", "Error in setting adapter ${e.message}")
                }
            }, onError = { error ->
                Log.e("MC_", "Error in fetching instruments $error")
                binding.progress.visibility = View.GONE
            })
        }, onNoInternetOkPressed = {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only CLOSE is handled, and any other header action does nothing.
        binding.headerView.setHeaderListener { action ->
            when (action) {
                HeaderView.Action.CLOSE -> {
                    activity?.onBackPressed()
                }
                else -> {}
            }
        }

        // The display name is customName if non-empty, else the default name for the device
        // language code, else GENERAL_UNKNOWN. For example, an empty customName with names {"en":
        // "Guitar"} gives "Guitar" under English, and the unknown text under a locale whose code
        // is missing.
        binding.btnInstrumentDone.setOnClickListener {
            (binding.rvInstruments.adapter as? MyInstrumentsAdapter)?.let { adapter ->
                SharedPreferencesUtils.setString(
                    requireActivity(),
                    "selected_instrument_by_user",
                    adapter.selectedItem?.let { selectedItem ->
                        if (selectedItem.customName.isNullOrEmpty()) selectedItem.defaultInstrument?.name?.get(
                            Locale.getDefault().language
                        ) else selectedItem.customName
                    } ?: getString(R.string.GENERAL_UNKNOWN)
                )

                // Read before branching, so every host receives the same position the adapter held
                // at the time of the tap.
                val selectedPosition = adapter.selectedPosition
                SharedPreferencesUtils.setString(
                    requireActivity(),
                    "selected_instrument_by_user_id",
                    adapter.selectedItem?.objectID.orEmpty()
                )

                // Every branch passes the display name and the backend object, and the hosts
                // differ after that. Tracking stores the position on the activity, and the ongoing
                // session is sent to core and keeps the position in preferences. The old-session
                // screen acts only with a backend object, and the missing-session screen goes to
                // its main page instead of going back.
                when (activity) {
                    is TrackingActivity -> {
                        (activity as? TrackingActivity)?.setTrackingInstrumentValue(adapter.selectedItem?.let {
                            if (it.customName.isNullOrEmpty()) it.defaultInstrument?.name?.get(
                                Locale.getDefault().language
                            ) else it.customName
                        } ?: getString(R.string.GENERAL_UNKNOWN))
                        (activity as? TrackingActivity)?.startTracking?.instrumentForUser =
                            adapter.selectedItem?.instrumentModelFromParse
                        (activity as? TrackingActivity)?.setTrackingInstrumentSelectedPosition(selectedPosition)
                        // Pops this fragment to return to the tracking screen.
                        activity?.onBackPressedDispatcher?.onBackPressed()
                    }

                    is EndPracticeSessionActivity -> {
                        (activity as? EndPracticeSessionActivity)?.setEndPracticeTrackingInstrumentValue(adapter.selectedItem?.let {
                                if (it.customName.isNullOrEmpty()) it.defaultInstrument?.name?.get(
                                    Locale.getDefault().language
                                ) else it.customName
                            } ?: getString(R.string.GENERAL_UNKNOWN))
                        // Writes to the shared active session and not the activity, so
                        // TrackingManager sends the updated instrument.
                        TrackingSession.practiceSessionModel?.instrumentForUser =
                            adapter.selectedItem?.instrumentModelFromParse

                        // Nothing is sent when no session is active.
                        TrackingSession.practiceSessionModel?.let {
                            TrackingManager.sendActiveSessionToCore(
                                requireActivity(),
                                it
                            )
                        }
                        SharedPreferencesUtils.setInt(
                            requireActivity(),
                            "selected_instrument_by_user_position",
                            selectedPosition
                        )
                        activity?.onBackPressedDispatcher?.onBackPressed()
                    }

                    is OldPracticeSessionDetailActivity -> {
                        // With no selection, or a selected row without a backend object, nothing
                        // happens and the screen stays open.
                        adapter.selectedItem?.instrumentModelFromParse?.let {
                            (activity as? OldPracticeSessionDetailActivity)?.setInstrumentTitle(adapter.selectedItem?.let { selectedItem ->
                                    if (selectedItem.customName.isNullOrEmpty()) selectedItem.defaultInstrument?.name?.get(
                                        Locale.getDefault().language
                                    ) else selectedItem.customName
                                } ?: getString(R.string.GENERAL_UNKNOWN))
                            (activity as? OldPracticeSessionDetailActivity)?.practiceSession?.instrumentForUser =
                                it
                            // Stored so the old-session screen can restore the same row later.
                            SharedPreferencesUtils.setInt(
                                requireActivity(),
                                "selected_instrument_by_user_position",
                                selectedPosition
                            )
                            activity?.onBackPressedDispatcher?.onBackPressed()
                        }
                    }

                    is AddMissingSessionActivity -> {
                        (activity as? AddMissingSessionActivity)?.setTrackingInstrumentValue(adapter.selectedItem?.let {
                            if (it.customName.isNullOrEmpty()) it.defaultInstrument?.name?.get(
                                Locale.getDefault().language
                            ) else it.customName
                        } ?: getString(R.string.GENERAL_UNKNOWN))
                        (activity as? AddMissingSessionActivity)?.practiceSession?.instrumentForUser =
                            adapter.selectedItem?.instrumentModelFromParse
                        (activity as? AddMissingSessionActivity)?.setTrackingInstrumentSelectedPosition(selectedPosition)
                        (activity as AddMissingSessionActivity).moveToMainPage()
                    }
                }
            }
        }
    }
}
