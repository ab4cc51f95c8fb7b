/*
 * Shows the profile's password screen. On request it asks Parse to send a password reset mail to
 * the signed-in user's email, then reports the outcome in a snackbar. The send runs only through
 * NetworkDialogUtils.runWithInternetCheck, and back pops the navigation stack. Parse's callback
 * can arrive after the fragment has left, so it is checked with isAdded before any UI is touched.
 */
package com.fendebex.pulse.ui.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.parse.ParseUser
import com.fendebex.commons.R
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.user.compose.UserPasswordScreen
import com.fendebex.pulse.utilities.datastore.ParseUtilities

/**
 * The profile's password page (Jetpack Compose): the password is changed through the reset mail
 * Parse sends to the signed-in user's email.
 */
class UserPasswordFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The ComposeView is built in code. Its strategy disposes the composition when the view
        // tree's lifecycle is destroyed, so the composition follows the fragment's view rather
        // than the fragment.
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Both lambdas look up the nav controller and the activity when they are called,
                // not when the screen is composed.
                UserPasswordScreen(
                    onBackClick = { findNavController().popBackStack() },
                    onSendEmailClick = {
                        NetworkDialogUtils.runWithInternetCheck(requireActivity(), false, ::sendPasswordResetEmail)
                    }
                )
            }
        }
    }

    private fun sendPasswordResetEmail() {
        // With no signed-in user or no email, the method returns without a request and without any
        // snackbar.
        val email = ParseUtilities.getCurrentUser()?.email ?: return

        ParseUser.requestPasswordResetInBackground(email) { e ->
            // The answer can come after the page was left; then nothing is shown.
            if (!isAdded) return@requestPasswordResetInBackground

            if (e == null) {
                // The success snackbar shows a tick icon and the email-sent title, anchored to the
                // fragment's view.
                SnackBarManager.showSnackBarWithCustomIcon(
                    R.drawable.ic_snackbar_tick,
                    getString(R.string.EMAIl_SENT_TITLE),
                    requireActivity(),
                    null,
                    view
                )
            } else {
                // The error goes to Firebase through the application context, then a red try-again
                // snackbar follows.
                e.sendErrorToFireBase(App.instance().applicationContext)
                // This branch passes the nullable activity, while the success branch uses
                // requireActivity.
                SnackBarManager.showSnackBarWithCustomIcon(
                    title = getString(R.string.USER_SETUP_ALERT_TITLE_TRY_AGAIN),
                    activity = activity,
                    backgroundColor = R.color.redColorDark,
                )
            }
        }
    }
}
