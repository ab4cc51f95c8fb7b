/*
 * Lets the signed-in user change their email address. A Compose screen shows the current address
 * and a loading flag; on confirm the fragment validates the input, runs an internet check and
 * writes the new address as both email and username on the current user. On success it pops back
 * and leaves a result flag for the previous back-stack entry. On failure it shows a snackbar,
 * restores the old field values and saves again. Loading and navigation changes are posted to the
 * main handler, and isLoading blocks both back and confirm while a save is in progress.
 */
package com.fendebex.pulse.ui.user

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.fendebex.analytics.SbAnalytics
import com.fendebex.commons.R
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.util.ActivityUtils
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.StringUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.user.compose.UserEmailScreen
import com.fendebex.pulse.utilities.datastore.ParseUtilities

class UserChangeEmailFragment : Fragment() {

    /**
     * State and navigation changes from the save callbacks are posted through this handler so they
     * run on the main thread whatever thread the callback uses; onDestroyView clears its queue.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Address shown on the screen and compared against input; empty when the user has no email,
     * and updated only after a successful save.
     */
    private var oldEmail: String = ""
    /**
     * Snapshot state, so changing it recomposes UserEmailScreen; written only through
     * updateLoading.
     */
    private var isLoading by mutableStateOf(false)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val currentUser = ParseUtilities.getCurrentUser()
        oldEmail = currentUser?.email.orEmpty()

        return ComposeView(requireContext()).apply {
            // The composition is tied to the fragment's view lifecycle rather than the fragment's,
            // so it is rebuilt on each onCreateView.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                UserEmailScreen(
                    oldEmail,
                    isLoading,
                    // Typing needs no handling here; the email is read on confirm
                    {},
                    this@UserChangeEmailFragment::onSendVerificationEmailClick,
                    this@UserChangeEmailFragment::handleBackClick,
                )
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Registered with viewLifecycleOwner so the callback goes away with the view; while
        // enabled it routes every system back press through handleBackClick.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackClick()
            }
        })
    }

    private fun handleBackClick() {
        // Back is swallowed while a save or rollback is running, keeping the screen open until
        // loading clears.
        if (isLoading) return

        popBackStackIfPossible()
    }

    private fun onSendVerificationEmailClick(inputEmail: String) {
        if (isLoading) return

        // Checked before emptiness, so when oldEmail is empty an empty input returns silently
        // instead of showing the missing-email dialog.
        if (inputEmail == oldEmail) return

        if (inputEmail.isEmpty()) {
            showValidationDialog(
                titleResId = R.string.EMAIL_MISSING,
                messageResId = R.string.ENTER_VALID_EMAIL,
            )
            return
        }
        if (!StringUtils.checkEmail(inputEmail)) {
            showValidationDialog(
                titleResId = R.string.INVALID_EMAIL_FORMAT,
                messageResId = R.string.INVALID_EMAIL_FORMAT_DESC,
            )
            return
        }

        val activity = activity ?: return

        // updateLoading(true) inside the block is posted, so isLoading flips on the next main-loop
        // pass rather than immediately.
        NetworkDialogUtils.runWithInternetCheck(
            activity,
            block = {
                (activity as? AppCompatActivity)?.let(ActivityUtils::hideSoftKeyboard)
                updateLoading(true)
                setEmail(inputEmail)
            },
        )
    }

    private fun showValidationDialog(titleResId: Int, messageResId: Int) {
        val activity = activity ?: return
        val dialog = BasicMaterialDialog.getInstance(
            getString(titleResId),
            getString(messageResId),
            action1Title = getString(R.string.GENERAL_ACKNOWLEDGE),
            action2Title = null,
        )
        dialog.show(
            activity.supportFragmentManager,
            EMAIL_VALIDATION_DIALOG_TAG
        )
    }

    private fun showTryAgainSnackBar() {
        if (!canUpdateUi()) return

        val message: String = getString(R.string.USER_SETUP_ALERT_TITLE_TRY_AGAIN)
        SnackBarManager.showSnackBarWithCustomIcon(
            title = message,
            activity = activity,
            backgroundColor = R.color.redColorDark,
        )
    }

    private fun setEmail(inputEmail: String) {
        // With no current user there is nothing to save; the loading flag is cleared and the
        // screen closes.
        val currentUser = ParseUtilities.getCurrentUser() ?: run {
            updateLoading(false)
            popBackStackIfPossible()
            return
        }

        // Previous values are captured so a failed save can be undone field by field.
        val previousEmail = currentUser.email
        val previousUsername = currentUser.username
        val previousEmailVerified = currentUser.get("customEmailVerified")

        currentUser.email = inputEmail
        // The username mirrors the email, so the rollback must restore both.
        currentUser.username = inputEmail
        currentUser.put("customEmailVerified", false)
        currentUser.saveInBackground { e ->
            e?.let { it.sendErrorToFireBase(getSafeContext()) }

            if (e == null) {
                oldEmail = inputEmail
                SbAnalytics.trackUserEmailChange(inputEmail)
                updateLoading(false)
                popBackStackIfPossible(showEmailVerificationDialog = true)
                return@saveInBackground
            }

            SbLog.loge("or are we here? " + e.message)
            showTryAgainSnackBar()

            // Roll back the local changes after a failed save
            if (previousEmail != null) {
                currentUser.email = previousEmail
            } else {
                currentUser.remove("email")
            }
            currentUser.username = previousUsername
            if (previousEmailVerified != null) {
                currentUser.put("customEmailVerified", previousEmailVerified)
            } else {
                currentUser.remove("customEmailVerified")
            }

            // The rollback is saved as well; its error is only reported, and loading clears
            // whether or not it succeeds.
            currentUser.saveInBackground { rollbackException ->
                rollbackException?.let { it.sendErrorToFireBase(getSafeContext()) }
                updateLoading(false)
            }
        }
    }

    /**
     * Save callbacks can arrive after the fragment has detached, when context is null, so the
     * application instance is used instead.
     */
    private fun getSafeContext(): Context = context ?: App.instance()

    private fun canUpdateUi(): Boolean = isAdded && activity != null && view != null

    private fun updateLoading(value: Boolean) {
        mainHandler.post {
            // Checked when the post runs, since the fragment may detach between posting and
            // running.
            if (!isAdded) return@post
            isLoading = value
        }
    }

    private fun popBackStackIfPossible(showEmailVerificationDialog: Boolean = false) {
        mainHandler.post {
            // A pop is skipped when the fragment has no activity or view by the time the post
            // runs.
            if (!canUpdateUi()) return@post
            try {
                val navController = findNavController()
                if (showEmailVerificationDialog) {
                    // Sets true under the shared key on the screen underneath, so that screen can
                    // tell that the change succeeded.
                    navController.previousBackStackEntry
                        ?.savedStateHandle
                        ?.set(EMAIL_VERIFICATION_SENT_DIALOG_RESULT_KEY, true)
                }
                navController.popBackStack()
            } catch (exception: IllegalStateException) {
                SbLog.loge("Unable to navigate after email change: ${exception.message}")
            }
        }
    }

    override fun onDestroyView() {
        // Pending loading and navigation posts are dropped so none run against a destroyed view.
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    private companion object {
        const val EMAIL_VALIDATION_DIALOG_TAG = "emailValidationDialog"
    }
}

/**
 * Top-level and public so the destination that receives the result can read it under the same key.
 */
const val EMAIL_VERIFICATION_SENT_DIALOG_RESULT_KEY = "emailVerificationSentDialogResult"
