/*
 * Hosts the Compose ThemeSelectionScreen inside a view-binding layout and wires its three
 * callbacks to this fragment. onCreate reads one boolean argument written by newInstance, and that
 * argument later decides where continuing leads. System bar and background colors are applied when
 * the view is created and again whenever the screen calls its first callback. Continuing leads
 * either to wearable onboarding through the listener or to the login/register screen, and going
 * back restarts UserActivity's first-time screen. Every route finishes the current activity.
 */
package com.fendebex.pulse.ui.firststeps

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fendebex.commons.R
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.pulse.authentication.presentation.ui.screens.firstSteps.ThemeSelectionScreen
import com.fendebex.pulse.databinding.FragmentUserLoginWithComposeBinding
import com.fendebex.pulse.ui.common.interfaces.OnUserInteractionListener
import com.fendebex.pulse.ui.user.UserActivity
import com.fendebex.pulse.ui.user.UserBaseAuthenticationFragment
import com.fendebex.pulse.utilities.Utils

class ThemeSelectionFragment : UserBaseAuthenticationFragment() {

    private lateinit var binding: FragmentUserLoginWithComposeBinding
    var listener: OnUserInteractionListener? = null
    private val TAG = this.javaClass.simpleName
    /**
     * Stays false unless the fragment was built through newInstance(true), because onCreate fills
     * it only from the arguments.
     */
    private var startWearableOnboarding = false

    companion object {
        /**
         * The flag goes into the arguments bundle instead of a constructor parameter, so the
         * framework restores it when it recreates the fragment.
         */
        fun newInstance(startWearable: Boolean = false): ThemeSelectionFragment {
            val args = Bundle().apply {
                putBoolean(
                    "com.fendebex.core.START_WEARABLE_ONBOARDING",
                    startWearable
                )
            }
            val fragment = ThemeSelectionFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The getBoolean default covers a missing key, and the elvis covers null arguments.
        startWearableOnboarding = arguments?.getBoolean(
            "com.fendebex.core.START_WEARABLE_ONBOARDING",
            false
        ) ?: false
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
        
        // Setup system bars
        setSystemBarsColor()
        setBackGroundColor()
        
        // Host the theme selection screen
        binding.loginCompose.setContent {
            // The three lambdas are passed by position: the first reapplies the colors, the second
            // picks the next destination and the third returns to the welcome screen.
            ThemeSelectionScreen(
                {
                    setSystemBarsColor()
                    setBackGroundColor()
                },
                {
                    // Navigate based on whether we should start wearable onboarding
                    if (startWearableOnboarding) {
                        navigateToWearableOnboarding()
                    } else {
                        navigateToLoginRegistration()
                    }
                },
                {
                    goBackToWelcomeScreen()
                }
            )
        }
    }
    
    /**
     * Reads the light or dark setting each time it runs, so a later call from the screen's
     * callback applies the neutral100 shade that matches the current state.
     */
    private fun setBackGroundColor() {
        binding.clParent.setBackgroundColor(
            if (ColorsUtil.isSystemLight(requireContext()))
                requireContext().getColor(R.color.neutral100light)
            else
                requireContext().getColor(R.color.neutral100dark)
        )
    }
    
    private fun setSystemBarsColor() {
        SystembarUtils.applyThemeAwareSystemBars(requireActivity(), false)
    }
    
    /**
     * Starts a fresh UserActivity on the first-time action with the first-time extra, then
     * finishes this one so it is not left behind in the back stack.
     */
    private fun goBackToWelcomeScreen() {
        val intent = Intent(requireActivity(), UserActivity::class.java).apply {
            action = "com.fendebex.pulse.ACTION_USER_FIRST_TIME"
            putExtra("com.fendebex.pulse.FIRST_TIME", true)
        }
        startActivity(intent)
        requireActivity().finish()
    }
    
    /**
     * Uses the login-or-register action with no extras and finishes the current activity.
     */
    private fun navigateToLoginRegistration() {
        val intent = Intent(requireActivity(), UserActivity::class.java).apply {
            action = "com.fendebex.pulse.LOGIN_OR_REGISTER_SCREEN"
        }
        startActivity(intent)
        requireActivity().finish()
    }
    
    /**
     * Sets the flag on the host before calling the listener, so it is already set when the host
     * handles code 58. With no listener, only the finish happens.
     */
    private fun navigateToWearableOnboarding() {
        (activity as? UserActivity)?.askForAdditionalUserData = true
        listener?.OnFragmentInteraction(58)
        requireActivity().finish()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Uses the same cast as the wearable fragment, so a host without the interface ends in
        // Utils.throwClassCastException.
        try {
            listener = activity as OnUserInteractionListener?
        } catch (e: ClassCastException) {
            Utils.throwClassCastException(activity, "must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the listener means the fragment keeps no reference to the activity after it
        // detaches.
        listener = null
    }
}
