/*
 * Lets a user request a password reset by email. A Compose screen collects the address, the
 * fragment checks that a Parse user has that email, and then it asks Parse to send the reset mail.
 * The observable isLoading flag is shared between the screen and the query callbacks. It is set
 * before the lookup and cleared only on failure paths, so on success the screen stays loading
 * until the activity finishes. Back navigation restarts UserActivity on its login action rather
 * than popping this fragment.
 */
package com.fendebex.pulse.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import com.parse.ParseUser
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.pulse.authentication.presentation.ui.screens.forgot_password.ForgotPasswordScreen
import com.fendebex.pulse.databinding.FragmentUserLoginWithComposeBinding
import com.fendebex.pulse.ui.common.interfaces.OnKeyBackListener

class UserForgotPasswordFragment : UserBaseAuthenticationFragment(), OnKeyBackListener {

    private lateinit var binding: FragmentUserLoginWithComposeBinding
    private val isLoading = mutableStateOf(false)

    override fun onBackPressed(): Boolean {
        // Returns true only when attached to an activity, so the press counts as handled; when
        // detached, false leaves it to default handling.
        activity?.let { act ->
            val intent = Intent(act, UserActivity::class.java)
            intent.action = "com.fendebex.pulse.ACTION_USER_LOGIN"
            // Assigning flags replaces any earlier ones; the next line ORs CLEAR_TOP in, giving
            // NEW_TASK plus CLEAR_TOP.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("com.fendebex.pulse.FIRST_TIME", isFirstTime)
            intent.putExtra("allow_back", isAllowBack)
            intent.putExtra("ask_for_additional_user_data", askForAdditionalUserData)
            startActivity(intent)
            act.finish()
            return true
        }
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentUserLoginWithComposeBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument becomes an empty string, and newInstance never stores an empty one,
        // so the screen gets "" either way.
        val prefillEmail = arguments?.getString("com.fendebex.pulse.FORGOT_PASSWORD_PREFILL_EMAIL").orEmpty()

        // Compose reads isLoading.value here, so changes made in the Parse callbacks recompose the
        // screen.
        binding.loginCompose.setContent {
            ForgotPasswordScreen(
                isLoading = isLoading.value,
                email = prefillEmail,
                onSubmit = { userEmail ->
                    NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
                        // Set only after the internet check passes, so no loading state appears
                        // when offline.
                        isLoading.value = true
                        checkIfEmailValidated(userEmail)
                    }
                },
                onBack = {
                    activity?.onBackPressed()
                }
            )
        }
    }

    override fun checkFields() {
        loadingButton?.isEnabled = true
    }

    private fun checkIfEmailValidated(email: String) {
        setInProgress(true)

        val query = ParseUser.getQuery()
        query.whereEqualTo("email", email)
        query.findInBackground { list, _ ->
            setInProgress(false)
            // True only for a non-null, non-empty list; a null list from a failed query goes to
            // the not-found branch, and the query exception is ignored.
            if (list?.isEmpty() == false) {
                ParseUser.requestPasswordResetInBackground(email) { e ->
                    if (e == null) {
                        showEmailSentDialog {
                            // isLoading stays true on this path because the activity closes after
                            // the dialog.
                            activity?.finish()
                        }
                    } else {
                        showEmailNotFoundDialog()
                        isLoading.value = false
                    }
                }
            } else {
                showEmailNotFoundDialog()
                isLoading.value = false
            }
        }
    }

    companion object {

        const val FIRST_TIME = "first_time"

        @JvmStatic
        fun newInstance(
            firstTime: Boolean,
            askForAdditionalUserData: Boolean,
            allowBack: Boolean,
            prefillEmail: String? = null
        ): UserForgotPasswordFragment {
            val fragment = UserForgotPasswordFragment()
            val args = Bundle()
            args.putBoolean(FIRST_TIME, firstTime)
            args.putBoolean("ask_for_additional_user_data", askForAdditionalUserData)
            args.putBoolean("allow_back", allowBack)
            // Null or empty emails are left out of the arguments.
            if (!prefillEmail.isNullOrEmpty()) {
                args.putString("com.fendebex.pulse.FORGOT_PASSWORD_PREFILL_EMAIL", prefillEmail)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
