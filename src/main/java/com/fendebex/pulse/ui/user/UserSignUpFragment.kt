/*
 * Registers a new account by email from a Compose register screen hosted in this fragment, and
 * also receives results from the Google account picker. Screen input is trimmed, gated by an
 * internet check and passed to ParseUtilities.signUpUser. Success runs onSignupSuccess, then
 * finalizeLoginFlow, which posts a sign-up event, updates installation and analytics data, and
 * after two chained delays hands control to UserActivity.onUserAuthenticated. Failures restore an
 * anonymous session if needed and show an email-taken or server-error dialog. The Compose state
 * isLoading drives the screen's busy indicator and is reset together with the base class's
 * setInProgress when an attempt ends early or fails.
 */
package com.fendebex.pulse.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope

import com.parse.ParseAnonymousUtils
import com.parse.ParseException
import com.parse.ParseUser
import com.fendebex.analytics.SbAnalytics
import com.fendebex.commons.R
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.CompletionListener
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.VersionUtils
import com.fendebex.pulse.authentication.presentation.ui.screens.register.RegisterScreen
import com.fendebex.pulse.databinding.FragmentUserLoginWithComposeBinding
import com.fendebex.pulse.events.AppFlowHubs
import com.fendebex.pulse.ui.library.utils.LibraryUtils
import com.fendebex.pulse.ui.onboarding.OnboardingActivity
import com.fendebex.pulse.ui.settings.device.models.DeviceProtectionPlan
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.identifyUser
import com.fendebex.pulse.utilities.analytics.KlaviyoEventTracker
import com.fendebex.pulse.utilities.analytics.KlaviyoIdentitySync
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.pulse.utilities.google_signin.ParseGoogleUtils
import com.fendebex.user.contracts.UserAnalyticsInitiatior
import com.fendebex.user.utils.ParseUserUtils

import java.util.Date
import java.util.Locale

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UserSignUpFragment : UserBaseAuthenticationFragment() {

    /**
     * Set in onCreateView; because it is lateinit, reading it before the view is inflated throws.
     */
    private lateinit var binding: FragmentUserLoginWithComposeBinding
    /**
     * Read from the DEVICE_TYPE argument in onViewCreated, 0 when there are no arguments, and
     * forwarded both to the login intent and to onUserAuthenticated.
     */
    private var deviceType = 0
    /**
     * Registered in onCreate because AndroidX only accepts result launchers registered before the
     * fragment reaches STARTED.
     */
    private lateinit var googleSignInLauncher: androidx.activity.result.ActivityResultLauncher<android.content.Intent>

    // === STATE VARIABLES ===
    internal val isLoading = mutableStateOf(false)

    /**
     * Inflates with the fragment's own layoutInflater and no parent container, then returns the
     * binding root.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentUserLoginWithComposeBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        googleSignInLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_CANCELED) {
                    Log.d("MC_", "User cancelled the account picker")
                    isLoading.value = false
                    return@registerForActivityResult
                }
                ParseGoogleUtils.onActivityResult(result.resultCode, result.data)
            }
    }


    /**
     * Does nothing when the fragment has no activity; otherwise it restarts UserActivity in login
     * mode and finishes the current activity, so this screen is not left behind it.
     */
    fun goToLoginScreen() {
        activity?.let { activity ->
            val intent = Intent(activity, UserActivity::class.java).apply {
                action = "com.fendebex.pulse.ACTION_USER_LOGIN"
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            // addFlags ORs CLEAR_TOP into the NEW_TASK flag set above, whereas assigning flags
            // again would replace it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("com.fendebex.pulse.FIRST_TIME", isFirstTime)
            intent.putExtra(ASK_ADDITIONAL_USER_DATA, askForAdditionalUserData)
            intent.putExtra("com.fendebex.pulse.FIRST_TIME_DEVICE_TYPE", deviceType)
            startActivity(intent)
            activity.finish()
        }
    }

    /**
     * Base-class hook for switching to login; it delegates to goToLoginScreen.
     */
    override fun goToLogin() {
        goToLoginScreen()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both base-class fields are set before super.onViewCreated runs, so the base
        // implementation already sees these values.
        isFromLoginOrRegister = true
        // Runs each time the view is created, configuring Google sign-in with the web client id
        // from resources.
        ParseGoogleUtils.initialize(getString(R.string.default_web_client))

        // getBoolean and getInt already return false and 0 for a missing key; the elvis defaults
        // only apply when there is no arguments bundle at all.
        isFirstTime = arguments?.getBoolean(FIRST_TIME) ?: false
        deviceType = arguments?.getInt(DEVICE_TYPE) ?: 0

        super.onViewCreated(view, savedInstanceState)

        // === COMPOSE SETUP ===
        binding.loginCompose.setContent {
            // RegisterScreen reads isLoading.value during composition, so every change to the
            // state recomposes the screen.
            RegisterScreen(
                isLoading = isLoading.value,
                onErrorDismiss = {
                   isLoading.value = false
                },
                onRegister = { firstName, email, password ->
                    val activity = requireActivity()
                    NetworkDialogUtils.runWithInternetCheck(activity) {
                        val name = firstName.trim()
                        val trimmedEmail = email.trim().lowercase()
                        setInProgress(true)
                        isLoading.value = true
                        tryToSignUp(name, trimmedEmail, password)
                    }
                },
                onBackClick = { onBackPressed() }
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun checkFields() {}

    /**
     * Takes the first configured locale on Nougat and later, and the older single-locale field
     * before that. It reports through the listener.
     */
    private fun tryToSignUp(fullname: String, email: String, password: String) {
                val locale: Locale = if (VersionUtils.isNougatOrUp()) {
            resources.configuration.locales[0]
        } else {
            resources.configuration.locale
        }

        ParseUtilities.signUpUser(
            email, password, fullname, locale, object : CompletionListener {
                override fun onSuccess() {
                    // Runs on lifecycleScope, so the work happens on the main thread and is
                    // cancelled if the fragment's lifecycle is destroyed first.
                    lifecycleScope.launch {
                        if (!isAdded) {
                            isLoading.value = false
                            return@launch
                        }

                        // The user is read from the Parse session rather than from the callback,
                        // which provides none.
                        val currentUser = ParseUser.getCurrentUser()
                        onSignupSuccess(currentUser)
                    }
                }

                override fun onError(ex: Exception) {
                    // After a failed sign-up, an anonymous login is started when the current user
                    // is not anonymous, so the app keeps a session.
                    if (!ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()))
                        ParseUtilities.loginAnonymousUserIfNeeded(context, SbAnalytics as UserAnalyticsInitiatior)
                    // Only ParseException errors are sorted by code or message; any other
                    // exception shows the generic server dialog.
                    val parseException = ex as? ParseException
                    if (parseException != null) {
                        Log.e("MC_", "Signup error:" + parseException.code + " " + parseException.message)
                        handleParseSignUpError(parseException)
                    } else {
                        setInProgress(false)
                        showServerErrorDialogSafely()
                    }
                    isLoading.value = false
                }
            })
    }

    /**
     * Shows the email-taken dialog when the message contains the duplicate-email text, in any
     * case, or when the code is 202 or 203. Any other Parse error shows the server dialog.
     */
    private fun handleParseSignUpError(parseException: ParseException) {
        setInProgress(false)
        val message = parseException.message.orEmpty()
        when {
            message.contains("A user with this email does already exist", ignoreCase = true) || parseException.code == 203 ||
                    parseException.code == 202 -> showEmailTakenErrorDialog()

            else -> showServerErrorDialogSafely()
        }
    }

    /**
     * If the host is missing or is not an AppCompatActivity, the dialog is skipped and a non-fatal
     * issue is logged instead.
     */
    private fun showServerErrorDialogSafely() {
        val activity = activity as? AppCompatActivity
        if (activity == null) {
            SbLog.logToCloudNonFatalIssue("UserSignUpFragment skipped server error dialog because activity was null or not AppCompatActivity")
            return
        }
        ParseUtils().showServerErrorDialog(activity)
    }

    /**
     * The guards run in order: no user, then fragment detached, then a user that is still
     * anonymous. Only a registered, non-anonymous user reaches identity sync, login history,
     * analytics and finalizeLoginFlow.
     */
    internal fun onSignupSuccess(user: ParseUser?) {
        if (user == null) {
            return
        }

        if (!isAdded) {
            isLoading.value = false
            return
        }

        // A successful sign-up should have replaced the anonymous user, so a user still linked as
        // anonymous is reported as a failed sign-up.
        if (ParseAnonymousUtils.isLinked(user)) {
            Log.e("MC_", "User still marked as anonymous immediately after signUp")
            val error = resources.getString(R.string.SIGN_UP_FAILED)
            showParseErrorDialog(error)
            isLoading.value = false
            return
        }

        // Sync the Klaviyo profile identity with the newly registered Parse user
        KlaviyoIdentitySync.syncKlaviyoIdentityFromParse()
        ParseUtilities.addTargetingPropertiesToInstallation()
        // Records an EMAIL-method login with the user's email and the current time.
        ParseUtilities.addLoginHistoryEntry(
            ParseUserUtils.LoginMethod.EMAIL.rawValue,
            user.email,
            Date()
        )
        SbAnalytics.userSignedUp(context)
        // Reports level 1 to analytics for the newly registered user.
        SbAnalytics.trackUserLevelChange(1)
        finalizeLoginFlow()

        // A fixed set of properties is sent with the VIEWED_PAYWALL event after every successful
        // registration.
        val properties = mutableMapOf<String, String>()
        properties["Paywall entry point"] = "Account-registration-post-onboarding"
        properties["Paywall category"] = "General ad"
        properties["Platform"] = "android"
        KlaviyoEventTracker.trackEvent(
            KlaviyoEventTracker.KlaviyoEvent.VIEWED_PAYWALL,
            properties
        )
    }

    /**
     * Only runs while attached. The replay caches are cleared before the sign-up event is posted,
     * and the success handoff is scheduled before the library-credit and protection-plan calls,
     * which run right away.
     */
    private fun finalizeLoginFlow() {
        if (!isAdded) {
            setInProgress(false)
            isLoading.value = false
            return
        }

        // Clear replay caches before posting
        AppFlowHubs.clearReplayCachesOnNewRegistration()

        // Post success event
        postSignUpEvent()

        // Targeting properties
        ParseUtilities.addTargetingPropertiesToInstallation()
        SbAnalytics.userLoggedIn()

        // Identification is skipped when there is no user id, and its result callback is ignored.
        ParseUtilities.userId()?.let { userId ->
            PaywallSubscriptionManager.identifyUser(userId) { _, _ -> }
        }

        // Show success dialog after a short delay
        Looper.myLooper()?.let { looper ->
            Handler(looper).postDelayed({
                // This 300 ms post is followed by the 1000 ms wait in showSuccessDialog, so
                // UserActivity is told about 1.3 s after the flow ends. Nothing is scheduled if
                // the thread has no Looper.
                if (isAdded) {
                    showSuccessDialog()
                } else {
                    setInProgress(false)
                    isLoading.value = false
                }
            }, 300L)
        }

        // Both calls are skipped when the fragment has no context.
        context?.let { LibraryUtils.handleRemoveLibraryCreditIfWasApplied(it) }
        context?.let { DeviceProtectionPlan.retrievePlans(it) }
    }

    private fun postSignUpEvent() {
        Log.d("MC_", "signup event posted")
        // The auth replay cache is cleared before the emit, so the sign_up event with showToast
        // set is not delivered together with an older cached auth event.
        UserEventHub.clearUserAuthReplayCache()
        UserEventHub.emitUserAuth(
            state = "sign_up",
            showToast = true
        )
    }

    /**
     * Logs the text as a non-fatal cloud issue, then shows it through the base showDialog with the
     * try-again title.
     */
    fun showParseErrorDialog(text: String) {
        val title = resources.getString(R.string.USER_SETUP_ALERT_TITLE_TRY_AGAIN)
        SbLog.logToCloudNonFatalIssue("ParseError: $text")
        showDialog(title, text)
    }

    /**
     * Shows no dialog of its own. After a 1000 ms wait it marks the first-time flag on
     * UserActivity and calls onUserAuthenticated with deviceType; it does nothing if the fragment
     * is detached or the host is another activity.
     */
    private fun showSuccessDialog() {
        lifecycleScope.launch {
            // Short delay before completing authentication
            delay(1000)
            
            if (!isAdded) return@launch
            
            (activity as? UserActivity)?.apply {
                firstTime = true
                onUserAuthenticated(this@UserSignUpFragment.deviceType)
            }
        }
    }

    /**
     * Bind onClick Events to Legal links Terms of Use & Privacy Policy
     * @param view containing this element
     */
    private fun setTermsOfUseAndPrivacyPolicyClickListeners(view: TextView) {
        val termsOfUseString = resources
            .getString(R.string.USER_SETUP_ACCOUNT_DETAILS_LINKABLE_TEXT_TERMS_OF_USE)
        val privacyPolicyString = resources
            .getString(R.string.USER_SETUP_ACCOUNT_DETAILS_LINKABLE_TEXT_PRIVACY_POLICY)
        val fullText = resources.getString(R.string.USER_SETUP_LEGAL_NOTICE_FULL)

        try {
            val sss = SpannableStringBuilder(fullText)

            // indexOf returns -1 when the localized link text is not in the full notice; setSpan
            // then gets a negative start and throws, which sends control to the English fallback
            // below.
            val startOfTermsOfUse = fullText.indexOf(termsOfUseString)
            val endOfTermsOfUse = startOfTermsOfUse + termsOfUseString.length
            sss.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val intent = Intent(
                            activity, OnboardingActivity::class.java
                        )
                        intent.action = "com.fendebex.pulse.ACTION_USER_TERMS_OF_USE"
                        startActivity(intent)
                    }
                },
                startOfTermsOfUse,
                endOfTermsOfUse,
                0
            )

            val startOfPrivacyPolicy = fullText.indexOf(privacyPolicyString)
            val endOfPrivacyPolicy = startOfPrivacyPolicy + privacyPolicyString.length
            sss.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val intent = Intent(
                            activity, OnboardingActivity::class.java
                        )
                        intent.action = "com.fendebex.pulse.ACTION_USER_PRIVACY_POLICY"
                        startActivity(intent)
                    }
                },
                startOfPrivacyPolicy,
                endOfPrivacyPolicy,
                0
            )

            // LinkMovementMethod is needed for the TextView to send taps to the ClickableSpans.
            view.movementMethod = LinkMovementMethod.getInstance()
            view.setText(sss, TextView.BufferType.SPANNABLE)
        } catch (e: Exception) {
            // Fallback to fixed English text if linking the localized text fails
            val fallbackText = "By creating an account you agree to our Terms of Use and Privacy Policy."
            val sss = SpannableStringBuilder(fallbackText)

            // Both phrases appear in the fixed sentence, so these offsets are always valid: "Terms
            // of Use" spans 40 to 52.
            val startOfTermsOfUse = fallbackText.indexOf("Terms of Use")
            val endOfTermsOfUse = startOfTermsOfUse + "Terms of Use".length
            sss.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val intent = Intent(
                            activity, OnboardingActivity::class.java
                        )
                        intent.action = "com.fendebex.pulse.ACTION_USER_TERMS_OF_USE"
                        startActivity(intent)
                    }
                },
                startOfTermsOfUse,
                endOfTermsOfUse,
                0
            )

            val startOfPrivacyPolicy = fallbackText.indexOf("Privacy Policy")
            val endOfPrivacyPolicy = startOfPrivacyPolicy + "Privacy Policy".length
            sss.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val intent = Intent(
                            activity, OnboardingActivity::class.java
                        )
                        intent.action = "com.fendebex.pulse.ACTION_USER_PRIVACY_POLICY"
                        startActivity(intent)
                    }
                },
                startOfPrivacyPolicy,
                endOfPrivacyPolicy,
                0
            )

            view.movementMethod = LinkMovementMethod.getInstance()
            view.setText(sss, TextView.BufferType.SPANNABLE)
        }
    }

    override fun onPause() {
        super.onPause()

        (requireActivity() as? UserActivity)?.apply {
            // Back is disabled only when the host activity was started with the from-purchase
            // login-or-register action; any other action allows it.
            allowBack =
                requireActivity().intent.action != "com.fendebex.pulse.LOGIN_OR_REGISTER_SCREEN_FROM_PURCHASE"
        }
        Log.d("MC_", "allowBack = ${(requireActivity() as? UserActivity)?.allowBack}")
    }

    companion object {
        const val FIRST_TIME: String = "first_time"
        const val ASK_ADDITIONAL_USER_DATA: String = "ask_for_additional_user_data"
        const val DEVICE_TYPE: String = "device_type"

        /**
         * Packs the launch options into the arguments bundle, which onViewCreated reads again
         * after the fragment is recreated; allowBack is stored under a literal key rather than a
         * shared constant.
         */
        fun newInstance(firstTime: Boolean, askForAdditionalUserData: Boolean, device: Int, allowBack: Boolean = false): UserSignUpFragment {
            val fragment = UserSignUpFragment()
            fragment.arguments = Bundle().apply {
                putBoolean(FIRST_TIME, firstTime)
                putBoolean("allow_back", allowBack)
                putBoolean(ASK_ADDITIONAL_USER_DATA, askForAdditionalUserData)
                putInt(DEVICE_TYPE, device)
            }
            return fragment
        }
    }
}
