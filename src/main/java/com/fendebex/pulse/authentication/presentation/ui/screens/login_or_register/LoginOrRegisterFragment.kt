/*
 * Shows a Compose screen where the user picks Google sign-in, email registration, email login or
 * skipping, and carries out the Google path against Parse. onCreate registers the activity-result
 * launcher, and onViewCreated reads the arguments built by newInstance and wires the screen
 * callbacks. A Google result flows through registerWithGoogle into saveUserAfterLogin, then
 * onLogin and completeLoginOrRegistration, which emits the auth event and later hands control to
 * UserActivity. deviceType and the Compose state isGoogleLoading are shared across these steps:
 * the first picks email-only mode and whether the listener is told, and the second drives the
 * Google button's loading state.
 */
package com.fendebex.pulse.authentication.presentation.ui.screens.login_or_register

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import com.parse.LogInCallback
import com.parse.ParseException
import com.parse.ParseUser
import com.fendebex.analytics.SbAnalytics
import com.fendebex.commons.R
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.VersionUtils
import com.fendebex.pulse.authentication.presentation.ui.screens.firstSteps.LoginRegisterScreen
import com.fendebex.pulse.databinding.FragmentUserLoginWithComposeBinding
import com.fendebex.pulse.ui.common.interfaces.OnUserInteractionListener
import com.fendebex.pulse.ui.library.utils.LibraryUtils
import com.fendebex.pulse.ui.settings.device.models.DeviceProtectionPlan
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.identifyUser
import com.fendebex.pulse.ui.user.UserActivity
import com.fendebex.pulse.ui.user.UserBaseAuthenticationFragment
import com.fendebex.pulse.ui.user.UserEventHub
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.pulse.utilities.google_signin.ParseGoogleUtils
import com.fendebex.user.utils.ParseUserUtils
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoginOrRegisterFragment : UserBaseAuthenticationFragment() {

    /**
     * Argument keys written by newInstance and read back in onViewCreated, so both sides must use
     * the same strings.
     */
    companion object {
        const val ASK_ADDITIONAL_USER_DATA = "ask_for_additional_user_data"
        const val FIRST_TIME = "first_time"
        const val DEVICE_TYPE = "device_type"
        const val IS_FROM_SETTINGS = "from_settings"
        const val ENTRY_POINT = "entry_point"

        fun newInstance(
            firstTime: Boolean,
            askForAdditionalUserData: Boolean,
            device: Int,
            allowBack: Boolean = false,
            isFromSettings: Boolean = false,
            entryPoint: String = "default"
        ): LoginOrRegisterFragment {
            val loginOrRegisterFragment = LoginOrRegisterFragment()
            val args = Bundle()
            args.putBoolean(FIRST_TIME, firstTime)
            // The literal "allow_back" key has no constant and must match the getBoolean in
            // onViewCreated.
            args.putBoolean("allow_back", allowBack)
            args.putBoolean(ASK_ADDITIONAL_USER_DATA, askForAdditionalUserData)
            args.putInt(DEVICE_TYPE, device)
            args.putBoolean(IS_FROM_SETTINGS, isFromSettings)
            args.putString(ENTRY_POINT, entryPoint)
            loginOrRegisterFragment.arguments = args
            return loginOrRegisterFragment
        }
    }


    /**
     * Registered in onCreate because activity-result launchers must be registered before the
     * fragment is started; registerWithGoogle hands it to ParseGoogleUtils.logIn.
     */
    private lateinit var googleSignInLauncher: ActivityResultLauncher<Intent>
    private var listener: OnUserInteractionListener? = null
    private lateinit var binding: FragmentUserLoginWithComposeBinding
    private var deviceType = 0
    /**
     * Compose state: because the screen reads .value during composition, each write from a
     * callback recomposes LoginRegisterScreen.
     */
    private val isGoogleLoading = mutableStateOf(false)
    private var isFromSetupWearable = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FragmentUserLoginWithComposeBinding.inflate(layoutInflater)

        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A cancelled picker only clears the loading flag; any other result code, including
        // RESULT_OK, goes to ParseGoogleUtils.onActivityResult.
        googleSignInLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_CANCELED) {
                    Log.d("MC_", "User cancelled the account picker")
                    isGoogleLoading.value = false
                    return@registerForActivityResult
                }
                ParseGoogleUtils.onActivityResult(result.resultCode, result.data)
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments bundle each value falls back to a default; allowBack then becomes
        // true, unlike newInstance's default of false.
        val fromSettings = arguments?.getBoolean(IS_FROM_SETTINGS) ?: false
        val entryPoint = arguments?.getString(ENTRY_POINT) ?: "default"
        val webClientId = getString(R.string.default_web_client)
        // Runs on every view creation, before any Google button click can call logIn.
        ParseGoogleUtils.initialize(webClientId)
        deviceType = arguments?.getInt(DEVICE_TYPE) ?: 0
        val allowBack = arguments?.getBoolean("allow_back") ?: true
        // Device type 0 means no wearable setup; any other value, including -1, switches the
        // screen to email-only.
        isFromSetupWearable = deviceType != 0

        SharedPreferencesUtils.setBoolean(requireActivity(), "is_from_onboarding", true)
        // The Google click sets the loading flag before starting sign-in, so the spinner shows
        // while the picker opens.
        binding.loginCompose.setContent {
            LoginRegisterScreen(
                hasNavigation = allowBack,
                onGoogleSignInClick = {
                    isGoogleLoading.value = true
                    registerWithGoogle()
                },
                onEmailRegisterClick = {
                    (activity as? UserActivity)?.openRegisterScreen()
                },
                onSkipClick = {
                    activity?.finish()
                },
                onEmailLoginClick = {
                    (activity as? UserActivity)?.openLoginScreen()
                },
                isCloseNavigation = fromSettings,
                onNavigationClick = {
                    activity?.onBackPressed()
                },
                isEmailOnly = isFromSetupWearable,
                isGoogleLoading = isGoogleLoading.value,
                entryPoint = entryPoint
            )
        }

        identifyLastLoginMethod()
    }

    /**
     * Only logs the "type" of the last history entry; a null or empty entry is skipped.
     */
    private fun identifyLastLoginMethod() {
        val lastLoginHistoryEntry = ParseUtilities.lastLoginHistoryEntry()
        if (lastLoginHistoryEntry != null && lastLoginHistoryEntry.size > 0) {
            Log.d("MC_", "Last Login Type: " + lastLoginHistoryEntry["type"] as String?)
        }
    }

    private fun registerWithGoogle() {
        val activity = requireActivity()
        // The callback runs after the picker returns, possibly after the fragment was detached,
        // which is why the dialog branches check isAdded.
        ParseGoogleUtils.logIn(activity, googleSignInLauncher,
            LogInCallback { user, err ->
                if (err != null) {
                    Log.e("MC_", "Error logging in with Google: ${err.message}")
                    if (isAdded) {
                        when (err.code) {
                            // Both the email-taken and username-taken codes show the same dialog.
                            ParseException.EMAIL_TAKEN -> { // code 203
                                showEmailTakenErrorDialog()
                            }

                            ParseException.USERNAME_TAKEN -> { // code 202
                                showEmailTakenErrorDialog()
                            }

                            else -> {
                                showParseErrorDialog("Error code: ${err.code}. ${err.message}")
                            }
                        }
                    }
                    // Cleared even when no dialog was shown, so the button leaves its loading
                    // state on every error.
                    isGoogleLoading.value = false
                    return@LogInCallback
                }

                // From Nougat the primary entry of the locale list is used, otherwise the single
                // legacy locale; it is stored via toString, for example "en_US".
                val locale: Locale = if (VersionUtils.isNougatOrUp()) {
                    activity.resources.configuration.locales[0]
                } else {
                    activity.resources.configuration.locale
                }

                if (user != null) {
                    // New users are saved even if paywall identification fails, since the
                    // identifyUser callback ignores both of its values.
                    if (user.isNew) {
                        // New user registration
                        Log.d("MC_", "User registered with Google successfully!")
                        SbAnalytics.userSignedUp(context)
                        SbAnalytics.trackUserLevelChange(1)
                        user.setEmail(user.email)
                        user.put("isAndroidUser", true)
                        user.put("userLevel", 1)
                        user.put("locale", locale.toString())

                        PaywallSubscriptionManager.identifyUser(user.objectId) { _, _ ->
                            // Even if error occurs, continue to save user
                            saveUserAfterLogin(user)
                        }
                    } else {
                        // Existing user logged in
                        PaywallSubscriptionManager.identifyUser(user.objectId) { _, error ->
                            if (error != null) {
                                Log.w("MC_", "RC logIn failed: $error")
                                if (isAdded) {
                                    showEmailNotFoundDialog(getString(R.string.EMAIL_NOT_FOUND_FROM_LOGIN))
                                }
                            } else {
                                // A successful identification stamps the same fields as a new
                                // signup, including userLevel 1.
                                user.setEmail(user.email)
                                user.put("isAndroidUser", true)
                                user.put("userLevel", 1)
                                user.put("locale", locale.toString())
                                Log.d("MC_", "Existing user logged in.")
                                saveUserAfterLogin(user)
                            }
                        }
                    }
                } else {
                    Log.d("MC_", "Google login canceled by user.")
                    isGoogleLoading.value = false
                }
            }
        )
    }

    /**
     * Success and failure both reach onLogin; only a successful save also updates installation
     * targeting, records a GOOGLE login-history entry and reports the login.
     */
    private fun saveUserAfterLogin(user: ParseUser?) {
        Log.d("MC_", "Saving user after login...")
        user?.let {
            user.saveInBackground { e ->
                setInProgress(false)
                Log.d("MC_", "Save in bg error ${e?.message} ...")

                e?.let {
                    // Save errors are reported to Firebase before the branch below runs.
                    e.sendErrorToFireBase(requireActivity())
                }

                if (e == null) {
                    ParseUtilities.addTargetingPropertiesToInstallation()
                    ParseUtilities.addLoginHistoryEntry(
                        ParseUserUtils.LoginMethod.GOOGLE.rawValue,
                        user.email,
                        Date()
                    )
                    SbAnalytics.userLoggedIn()
                    onLogin(user)
                } else {
                    onLogin(user)
                }
            }
        }
    }

    /**
     * Writes newsletterSignup on ParseUtilities' current user, not on the user argument, and saves
     * it in a second background call.
     */
    private fun onLogin(user: ParseUser?) {
        setInProgress(false)
        ParseUtilities.getCurrentUser()?.put("newsletterSignup", true)
        ParseUtilities.getCurrentUser()?.saveInBackground()

        completeLoginOrRegistration()
    }

    /**
     * Timing: the event is emitted at once, then 300 ms later showSuccessDialog launches a
     * coroutine that waits another 1000 ms, so UserActivity is notified about 1.3 s after this
     * call.
     */
    private fun completeLoginOrRegistration() {
        postSignUpEvent()
        // Without a Looper on the calling thread nothing is posted and the success step never
        // runs.
        Looper.myLooper()?.let {
            Handler(it).postDelayed({
                if (isAdded) {
                    showSuccessDialog()
                }
            }, 300)
        }
        context?.let { LibraryUtils.handleRemoveLibraryCreditIfWasApplied(it) }
        if (isAdded) {
            DeviceProtectionPlan.retrievePlans(requireContext())
        }
        listener?.let {
            // For example deviceType 2 calls listener.onLogin(2), while 0 or -1 return without
            // notifying; return ends the whole method, which is safe only because this is its last
            // step.
            if (deviceType == 0
                || deviceType == -1
            ) {
                return
            }
            it.onLogin(deviceType)
        }
    }

    private fun postSignUpEvent() {
        Log.d("MC_", "signup event posted")
        // The replay cache is cleared before a "sign_up" value of true is emitted.
        UserEventHub.clearUserAuthReplayCache()
        UserEventHub.emitUserAuth("sign_up", true)
    }

    private fun showParseErrorDialog(description: String?) {
        val title = resources.getString(R.string.USER_SETUP_ALERT_TITLE_TRY_AGAIN)
        // Each error shown here is also sent to cloud logging as a non-fatal issue.
        SbLog.logToCloudNonFatalIssue("ParseError: $description")
        showDialog(title, description)
    }

    private fun showSuccessDialog() {
        // Runs in lifecycleScope, so destroying the fragment during the one-second delay cancels
        // the hand-off; firstTime is set before onUserAuthenticated receives deviceType.
        lifecycleScope.launch {
            delay(1000)
            (requireActivity() as UserActivity).firstTime = true
            (requireActivity() as UserActivity).onUserAuthenticated(deviceType)
        }

    }

    /**
     * A host that does not implement OnUserInteractionListener makes the cast fail, and
     * Utils.throwClassCastException is called with the activity and a message.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = activity as OnUserInteractionListener?
        } catch (e: ClassCastException) {
            Utils.throwClassCastException(
                activity, "must implement OnUserInteractionListener"
            )
        }
    }

    override fun onDetach() {
        // Cleared so the fragment holds no reference to the host after detaching;
        // completeLoginOrRegistration then skips notification.
        listener = null
        super.onDetach()
    }
}
