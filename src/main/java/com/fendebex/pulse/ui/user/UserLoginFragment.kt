/*
 * Drives a login screen that signs a user in through Parse, either with email and password or with
 * Google, and then runs shared post-login steps. Callbacks from the Compose LoginScreen set
 * loading flags and start `login` or `loginWithGoogle`. Both paths identify the user to
 * PaywallSubscriptionManager, then go through `saveUserAfterLogin` and `onLogin`. `onLogin` reads
 * global settings and calls the `isSubscribedToNewsletter` cloud function to choose between the
 * newsletter screen and reporting the login to the hosting activity's listener. The `isLoading`
 * and `isGoogleLoading` Compose states are shared by the UI and the async callbacks, and the
 * failure paths reset them.
 */
package com.fendebex.pulse.ui.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.mutableStateOf
import com.parse.FindCallback
import com.parse.LogInCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseUser
import com.parse.SaveCallback
import com.fendebex.analytics.SbAnalytics
import com.fendebex.commons.R
import com.fendebex.commons.parse.OneParseObjectQueryResultListener
import com.fendebex.commons.parse.ParseErrorHandler
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.util.ActivityUtils
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.VersionUtils
import com.fendebex.pulse.authentication.presentation.ui.screens.login.LoginScreen
import com.fendebex.pulse.databinding.FragmentUserLoginWithComposeBinding
import com.fendebex.pulse.events.AppFlowHubs
import com.fendebex.pulse.ui.common.interfaces.OnKeyBackListener
import com.fendebex.pulse.ui.common.interfaces.OnUserInteractionListener
import com.fendebex.pulse.ui.instruments.utils.InstrumentRepository
import com.fendebex.pulse.ui.settings.device.models.DeviceProtectionPlan
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.identifyUser
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.analytics.KlaviyoEventTracker
import com.fendebex.pulse.utilities.analytics.KlaviyoIdentitySync
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.pulse.utilities.google_signin.GoogleAccountManager
import com.fendebex.pulse.utilities.google_signin.ParseGoogleUtils
import com.fendebex.user.utils.ParseUserUtils
import java.util.Date
import java.util.HashMap

/**
 * Implements OnKeyBackListener; the Compose screen's back callback is routed to `onBackPressed`.
 */
internal class UserLoginFragment : UserBaseAuthenticationFragment(), OnKeyBackListener {
    private val TAG =
        javaClass.simpleName

    private val RC_SIGN_IN = 9001
    private var accountManager: GoogleAccountManager? = null

    /**
     * Compose state for email login. It is set true only after the internet check passes, and
     * reset on any error, on a missing email, and when the user acknowledges an error.
     */
    private val isLoading = mutableStateOf(false)
    /**
     * Passed to LoginScreen as `isGoogleSignInEnabled`, so changing it recomposes the screen. It
     * is set on the Google button tap and cleared on cancel, on error, and when a result arrives
     * after detach.
     */
    private val isGoogleLoading = mutableStateOf(false)

    /**
     * Must be registered in `onCreate`. The Activity Result API only allows registration before
     * the fragment reaches STARTED.
     */
    private lateinit var googleSignInLauncher: ActivityResultLauncher<Intent>

    private lateinit var binding: FragmentUserLoginWithComposeBinding
    /**
     * Read from the arguments in `onCreate` and handed unchanged to `listener.onLogin` when the
     * flow finishes. It stays 0 when no arguments were supplied.
     */
    private var deviceType: Int = 0
    /**
     * Normalized email of the last email-login attempt, or null when it was empty. Used only to
     * prefill the forgot-password screen after a lockout.
     */
    private var lastAttemptedLoginEmail: String? = null


    companion object {
        /**
         * Packs the launch flags into the arguments Bundle. The device-type key here must match
         * the one read back in `onCreate`.
         */
        fun newInstance(
            firstTime: Boolean,
            deviceType: Int,
            askForAdditionalUserData: Boolean,
            allowBack: Boolean
        ): UserLoginFragment = UserLoginFragment().apply {
            Log.d("MC_", "the deviceType in userLoginFragment is $deviceType")
            val args = Bundle()
            args.putBoolean("first_time", firstTime)
            args.putBoolean("allow_back", allowBack)
            args.putBoolean(
                "ask_for_additional_user_data",
                askForAdditionalUserData
            )
            args.putInt("com.fendebex.pulse.FIRST_TIME_DEVICE_TYPE", deviceType)
            arguments = args
        }
    }

    private var listener: OnUserInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // `getInt` yields 0 when the key is absent, matching the field's default.
            deviceType = requireArguments().getInt("com.fendebex.pulse.FIRST_TIME_DEVICE_TYPE")
        }

        // On RESULT_CANCELED both flags are cleared here, because ParseGoogleUtils is not notified
        // of the cancel. Any other result code is handed to `ParseGoogleUtils.onActivityResult`
        // together with the returned intent.
        googleSignInLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_CANCELED) {
                    // User cancelled the account picker
                    Log.d("MC_", "User cancelled the account picker")
                    isLoading.value = false
                    isGoogleLoading.value = false
                } else {
                    // Handle success or other result codes
                    ParseGoogleUtils.onActivityResult(result.resultCode, result.data)
                }
            }


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container. The binding is kept so `onViewCreated` can
        // reach `loginCompose`.
        binding = FragmentUserLoginWithComposeBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        isFromLoginOrRegister = true

        // Initialize ParseGoogleUtils
        ParseGoogleUtils.initialize(resources.getString(R.string.default_web_client))

        accountManager = GoogleAccountManager(requireActivity())

        super.onViewCreated(view, savedInstanceState)
        // The `!!` throws if the fragment has no activity. The Up arrow is shown only when back
        // navigation is allowed.
        val activity = activity as AppCompatActivity?
        activity!!.supportActionBar?.setDisplayHomeAsUpEnabled(isAllowBack)


        binding.loginCompose.setContent {
            LoginScreen(
                isGoogleSignInEnabled = isGoogleLoading.value,
                onErrorAcknowledged = {
                    isLoading.value = false
                    isGoogleLoading.value = false
                },

                onForgotPassword = { email ->
                    val emailFromField = email.trim().lowercase()
                    listener?.OnFragmentInteraction(
                        25,
                        if (emailFromField.isEmpty()) null else emailFromField
                    )
                },

                onLogin = { email, password ->
                    val emailFromField = email.trim().lowercase()
                    NetworkDialogUtils.runWithInternetCheck(requireActivity() ) {
                        isLoading.value = true
                        login(emailFromField, password)
                    }
                },

                onGoogleSignIn = {
                    isGoogleLoading.value = true
                    loginWithGoogle()
                },
                onBack = {
                    onBackPressed()
                }
            )
        }


        SharedPreferencesUtils.getInt(
            requireActivity(),
            "selected_device_first_step",
            0
        )
    }


    /**
     * Records the message as a non-fatal cloud log before showing it under the try-again title.
     * The Google error branch uses it with the error code in the text.
     */
    fun showParseErrorDialog(text: String) {
        val title =
            resources.getString(R.string.USER_SETUP_ALERT_TITLE_TRY_AGAIN)
        SbLog.logToCloudNonFatalIssue("ParseError: $text")
        showDialog(title, text)
    }

    /**
     * Result handling for Google sign-in. On error it shows a dialog; on a user it identifies to
     * RC, sets user fields and saves; when neither a user nor an error is returned it treats the
     * attempt as a cancel. Every early exit clears `isGoogleLoading`.
     */
    private fun loginWithGoogle() {
        ParseGoogleUtils.logIn(requireActivity(), googleSignInLauncher) { user, err ->

            if (!isAdded) {
                isGoogleLoading.value = false
                return@logIn
            }
            Log.d("MC_", "loginWithGoogle:$user | error= $err ...")
            if (err != null) {
                Log.e("MC_", "Error logging in with Google: ${err.message}")
                if (isAdded) {
                    // Username-taken and email-taken share one dialog. Every other code goes to
                    // the generic dialog, e.g. "Error code: 101. <message>".
                    if (err.code == ParseException.USERNAME_TAKEN || err.code == ParseException.EMAIL_TAKEN) {
                        showEmailTakenErrorDialog()
                    } else {
                        showParseErrorDialog("Error code: ${err.code}. ${err.message}")
                    }
                }
                isGoogleLoading.value = false
            } else if (user != null) {
                Log.d("MC_", "user email = ${user.email}")

                // On API 24 and up this takes the first entry of the locale list; older versions
                // fall back to the single deprecated `locale` field.
                val userLanguage =
                    if (VersionUtils.isNougatOrUp()) resources.configuration.locales.get(0)
                    else {
                        resources.configuration.locale
                    }

                /** Identify logged in user to RC using PaywallSubscriptionManager */
                PaywallSubscriptionManager.identifyUser(user.objectId, callBack = { customerInfo, error ->
                    if (!isAdded) {
                        isGoogleLoading.value = false
                        return@identifyUser
                    }
                    if (error != null) {
                        Log.w("MC_", "RC logIn failed: $error")
                        showEmailNotFoundDialog(getString(R.string.EMAIL_NOT_FOUND_FROM_LOGIN))
                        isGoogleLoading.value = false
                        return@identifyUser
                    }

                    if ((error == null) && isAdded) {
                        Log.d("MC_", "User logged in with Google successfully!")
                        user.email = user.email
                        user.put("isAndroidUser", true)
                        user.put("userLevel", 1)
                        user.put("locale", userLanguage.toString())

                        saveUserAfterLogin(user, ParseUserUtils.LoginMethod.GOOGLE)
                    }
                })


            } else {
                Log.d("MC_", "Google login canceled by user.")
                isGoogleLoading.value = false
            }
        }
    }


    /**
     * Binds the host activity as the interaction listener. If the activity does not implement the
     * interface, the cast throws and the failure is passed to `Utils.throwClassCastException` with
     * a message.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            listener = activity as OnUserInteractionListener?
        } catch (e: ClassCastException) {
            val activity = activity
            Utils.throwClassCastException(activity, "must implement OnUserInteractionListener")
        }
    }

    /**
     * Cleared so callbacks that complete after detach call `listener?.` as a no-op.
     */
    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    /**
     * Input checks are not done in this fragment; the fields live in the Compose screen.
     */
    override fun checkFields() {}

    /*
     * This method will determine if the existing user is logged in before and register tasks
     * that are carried out during the login process for the existing user
     */
    private fun login(rawEmail: String, password: String) {
        // Stored before any network call, so the lockout dialog can prefill the email even when
        // the find or login fails.
        val email = com.fendebex.commons.util.StringUtils.lowerCaseAndNoSpaces(rawEmail)
        lastAttemptedLoginEmail = email.takeIf { it.length > 0 }

        NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
            val user = ParseUtilities.getCurrentUser()
            // An already authenticated session is logged out first, so the new login does not
            // start on top of another user's session.
            if (user != null && user.isAuthenticated) {
                logoutCurrentUserAndLoginExistingUser(email, password)
            } else {
                SbLog.loge("User wasn't authenticated i.e not logged in")
                loginExistingUserAndSave(email, password)
            }
        }
    }

    private fun logoutCurrentUserAndLoginExistingUser(email: String, password: String) {
        // An INVALID_SESSION_TOKEN error means the session is already unusable, so it proceeds
        // like a successful logout. Before logging in again it clears the Klaviyo profile, the
        // instrument cache and the flow replay caches. Any other error goes to ParseErrorHandler,
        // and the login does not continue.
        ParseUser.logOutInBackground { exception ->
            if (exception == null || exception.code == ParseException.INVALID_SESSION_TOKEN) {
                KlaviyoIdentitySync.resetProfile()
                InstrumentRepository.getInstance().clearForLogout()
                AppFlowHubs.clearReplayCachesOnLogout()
                loginExistingUserAndSave(email, password)
            } else {
                ParseErrorHandler.handleParseError(exception)
            }
        }
    }

    /**
     * Looks the user up by email first, so an unknown email gets its own dialog instead of a
     * generic credentials error. Only a non-empty result leads to `logInInBackground`.
     */
    private fun loginExistingUserAndSave(email: String, password: String) {
        val query = ParseUser.getQuery()
        query.whereEqualTo("email", email)
        query.findInBackground(object : FindCallback<ParseUser> {
            override fun done(objects: MutableList<ParseUser>?, e: ParseException?) {
                setInProgress(false)

                if (e == null && objects?.isNotEmpty() == true) {
                    ParseUser.logInInBackground(
                        email,
                        password,
                        object : LogInCallback {
                            override fun done(user: ParseUser?, err: ParseException?) {
                                setInProgress(false)
                                
                                // Handle successful login
                                if (err == null && user != null) {
                                    /** Identify logged in user to RC using PaywallSubscriptionManager */
                                    PaywallSubscriptionManager.identifyUser(user.objectId, callBack = { customerInfo, error ->
                                        if (error != null) {
                                            Log.d("MC_", "RC logIn failed: $error")
                                            showEmailNotFoundDialog(error.message)
                                        } else {
                                            saveUserAfterLogin(user, ParseUserUtils.LoginMethod.EMAIL)
                                        }
                                    })

                                    // Logged as soon as the RC identify call is issued, before its
                                    // callback runs.
                                    SbLog.log(TAG, "Existing user is logged in now")
                                } else {
                                    // Handle the login error here
                                    handleParseLoginError(err)
                                }
                            }
                        })
                } else {
                    // Handle the find error or when no records are matched by the query
                    setInProgress(false)

                    // A find error is routed to `handleParseLoginError`; a null or empty result
                    // list shows the invalid-email dialog.
                    if (e != null) {
                        handleParseLoginError(e)
                    } else {
                        showEmailNotFoundDialog(getString(R.string.USER_LOGIN_ALERT_MESSAGE_INVALID_EMAIL))
                    }

                    isLoading.value = false
                }
            }
        })
    }

    /**
     * Loading state is reset even when detached. The server message is then matched by substring
     * in a fixed order, and the first match wins. A null exception gives an empty message and
     * falls through to the server-error dialog.
     */
    private fun handleParseLoginError(ex: ParseException?) {
        setInProgress(false)
        isLoading.value = false
        val errorMessage = ex?.message ?: ""

        if (!isAdded) {
            Log.w(TAG, "Skipping login error dialog because fragment is not attached")
            return
        }

        if (errorMessage.contains("Invalid username/password.", ignoreCase = true)) {
            showPasswordWrongDialog()
            return
        }

        if (errorMessage.contains("locked due to multiple failed", ignoreCase = true)) {
            // The dialog's action reopens UserActivity on the forgot-password action, clearing
            // activities above it. It carries back-navigation and extra-data flags and, when
            // known, the last attempted email.
            showLockedAccountDialog {
                val context = activity ?: return@showLockedAccountDialog
                val intent = Intent(context, UserActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("allow_back", true)
                    action = "com.fendebex.pulse.ACTION_USER_FORGOT_PASSWORD"
                    putExtra("ask_for_additional_user_data", askForAdditionalUserData)
                    lastAttemptedLoginEmail
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { putExtra("com.fendebex.pulse.FORGOT_PASSWORD_PREFILL_EMAIL", it) }
                }
                context.startActivity(intent)
            }
            return
        }

        if (errorMessage.contains( "No results matched the query.", ignoreCase = true)) {
            showEmailNotFoundDialog(getString(R.string.USER_LOGIN_ALERT_MESSAGE_INVALID_EMAIL))
            return
        }

        if (errorMessage.contains("A user with this email does already exist", ignoreCase = true)) {
            showEmailAlreadyRegisteredDialog()
            return
        }

        (activity as? AppCompatActivity)?.let { ParseUtils().showServerErrorDialog(it) }
            ?: Log.w(TAG, "Skipping server error dialog because activity is unavailable")
    }

    /*
   * This method saves the user after login and then continues with the login flow
   */
    private fun saveUserAfterLogin(user: ParseUser?, loginMethod: ParseUserUtils.LoginMethod) {
        if (!isAdded) return

        Log.d(
            "MC_",
            "Saving user after login..."
        )
        if (user != null) {
            user.saveInBackground(object : SaveCallback {
                override fun done(exception: ParseException?) {
                    if (!isAdded) return

                    if (exception != null) {
                        activity?.let { exception.sendErrorToFireBase(it) }
                    }
                    if (exception == null) {
                        KlaviyoIdentitySync.syncKlaviyoIdentityFromParse()
                        ParseUtilities.addTargetingPropertiesToInstallation()
                        ParseUtilities.addLoginHistoryEntry(loginMethod.rawValue, user.getEmail(), Date())
                        SbAnalytics.userLoggedIn()
                        onLogin(user)
                    } else {
                        Log.d(
                            "MC_",
                            "Save user after login error: ${exception.message} code=${exception.code} ..."
                        )
                        // A SCRIPT_ERROR from the save runs the same post-login steps as success.
                        // Every other error is shown through `handleParseLoginError`.
                        if (exception.code == ParseException.SCRIPT_ERROR) {
                            KlaviyoIdentitySync.syncKlaviyoIdentityFromParse()
                            ParseUtilities.addTargetingPropertiesToInstallation()
                            ParseUtilities.addLoginHistoryEntry(loginMethod.rawValue, user.getEmail(), Date())
                            SbAnalytics.userLoggedIn()
                            onLogin(user)
                        } else {
                            handleParseLoginError(exception)
                            isLoading.value = false
                        }
                    }
                }
            })
        }
        val props: Map<String, Any> = mapOf(
            "Paywall entry point" to "Account-log-in-post-onboarding",
            "Paywall category" to "General ad",
            "Platform" to "android"
        )

        KlaviyoEventTracker.trackEvent(KlaviyoEventTracker.KlaviyoEvent.VIEWED_PAYWALL, props)

    }

    /**
     * Plans and the instrument prefetch start only while attached. A user without an email skips
     * the newsletter check and reports the login directly. When loading the global settings fails,
     * the non-legacy verification field is used.
     */
    private fun onLogin(loggedInUser: ParseUser?) {
        if (isAdded) {
            DeviceProtectionPlan.retrievePlans(requireContext())
            InstrumentRepository.getInstance().prefetchInstrumentsOnAppStart()
        }

        // check if the user has already given newsletter permission
        // before, then ask again
        val email = loggedInUser?.email
        if (!email.isNullOrEmpty()) {
            val userSubscriptionStatus = loggedInUser?.getBoolean("newsletterSignup") ?: false
            ParseUtilities.getAppGlobalSettings(object : OneParseObjectQueryResultListener {
                override fun onSuccess(parseObject: ParseObject) {
                    val useLegacyEmailConfirmation =
                        parseObject?.getBoolean("useLegacyEmailConfirmation") == true
                    fetchKlaviyoNewsletterStateAndContinue(
                        loggedInUser = loggedInUser,
                        email = email,
                        userSubscriptionStatus = userSubscriptionStatus,
                        useLegacyEmailVerification = useLegacyEmailConfirmation
                    )
                }

                override fun onError(e: ParseException?) {
                    fetchKlaviyoNewsletterStateAndContinue(
                        loggedInUser = loggedInUser,
                        email = email,
                        userSubscriptionStatus = userSubscriptionStatus,
                        useLegacyEmailVerification = false
                    )
                }
            })
        } else {
            listener?.onLogin(deviceType)
        }
    }

    /**
     * Null users count as unverified. The settings flag chooses between the legacy `emailVerified`
     * column and `customEmailVerified`; Parse's `getBoolean` yields false for a missing key.
     */
    private fun isEmailVerifiedForNewsletterPrompt(
        user: ParseUser?,
        useLegacyEmailVerification: Boolean
    ): Boolean {
        if (user == null) {
            return false
        }

        return if (useLegacyEmailVerification) {
            user.getBoolean("emailVerified")
        } else {
            user.getBoolean("customEmailVerified")
        }
    }

    /**
     * Asks the cloud function for the email's Klaviyo state and copies it to the current user when
     * it differs. Example: stored true and Klaviyo false means false is saved. A verified,
     * unsubscribed user is sent to the newsletter screen unless the `selected_device_first_step`
     * preference is non-zero, in which case the listener is told directly. A null result,
     * including any cloud error, just reports the login.
     */
    private fun fetchKlaviyoNewsletterStateAndContinue(
        loggedInUser: ParseUser?,
        email: String,
        userSubscriptionStatus: Boolean,
        useLegacyEmailVerification: Boolean
    ) {
        // Initial capacity 1 for the single `email` parameter.
        val params = HashMap<String?, Any?>(1)
        params["email"] = email
        ParseCloud.callFunctionInBackground<HashMap<String, Any?>?>(
            "isSubscribedToNewsletter",
            params
        ) { `object`, parseException ->
            if (!isAdded) return@callFunctionInBackground
            if (`object` != null) {
                val isSubscribedKlaviyo =
                    (`object`["isSubscribed"] as? Boolean) ?: false
                Log.d("MC_", "from Klaviyo = $isSubscribedKlaviyo")
                if (isSubscribedKlaviyo != userSubscriptionStatus) {
                    ParseUtilities.getCurrentUser()?.put("newsletterSignup", isSubscribedKlaviyo)
                    ParseUtilities.getCurrentUser()?.saveInBackground()
                }

                if (isEmailVerifiedForNewsletterPrompt(loggedInUser, useLegacyEmailVerification) && !isSubscribedKlaviyo) {
                    if (SharedPreferencesUtils.getInt(requireActivity(), "selected_device_first_step", 0) != 0) {
                        listener?.onLogin(deviceType)
                    } else {
                        activity?.let {
                            ActivityUtils.hideSoftKeyboard(it as AppCompatActivity)
                            val intent = Intent(it, UserActivity::class.java)
                            intent.action = "com.fendebex.pulse.ACTION_NEWS_LETTER_FROM_LOGIN"
                            intent.flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                            it.startActivity(intent)
                        }
                    }
                } else {
                    listener?.onLogin(deviceType)
                }
            } else {
                listener?.onLogin(deviceType)
            }
        }
    }

    /* Displays an error Dialog with a given error message */
    private fun showTryAgainDialog(content: String) {
        // Shows the message only while attached, then clears the in-progress state.
        if (isAdded) {
            showDialog(
                ContextUtils.getStringRes(
                    context,
                    R.string.GENERAL_ALERT_TITLE_TRY_AGAIN
                ), content
            )
            setInProgress(false)
        }
    }

    /**
     * Re-allows back on UserActivity unless it was opened by the purchase login-or-register
     * action, which keeps back disabled.
     */
    override fun onPause() {
        super.onPause()

        (requireActivity() as? UserActivity)?.let { userActivity ->
            userActivity.allowBack =
                (requireActivity().intent.action != "com.fendebex.pulse.LOGIN_OR_REGISTER_SCREEN_FROM_PURCHASE")
        }

        Log.d("MC_", "allowBack = ${(requireActivity() as? UserActivity)?.allowBack}")
    }

}
