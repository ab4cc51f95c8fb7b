/*
 * Runs a support impersonation flow as one chain of asynchronous callbacks. The steps are: check
 * the input, ask a Cloud Code function for the target's session token, log out the current Parse
 * user, clear local user-scoped state, log out RevenueCat (skipped when it is anonymous), become
 * the target with the token, identify the target with RevenueCat, then reload the user services.
 * Each step posts a progress state, and every failure goes through fail, which decides whether the
 * form can be submitted again. The requested email and the pending token are kept in fields
 * because they are needed several callbacks after they are set.
 */
package com.fendebex.pulse.ui.debug_screen

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.parse.FunctionCallback
import com.parse.ParseAnonymousUtils
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseUser
import com.revenuecat.purchases.Purchases
import com.fendebex.analytics.SbAnalytics
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.marketing_campaign_for_user.MarketingCampaignForUser
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.events.AppFlowHubs
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.instruments.utils.InstrumentRepository
import com.fendebex.pulse.ui.library.utils.LibraryUtils
import com.fendebex.pulse.ui.settings.app.wheel.MetronomeWheelPreference
import com.fendebex.pulse.ui.settings.device.models.DeviceProtectionPlan
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.identifyUser
import com.fendebex.pulse.ui.subscriptions.new_paywall.logOutUser
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import com.fendebex.pulse.ui.user.UserEventHub
import com.fendebex.pulse.utilities.analytics.KlaviyoIdentitySync
import com.fendebex.pulse.utilities.datastore.ParseUtilities

/**
 * Requests a support impersonation session from Cloud Code and switches the app's Parse and
 * RevenueCat identity over to the target user.
 */
class SupportImpersonationViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast throws if the hosting Application is not App.
     */
    private val app = application as App
    /**
     * The endpoint is read once here, so the HTTPS check and the environment label both use this
     * value for the whole life of the view model.
     */
    private val activeEndpoint: String = app.activeParseServerUrl
    /**
     * buildInitialState reads activeEndpoint, so this property must stay declared after it, or the
     * endpoint would still be null when the state is built.
     */
    private val _uiState = MutableLiveData(buildInitialState())
    val uiState: LiveData<SupportImpersonationUiState> = _uiState

    /**
     * Carries the entered email to the final success message, where it is used when the adopted
     * user has no email.
     */
    private var requestedTargetEmail: String? = null
    /**
     * Holds the Cloud Code token across the Parse and RevenueCat logout callbacks until
     * adoptTargetSession uses it.
     */
    private var pendingTargetSessionToken: String? = null

    /**
     * Ignores calls while a request is running or after a non-recoverable failure or completion,
     * since canSubmit stays false in those states.
     */
    fun impersonate(rawEmail: String) {
        val current = _uiState.value ?: return
        if (current.isLoading || !current.canSubmit) return

        val targetEmail = rawEmail.trim()
        when {
            targetEmail.isEmpty() -> fail("Enter the exact email address of the user to impersonate.", recoverable = true)
            // A 255-character address fails here. One of 254 characters passes.
            targetEmail.length > MAX_EMAIL_LENGTH -> fail("The email address is too long.", recoverable = true)
            !isSecureEndpoint(activeEndpoint) -> fail("Impersonation is blocked because the active Parse endpoint is not HTTPS.")
            !isAuthenticatedUser(ParseUser.getCurrentUser()) -> fail("Sign in with an authorized developer or support account first.")
            else -> {
                requestedTargetEmail = targetEmail
                updateProgress("Requesting a protected session from Cloud Code…")
                requestTargetSession(targetEmail)
            }
        }
    }

    private fun requestTargetSession(targetEmail: String) {
        ParseCloud.callFunctionInBackground(
            CLOUD_FUNCTION_NAME,
            mapOf(EMAIL_PARAMETER to targetEmail),
            FunctionCallback<Map<String, Any?>> { response, exception ->
                if (exception != null) {
                    // A forbidden or invalid-session error, or a local user who no longer counts
                    // as signed in, makes the failure non-recoverable so it cannot simply be
                    // retried.
                    val reauthenticate = exception.code == ParseException.OPERATION_FORBIDDEN ||
                        exception.code == ParseException.INVALID_SESSION_TOKEN ||
                        !isAuthenticatedUser(ParseUser.getCurrentUser())
                    fail(cloudErrorMessage(exception), recoverable = !reauthenticate)
                    return@FunctionCallback
                }

                // The safe cast turns a missing or non-string value into null, which the blank
                // check below treats as an invalid response. That case stays recoverable because
                // the authorizing account has not been touched yet.
                val token = response?.get(SESSION_TOKEN_RESULT) as? String
                if (token.isNullOrBlank()) {
                    fail("The server returned an invalid impersonation session.", recoverable = true)
                    return@FunctionCallback
                }

                pendingTargetSessionToken = token
                updateProgress("Session received. Signing out the authorizing account…")
                // The token is saved before logging out because logging out is asynchronous and
                // adoption happens two callbacks later.
                logoutCurrentParseSession()
            }
        )
    }

    private fun logoutCurrentParseSession() {
        // The RevenueCat identity is only switched once the Parse logout has completed.
        ParseUser.logOutInBackground { error ->
            if (error != null) {
                // Drops both pending values so no later step can adopt the target after this
                // failure.
                clearPendingTargetSession()
                // Retry is only offered if the authorizing user still looks signed in after the
                // failed logout.
                fail(
                    "The authorizing account could not be logged out. It has not been replaced.",
                    recoverable = isAuthenticatedUser(ParseUser.getCurrentUser())
                )
                return@logOutInBackground
            }

            // Cleanup runs only after a successful Parse logout, so local state is never cleared
            // while the old account is still active.
            runLocalLogoutCleanup()
            updateProgress("Finishing the RevenueCat identity transition…")
            logoutRevenueCat()
        }
    }

    /**
     * Clears the local user-scoped state left behind by the previous account.
     */
    private fun runLocalLogoutCleanup() {
        ParseUtilities.userImage = null
        InstrumentRepository.getInstance().clearForLogout()
        AppFlowHubs.clearReplayCachesOnLogout()
        KlaviyoIdentitySync.resetProfile()
        MetronomeWheelPreference.resetWheelPreference(app)
        SbAnalytics.onUserLoggedOut(app)
        // Resets the coupon flag so a campaign coupon unlocked by the previous account does not
        // carry over.
        SharedPreferencesUtils.setBoolean(app, "marketing_campaign_coupon_unlocked", false)
        MarketingCampaign.activeCampaign = null
        MarketingCampaignForUser.activeCampaign = null
    }

    private fun logoutRevenueCat() {
        // An anonymous RevenueCat customer has no identified user to log out, so the flow goes
        // straight to adoption.
        if (Purchases.sharedInstance.isAnonymous) {
            adoptTargetSession()
            return
        }

        PaywallSubscriptionManager.logOutUser { _, error ->
            if (error != null) {
                clearPendingTargetSession()
                // At this point Parse is already logged out, so the failure is non-recoverable and
                // the user must sign in again.
                fail("RevenueCat logout could not complete. No target account was adopted.")
            } else {
                adoptTargetSession()
            }
        }
    }

    private fun adoptTargetSession() {
        val token = pendingTargetSessionToken
        // The token is cleared before use so it is consumed only once. A second call finds null
        // and fails.
        pendingTargetSessionToken = null
        if (token.isNullOrBlank()) {
            fail("The impersonation session is no longer available. Sign in and try again.")
            return
        }

        updateProgress("Adopting the target Parse account…")
        ParseUser.becomeInBackground(token) { user, error ->
            if (error != null || user == null || ParseAnonymousUtils.isLinked(user)) {
                fail("The target session could not be adopted. Sign in and try again.")
            } else {
                identifyTargetWithRevenueCat(user)
            }
        }
    }

    private fun identifyTargetWithRevenueCat(user: ParseUser) {
        updateProgress("Loading the target account’s subscription identity…")
        // The target's Parse objectId serves as the RevenueCat app user ID.
        PaywallSubscriptionManager.identifyUser(user.objectId) { customerInfo, identifyError ->
            if (identifyError != null || customerInfo == null) {
                // A missing customer record counts as a failure just like an error, and both undo
                // the adoption.
                rollbackFailedTargetIdentity()
                return@identifyUser
            }
            runPostLoginInitialization(user)
        }
    }

    /**
     * Logs out of both Parse and RevenueCat when the target account's purchase identity could not
     * be established, then reports the failure.
     */
    private fun rollbackFailedTargetIdentity() {
        // Parse is logged out first. Cleanup and the RevenueCat logout run only if that succeeds.
        ParseUser.logOutInBackground { parseLogoutError ->
            if (parseLogoutError != null) {
                fail("The target subscription identity failed and automatic logout also failed. Use the regular account logout before continuing.")
                return@logOutInBackground
            }

            runLocalLogoutCleanup()
            // The RevenueCat logout result is ignored, and the same failure message is reported
            // either way.
            PaywallSubscriptionManager.logOutUser { _, _ ->
                fail("The target subscription identity could not be loaded. You have been logged out.")
            }
        }
    }

    /**
     * Reloads the user-scoped services for the adopted target account and marks the flow complete.
     */
    private fun runPostLoginInitialization(user: ParseUser) {
        KlaviyoIdentitySync.syncKlaviyoIdentityFromParse()
        ParseUtilities.addTargetingPropertiesToInstallation()
        SbAnalytics.userLoggedIn()
        DeviceProtectionPlan.retrievePlans(app)
        TrackingManager.fetchPracticeStreakObject {}
        InstrumentRepository.getInstance().prefetchInstrumentsOnAppStart()
        LibraryUtils.handleRemoveLibraryCreditIfWasApplied(app)
        // The cached auth event is cleared before the login event is emitted.
        UserEventHub.clearUserAuthReplayCache()
        UserEventHub.emitUserAuth("login", false)

        val targetEmail = user.email?.takeIf { it.isNotBlank() } ?: requestedTargetEmail ?: "the selected user"
        requestedTargetEmail = null
        // The account line now describes the adopted target, and submit stays disabled because the
        // flow cannot run a second time.
        _uiState.value = (_uiState.value ?: buildInitialState()).copy(
            isLoading = false,
            canSubmit = false,
            statusMessage = "Impersonation complete.",
            statusIsError = false,
            completedTargetEmail = targetEmail,
            authorizingAccount = accountDescription(user)
        )
    }

    /**
     * When both checks fail, the endpoint message wins over the sign-in message. canSubmit is true
     * only when both pass.
     */
    private fun buildInitialState(): SupportImpersonationUiState {
        val currentUser = ParseUser.getCurrentUser()
        val secureEndpoint = isSecureEndpoint(activeEndpoint)
        val authenticated = isAuthenticatedUser(currentUser)
        val message = when {
            !secureEndpoint -> "Impersonation requires an active HTTPS Parse endpoint."
            !authenticated -> "Sign in with an authorized developer or support account first."
            else -> null
        }

        return SupportImpersonationUiState(
            environmentName = environmentName(activeEndpoint),
            endpoint = activeEndpoint,
            authorizingAccount = accountDescription(currentUser),
            canSubmit = secureEndpoint && authenticated,
            statusMessage = message,
            statusIsError = message != null
        )
    }

    /**
     * copy keeps completedTargetEmail from the previous state. Only fail and completion change it.
     */
    private fun updateProgress(message: String) {
        _uiState.value = (_uiState.value ?: buildInitialState()).copy(
            isLoading = true,
            canSubmit = false,
            statusMessage = message,
            statusIsError = false
        )
    }

    /**
     * Failures are non-recoverable unless the caller says otherwise, which leaves submit disabled.
     */
    private fun fail(message: String, recoverable: Boolean = false) {
        _uiState.value = (_uiState.value ?: buildInitialState()).copy(
            isLoading = false,
            canSubmit = recoverable,
            statusMessage = message,
            statusIsError = true,
            completedTargetEmail = null
        )
    }

    private fun clearPendingTargetSession() {
        pendingTargetSessionToken = null
        requestedTargetEmail = null
    }

    /**
     * Maps the Cloud Code error codes to user messages. Any other code falls to the generic
     * message, because at this stage the authorizing account is still signed in.
     */
    private fun cloudErrorMessage(error: ParseException) = when (error.code) {
        ParseException.INVALID_SESSION_TOKEN ->
            "The authorizing session is no longer valid. Sign in and try again."
        ParseException.OPERATION_FORBIDDEN ->
            "This account is not authorized to impersonate users."
        ParseException.VALIDATION_ERROR ->
            "Enter a valid target email address."
        ParseException.OBJECT_NOT_FOUND ->
            "No user exists with that exact email address in this environment."
        ParseException.DUPLICATE_VALUE ->
            "More than one user has that email address; impersonation was refused."
        ParseException.CONNECTION_FAILED, ParseException.TIMEOUT, ParseException.OTHER_CAUSE ->
            "The impersonation service could not be reached. Check the network and try again."
        else -> "The impersonation request failed safely. The authorizing account is still signed in."
    }

    /**
     * A user counts as signed in only if it is non-null, not anonymous-linked and has a non-blank
     * session token.
     */
    private fun isAuthenticatedUser(user: ParseUser?) =
        user != null && !ParseAnonymousUtils.isLinked(user) && !user.sessionToken.isNullOrBlank()

    private fun accountDescription(user: ParseUser?): String =
        if (!isAuthenticatedUser(user)) {
            "No signed-in Parse account"
        } else {
            val identifier = user?.email?.takeIf { it.isNotBlank() }
                ?: user?.username?.takeIf { it.isNotBlank() }
                ?: "Email unavailable"
            val objectId = user?.objectId?.takeIf { it.isNotBlank() } ?: "ID unavailable"
            "$identifier ($objectId)"
        }

    /**
     * Matching is by exact string, so any other endpoint is labelled CUSTOM.
     */
    private fun environmentName(endpoint: String) = when (endpoint.trimEnd(*charArrayOf())) {
        "https://parse.production.example/parse/".trimEnd(*charArrayOf()) -> "PRODUCTION"
        "https://parse.staging.example/parse/".trimEnd(*charArrayOf()) -> "STAGING"
        else -> "CUSTOM"
    }

    private fun isSecureEndpoint(endpoint: String): Boolean {
        val uri = Uri.parse(endpoint)
        return uri.scheme.equals("https", ignoreCase = true) && !uri.host.isNullOrBlank()
    }

    /**
     * These names must match the Cloud Code function, its parameter and the key of its result map.
     */
    private companion object {
        const val CLOUD_FUNCTION_NAME = "createSupportImpersonationSession"
        const val EMAIL_PARAMETER = "email"
        const val SESSION_TOKEN_RESULT = "sessionToken"
        const val MAX_EMAIL_LENGTH = 254
    }
}
