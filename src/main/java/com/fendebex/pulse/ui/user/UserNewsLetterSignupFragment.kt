/*
 * Offers newsletter signup as a step after login or registration, then finishes the authentication
 * flow. The choice is stored in the current Parse user's newsletterSignup field. No thanks sets it
 * false and continues at once, while sign up sets it true, saves the user and continues only once
 * the save succeeds. completeLoginOrRegistration then emits the auth event and creates the paywall
 * alias for the user id. After about 300 ms it shows the success state, which after a further 1500
 * ms hands control to UserActivity.onUserAuthenticated.
 */
package com.fendebex.pulse.ui.user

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
import com.parse.SaveCallback
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.pulse.databinding.FragmentUserNewsLetterBinding
import com.fendebex.pulse.events.AppFlowHubs
import com.fendebex.pulse.ui.library.utils.LibraryUtils
import com.fendebex.pulse.ui.settings.device.models.DeviceProtectionPlan
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.createAlias
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UserNewsLetterSignupFragment : Fragment() {
    private lateinit var binding: FragmentUserNewsLetterBinding
    var user: ParseUser? = ParseUtilities.getCurrentUser()
    var isFromLogin: Boolean = false
    private var deviceType: Int = 0

    /**
     * Reads and writes newsletterSignup on the user captured when the fragment was constructed,
     * and reads false when there is no user.
     */
    private var newsLetterSubscription: Boolean
        get() {
            return user?.getBoolean("newsletterSignup") ?: false
        }
        set(send) {
            user?.put("newsletterSignup", send)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isFromLogin = arguments?.getBoolean("from_login", false) ?: false

        // Here the value is only put on the user, not saved, before the flow continues.
        binding.btnNoThanks.setOnClickListener {
            val user = ParseUtilities.getCurrentUser()
            user?.put("newsletterSignup", false)
            completeLoginOrRegistration()
        }

        binding.btnSignUpNewsLetter.setOnClickListener {
            val user = ParseUtilities.getCurrentUser()
            user?.put("newsletterSignup", true)

            this.newsLetterSubscription = true
            binding.btnSignUpNewsLetter.startLoading()
            val user2 = ParseUtilities.getCurrentUser()
            // Completion runs only after a successful save. On error it is reported and the button
            // is given back, so the user can try again or pick no thanks.
            user2?.saveInBackground(SaveCallback { e ->
                if (e == null) {
                    completeLoginOrRegistration();
                } else {
                    e.sendErrorToFireBase(activity)
                    binding.btnSignUpNewsLetter.reset()
                }
            })
        }

        binding.ivBack.setOnClickListener {
            activity?.finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentUserNewsLetterBinding.inflate(layoutInflater)
        return binding.root
    }

    private fun completeLoginOrRegistration() {
        // Coming from login closes the host activity, and the steps below run in either case.
        if (isFromLogin == true) {
            activity?.finish()
        }

        if (isFromLogin != true) {
            // Only a new registration clears the app-wide replay caches.
            AppFlowHubs.clearReplayCachesOnNewRegistration()
        }

        postSignUpEvent()

        ParseUtilities.userId()?.let {
            PaywallSubscriptionManager.createAlias(it)
        }

        // Short delay before showing the success state.
        Looper.myLooper()?.let { looper ->
            Handler(looper).postDelayed({
                if (isAdded) showSuccessDialog()
            }, 300)
        }

        val ctx = context
        if (ctx != null) {
            LibraryUtils.handleRemoveLibraryCreditIfWasApplied(ctx)
        }
        if (isAdded) {
            DeviceProtectionPlan.retrievePlans(requireActivity())
        }
    }

    private fun postSignUpEvent() {
        Log.d("MC_", "signup event posted")
        // For example, with from_login true the operation is "login", otherwise "sign_up"; the
        // flag passed along with it is true in both cases.
        val operation = if (isFromLogin == true) {
            "login"
        } else {
            "sign_up"
        }
        // Clear stale signUp/logIn replay event before emitting the new one.
        UserEventHub.clearUserAuthReplayCache()
        UserEventHub.emitUserAuth(operation, true)
    }

    private fun showSuccessDialog() {
        binding.btnSignUpNewsLetter.loadingSuccessful()
        // The disabled button cannot be pressed again during the 1500 ms wait below.
        binding.btnSignUpNewsLetter.isEnabled = false

        // The coroutine is tied to the fragment's lifecycle, so the handoff is cancelled if the
        // fragment is destroyed first; the host must be a UserActivity for the cast to succeed.
        lifecycleScope.launch {
            delay(1500)
            (requireActivity() as UserActivity).onUserAuthenticated(deviceType)
        }
    }
}
