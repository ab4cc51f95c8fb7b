/*
 * Runs the add and edit screens for a user's instrument in one container fragment. The fragment
 * swaps InstrumentTypeFragment, AddInstrumentFragment and ChartColorSelectionFragment in and out
 * of a single FragmentContainerView. All form values live here as Compose state, which
 * AddInstrumentContent and ChartColorSelectionContent bind to the screens. Adding loads a default
 * instrument by Parse object id, editing loads the user's InstrumentForUser row, and saving runs a
 * duplicate query, an optional photo upload and a background save. Form values outlive view and
 * process recreation as a draft Bundle that restoreDraft applies only once the matching data has
 * been bound.
 */
package com.fendebex.pulse.ui.instruments.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.parse.FindCallback
import com.parse.GetCallback
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseQuery
import com.parse.ParseUser
import com.parse.SaveCallback
import com.fendebex.camera.CameraCaptureActivity
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.util.BitmapUtils
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.instruments.activity.AddInstrumentActivity
import com.fendebex.pulse.ui.instruments.compose.AddInstrumentForm
import com.fendebex.pulse.ui.instruments.compose.AddInstrumentScreen
import com.fendebex.pulse.ui.instruments.compose.ChartColorSelectionScreen
import com.fendebex.pulse.ui.instruments.compose.InstrumentChartColorOption
import com.fendebex.pulse.ui.instruments.parse_model.InstrumentDefaultParseModel
import com.fendebex.pulse.ui.instruments.parse_model.InstrumentForUser
import com.fendebex.pulse.ui.instruments.utils.InstrumentRepository
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.SubscriptionEligibilityChecker
import com.fendebex.pulse.ui.subscriptions.new_paywall.SubscriptionUserState
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import com.fendebex.pulse.utilities.ImageUtilities
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.extension.localizedFromParseMap
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class InstrumentEditorFragment : Fragment() {
    companion object {
        private const val STATE_INSTRUMENT_ID = "stateInstrumentId"
        private const val STATE_CUSTOM_INSTRUMENT = "stateCustomInstrument"
        private const val STATE_EDITING_INSTRUMENT = "stateEditingInstrument"
        /**
         * Key for the form draft Bundle, written in onSaveInstanceState and read back into
         * pendingDraft in onCreate.
         */
        private const val STATE_DRAFT = "instrumentEditorDraft"
    }

    /**
     * Holds the default instrument's object id when adding, or the user's own row id when editing.
     * When it is null or blank and addingCustomInstrument is set, the form is a custom instrument
     * with no template.
     */
    private var instrumentID: String? = null
    /**
     * Set once loaded data has been bound, or at once for a custom instrument with no id.
     * captureDraft refuses to snapshot a chosen instrument before this, so blank unloaded fields
     * never replace a real draft.
     */
    private var isFormLoaded: Boolean = false
    /**
     * True while the camera or picker is open. The onResume that follows skips its first
     * save-state refresh, then clears the flag. A failed launch also clears it.
     */
    private var isFromImageSelection: Boolean = false
    /**
     * Holds a draft waiting for restoreDraft, which clears it on first use. Only the first caller
     * after a restore or view recreation applies it, and later loads do not reapply old values.
     */
    private var pendingDraft: Bundle? = null
    private var editingInstrument: Boolean = false
    /**
     * Stored instrument count, read from shared preferences. It becomes the new row's position, is
     * checked against maxNumberOfInstruments, and decides whether setInitialChartColor refetches.
     */
    private var numberOfCurrentInstrumentsForUser: Int = 0

    /**
     * False when hosted by AddInstrumentActivity. In that case finish closes the activity and
     * transitions slide from the bottom. Otherwise finish pops the navigation back stack and
     * transitions slide sideways.
     */
    val isNestedSettings get() = activity !is AddInstrumentActivity
    /**
     * Guard for async callbacks before they touch state, views, child fragments or
     * requireActivity. It is true only while the fragment is added, has a view, is not being
     * removed, and its activity is neither finishing nor destroyed.
     */
    private val canUpdateUi: Boolean
        get() = isAdded && view != null && !isRemoving &&
            activity?.isFinishing == false &&
            activity?.isDestroyed == false && !childFragmentManager.isDestroyed

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The count defaults to 0 when it was never written, which also makes setInitialChartColor
        // skip its network refetch.
        val context = requireActivity() as Context
        numberOfCurrentInstrumentsForUser = SharedPreferencesUtils.getInt(
            context,
            "instruments_for_user_size",
            0
        )

        // Saved state wins over arguments, so a recreated fragment keeps choices made after
        // creation, such as those set by openAddInstrument.
        instrumentID = savedInstanceState?.getString(STATE_INSTRUMENT_ID)
            ?: arguments?.getString("instrument_id")
        // getBoolean on a non-null Bundle returns false for a missing key. The argument fallbacks
        // therefore apply only when there is no saved state at all.
        addingCustomInstrument = savedInstanceState?.getBoolean(STATE_CUSTOM_INSTRUMENT)
            ?: arguments?.getBoolean("custom_instrument", false)
            ?: false
        editingInstrument = savedInstanceState?.getBoolean(STATE_EDITING_INSTRUMENT)
            ?: arguments?.getBoolean("extraEditingInstrument", false)
            ?: false
        pendingDraft = savedInstanceState?.getBundle(STATE_DRAFT)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is only a container; each screen is a child fragment placed into it by this id.
        // The id must stay the same so the child fragment manager can restore its child into it
        // after recreation.
        return FragmentContainerView(requireContext()).apply {
            id = R.id.add_instrument_fragment_container
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Recomputes isFreeUser and isTrialEligible whenever the entitlement changes while this
        // view is alive.
        SubscriptionUserState.hasPlusEntitlementLiveData.observe(viewLifecycleOwner) {
            refreshSubscriptionState()
        }

        // A new instrument without a draft starts with the next unused chart colour. Edits take
        // their stored colour in bindEditableInstrument, and drafts carry all four colour values
        // themselves.
        if (!editingInstrument && pendingDraft == null) {
            setInitialChartColor()
        }

        // After recreation the child manager has already restored a child, so a fresh screen is
        // added only on first creation.
        if (childFragmentManager.findFragmentById(R.id.add_instrument_fragment_container) == null) {
            showInitialFragment()
        }
        installBackHandler()

        // Editing loads the user's row, and its bind step applies the draft. A chosen default
        // instrument applies the draft in its fetch callback. A custom instrument with no id never
        // reaches that callback, so its draft is applied right here, as it is for the type picker.
        if (editingInstrument) {
            getEditableInstrumentData()
        } else if (hasSelectedInstrumentType()) {
            getInstrumentData()
            if (addingCustomInstrument) restoreDraft()
        } else {
            restoreDraft()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(STATE_INSTRUMENT_ID, instrumentID)
        outState.putBoolean(STATE_CUSTOM_INSTRUMENT, addingCustomInstrument)
        outState.putBoolean(STATE_EDITING_INSTRUMENT, editingInstrument)
        // An unapplied pendingDraft is kept as it is; otherwise the current form is snapshotted.
        // That snapshot is null while a chosen instrument is still loading.
        outState.putBundle(STATE_DRAFT, pendingDraft ?: captureDraft())
    }

    override fun onDestroyView() {
        // Snapshots the form before the view goes, because onViewCreated starts the data load
        // again for the new view. Without this, that load would overwrite the user's edits with
        // server values.
        pendingDraft = pendingDraft ?: captureDraft()
        super.onDestroyView()
    }

    private fun showInitialFragment() {
        // Editing, or a type that is already chosen, goes straight to the form; otherwise the type
        // picker is shown first.
        val fragment = if (editingInstrument || hasSelectedInstrumentType()) {
            AddInstrumentFragment()
        } else {
            InstrumentTypeFragment()
        }

        childFragmentManager.beginTransaction()
            .replace(R.id.add_instrument_fragment_container, fragment)
            .commit()
    }

    private fun installBackHandler() {
        // This callback is always enabled and tied to the view lifecycle, so every back press
        // reaches this fragment while its view exists.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // While the colour picker is showing, back runs the picker's discard check
                    // instead of closing the whole editor.
                    if (isChartColorSelectionVisible()) {
                        requestCloseChartColorSelection()
                        return
                    }
                    checkForBackPressed()
                }
            }
        )
    }

    /**
     * Binds the form screen to this fragment's snapshot state. Each text edit updates its field
     * and re-evaluates isSaveEnabled. The loading indicator combines the data load with the chart
     * colour refetch.
     */
    @Composable
    fun AddInstrumentContent() {
        AddInstrumentScreen(
            titleRes = if (editingInstrument) com.fendebex.commons.R.string.EDIT_INSTRUMENT_TITLE
                else com.fendebex.commons.R.string.ADD_INSTRUMENT_TITLE,
            navigationType = if (isNestedSettings) FendebexTopAppBarNavigationType.Back
                else FendebexTopAppBarNavigationType.Close,
            instrumentName = instrumentName,
            nickname = nickname,
            modelName = modelName,
            brand = brand,
            chartColorIndex = chartColorIndex,
            instrumentImageBitmap = instrumentImageBitmap,
            isCustomInstrument = addingCustomInstrument,
            isFreeUser = isFreeUser,
            isTrialEligible = isTrialEligible,
            isSubscribed = !isFreeUser,
            isSaveEnabled = isSaveEnabled,
            hasCustomImage = hasCustomImage,
            isLoading = isLoading || isChartColorLoading,
            onInstrumentNameChanged = {
                instrumentName = it
                refreshCustomInstrumentSaveState()
            },
            onNicknameChanged = {
                nickname = it
                refreshCustomInstrumentSaveState()
            },
            onModelNameChanged = {
                modelName = it
                refreshCustomInstrumentSaveState()
            },
            onBrandChanged = {
                brand = it
                refreshCustomInstrumentSaveState()
            },
            onChartColorClicked = ::openChartColorSelection,
            onSaveClicked = ::handleSaveClick,
            onBackClicked = { checkForBackPressed() },
            onTakePhotoClicked = ::takePhoto,
            onChoosePhotoClicked = ::choosePhoto,
            onDeletePhotoClicked = ::removePhoto,
            onAccessFullVersionClicked = ::openPaywall
        )
    }

    @Composable
    fun ChartColorSelectionContent() {
        ChartColorSelectionScreen(
            navigationType = if (isNestedSettings) FendebexTopAppBarNavigationType.Back
                else FendebexTopAppBarNavigationType.Close,
            selectedIndex = pendingChartColorIndex,
            isDoneEnabled = pendingChartColorIndex != initialPendingChartColorIndex,
            onColorSelected = { pendingChartColorIndex = it },
            onDoneClick = ::applyChartColorSelection,
            onBackClick = ::requestCloseChartColorSelection
        )
    }

    /**
     * True for a free-form instrument without a default template. bindEditableInstrument also sets
     * it for an edited row that has no defaultInstrument.
     */
    private var addingCustomInstrument: Boolean = false
    /**
     * Adding is refused once the stored count reaches this value. For example, a count of 100
     * shows the limit dialog instead of saving.
     */
    private val maxNumberOfInstruments: Int = 100

    /**
     * The Parse object that will be saved. It is replaced by the loaded row when editing, or by a
     * revived pending-delete row.
     */
    private var instrumentForUser: InstrumentForUser = InstrumentForUser()
    /**
     * The default instrument's image, shown whenever no custom photo is chosen, including after
     * removePhoto.
     */
    private var instrumentImageFile: ParseFile? = null
    /**
     * A cropped photo that has not been uploaded yet. saveInstrumentWithPendingPhoto uploads it
     * before saving the instrument.
     */
    private var pendingCustomImage: ParseFile? = null
    /**
     * Uri of the cropped image, kept as a string. Drafts use it to reload the photo, and
     * loadInstrumentImage compares it to discard late downloads.
     */
    private var customImageUri: String? = null
    /**
     * Marks a photo added or removed since the load. It counts as an edit and makes isDuplicate
     * skip its query.
     */
    private var customImageChanged: Boolean = false
    /**
     * Compose state read by the screens; every write triggers recomposition.
     */
    private var isFreeUser by mutableStateOf(false)
    private var isTrialEligible by mutableStateOf(false)
    private var isSaveEnabled by mutableStateOf(false)
    private var isLoading by mutableStateOf(false)
    private var isChartColorLoading by mutableStateOf(false)
    private var hasCustomImage by mutableStateOf(false)
    private var instrumentName by mutableStateOf("")
    private var nickname by mutableStateOf("")
    private var modelName by mutableStateOf("")
    private var brand by mutableStateOf("")
    private var instrumentImageBitmap by mutableStateOf<Bitmap?>(null)
    /**
     * Values captured after loading an edit. hasPendingEditChanges compares against them to enable
     * saving and to decide the discard prompt.
     */
    private var initialInstrumentName: String = ""
    private var initialNickname: String = ""
    private var initialModelName: String = ""
    private var initialBrand: String = ""
    /**
     * The colour the form started with. A difference from it counts as a change for both edits and
     * new instruments.
     */
    private var initialChartColorIndex: Int = InstrumentChartColorOption.default.index
    private var chartColorIndex by mutableStateOf(InstrumentChartColorOption.default.index)
    /**
     * The picker's starting colour and its working selection, both reset to chartColorIndex each
     * time the picker opens.
     */
    private var initialPendingChartColorIndex: Int by mutableStateOf(InstrumentChartColorOption.default.index)
    private var pendingChartColorIndex: Int by mutableStateOf(InstrumentChartColorOption.default.index)

    override fun onResume() {
        super.onResume()
        // Only the standalone activity host gets its system bars styled here.
        if (!isNestedSettings) {
            SystembarUtils.applyThemeAwareSystemBars(requireActivity(), true)
        }
        refreshSubscriptionState()
        // Skipped once after returning from image selection. The flag is reset right after, so
        // later resumes refresh normally.
        if (!isFromImageSelection) refreshCustomInstrumentSaveState()
        isFromImageSelection = false
        if (instrumentForUser.customImage != null || pendingCustomImage != null) {
            refreshCustomInstrumentSaveState()
        }
    }

    internal fun finish() {
        // Does nothing once the parent manager has saved state, so a delayed finish arriving after
        // the user left is dropped.
        if (!isAdded || parentFragmentManager.isStateSaved) return
        if (isNestedSettings) {
            findNavController().popBackStack()
        } else {
            activity?.finish()
        }
    }

    private fun refreshSubscriptionState() {
        isFreeUser = !PaywallSubscriptionManager.hasPlusEntitlement
        // Any exception thrown by the eligibility check counts as not eligible.
        isTrialEligible = try {
            SubscriptionEligibilityChecker.isTrialEligibility()
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Drops taps while data, colours or a save are loading, and while saving is disabled. Edits
     * run a duplicate check and then update. Adds check the instrument limit first, and
     * addInstrument runs its own duplicate check. Setting isLoading before the async work blocks
     * repeat taps until it clears.
     */
    internal fun handleSaveClick(form: AddInstrumentForm) {
        if (isLoading || isChartColorLoading) return
        if (!isSaveEnabled) return
        if (editingInstrument) {
            isLoading = true
            // The pending-deleted argument is ignored here; isDuplicate never returns one while
            // editing.
            isDuplicate(form) { isDuplicate, _ ->
                if (!canUpdateUi) return@isDuplicate
                if (isDuplicate) {
                    isLoading = false
                    showDuplicateDialog()
                } else {
                    updateInstrument(form)
                }
            }
            return
        }

        if (numberOfCurrentInstrumentsForUser >= maxNumberOfInstruments) {
            showMaxNumberOfInstrumentsDialog()
        } else {
            isLoading = true
            addInstrument(form)
        }
    }

    /**
     * Copies the form into the loaded row and saves it. customName is written only for a custom
     * instrument with a non-blank name, so a row based on a default instrument keeps its template
     * name.
     */
    private fun updateInstrument(form: AddInstrumentForm) {
        Utils.hideKeyboard(requireActivity(), requireActivity().window.decorView)

        instrumentForUser.user = ParseUser.getCurrentUser()
        instrumentForUser.brand = form.brand
        instrumentForUser.nickname = form.nickname
        instrumentForUser.model = form.modelName
        if (addingCustomInstrument && form.instrumentName.isNotBlank()) {
            instrumentForUser.customName = form.instrumentName
        }
        instrumentForUser.chartColorIndex = form.chartColorIndex
        // A successful save always leaves the row not deleted.
        instrumentForUser.isDeleted = false

        // The weak reference lets tracking run after a successful save even if the fragment is
        // gone, without keeping the activity alive.
        val requestingActivity = WeakReference(requireActivity())
        saveInstrumentWithPendingPhoto { e ->
            if (e == null) {
                requestingActivity.get()?.let {
                    TrackingManager.prepareNSendInstruments(it, true)
                }
            }
            // Tracking has already run above; everything after this touches the UI and needs a
            // live view.
            if (!canUpdateUi) return@saveInstrumentWithPendingPhoto
            isLoading = false
            e?.sendErrorToFireBase(requireActivity())
            if (e == null) {
                isSaveEnabled = false
                customImageChanged = false
                // Runs on the view lifecycle scope, so the 900 ms wait and finish are cancelled if
                // the view is destroyed first.
                viewLifecycleOwner.lifecycleScope.launch {
                    delay(900)
                    finish()
                }
            }
        }
    }

    /**
     * If a matching row is only waiting for deletion, it is revived instead of creating a new one.
     * A live match shows the duplicate dialog. Otherwise a new row is filled from the form and
     * saved.
     */
    private fun addInstrument(form: AddInstrumentForm) {
        isDuplicate(form) { isDuplicate, pendingDeletedInstrument ->
            if (!canUpdateUi) return@isDuplicate
            if (pendingDeletedInstrument != null) {
                restorePendingDeletedInstrument(pendingDeletedInstrument)
            } else if (isDuplicate) {
                isLoading = false
                showDuplicateDialog()
            } else {
                Utils.hideKeyboard(requireActivity(), requireActivity().window.decorView)

                instrumentForUser.user = ParseUser.getCurrentUser()
                instrumentForUser.brand = form.brand
                instrumentForUser.nickname = form.nickname
                instrumentForUser.model = form.modelName
                if (addingCustomInstrument && form.instrumentName.isNotBlank()) {
                    instrumentForUser.customName = form.instrumentName
                }
                instrumentForUser.chartColorIndex = form.chartColorIndex
                instrumentForUser.isDeleted = false
                // Appends after the existing rows; for example, a stored count of 3 gives position
                // 3, the fourth slot counting from 0.
                instrumentForUser.position = numberOfCurrentInstrumentsForUser

                val requestingActivity = WeakReference(requireActivity())
                saveInstrumentWithPendingPhoto { e ->
                    if (e == null) {
                        requestingActivity.get()?.let {
                            TrackingManager.prepareNSendInstruments(it, true)
                        }
                    }
                    if (!canUpdateUi) return@saveInstrumentWithPendingPhoto
                    isLoading = false
                    e?.sendErrorToFireBase(requireActivity())
                    if (e == null) {
                        isSaveEnabled = false
                        viewLifecycleOwner.lifecycleScope.launch {
                            // The confirmation snackbar shows first, and the result is returned
                            // 900 ms later so it is visible before the screen closes.
                            showSnack(resources.getString(com.fendebex.commons.R.string.INSTRUMENT_ADDED_POPUP_MESSAGE))
                            delay(900)
                            finishWithAddedInstrumentResult()
                        }
                    }
                }
            }
        }
    }

    /**
     * Uploads pendingCustomImage first, then attaches it and saves the instrument, so the row is
     * never saved pointing at an unsaved file. An upload error goes straight to the callback and
     * the instrument is not saved.
     */
    private fun saveInstrumentWithPendingPhoto(callback: (ParseException?) -> Unit) {
        val instrument = instrumentForUser
        val photo = pendingCustomImage
        if (photo == null) {
            instrument.saveInBackground(SaveCallback { callback(it) })
        } else {
            photo.saveInBackground(SaveCallback { e ->
                if (e != null) {
                    callback(e)
                    return@SaveCallback
                }
                instrument.customImage = photo
                // Clears the staged photo only if no newer one replaced it during the upload.
                if (pendingCustomImage === photo) pendingCustomImage = null
                instrument.saveInBackground(SaveCallback { callback(it) })
            })
        }
    }

    /**
     * Reuses the matching row whose deletion is still pending instead of saving a new one. The
     * repository is asked to clear that pending delete, and the stored count is reset to the
     * repository cache size. No server save happens here, so the form's values are not written to
     * that row.
     */
    private fun restorePendingDeletedInstrument(pendingDeletedInstrument: InstrumentForUser) {
        Utils.hideKeyboard(requireActivity(), requireActivity().window.decorView)
        instrumentForUser = pendingDeletedInstrument
        pendingDeletedInstrument.objectId?.let {
            InstrumentRepository.getInstance().clearPendingInstrumentDelete(it)
        }
        SharedPreferencesUtils.setInt(
            requireActivity() as Context,
            "instruments_for_user_size",
            InstrumentRepository.getInstance().cachedInstruments.size
        )
        isLoading = false
        isSaveEnabled = false

        viewLifecycleOwner.lifecycleScope.launch {
            showSnack(resources.getString(com.fendebex.commons.R.string.INSTRUMENT_ADDED_POPUP_MESSAGE))
            delay(900)
            finishWithAddedInstrumentResult()
        }
    }

    /**
     * Receives the cropped image from CameraCaptureActivity after either taking or picking a
     * photo. A cancelled result or one without a uri leaves the form unchanged.
     */
    private val cropInstrumentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val uri = result.data?.getData()
        if (result.resultCode == Activity.RESULT_OK && uri != null) {
            applyCroppedInstrumentImageFromUri(uri)
        }
    }

    internal fun takePhoto() {
        isFromImageSelection = true
        try {
            // Launch errors are caught so a missing camera activity shows a toast instead of
            // crashing.
            cropInstrumentLauncher.launch(
                CameraCaptureActivity.createIntent(requireActivity(), false)
            )
        } catch (_: Throwable) {
            isFromImageSelection = false
            showImageLoadError()
        }
    }

    /**
     * A picked image goes on to the crop screen with read permission granted on its uri.
     * Cancelling the picker gives a null uri and nothing happens.
     */
    private val pickVisualMediaLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            isFromImageSelection = true
            try {
                val cropIntent = CameraCaptureActivity.createIntentForCrop(requireActivity(), uri, false).apply {
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                cropInstrumentLauncher.launch(cropIntent)
            } catch (_: Throwable) {
                isFromImageSelection = false
                showImageLoadError()
            }
        }
    }

    internal fun choosePhoto() {
        isFromImageSelection = true
        try {
            pickVisualMediaLauncher.launch(
                PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    .build()
            )
        } catch (_: Throwable) {
            isFromImageSelection = false
            showImageLoadError()
        }
    }

    /**
     * Clears both the staged photo and the row's saved custom image, then falls back to the
     * default image; a custom instrument with no default shows none. Setting customImageUri to
     * null also makes any earlier in-flight download be ignored.
     */
    internal fun removePhoto() {
        customImageUri = null
        pendingCustomImage = null
        instrumentForUser.customImage = null
        hasCustomImage = false
        customImageChanged = true
        loadInstrumentImage(instrumentImageFile)
        refreshCustomInstrumentSaveState()
        showSnack(resources.getString(com.fendebex.commons.R.string.USER_POPUP_PHOTO_DELETED))
    }

    /**
     * Reads the bytes, decodes a sampled bitmap for display, then wraps the same bytes in a
     * ParseFile to upload on save. If any step fails, the image error toast is shown and the
     * method returns without staging a photo.
     */
    private fun applyCroppedInstrumentImageFromUri(uri: Uri, showConfirmation: Boolean = true) {
        val bytes = try {
            ImageUtilities.getBytesFromUri(requireActivity(), uri)
        } catch (_: Throwable) {
            null
        }
        if (bytes == null) {
            showImageLoadError()
            return
        }

        val bitmap = try {
            BitmapUtils.decodeSampledBitmapFromByteArray(bytes)
        } catch (_: Throwable) {
            null
        }
        if (bitmap == null) {
            showImageLoadError()
            return
        }
        customImageUri = uri.toString()
        instrumentImageBitmap = bitmap

        val image = try {
            ParseFile("image.jpg", bytes)
        } catch (_: Throwable) {
            null
        }
        if (image == null) {
            showImageLoadError()
            return
        }
        pendingCustomImage = image
        hasCustomImage = true
        customImageChanged = true
        refreshCustomInstrumentSaveState()
        // restoreDraft passes false, so reloading a photo after recreation shows no snackbar.
        if (showConfirmation) {
            showSnack(resources.getString(com.fendebex.commons.R.string.USER_POPUP_PHOTO_UPDATED))
        }
    }

    private fun getInstrumentData() {
        // With no id there is nothing to fetch. A custom instrument is ready to fill in at once,
        // so it is marked loaded.
        if (instrumentID.isNullOrEmpty()) {
            isFormLoaded = addingCustomInstrument
            refreshCustomInstrumentSaveState()
            return
        }

        isLoading = true
        // Fetches the default instrument with its family included. Its localized name and image
        // become the form's starting values.
        val query = ParseQuery.getQuery(InstrumentDefaultParseModel::class.java)
        query.include("family")
        query.getInBackground(
            instrumentID,
            GetCallback<InstrumentDefaultParseModel> { item, e ->
                if (!canUpdateUi) return@GetCallback
                isLoading = false
                if (e == null && item != null) {
                    isFormLoaded = true
                    instrumentImageFile = item.getParseFile("image")
                    // as? turns a non-map name into null, and a name that cannot be resolved ends
                    // up empty.
                    instrumentName = (item.get("name") as? Map<String, String>).localizedFromParseMap() ?: ""
                    instrumentForUser.defaultInstrument = item
                    loadInstrumentImage(instrumentImageFile)
                    // The draft is applied after binding, so restored edits override the fetched
                    // values.
                    restoreDraft()
                    refreshCustomInstrumentSaveState()
                } else {
                    e?.sendErrorToFireBase(requireActivity())
                    // On failure the form stays unloaded and save stays disabled until a name is
                    // typed.
                    refreshCustomInstrumentSaveState()
                }
            }
        )
    }

    private fun getEditableInstrumentData() {
        if (instrumentID.isNullOrEmpty()) {
            refreshCustomInstrumentSaveState()
            return
        }

        isLoading = true
        // Loads the user's row together with its default instrument and that instrument's family
        // in one query.
        val query = ParseQuery.getQuery(InstrumentForUser::class.java)
        query.include("defaultInstrument")
        query.include("defaultInstrument.family")
        query.getInBackground(
            instrumentID,
            GetCallback<InstrumentForUser> { item, e ->
                if (!canUpdateUi) return@GetCallback
                isLoading = false
                if (e == null && item != null) {
                    bindEditableInstrument(item)
                } else {
                    e?.sendErrorToFireBase(requireActivity())
                    refreshCustomInstrumentSaveState()
                }
            }
        )
    }

    /**
     * Makes the loaded row the object to save and fills the form from it. The displayed name is
     * the custom name if it is set, otherwise the default instrument's localized name. The stored
     * colour index passes through fromIndex before becoming the starting colour. Starting values
     * are recorded before the draft is applied, so edits restored from a draft still count as
     * changes.
     */
    private fun bindEditableInstrument(parseInstrument: InstrumentForUser) {
        isFormLoaded = true
        instrumentForUser = parseInstrument
        val defaultInstrument = parseInstrument.defaultInstrument
        instrumentImageFile = defaultInstrument?.image
        // A row without a default instrument is treated as custom. That enables customName writes
        // and the custom rule in checkForBackPressed.
        addingCustomInstrument = defaultInstrument == null
        instrumentName = parseInstrument.customName?.takeIf { it.isNotBlank() }
            ?: defaultInstrument?.name.localizedFromParseMap()
            ?: ""
        nickname = parseInstrument.nickname ?: ""
        modelName = parseInstrument.model ?: ""
        brand = parseInstrument.brand ?: ""
        hasCustomImage = parseInstrument.customImage != null
        applyInitialChartColor(
            InstrumentChartColorOption.fromIndex(parseInstrument.instrumentColorIndex).index
        )
        captureInitialEditState()
        loadInstrumentImage(parseInstrument.imageFile)
        restoreDraft()
        refreshCustomInstrumentSaveState()
    }

    private fun captureInitialEditState() {
        initialInstrumentName = instrumentName
        initialNickname = nickname
        initialModelName = modelName
        initialBrand = brand
        customImageChanged = false
    }

    /**
     * Records the chosen default instrument id; a blank id means custom unless the caller says
     * otherwise. It then switches to the form screen and loads the data.
     */
    fun openAddInstrument(
        instrumentId: String? = null,
        isCustomInstrument: Boolean = instrumentId.isNullOrBlank()
    ) {
        instrumentID = instrumentId
        addingCustomInstrument = isCustomInstrument
        editingInstrument = false
        showAddInstrumentFragment()
        getInstrumentData()
    }

    /**
     * True once a default instrument id is known or custom mode is on. It decides the first child
     * screen and whether captureDraft waits for loading.
     */
    private fun hasSelectedInstrumentType(): Boolean {
        return addingCustomInstrument || !instrumentID.isNullOrBlank()
    }

    private fun showAddInstrumentFragment() {
        // Skipped once state is saved, because committing a transaction after that throws.
        if (!canUpdateUi || childFragmentManager.isStateSaved) return
        childFragmentManager.beginTransaction()
            .setCustomAnimations(
                if (isNestedSettings) com.fendebex.commons.R.anim.slide_in_right else com.fendebex.commons.R.anim.slide_in_bottom,
                if (isNestedSettings) com.fendebex.commons.R.anim.slide_out_left else com.fendebex.commons.R.anim.slide_stay
            )
            .replace(R.id.add_instrument_fragment_container, AddInstrumentFragment())
            .commit()
    }

    /**
     * A null file clears the bitmap. Otherwise the file is downloaded in the background and shown
     * only if customImageUri and customImageChanged are unchanged since the request, so a photo
     * picked or removed in the meantime is not overwritten by a late download.
     */
    private fun loadInstrumentImage(imageFile: ParseFile?) {
        if (imageFile == null) {
            instrumentImageBitmap = null
            return
        }
        val requestedUri = customImageUri
        val requestedChangedState = customImageChanged
        imageFile.getDataInBackground { bytes, e ->
            if (!canUpdateUi) return@getDataInBackground
            e?.sendErrorToFireBase(requireActivity())
            if (e == null && bytes != null && requestedUri == customImageUri && requestedChangedState == customImageChanged) {
                instrumentImageBitmap = try {
                    BitmapUtils.decodeSampledBitmapFromByteArray(bytes)
                } catch (_: Throwable) {
                    null
                }
            }
        }
    }

    /**
     * New instruments only need a non-blank name. Edits also need a change from the loaded values,
     * so reopening an instrument and leaving it untouched keeps save disabled.
     */
    private fun refreshCustomInstrumentSaveState() {
        isSaveEnabled = if (editingInstrument) {
            instrumentName.isNotBlank() && hasPendingEditChanges()
        } else {
            instrumentName.isNotBlank()
        }
    }

    /**
     * A changed photo alone is enough. For example, removing the photo and then typing the old
     * name back still counts as a change.
     */
    private fun hasPendingEditChanges(): Boolean {
        return instrumentName != initialInstrumentName ||
            nickname != initialNickname ||
            modelName != initialModelName ||
            brand != initialBrand ||
            chartColorIndex != initialChartColorIndex ||
            customImageChanged
    }

    /**
     * Edits prompt only when something differs from the loaded values. New instruments prompt when
     * any optional field, a photo or a changed colour is present. The name counts only for custom
     * instruments, since for a default instrument it is prefilled.
     */
    private fun checkForBackPressed() {
        val shouldShowDiscardDialog = if (editingInstrument) {
            hasPendingEditChanges()
        } else {
            nickname.isNotBlank() ||
                modelName.isNotBlank() ||
                brand.isNotBlank() ||
                hasCustomImage ||
                chartColorIndex != initialChartColorIndex ||
                (addingCustomInstrument && instrumentName.isNotBlank())
        }

        if (shouldShowDiscardDialog) {
            val discardDialog = BasicMaterialDialog.getInstance(
                getString(com.fendebex.commons.R.string.DISCARD_INSTRUMENT_TITLE),
                getString(com.fendebex.commons.R.string.DISCARD_INSTRUMENT_CONTENT),
                com.fendebex.commons.R.drawable.ic_alert_discard,
                getString(com.fendebex.commons.R.string.DISCARD_BUTTON_YES),
                getString(com.fendebex.commons.R.string.DISCARD_BUTTON_NO),
                ContextCompat.getColor(
                    requireContext(),
                    ColorsUtil.getExpiredDealsValidationTextColor(requireActivity())
                )
            )

            // Only the first action closes the editor; the dialog's other button has no listener
            // set here.
            discardDialog.setAction1ClickListener {
                finish()
            }
            showDialogSafely(discardDialog, "checkForBackPressed")
        } else {
            finish()
        }
    }

    /**
     * Calls back with whether another live row of this user has the same default instrument,
     * brand, model and nickname, plus, for adds, a row that is only pending deletion. Custom
     * instruments with no default id, and forms with a changed photo, always call back at once as
     * not duplicate.
     */
    private fun isDuplicate(
        form: AddInstrumentForm,
        callback: (isDuplicate: Boolean, pendingDeletedInstrument: InstrumentForUser?) -> Unit
    ) {
        val defaultInstrumentId = instrumentForUser.defaultInstrument?.objectId
        if (customImageChanged || defaultInstrumentId == null) {
            callback(false, null)
            return
        }

        // Both values are captured now, so the callback compares against the row being edited even
        // if fields change while the query runs.
        val editedInstrumentId = editingInstrument
        val currentInstrumentId = instrumentForUser.objectId
        val query = ParseQuery.getQuery(InstrumentForUser::class.java)
        query.whereEqualTo("user", ParseUser.getCurrentUser())
        query.whereEqualTo("isDeleted", false)
        query.include("defaultInstrument")
        // Ordered by creation time, so the first pending-deleted match kept is the oldest one.
        query.orderByAscending("createdAt")
        query.findInBackground(FindCallback<InstrumentForUser> { objects, error ->
            if (!canUpdateUi) return@FindCallback
            val instrumentRepository = InstrumentRepository.getInstance()
            // On a failed query, edits fall back to the repository cache, excluding the edited
            // row. Adds show an error and clear loading without calling back, so nothing is saved.
            if (error != null) {
                error.sendErrorToFireBase(requireActivity())
                if (editedInstrumentId) {
                    val hasDuplicateFromCache = instrumentRepository.cachedInstruments.any {
                        it.objectId != currentInstrumentId &&
                            isDuplicateInstrumentMatch(it, defaultInstrumentId, form)
                    }
                    callback(hasDuplicateFromCache, null)
                    return@FindCallback
                }
                isLoading = false
                showInstrumentLookupError()
                return@FindCallback
            }

            var pendingDeletedMatch: InstrumentForUser? = null
            // Skips the row being edited. The first live match ends the search as a duplicate.
            // Matches awaiting deletion count only for adds, and only the first one is kept.
            for (parseInstrument in objects.orEmpty()) {
                if (editedInstrumentId && parseInstrument.objectId == currentInstrumentId) continue
                if (isDuplicateInstrumentMatch(parseInstrument, defaultInstrumentId, form)) {
                    if (instrumentRepository.isInstrumentDeletePending(parseInstrument.objectId)) {
                        if (!editedInstrumentId && pendingDeletedMatch == null) {
                            pendingDeletedMatch = parseInstrument
                        }
                    } else {
                        callback(true, null)
                        return@FindCallback
                    }
                }
            }
            callback(false, pendingDeletedMatch)
        })
    }

    /**
     * Compares exact, case-sensitive strings, with missing server fields treated as empty. For
     * example, a row with a null brand matches a form brand of "".
     */
    private fun isDuplicateInstrumentMatch(
        parseInstrument: InstrumentForUser,
        defaultInstrumentId: String?,
        form: AddInstrumentForm
    ): Boolean {
        return parseInstrument.defaultInstrument?.objectId == defaultInstrumentId &&
            form.brand == (parseInstrument.brand ?: "") &&
            form.modelName == (parseInstrument.model ?: "") &&
            form.nickname == (parseInstrument.nickname ?: "")
    }

    /**
     * Activity hosts return the saved row's id and display title as RESULT_OK extras before
     * finishing; nested hosts just pop.
     */
    internal fun finishWithAddedInstrumentResult() {
        if (!canUpdateUi) return

        if (!isNestedSettings) {
            requireActivity().setResult(
                Activity.RESULT_OK,
                Intent()
                    .putExtra("extraAddedInstrumentId", instrumentForUser.objectId)
                    .putExtra("extraAddedInstrumentTitle", getAddedInstrumentTitle())
            )
        }
        finish()
    }

    /**
     * Prefers the row's custom name, then the form's name, then a generic unknown label.
     */
    private fun getAddedInstrumentTitle(): String {
        return instrumentForUser.customName?.takeIf { it.isNotBlank() }
            ?: instrumentName.takeIf { it.isNotBlank() }
            ?: getString(com.fendebex.commons.R.string.GENERAL_UNKNOWN)
    }

    /**
     * Picks the next free colour from the cache at once. It then refetches unless the stored count
     * is zero or a ready cache holds exactly that many rows. For example, a count of 3 with 2
     * cached rows triggers a fetch, and its result replaces the colour only if the user has not
     * changed it meanwhile.
     */
    private fun setInitialChartColor() {
        val instrumentRepository = InstrumentRepository.getInstance()
        val cachedInstruments = instrumentRepository.cachedInstruments
        applyInitialChartColor(InstrumentChartColorOption.nextAvailableIndex(cachedInstruments))
        if (numberOfCurrentInstrumentsForUser <= 0 ||
            (instrumentRepository.isInstrumentCacheReady() &&
                (cachedInstruments.size == numberOfCurrentInstrumentsForUser))
        ) {
            return
        }

        // Keeps the form in its loading state, which also blocks saving until the fetch ends,
        // whether it succeeds or fails.
        isChartColorLoading = true
        instrumentRepository.fetchInstrumentsForUser(
            { instruments ->
                if (!canUpdateUi) return@fetchInstrumentsForUser
                isChartColorLoading = false
                if (canReplaceInitialChartColor()) {
                    applyInitialChartColor(InstrumentChartColorOption.nextAvailableIndex(instruments))
                }
            },
            {
                if (!canUpdateUi) return@fetchInstrumentsForUser
                isChartColorLoading = false
            }
        )
    }

    /**
     * Sets all four colour values together, so the new colour counts as unchanged for both the
     * form and the picker.
     */
    private fun applyInitialChartColor(nextChartColorIndex: Int) {
        initialChartColorIndex = nextChartColorIndex
        chartColorIndex = nextChartColorIndex
        initialPendingChartColorIndex = nextChartColorIndex
        pendingChartColorIndex = nextChartColorIndex
    }

    /**
     * True while neither the form colour nor the picker's selection has moved from its starting
     * value.
     */
    private fun canReplaceInitialChartColor(): Boolean {
        return chartColorIndex == initialChartColorIndex &&
            pendingChartColorIndex == initialPendingChartColorIndex
    }

    /**
     * Seeds the picker from the current colour and adds it to the child back stack, so closing it
     * returns to the form. Ignored if the picker is already showing or state is saved.
     */
    internal fun openChartColorSelection() {
        if (!canUpdateUi || childFragmentManager.isStateSaved) return
        if (isChartColorSelectionVisible()) return

        Utils.hideKeyboard(requireActivity(), requireActivity().window.decorView)
        initialPendingChartColorIndex = chartColorIndex
        pendingChartColorIndex = chartColorIndex
        childFragmentManager.beginTransaction()
            .setCustomAnimations(
                if (isNestedSettings) com.fendebex.commons.R.anim.slide_in_right else com.fendebex.commons.R.anim.slide_in_bottom,
                if (isNestedSettings) com.fendebex.commons.R.anim.slide_out_left else com.fendebex.commons.R.anim.slide_stay,
                if (isNestedSettings) com.fendebex.commons.R.anim.slide_in_left else com.fendebex.commons.R.anim.slide_stay,
                if (isNestedSettings) com.fendebex.commons.R.anim.slide_out_right else com.fendebex.commons.R.anim.slide_out_bottom
            )
            .replace(R.id.add_instrument_fragment_container, ChartColorSelectionFragment())
            .addToBackStack(null)
            .commit()
    }

    /**
     * Done with no change does nothing. Otherwise the colour is committed, the save state is
     * rechecked and the picker is closed.
     */
    internal fun applyChartColorSelection() {
        if (pendingChartColorIndex == initialPendingChartColorIndex) return
        chartColorIndex = pendingChartColorIndex
        refreshCustomInstrumentSaveState()
        closeChartColorSelection()
    }

    internal fun requestCloseChartColorSelection() {
        if (pendingChartColorIndex != initialPendingChartColorIndex) {
            showDiscardChartColorDialog()
        } else {
            closeChartColorSelection()
        }
    }

    private fun showDiscardChartColorDialog() {
        val discardDialog = BasicMaterialDialog.getInstance(
            getString(com.fendebex.commons.R.string.DISCARD_CHANGES_TITLE),
            getString(com.fendebex.commons.R.string.DISCARD_CHANGES_SUBTITLE),
            com.fendebex.commons.R.drawable.ic_alert_discard,
            getString(com.fendebex.commons.R.string.GENERAL_KEEP_EDITING),
            getString(com.fendebex.commons.R.string.GENERAL_DISCARD)
        )
        // The discard listener resets the working selection to the starting colour before closing,
        // so chartColorIndex is left as it was.
        discardDialog.setAction2ClickListener {
            pendingChartColorIndex = initialPendingChartColorIndex
            closeChartColorSelection()
        }
        showDialogSafely(discardDialog, "discardChartColorSelection")
    }

    /**
     * Pops back to the form when the picker was pushed. With no back stack entry, the form is put
     * in place directly.
     */
    private fun closeChartColorSelection() {
        if (!canUpdateUi || childFragmentManager.isStateSaved) return
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
        } else {
            childFragmentManager.beginTransaction()
                .replace(R.id.add_instrument_fragment_container, AddInstrumentFragment())
                .commit()
        }
    }

    private fun isChartColorSelectionVisible(): Boolean {
        return childFragmentManager.findFragmentById(R.id.add_instrument_fragment_container) is ChartColorSelectionFragment
    }

    internal fun openPaywall() {
        try {
            PaywallActivity.launch(
                requireActivity() as Activity,
                15,
                true,
                "Tracking-personalize-instruments",
                "General ad"
            )
        } catch (_: Throwable) {
            // Launch failures are ignored.
        }
    }

    private fun showMaxNumberOfInstrumentsDialog() {
        val maxDialog = BasicMaterialDialog.getInstance(
            getString(com.fendebex.commons.R.string.INSTRUMENT_ADD_FAILED_TITLE),
            getString(com.fendebex.commons.R.string.INSTRUMENT_ADD_FAILED_MESSAGE),
            com.fendebex.commons.R.drawable.ic_dialog_fail,
            getString(com.fendebex.commons.R.string.GENERAL_ACKNOWLEDGE)
        )

        showDialogSafely(maxDialog, "maxNumberOfInstruments")
    }

    private fun showDuplicateDialog() {
        val duplicateDialog = BasicMaterialDialog.getInstance(
            getString(com.fendebex.commons.R.string.INSTRUMENT_ADD_FAILED_TITLE),
            getString(com.fendebex.commons.R.string.INSTRUMENT_DUPLICATE_ALERT_MESSAGE),
            com.fendebex.commons.R.drawable.ic_dialog_fail,
            getString(com.fendebex.commons.R.string.GENERAL_ACKNOWLEDGE)
        )

        showDialogSafely(duplicateDialog, "duplicateInstrument")
    }

    private fun showInstrumentLookupError() {
        val errorDialog = BasicMaterialDialog.getInstance(
            getString(com.fendebex.commons.R.string.GENERAL_ALERT_TITLE_TRY_AGAIN),
            getString(com.fendebex.commons.R.string.GENERIC_ACTION_FAILED_ERROR_MESSAGE),
            com.fendebex.commons.R.drawable.ic_dialog_fail,
            getString(com.fendebex.commons.R.string.GENERAL_ACKNOWLEDGE)
        )

        showDialogSafely(errorDialog, "instrumentLookupError")
    }

    /**
     * Dialogs are dropped instead of shown once the UI cannot change or the child manager has
     * saved state, and any exception while showing one is swallowed.
     */
    private fun showDialogSafely(dialog: BasicMaterialDialog, tag: String) {
        if (!canUpdateUi || childFragmentManager.isStateSaved) return
        try {
            dialog.show(childFragmentManager, tag)
        } catch (_: Throwable) {
            // Failures while showing the dialog are ignored.
        }
    }

    private fun showImageLoadError() {
        Toast.makeText(
            requireContext().applicationContext,
            getString(com.fendebex.commons.R.string.ERROR_LOADING_IMAGE),
            Toast.LENGTH_SHORT
        ).show()
    }

    internal fun showSnack(message: String) {
        // The snackbar is attached to the activity, so it is skipped once the fragment can no
        // longer reach a live one.
        if (!canUpdateUi) return
        SnackBarManager.showSnackBarWithCustomIcon(
            R.drawable.ic_snackbar_tick,
            message,
            requireActivity()
        )
    }

    /**
     * Returns null while a chosen instrument is still loading. The image is stored only as its uri
     * and a changed flag, and restoreDraft reloads the image from that uri.
     */
    private fun captureDraft(): Bundle? {
        if (hasSelectedInstrumentType() && !isFormLoaded) return null
        return Bundle().apply {
            putString("name", instrumentName)
            putString("nickname", nickname)
            putString("model", modelName)
            putString("brand", brand)
            putInt("color", chartColorIndex)
            putInt("initialColor", initialChartColorIndex)
            putInt("pendingColor", pendingChartColorIndex)
            putInt("initialPendingColor", initialPendingChartColorIndex)
            putBoolean("imageChanged", customImageChanged)
            putString("imageUri", customImageUri)
        }
    }

    /**
     * Applies the draft once and then clears it, restoring the text fields and all four colour
     * values. A recorded image change is replayed: a null uri means the photo was removed,
     * otherwise the cropped image is read again from its uri with no snackbar.
     */
    private fun restoreDraft() {
        val draft = pendingDraft ?: return
        pendingDraft = null
        instrumentName = draft.getString("name").orEmpty()
        nickname = draft.getString("nickname").orEmpty()
        modelName = draft.getString("model").orEmpty()
        brand = draft.getString("brand").orEmpty()
        // getInt returns 0 for a missing key, so every draft written by captureDraft must include
        // all four colour keys.
        chartColorIndex = draft.getInt("color")
        initialChartColorIndex = draft.getInt("initialColor")
        pendingChartColorIndex = draft.getInt("pendingColor")
        initialPendingChartColorIndex = draft.getInt("initialPendingColor")
        if (draft.getBoolean("imageChanged")) {
            val uri = draft.getString("imageUri")
            if (uri == null) {
                pendingCustomImage = null
                instrumentForUser.customImage = null
                hasCustomImage = false
                customImageChanged = true
                loadInstrumentImage(instrumentImageFile)
            } else {
                applyCroppedInstrumentImageFromUri(Uri.parse(uri), showConfirmation = false)
            }
        }
        // Runs last, so save enabling reflects the restored values and photo state together.
        refreshCustomInstrumentSaveState()
    }
}
