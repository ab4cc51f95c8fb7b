/*
 * Shows a Compose newsletter opt-in screen inside a view-binding layout, records the choice on the
 * current Parse user, then finishes the login or sign-up flow. onCreateView inflates the binding,
 * and onViewCreated fills it with the screen. Each button leads to completeLoginOrRegistration,
 * either directly or after a successful save. That method posts the auth event, may open the
 * paywall, and after two delays tells the host activity that authentication succeeded. The
 * "from_login" argument decides between handing off to the main activity and clearing registration
 * caches.
 */
package com.fendebex.pulse.authentication.presentation.ui.screens.newsletter

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.parse.ParseUser
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.databinding.FragmentNewsletterWithComposeBinding
import com.fendebex.pulse.events.AppFlowHubs
import com.fendebex.pulse.ui.library.utils.LibraryUtils
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.settings.device.models.DeviceProtectionPlan
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.createAlias
import com.fendebex.pulse.ui.user.UserActivity
import com.fendebex.pulse.ui.user.UserEventHub
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A fragment for the newsletter sign-up screen during login/signup.
 */
class UserNewsLetterWithComposeFragment : Fragment() {

    /**
     * Uses the user captured when the fragment was created, not a fresh lookup. With no user it
     * reads false and the write does nothing.
     */
    private var newsLetterSubscription: Boolean
        get() = user?.getBoolean("newsletterSignup") ?: false
        set(send) {
            user?.put("newsletterSignup", send)
        }

    private lateinit var binding: FragmentNewsletterWithComposeBinding
    /**
     * Nothing here changes it, so showSuccessDialog always passes 0 to the activity.
     */
    private var deviceType: Int = 0
    var isFromLogin = false

    var user: ParseUser? = ParseUtilities.getCurrentUser()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing bundle or a missing key both count as a sign-up.
        isFromLogin = arguments?.getBoolean("from_login", false) ?: false

        binding.root.setContent {
            NewsLetterScreen(
                onSignUpClick = {
                    ParseUtilities.getCurrentUser()?.put("newsletterSignup", true)
                    newsLetterSubscription = true
                    ParseUtilities.getCurrentUser()?.saveInBackground {
                        // The save completes asynchronously, so the fragment may already be
                        // detached by then; the flow continues only while it is still attached.
                        if (isAdded) {
                            if (it == null) {
                                completeLoginOrRegistration()
                            } else {
                                // On failure the exception is reported and the flow stops, so the
                                // user stays on this screen.
                                activity?.let {    activity -> it.sendErrorToFireBase(activity) }
                            }
                        }
                    }
                },
                onNoThanksClick = {
                    ParseUtilities.getCurrentUser()?.put("newsletterSignup", false)
                    completeLoginOrRegistration()
                },
                onBackClicked = {
                    ParseUtilities.getCurrentUser()?.saveInBackground {
                        // Back saves whatever flag the user currently holds, then finishes the
                        // same way as the other buttons.
                        if (isAdded) {
                            if (it == null) {
                                completeLoginOrRegistration()
                            } else {
                                activity?.let {    activity -> it.sendErrorToFireBase(activity) }
                            }
                        }
                    }
                }
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // onViewCreated reads this binding, so it must be assigned here first.
        binding = FragmentNewsletterWithComposeBinding.inflate(layoutInflater)
        return binding.root
    }

    private fun completeLoginOrRegistration() {
        if (!isAdded) return

        // The main activity starts and this one finishes, but the remaining steps still run while
        // the fragment is attached.
        if (isFromLogin) {
            activity?.startActivity(Intent(activity, MainActivity::class.java))
            activity?.finish()
        }

        if (!isFromLogin) {
            AppFlowHubs.clearReplayCachesOnNewRegistration()
        }

        postSignUpEvent()
        ParseUtilities.userId()?.let { PaywallSubscriptionManager.createAlias(it) }
        // Waits 300 ms, and showSuccessDialog then waits another 1500 ms. onUserAuthenticated
        // therefore fires about 1.8 s after completion, if the fragment is still attached.
        Looper.myLooper()?.let { looper ->
            Handler(looper).postDelayed({
                if (isAdded) {
                    showSuccessDialog()
                }
            }, 300)
        }

        // These steps need a context and are skipped when the fragment has none.
        context?.let { LibraryUtils.handleRemoveLibraryCreditIfWasApplied(it) }
        context?.let {
            DeviceProtectionPlan.retrievePlans(it)
        }
    }

    private fun postSignUpEvent() {
        if (!isAdded) return
        val activity = activity ?: return
        Log.d("MC_", "signup event posted")
        val path = if (isFromLogin) "login" else "sign_up"
        UserEventHub.clearUserAuthReplayCache()
        UserEventHub.emitUserAuth(path, true)
        // The paywall opens when the stored value is 0, which includes the case where it was never
        // stored.
        if (SharedPreferencesUtils.getInt(activity, "selected_device_first_step", 0) == 0) {
            PaywallActivity.launch(activity, 14, true,
                "Onboarding-app-only",
                "General ad")
        }
    }

    private fun showSuccessDialog() {
        // Because the coroutine runs in lifecycleScope, the delay is cancelled if the fragment's
        // lifecycle is destroyed first.
        lifecycleScope.launch {
            delay(1500)
            if (isAdded) {
                (activity as? UserActivity)?.onUserAuthenticated(deviceType)
            }
        }
    }
}
