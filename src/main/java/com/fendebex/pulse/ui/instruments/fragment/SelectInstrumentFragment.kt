/*
 * Shows the user's instruments in a Compose screen hosted by a fragment, lets the user pick or
 * clear one, and on save writes the choice to shared preferences and hands it to whichever host
 * activity holds the fragment. Compose state fields hold the loaded list, a loading flag, paywall
 * flags and two ids: the pending pick and the last stored one, which are compared to decide
 * whether saving is possible. onResume rereads the stored id and starts a fetch from
 * InstrumentRepository behind a network check. Fetched instruments are mapped to
 * MyInstrumentsModel, and the selected index is recomputed by id after each load. Adding an
 * instrument goes through an activity result that refetches and applies the new one at once.
 */
package com.fendebex.pulse.ui.instruments.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.fendebex.commons.R
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.pulse.ui.instruments.activity.AddInstrumentActivity
import com.fendebex.pulse.ui.instruments.compose.SelectInstrumentScreen
import com.fendebex.pulse.ui.instruments.model.DefaultInstrumentModel
import com.fendebex.pulse.ui.instruments.model.FamilyInstrumentModel
import com.fendebex.pulse.ui.instruments.model.MyInstrumentsModel
import com.fendebex.pulse.ui.instruments.parse_model.InstrumentForUser
import com.fendebex.pulse.ui.instruments.utils.InstrumentRepository
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.SubscriptionEligibilityChecker
import com.fendebex.pulse.ui.tracking.model.TrackingSession
import com.fendebex.pulse.ui.tracking.ui.activity.AddMissingSessionActivity
import com.fendebex.pulse.ui.tracking.ui.activity.EndPracticeSessionActivity
import com.fendebex.pulse.ui.tracking.ui.activity.OldPracticeSessionDetailActivity
import com.fendebex.pulse.ui.tracking.ui.activity.TrackingActivity
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import java.util.Locale

class SelectInstrumentFragment : Fragment() {
  /**
   * Every field below is Compose state, so each read inside setContent makes the screen recompose
   * when onResume, a fetch or a click changes it.
   */
  private var instruments by mutableStateOf<List<MyInstrumentsModel>>(emptyList())
  private var isLoading by mutableStateOf(true)
  /**
   * Read once when the fragment is constructed and read again in each onResume.
   */
  private var hasPlusEntitlement by mutableStateOf(PaywallSubscriptionManager.hasPlusEntitlement)
  private var isTrialEligible by mutableStateOf(false)
  /**
   * The pending pick: an empty id with index -1 means nothing is selected, and the index must
   * point at the item with this id in instruments.
   */
  private var selectedInstrumentId by mutableStateOf("")
  private var selectedInstrumentIndex by mutableStateOf(-1)
  /**
   * Mirrors the stored preference; a blank pick while this is non-blank means the user has cleared
   * a saved choice that still needs saving.
   */
  private var persistedSelectedInstrumentId by mutableStateOf("")

  /**
   * Registered as a property initializer because the Activity Result API requires registration
   * before the fragment is created.
   */
  private val addInstrumentLauncher =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
      if (result.resultCode != Activity.RESULT_OK) {
        return@registerForActivityResult
      }

      handleAddedInstrumentResult(result.data)
    }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View =
    ComposeView(requireContext()).apply {
      // Ties disposal of the composition to the fragment's view lifecycle, so it survives detach
      // and is torn down when the view is destroyed.
      setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
      setContent {
        SelectInstrumentScreen(
          instruments = instruments,
          selectedInstrumentId = selectedInstrumentId,
          isLoading = isLoading,
          showFirstExplainer = instruments.isNotEmpty() && !hasPlusEntitlement,
          showSecondExplainer = isTrialEligible,
          hasChanges = canSaveSelection(),
          onBackClick = { requireActivity().onBackPressedDispatcher.onBackPressed() },
          onSaveClick = ::saveSelectedInstrument,
          onAddInstrumentClick = ::openAddInstrument,
          onClearSelectionClick = ::clearSelectionLocally,
          onInstrumentSelected = ::selectInstrumentLocally,
          onPersonalizeClick = ::openPaywall,
        )
      }
    }

  @Override
  override fun onResume() {
    super.onResume()
    SystembarUtils.showNavigationBar(requireActivity())
    SystembarUtils.applyThemeAwareSystemBars(requireActivity(), false)
    hasPlusEntitlement = PaywallSubscriptionManager.hasPlusEntitlement
    // Any exception from the eligibility check is turned into false, which hides the second
    // explainer.
    isTrialEligible = runCatching { SubscriptionEligibilityChecker.isTrialEligibility() }.getOrDefault(false)

    persistedSelectedInstrumentId =
      SharedPreferencesUtils.getString(
        requireActivity(),
        "selected_instrument_by_user_id",
        "",
      )
    // Resuming drops any unsaved local pick and goes back to the stored id.
    selectedInstrumentId = persistedSelectedInstrumentId
    // This index is computed against the list from the previous load, which may be empty;
    // updateLoadedInstruments recomputes it once the fetch returns.
    selectedInstrumentIndex = selectedInstrumentIndexFor(instruments, selectedInstrumentId)

    loadInstruments()
  }

  @Override
  override fun onPause() {
    // Restores the host's system bars: the three listed hosts get a dark status bar and keep the
    // navigation bar as it is, while every other host has it shown.
    activity?.let { currentActivity ->
      val usesDarkStatusBar =
        currentActivity is TrackingActivity ||
          currentActivity is EndPracticeSessionActivity ||
          currentActivity is AddInstrumentActivity
      if (!usesDarkStatusBar) {
        SystembarUtils.showNavigationBar(currentActivity)
      }
      SystembarUtils.applyThemeAwareSystemBars(currentActivity, usesDarkStatusBar)
    }
    super.onPause()
  }

  private fun loadInstruments() {
    // Captured before the asynchronous check, so the second callback tests the view lifecycle that
    // started this load and only presses back while it is at least STARTED.
    val lifecycle = viewLifecycleOwner.lifecycle
    NetworkDialogUtils.runWithInternetCheck(requireActivity(), false, {
      fetchCurrentInstruments()
    }, {
      if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
        activity?.onBackPressedDispatcher?.onBackPressed()
      }
    })
  }

  private fun handleAddedInstrumentResult(data: Intent?) {
    val addedInstrumentId = data?.getStringExtra("extraAddedInstrumentId").orEmpty()
    // A result with no id, or one arriving after the fragment is detached, changes nothing.
    if (addedInstrumentId.isBlank() || !isAdded) {
      return
    }

    fetchCurrentInstruments { fetchedInstruments ->
      val selectedIndex = fetchedInstruments.indexOfFirst { it.objectId == addedInstrumentId }
      // indexOfFirst gives -1 when the new id is missing from the fetched list, getOrNull(-1) is
      // null, and the selection stays as it was.
      val selectedInstrument = fetchedInstruments.getOrNull(selectedIndex) ?: return@fetchCurrentInstruments

      selectedInstrumentId = addedInstrumentId
      selectedInstrumentIndex = selectedIndex
      // The host receives a one-based position, so index 2 is sent as 3.
      applySelectedInstrument(
        instrument = selectedInstrument,
        titleTextToDisplay = getInstrumentTitle(selectedInstrument),
        selectedItemPosition = selectedIndex + 1,
      )
    }
  }

  /**
   * onLoaded runs only after the list and index are updated, and never when the fragment is
   * detached; the error callback only clears the loading flag.
   */
  private fun fetchCurrentInstruments(onLoaded: (List<InstrumentForUser>) -> Unit = {}) {
    isLoading = true
    InstrumentRepository.getInstance().fetchInstrumentsForUser({ instrumentsForUser ->
      if (!isAdded) {
        return@fetchInstrumentsForUser
      }

      isLoading = false
      updateLoadedInstruments(instrumentsForUser)
      onLoaded(instrumentsForUser)
    }, {
      if (isAdded) {
        isLoading = false
      }
    })
  }

  private fun updateLoadedInstruments(instrumentsForUser: List<InstrumentForUser>) {
    // Stores the count of all fetched instruments before any mapping.
    SharedPreferencesUtils.setInt(
      requireActivity(),
      "instruments_for_user_size",
      instrumentsForUser.size,
    )

    val myInstruments = instrumentsForUser.toMyInstrumentModels()
    instruments = myInstruments
    // If the selected id is no longer in the fetched list, the index becomes -1 and
    // canSaveSelection returns false.
    selectedInstrumentIndex = selectedInstrumentIndexFor(myInstruments, selectedInstrumentId)
  }

  fun openAddInstrument() {
    addInstrumentLauncher.launch(AddInstrumentActivity.createIntent(requireContext()))
    // Applied after launching, so the new activity slides in from the bottom.
    @Suppress("DEPRECATION")
    activity?.overridePendingTransition(R.anim.slide_in_bottom, 0)
  }

  fun selectInstrumentLocally(instrument: MyInstrumentsModel, index: Int) {
    // A null objectID becomes an empty id, which the screen treats as no selection.
    selectedInstrumentId = instrument.objectID.orEmpty()
    selectedInstrumentIndex = index
  }

  fun clearSelectionLocally() {
    selectedInstrumentId = ""
    selectedInstrumentIndex = -1
  }

  fun saveSelectedInstrument() {
    // A blank pick saves a clear only when something is stored; with nothing stored there is
    // nothing to clear.
    if (selectedInstrumentId.isBlank()) {
      if (persistedSelectedInstrumentId.isNotBlank()) {
        applyClearedInstrumentSelection()
      }
      return
    }

    // Looks the instrument up by index, not by id; an index out of range or a model with no
    // instrumentModelFromParse returns without saving.
    val instrument = instruments.getOrNull(selectedInstrumentIndex)
    val instrumentFromParse = instrument?.instrumentModelFromParse ?: return
    applySelectedInstrument(
      instrument = instrumentFromParse,
      titleTextToDisplay = getInstrumentTitle(instrument),
      selectedItemPosition = selectedInstrumentIndex + 1,
    )
  }

  /**
   * Follows saveSelectedInstrument: with stored "abc" and pick "", this is true; with pick "xyz"
   * and index -1, it is false.
   */
  private fun canSaveSelection(): Boolean {
    if (selectedInstrumentId.isBlank()) {
      return persistedSelectedInstrumentId.isNotBlank()
    }
    return selectedInstrumentIndex in instruments.indices
  }

  /**
   * Returns -1 for a blank id or for an id not in the list.
   */
  private fun selectedInstrumentIndexFor(
    instruments: List<MyInstrumentsModel>,
    selectedInstrumentId: String,
  ): Int {
    if (selectedInstrumentId.isBlank()) {
      return -1
    }
    return instruments.indexOfFirst { it.objectID == selectedInstrumentId }
  }

  fun openPaywall() {
    // The paywall opens only inside the network-check wrapper, with the bottom slide transition
    // applied after starting it.
    NetworkDialogUtils.runWithInternetCheck(requireActivity() as AppCompatActivity, {
      val intent = Intent(requireActivity(), PaywallActivity::class.java)
      intent.putExtra(
        "from_key",
        15,
      )
      intent.putExtra("paywall_enter_transition", "bottom")
      startActivity(intent)
      @Suppress("DEPRECATION")
      activity?.overridePendingTransition(R.anim.slide_in_bottom_fast, 0)
    })
  }

  private fun applySelectedInstrument(
    instrument: InstrumentForUser,
    titleTextToDisplay: String,
    selectedItemPosition: Int,
  ) {
    // Title and id are written before any host is updated, so the host and the next onResume both
    // read the new values.
    SharedPreferencesUtils.setString(
      requireActivity(),
      "selected_instrument_by_user",
      titleTextToDisplay,
    )
    SharedPreferencesUtils.setString(
      requireActivity(),
      "selected_instrument_by_user_id",
      instrument.objectId.orEmpty(),
    )

    selectedInstrumentId = instrument.objectId.orEmpty()
    persistedSelectedInstrumentId = selectedInstrumentId

    // This when has no else branch, so for any other host the preferences are still written but
    // there is no navigation.
    when (activity) {
      is TrackingActivity -> {
        (activity as? TrackingActivity)?.setTrackingInstrumentValue(titleTextToDisplay)
        (activity as? TrackingActivity)?.startTracking?.instrumentForUser = instrument
        (activity as? TrackingActivity)?.setTrackingInstrumentSelectedPosition(selectedItemPosition)
        activity?.onBackPressedDispatcher?.onBackPressed()
      }

      is EndPracticeSessionActivity -> {
        (activity as? EndPracticeSessionActivity)?.setEndPracticeTrackingInstrumentValue(titleTextToDisplay)
        // When there is no active practice session model, nothing is updated or sent to
        // TrackingManager.
        TrackingSession.practiceSessionModel?.instrumentForUser = instrument
        TrackingSession.practiceSessionModel?.let { practiceSession ->
          TrackingManager.sendActiveSessionToCore(requireActivity(), practiceSession)
        }

        SharedPreferencesUtils.setInt(
          requireActivity(),
          "selected_instrument_by_user_position",
          selectedItemPosition,
        )
        activity?.onBackPressedDispatcher?.onBackPressed()
      }

      is OldPracticeSessionDetailActivity -> {
        (activity as? OldPracticeSessionDetailActivity)?.setInstrumentTitle(titleTextToDisplay)
        (activity as? OldPracticeSessionDetailActivity)?.practiceSession?.instrumentForUser = instrument
        SharedPreferencesUtils.setInt(
          requireActivity(),
          "selected_instrument_by_user_position",
          selectedItemPosition,
        )
        activity?.onBackPressedDispatcher?.onBackPressed()
      }

      is AddMissingSessionActivity -> {
        (activity as? AddMissingSessionActivity)?.setTrackingInstrumentValue(titleTextToDisplay)
        (activity as? AddMissingSessionActivity)?.practiceSession?.instrumentForUser = instrument
        (activity as? AddMissingSessionActivity)?.setTrackingInstrumentSelectedPosition(selectedItemPosition)
        (activity as? AddMissingSessionActivity)?.moveToMainPage()
      }
    }
  }

  /**
   * Clears preferences first, then local state, then the host. Unlike applySelectedInstrument, any
   * other host still goes back through the else branch.
   */
  private fun applyClearedInstrumentSelection() {
    clearSelectedInstrumentPreferences()

    selectedInstrumentId = ""
    selectedInstrumentIndex = -1
    persistedSelectedInstrumentId = ""

    when (activity) {
      is TrackingActivity -> {
        (activity as? TrackingActivity)?.clearSelectedInstrument()
        activity?.onBackPressedDispatcher?.onBackPressed()
      }

      is EndPracticeSessionActivity -> {
        (activity as? EndPracticeSessionActivity)?.clearEndPracticeTrackingInstrument()
        activity?.onBackPressedDispatcher?.onBackPressed()
      }

      is OldPracticeSessionDetailActivity -> {
        (activity as? OldPracticeSessionDetailActivity)?.clearInstrumentSelection()
        activity?.onBackPressedDispatcher?.onBackPressed()
      }

      is AddMissingSessionActivity -> {
        (activity as? AddMissingSessionActivity)?.clearSelectedInstrument()
        (activity as? AddMissingSessionActivity)?.moveToMainPage()
      }

      else -> {
        activity?.onBackPressedDispatcher?.onBackPressed()
      }
    }
  }

  /**
   * Resets the stored title and id to empty and the stored position to 0.
   */
  private fun clearSelectedInstrumentPreferences() {
    SharedPreferencesUtils.setString(
      requireActivity(),
      "selected_instrument_by_user",
      "",
    )
    SharedPreferencesUtils.setString(
      requireActivity(),
      "selected_instrument_by_user_id",
      "",
    )
    SharedPreferencesUtils.setString(
      requireActivity(),
      "selected_instrument_by_user",
      "",
    )
    SharedPreferencesUtils.setInt(
      requireActivity(),
      "selected_instrument_by_user_position",
      0,
    )
  }

  /**
   * Title rule: a non-blank custom name, then the localized default name, then the GENERAL_UNKNOWN
   * string; the overload below applies the same rule to the raw object.
   */
  private fun getInstrumentTitle(instrument: MyInstrumentsModel): String =
    instrument.customName?.takeIf { it.isNotBlank() }
      ?: localizedValue(instrument.defaultInstrument?.name)
      ?: getString(R.string.GENERAL_UNKNOWN)

  private fun getInstrumentTitle(instrument: InstrumentForUser): String =
    instrument.customName?.takeIf { it.isNotBlank() }
      ?: localizedValue(instrument.defaultInstrument?.name)
      ?: getString(R.string.GENERAL_UNKNOWN)

  /**
   * Missing default-instrument fields become an empty name map, order 0 and a null family name and
   * image. The raw object is kept in instrumentModelFromParse so saving can hand it to the host.
   */
  private fun List<InstrumentForUser>.toMyInstrumentModels(): List<MyInstrumentsModel> =
    map { user ->
      val default = user.defaultInstrument
      MyInstrumentsModel(
        user.objectId,
        user.customName,
        user.customImage,
        user.nickname,
        user.brand,
        user.model,
        DefaultInstrumentModel(
          default?.name ?: emptyMap(),
          default?.order ?: 0,
          FamilyInstrumentModel(
            default?.family?.name,
            default?.family?.order ?: 0,
          ),
          default?.image,
        ),
        user.getBoolean("isDeleted"),
        instrumentModelFromParse = user,
      )
    }

  /**
   * An empty or null map returns null so the caller falls back to GENERAL_UNKNOWN. Example: on a
   * German device with {"de": "", "en": "Guitar"}, the blank "de" entry is skipped and the result
   * is "Guitar".
   */
  private fun localizedValue(values: Map<String, String>?): String? {
    val localizedMap = values.orEmpty()
    if (localizedMap.isEmpty()) {
      return null
    }

    // Device language first, then English, then any non-blank translation
    return localizedMap[Locale.getDefault().language]?.takeIf { it.isNotBlank() }
      ?: localizedMap["en"]?.takeIf { it.isNotBlank() }
      ?: localizedMap.values.firstOrNull { it.isNotBlank() }
  }
}
