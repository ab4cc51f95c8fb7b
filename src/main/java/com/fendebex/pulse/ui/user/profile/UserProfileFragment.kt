/*
 * Shows the signed-in user's profile as a Compose screen backed by UserProfileViewModel and turns
 * its clicks into navigation, photo changes, e-mail verification, subscription, log-out and
 * account deletion. Many paths ask the view model to refresh: view creation, resume, entitlement
 * changes, user-detail events, and a poll that re-fetches the Parse user every 10 seconds so a
 * newly verified e-mail appears. Photo changes pass through three activity-result launchers
 * (camera permission, capture or crop, media picker) into setImageUri. That method shrinks the
 * image, uploads it as a ParseFile and then saves it on the user. The isLoggingOut flag is set as
 * log-out starts, stops the refresh paths and the poll from touching the user during log-out, and
 * is cleared only if Parse fails to log out.
 */
package com.fendebex.pulse.ui.user.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController

import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseUser
import com.parse.SaveCallback
import com.fendebex.analytics.SbAnalytics
import com.fendebex.bluetooth.gatt.pojos.practicetracking.PracticeTrackingCommand
import com.fendebex.camera.CameraCaptureActivity
import com.fendebex.commons.R
import com.fendebex.commons.parse.OneParseObjectQueryResultListener
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.util.ActivityUtils
import com.fendebex.commons.util.convertPngToByteArray
import com.fendebex.commons.util.convertToPngBitmap
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.material_dialogs.InputMaterialDialog
import com.fendebex.commons.util.material_dialogs.StackMaterialDialog
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.pulse.events.AppFlowHubs
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.common.interfaces.OnFragmentInteractionListener
import com.fendebex.pulse.ui.instruments.utils.InstrumentRepository
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.settings.SettingsActivity
import com.fendebex.pulse.ui.settings.app.wheel.MetronomeWheelPreference
import com.fendebex.pulse.ui.settings.navigation.SettingsNavigationResultContract
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.logOutUser
import com.fendebex.pulse.ui.subscriptions.new_paywall.SubscriptionUserState
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import com.fendebex.pulse.ui.user.UserEventHub
import com.fendebex.pulse.utilities.ImageUtilities
import com.fendebex.pulse.utilities.analytics.KlaviyoIdentitySync
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.vmadalin.easypermissions.EasyPermissions

import kotlinx.coroutines.launch

import kotlin.math.min

class UserProfileFragment : Fragment() {
    /**
     * Scoped to this fragment, so the UI state survives view recreation but not removal of the
     * fragment.
     */
    val userProfileViewModel: UserProfileViewModel by viewModels()
    /**
     * Every refresh trigger in this class checks this flag first. performLogOut sets it before the
     * asynchronous log-out, and only a failed log-out clears it.
     */
    var isLoggingOut = false
    /**
     * Bound to the main looper, so the poll runnable and the refresh it starts run on the UI
     * thread.
     */
    private val emailVerificationPollHandler = Handler(Looper.getMainLooper())

    // Re-fetches the user periodically so a verified e-mail shows up without leaving the screen
    private val emailVerificationPollRunnable = object : Runnable {
        // Reposts itself after each run, so once posted it fires every
        // EMAIL_VERIFICATION_POLL_INTERVAL_MS until onDestroyView or performLogOut removes it.
        override fun run() {
            refreshUserFromServerForVerification()
            emailVerificationPollHandler.postDelayed(this, EMAIL_VERIFICATION_POLL_INTERVAL_MS)
        }
    }
    /**
     * Registered as a field so the launcher exists before the fragment starts, which
     * registerForActivityResult requires.
     */
    private val requestCameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            startTakingPhoto()
            return@registerForActivityResult
        }

        // After a denial, a false rationale result means the system will not prompt again, so the
        // user is sent toward the OS app settings instead.
        if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            showCameraPermissionSettingsDialog()
            return@registerForActivityResult
        }

        // A denial that still allows a new prompt ends here; the next Take photo asks again.
    }
    /**
     * Shared by direct capture and by cropping a picked image, so both paths end in setImageUri. A
     * cancelled result or one without a data URI is dropped silently.
     */
    private val cameraCaptureLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val photoUri = result.data?.data
        if (result.resultCode == Activity.RESULT_OK && photoUri != null) {
            setImageUri(photoUri)
        }
    }
    /**
     * A picked image goes through the crop activity before upload. The read-URI flag lets that
     * activity open the picker's content URI. A null URI means the user backed out of the picker.
     */
    private val pickVisualMediaLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { imageUri ->
        imageUri ?: return@registerForActivityResult

        // The cropped result comes back through cameraCaptureLauncher rather than to this
        // callback.
        val cropActivityIntent = CameraCaptureActivity.createIntentForCrop(
            requireActivity(),
            imageUri,
            true
        )
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        cameraCaptureLauncher.launch(cropActivityIntent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Starts loading before composition, so the screen shows the default UserProfileUiState
        // only until the LiveData emits.
        userProfileViewModel.refresh(requireContext())

        return ComposeView(requireContext()).apply {
            // Disposes the composition with the view's lifecycle, so a destroyed and recreated
            // fragment view gets a fresh composition.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val uiState by userProfileViewModel.uiState.observeAsState(UserProfileUiState())

                // Each callback is a method reference on this fragment, so the screen holds no
                // navigation or Parse logic of its own.
                UserProfileScreen(
                    uiState = uiState,
                    onBackClick = ::handleBackPress,
                    onResendEmailClick = ::onResendVerificationEmailClick,
                    onCompleteProfileClick = ::onCompleteProfileClick,
                    onProfileImageClick = ::onProfileImageClick,
                    onImageActionSelected = ::onProfileImageActionClick,
                    onPreferenceClick = ::onPreferenceClick
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to viewLifecycleOwner, so the callback is removed with the view. System back and
        // the on-screen back button both go through handleBackPress.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBackPress()
                }
            }
        )

        // LiveData delivers its current value to a new observer, so this can refresh once right
        // away. On first display, onCreateView, this observer and onResume may together refresh
        // more than once.
        SubscriptionUserState.hasPlusEntitlementLiveData.observe(viewLifecycleOwner) {
            if (!isLoggingOut) {
                userProfileViewModel.refresh(requireContext())
            }
        }

        // Runs asynchronously; the view model gets the verification key only when the
        // global-settings query succeeds.
        configureEmailVerificationTag()
        maybeShowEmailVerificationSuccessAlert()
        // The first poll runs immediately, not after one interval.
        startEmailVerificationPolling()
        observeUserDetailsChanged()
        observeEmailVerificationSentDialogResult()
    }

    override fun onResume() {
        super.onResume()

        // Catches changes made on other screens or apps while this one was paused, unless log-out
        // is in progress.
        if (!isLoggingOut) {
            userProfileViewModel.refresh(requireContext())
        }
    }

    override fun onDestroyView() {
        // Removed before super so the runnable stops reposting once the view is gone and no longer
        // holds this fragment.
        emailVerificationPollHandler.removeCallbacks(emailVerificationPollRunnable)
        super.onDestroyView()
    }

    private fun configureEmailVerificationTag() {
        // Global settings choose which boolean on the user counts as verified. A true
        // useLegacyEmailConfirmation gives "emailVerified"; a false or missing value gives
        // "customEmailVerified".
        ParseUtilities.getAppGlobalSettings(object : OneParseObjectQueryResultListener {
            override fun onSuccess(result: ParseObject) {
                // The query may return after the fragment detaches, and requireContext would throw
                // then.
                if (!isAdded || isLoggingOut) {
                    return
                }

                val useLegacyConfirmation =
                    result != null && result.getBoolean("useLegacyEmailConfirmation")
                val emailTag = if (useLegacyConfirmation) {
                    "emailVerified"
                } else {
                    "customEmailVerified"
                }

                userProfileViewModel.setEmailVerificationTag(requireContext(), emailTag)
            }

            override fun onError(e: ParseException?) {
                // A null error is dropped without logging.
                if (e != null) {
                    SbLog.log(e)
                }
            }
        })
    }

    /**
     * The dialog appears only when the navigation arguments carry the flag and the locally cached
     * user already has customEmailVerified set. This check reads that key directly and does not
     * fetch the user first.
     */
    private fun maybeShowEmailVerificationSuccessAlert() {
        val isFromEmailAlert = arguments?.getBoolean(
            "isFromEmailVerificationAlert",
            false
        ) == true
        val user = ParseUtilities.getCurrentUser()
        val emailVerified = user?.getBoolean("customEmailVerified") == true

        if (isFromEmailAlert && emailVerified) {
            BasicMaterialDialog.getInstance(
                getString(R.string.EMAIL_VERIFICATION_SUCCESS),
                getString(R.string.EMAIl_VERIFICATION_SUCCESS_DESCRIPTION),
                R.drawable.ic_snackbar_tick,
                getString(R.string.GENERAL_ACKNOWLEDGE),
                null
            ).show(requireActivity().supportFragmentManager, EMAIL_VERIFICATION_SUCCESS_DIALOG_TAG)
        }
    }

    private fun startEmailVerificationPolling() {
        // Removing first keeps a second call from starting a second chain that would double the
        // poll rate.
        emailVerificationPollHandler.removeCallbacks(emailVerificationPollRunnable)
        emailVerificationPollHandler.post(emailVerificationPollRunnable)
    }

    private fun refreshUserFromServerForVerification() {
        // Unregistered users have nothing to verify, so no fetch is made for them.
        if (!isAdded || isLoggingOut || !ParseUtilities.isRegistered()) {
            return
        }

        // The fetch updates the cached current user, and refresh then rebuilds the UI state from
        // it. The runnable has already rescheduled itself, so a failed fetch is only logged and
        // the next poll tries again.
        ParseUtilities.getCurrentUser()?.fetchInBackground<ParseObject> { _, parseException ->
            if (!isAdded) {
                return@fetchInBackground
            }

            if (parseException == null) {
                userProfileViewModel.refresh(requireContext())
            } else {
                SbLog.log(parseException)
            }
        }
    }

    private fun observeUserDetailsChanged() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view leaves STARTED and restarts on return. The onResume
            // refresh covers the time it was stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                UserEventHub.userDetailsChangedEvents.collect {
                    if (!isLoggingOut) {
                        userProfileViewModel.refresh(requireContext())
                    }
                }
            }
        }
    }

    private fun observeEmailVerificationSentDialogResult() {
        // The result arrives through this back stack entry's SavedStateHandle. With no current
        // entry nothing is observed.
        val savedStateHandle = findNavController().currentBackStackEntry?.savedStateHandle ?: return
        savedStateHandle.getLiveData<Boolean>(
            "emailVerificationSentDialogResult"
        ).observe(viewLifecycleOwner) { didConfirm ->
            if (didConfirm != true) {
                return@observe
            }

            // Clearing the key keeps a recreated view's observer from getting the same true value
            // and showing the dialog again.
            savedStateHandle.remove<Boolean>(
                "emailVerificationSentDialogResult"
            )
            showEmailVerificationSentDialog()
        }
    }

    private fun showEmailVerificationSentDialog() {
        // Uses the nullable activity because this runs from a LiveData callback; without an
        // activity nothing is shown.
        val fragmentActivity = activity ?: return

        val fragmentManager = fragmentActivity.supportFragmentManager
        // Skips the dialog when one with this tag is already in the fragment manager, so it is
        // never stacked twice.
        if (fragmentManager.findFragmentByTag(EMAIL_VERIFICATION_SENT_DIALOG_TAG) != null) {
            return
        }

        BasicMaterialDialog.getInstance(
            getString(R.string.USER_SETUP_ALERT_TITLE_EMAIL_VERIFICATION),
            getString(R.string.USER_SETUP_ALERT_MESSAGE_EMAIL_VERIFICATION),
            null,
            getString(R.string.GENERAL_ACKNOWLEDGE),
            null
        ).show(fragmentManager, EMAIL_VERIFICATION_SENT_DIALOG_TAG)
    }

    fun handleBackPress() {
        // When hosted by SettingsActivity the whole activity closes; inside another navigation
        // host only this destination is popped.
        if (requireActivity() is SettingsActivity) {
            requireActivity().finish()
        } else {
            findNavController().popBackStack()
        }
    }

    fun onResendVerificationEmailClick() {
        // The resend runs only after the internet check lets it through.
        NetworkDialogUtils.runWithInternetCheck(requireActivity(), false, ::resendVerificationEmailInternal)
    }

    fun resendVerificationEmailInternal() {
        val user = ParseUtilities.getCurrentUser() ?: return
        // Marked as sent before the cloud call, so the UI shows the sent state whatever the call
        // returns.
        userProfileViewModel.markVerificationEmailSent(requireContext())

        val toEmail = user.email
        val toName = user.getString("completeName")
        val accessToken = user.getString("confirmationToken")
        // Missing name, e-mail or token values go out as empty strings rather than being left out.
        val params = HashMap<String, Any>().apply {
            put("toEmail", toEmail.orEmpty())
            put("toName", toName.orEmpty())
            put("accessToken", accessToken.orEmpty())
        }

        ParseCloud.callFunctionInBackground(
            "resendVerificationEmail",
            params,
            FunctionCallback<Any> { result, parseException ->
                if (!isAdded) {
                    return@FunctionCallback
                }

                if (parseException != null) {
                    parseException.sendErrorToFireBase(requireActivity())
                    return@FunctionCallback
                }

                // The success snackbar needs a non-null result; a null result with no error shows
                // nothing.
                if (result != null) {
                    SnackBarManager.showSnackBarWithCustomIcon(
                        R.drawable.ic_snackbar_tick,
                        getString(R.string.EMAIl_SENT_TITLE),
                        requireActivity(),
                        null,
                        view
                    )
                }
            }
        )
    }

    fun onCompleteProfileClick() {
        NetworkDialogUtils.runWithInternetCheck(requireActivity(), false, {
            // A null destination means no step is incomplete, and nothing happens.
            val destinationId = userProfileViewModel.getFirstIncompleteProfileDestinationId() ?: return@runWithInternetCheck
            navigateWithSlideAnimation(destinationId)
        })
    }

    fun onProfileImageActionClick(action: UserProfileImageAction) {
        when (action) {
            UserProfileImageAction.TAKE_PHOTO -> {
                // Without camera permission the request is made instead. The launcher callback
                // then continues to startTakingPhoto if permission is granted.
                if (!EasyPermissions.hasPermissions(requireActivity(), Manifest.permission.CAMERA)) {
                    requestCameraPermission()
                    return
                }

                startTakingPhoto()
            }
            UserProfileImageAction.CHOOSE_PHOTO -> startChoosingPhoto()
            UserProfileImageAction.REMOVE_PHOTO -> removeProfilePhoto()
        }
    }

    fun onProfileImageClick(showImageOptions: () -> Unit) {
        // The screen passes the code that opens its image options sheet, and it runs only after
        // the internet check passes.
        NetworkDialogUtils.runWithInternetCheck(requireActivity(), false, showImageOptions)
    }

    private fun requestCameraPermission() {
        requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }

    private fun showCameraPermissionSettingsDialog() {
        val alert = StackMaterialDialog.getInstance(
            getString(R.string.CAMERA_PERMISSION_TITLE),
            getString(R.string.CAMERA_PERMISSION_CONTENT),
            R.drawable.ic_dialog_camera,
            getString(R.string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_BUTTON_TITLE),
            getString(R.string.DEVICE_SETTINGS_ALERT_ACKNOWLEDGE_CAPACITIVE_TOUCH_RECALIBRATION),
            null
        )

        // Only the first action has a listener here; it opens this app's page in the OS settings.
        alert.setAction1ClickListener {
            ActivityUtils.navigateToAppSettingsInOs(requireActivity())
        }
        alert.show(requireActivity().supportFragmentManager, CAMERA_PERMISSION_DIALOG_TAG)
    }

    private fun startTakingPhoto() {
        cameraCaptureLauncher.launch(CameraCaptureActivity.createIntent(requireActivity(), true))
    }

    private fun startChoosingPhoto() {
        // ImageOnly keeps videos out of the picker, since the result is decoded as a bitmap.
        pickVisualMediaLauncher.launch(
            PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                .build()
        )
    }

    /**
     * Steps in order: read bytes, decode, center-crop to a square thumbnail, re-encode as PNG,
     * upload the file, then save the user. Each failure before upload shows a toast and stops.
     */
    private fun setImageUri(pPhotoUri: Uri?) {
        if (pPhotoUri == null) {
            SbLog.logToCloudNonFatalIssue("UserProfileFragment", "null photo Uri")
            return
        }

        val bytes = ImageUtilities.getBytesFromUri(requireContext(), pPhotoUri)
        if (bytes == null) {
            Toast.makeText(
                requireActivity(),
                getString(R.string.ERROR_LOADING_IMAGE),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val selectedImagePNGBitmap = bytes.convertToPngBitmap()
        // The square side is at most 200 and never larger than the short edge. For example,
        // 1080x1920 gives 200 and 150x300 gives 150, so small images are never scaled up.
        val dimension = min(200, min(selectedImagePNGBitmap.width, selectedImagePNGBitmap.height))
        // OPTIONS_RECYCLE_INPUT recycles selectedImagePNGBitmap, so that bitmap must not be used
        // after this call.
        val thumbnailBitmap = ThumbnailUtils.extractThumbnail(
            selectedImagePNGBitmap,
            dimension,
            dimension,
            ThumbnailUtils.OPTIONS_RECYCLE_INPUT
        )
        val compressedBytesForParse = thumbnailBitmap.convertPngToByteArray()

        if (compressedBytesForParse == null) {
            Toast.makeText(
                requireActivity(),
                getString(R.string.ERROR_LOADING_IMAGE),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val parseFile = ParseFile("image.jpg", compressedBytesForParse)
        // With no current user the compressed bytes are discarded and nothing is uploaded.
        val user = ParseUtilities.getCurrentUser() ?: return

        // The file must finish saving before the user points to it, so the user save is nested in
        // the file callback. The UI updates only after both saves succeed.
        parseFile.saveInBackground(SaveCallback {
            if (it != null) {
                handleProfilePhotoSaveError(it)
                return@SaveCallback
            }

            user.put("imageFile", parseFile)
            user.saveInBackground {
                if (it != null) {
                    handleProfilePhotoUserSaveError(it)
                    return@saveInBackground
                }

                onProfilePhotoUpdated(thumbnailBitmap)
            }
        })
    }

    /**
     * The removal is optimistic: the cached image is cleared, the snackbar shows and listeners are
     * told before the save completes. A failed save is only reported.
     */
    private fun removeProfilePhoto() {
        val user = ParseUtilities.getCurrentUser() ?: return
        user.remove("imageFile")
        userProfileViewModel.clearCachedProfileImage(requireContext())
        showPhotoDeletedSnackBar()
        saveUserChanges(user)
        UserEventHub.emitUserDetailsChanged()
    }

    private fun saveUserChanges(user: ParseUser) {
        // Errors are reported only while attached; after detaching a failed save is dropped
        // silently.
        user.saveInBackground {
            if (it != null && isAdded) {
                it.sendErrorToFireBase(requireActivity())
            }
        }
    }

    private fun onProfilePhotoUpdated(imageBitmap: Bitmap) {
        // While attached the view model caches the bitmap. After detaching it is kept in
        // ParseUtilities.userImage so it is still available.
        if (isAdded) {
            userProfileViewModel.setCachedProfileImage(requireContext(), imageBitmap)
            showPhotoUpdatedSnackBar()
        } else {
            ParseUtilities.userImage = imageBitmap
        }

        // Emitted in both cases so other screens observing user details refresh their photo.
        UserEventHub.emitUserDetailsChanged()
    }

    private fun handleProfilePhotoSaveError(exception: ParseException) {
        // A reporter that needs an activity is used while attached; otherwise the error goes to
        // the cloud log.
        if (isAdded) {
            exception.sendErrorToFireBase(requireActivity())
        } else {
            SbLog.logToCloud(exception)
        }
    }

    private fun handleProfilePhotoUserSaveError(exception: ParseException) {
        // Unlike a failed file upload, a failed user save also shows the user a toast.
        if (isAdded) {
            exception.sendErrorToFireBase(requireActivity())
            Toast.makeText(
                requireContext(),
                getString(R.string.GENERAL_ERROR_CONTACT_SUSTOMER_SUPPORT),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            SbLog.logToCloud(exception)
        }

        SbLog.log("can't update user")
    }

    private fun showPhotoUpdatedSnackBar() {
        SnackBarManager.showSnackBarWithCustomIcon(
            R.drawable.ic_snackbar_tick,
            getString(R.string.USER_POPUP_PHOTO_UPDATED),
            requireActivity(),
            null,
            view
        )
    }

    private fun showPhotoDeletedSnackBar() {
        SnackBarManager.showSnackBarWithCustomIcon(
            R.drawable.ic_snackbar_tick,
            getString(R.string.USER_POPUP_PHOTO_DELETED),
            requireActivity(),
            null,
            view
        )
    }

    fun onPreferenceClick(type: UserProfilePreferenceType) {
        // Log-out, deletion and subscription have their own flows. Every other type maps to a
        // navigation destination, and a type with no mapping returns without doing anything.
        when (type) {
            UserProfilePreferenceType.LOG_OUT -> onLogOutClick()
            UserProfilePreferenceType.DELETE_ACCOUNT -> onDeleteAccountClick()
            UserProfilePreferenceType.SUBSCRIPTION -> onSubscriptionClick()
            else -> {
                val destinationId = when (type) {
                    UserProfilePreferenceType.NAME -> com.fendebex.pulse.R.id.fragmentUserName
                    UserProfilePreferenceType.EMAIL -> com.fendebex.pulse.R.id.fragmentUserEmail
                    UserProfilePreferenceType.PASSWORD -> com.fendebex.pulse.R.id.fragmentUserPassword
                    UserProfilePreferenceType.MUSIC_STYLE -> com.fendebex.pulse.R.id.fragmentUserStyle
                    UserProfilePreferenceType.SKILL_LEVEL -> com.fendebex.pulse.R.id.fragmentUserLevel
                    UserProfilePreferenceType.BIRTHDAY -> com.fendebex.pulse.R.id.fragmentUserBirthday
                    UserProfilePreferenceType.GENDER -> com.fendebex.pulse.R.id.fragmentUserGender
                    UserProfilePreferenceType.COUNTRY -> com.fendebex.pulse.R.id.fragmentUserCountry
                    else -> return
                }

                // Navigation to each edit screen waits for the internet check.
                NetworkDialogUtils.runWithInternetCheck(requireActivity(), false, {
                    navigateWithSlideAnimation(destinationId)
                })
            }
        }
    }

    private fun onSubscriptionClick() {
        NetworkDialogUtils.runWithInternetCheck(requireActivity(), false, {
            // Users with the plus entitlement go to subscription management; others go to the
            // paywall.
            if (PaywallSubscriptionManager.hasPlusEntitlement) {
                PaywallActivity.launchSubscriptionManager(requireActivity())
            } else {
                startPaywallFromUserSettings()
            }
        })
    }

    private fun startPaywallFromUserSettings() {
        PaywallActivity.launch(
            activity = requireActivity(),
            fromScreen = 155,
            paywallEntryPoint = "User-profile-subscription-menu",
            paywallCategory = "General ad"
        )
    }

    private fun onLogOutClick() {
        NetworkDialogUtils.runWithInternetCheck(requireActivity(), false, ::handleLogOutWithInternet)
    }

    fun handleLogOutWithInternet() {
        // Without an active practice session the log-out happens at once with a toast and
        // removedSession false.
        if (!TrackingManager.isTrackingGoingOn(requireContext())) {
            performLogOut(true, false)
            return
        }

        val logOutEndSessionDialog = BasicMaterialDialog.getInstance(
            getString(R.string.LOG_OUT_END_SESSION_ALERT_TITLE),
            getString(R.string.LOG_OUT_END_SESSION_ALERT_MESSAGE),
            R.drawable.ic_dialog_material_general,
            getString(R.string.USER_SETTINGS_MENU_ITEM_LOG_OUT),
            getString(R.string.GENERAL_DECLINE)
        )

        logOutEndSessionDialog.setAction1ClickListener {
            // The activity is captured here because endSession completes asynchronously and the
            // fragment may detach first.
            val fragmentActivity = activity ?: return@setAction1ClickListener

            // An ongoing practice session is ended before logging out
            TrackingManager.endSession(fragmentActivity, true, null) {
                TrackingManager.sendPracticeTrackingCommandToCore(
                    PracticeTrackingCommand.SEND_ACTIVE_SESSION_ENDED.command,
                    fragmentActivity
                )
                performLogOut(true, true)
            }
        }

        logOutEndSessionDialog.show(
            requireActivity().supportFragmentManager,
            LOG_OUT_END_SESSION_DIALOG_TAG
        )
    }

    private fun performLogOut(showToast: Boolean, removedSession: Boolean) {
        // The flag and the poll removal come before the asynchronous call, so no refresh or fetch
        // runs against a user being logged out.
        isLoggingOut = true
        emailVerificationPollHandler.removeCallbacks(emailVerificationPollRunnable)
        ParseUser.logOutInBackground { exception ->
            if (exception == null) {
                // Cleanup runs only after Parse confirms the log-out. Repositories, replay caches,
                // profile identity and wheel preferences are cleared before the host activity is
                // told.
                InstrumentRepository.getInstance().clearForLogout()
                AppFlowHubs.clearReplayCachesOnLogout()
                Log.d("MC_", "logout clicked...")
                KlaviyoIdentitySync.resetProfile()
                val fragmentActivity = activity
                // Falls back to the application instance when the fragment has detached, so the
                // preference reset still runs.
                val currentApp = fragmentActivity?.applicationContext ?: App.instance()
                MetronomeWheelPreference.resetWheelPreference(currentApp)

                if (fragmentActivity != null) {
                    SbAnalytics.onUserLoggedOut(fragmentActivity)
                }

                sendLogoutResultToActivity(showToast, removedSession)
                // The subscription log-out comes last, and its failure is only logged, so it never
                // blocks leaving the screen.
                PaywallSubscriptionManager.logOutUser { _, error ->
                    error?.let {
                        SbLog.log("RevenueCat logout failed; code=${it.code}")
                    }
                }
            } else {
                // A failed log-out clears the flag, so refreshes can run again.
                isLoggingOut = false
                SbLog.log(exception)
            }
        }
    }

    private fun sendLogoutResultToActivity(showToast: Boolean, removedSession: Boolean) {
        val fragmentActivity = activity
        // Nothing is sent if the host is gone or already finishing.
        if (fragmentActivity == null || fragmentActivity.isFinishing) {
            return
        }

        if (fragmentActivity is MainActivity) {
            // Inside MainActivity the stack pops back to the settings root, keeping that root. The
            // root is asked to refresh, and the activity's listener receives the log-out flags.
            findNavController().popBackStack(com.fendebex.pulse.R.id.settingsRootFragment, false)
            SettingsNavigationResultContract.publishRootRefresh(parentFragmentManager)
            (fragmentActivity as OnFragmentInteractionListener).onLogout(
                showToast,
                removedSession
            )
            return
        }

        // Any other host receives the flags as result extras, with "logout" set true, and is then
        // finished.
        val bundle = Bundle().apply {
            putBoolean("showToast", showToast)
            putBoolean("removedSession", removedSession)
            putBoolean("logout", true)
        }
        fragmentActivity.setResult(
            Activity.RESULT_OK,
            Intent().apply {
                putExtras(bundle)
            }
        )
        fragmentActivity.finish()
    }

    private fun onDeleteAccountClick() {
        NetworkDialogUtils.runWithInternetCheck(requireActivity(), false, ::deleteAccount)
    }

    fun deleteAccount() {
        val deleteDialog = InputMaterialDialog.getInstance(
            getString(R.string.USER_SETTINGS_ACTIONSHEET_DELETE_ACCOUNT_AFFIRMATIVE),
            getString(R.string.USER_SETTINGS_ACCOUNT_DELETION_ALERT_MESSAGE),
            com.fendebex.pulse.R.drawable.ic_delete_song,
            getString(R.string.LIBRARY_ACTIONSHEET_BUTTON_DELETE),
            getString(R.string.GENERAL_DECLINE),
            getString(R.string.DESTRUCTIVE_ACTION_CONFIRMATION_PLACEHOLDER),
            true
        )

        // The account is only deleted when the typed confirmation text matches
        deleteDialog.setActionPositiveClickListener { value ->
            if (value.contentEquals(getString(R.string.DESTRUCTIVE_ACTION_CONFIRMATION_INPUT_TEXT))) {
                val currentUser = ParseUtilities.getCurrentUser()
                if (currentUser != null) {
                    // A successful delete logs out without a toast. A failed delete is only logged
                    // and the user stays signed in.
                    currentUser.deleteInBackground { exception ->
                        if (exception == null) {
                            performLogOut(false, false)
                        } else {
                            SbLog.log(exception)
                        }
                    }
                }
            }
        }

        deleteDialog.show(requireActivity().supportFragmentManager, DELETE_ACCOUNT_DIALOG_TAG)
    }

    private fun navigateWithSlideAnimation(destinationId: Int) {
        // The pop animations mirror the enter and exit ones, so returning from an edit screen
        // slides the other way.
        val navOptions = NavOptions.Builder()
            .setEnterAnim(R.anim.slide_in_right)
            .setExitAnim(R.anim.slide_out_left)
            .setPopEnterAnim(R.anim.slide_in_left)
            .setPopExitAnim(R.anim.slide_out_right)
            .build()
        findNavController().navigate(destinationId, null, navOptions)
    }

    companion object {
        /**
         * Tags name dialogs in the activity's fragment manager. The sent-dialog tag is also what
         * showEmailVerificationSentDialog looks up to avoid duplicates.
         */
        private const val CAMERA_PERMISSION_DIALOG_TAG = "shouldShowRequestPermissionRationale"
        private const val LOG_OUT_END_SESSION_DIALOG_TAG = "alert"
        private const val EMAIL_VERIFICATION_SUCCESS_DIALOG_TAG = "successAlert"
        private const val EMAIL_VERIFICATION_SENT_DIALOG_TAG = "emailVerificationSentDialog"
        private const val DELETE_ACCOUNT_DIALOG_TAG = "deleteDialog"
        /**
         * Ten seconds between user fetches while the profile view exists.
         */
        private const val EMAIL_VERIFICATION_POLL_INTERVAL_MS = 10_000L
    }
}
