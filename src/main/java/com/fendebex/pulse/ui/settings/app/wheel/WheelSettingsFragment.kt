/*
 * Builds the list of metronome wheel choices and sets which ones are locked, from the registration
 * state and fields on the current Parse user. Once the view exists, checkForDeviceConnections
 * loads the preferences, sets each isLocked flag and attaches a new adapter to the recycler view.
 * Only the signed-in branch adds a click listener that saves the chosen wheel. The system back
 * press and the header back button both call navigateBackFromSettings.
 */
package com.fendebex.pulse.ui.settings.app.wheel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.parse.ParseUser
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.FragmentSettingsMetronomeWheelBinding
import com.fendebex.pulse.ui.settings.navigation.navigateBackFromSettings
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.utilities.datastore.ParseUtilities

class WheelSettingsFragment : Fragment() {

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentSettingsMetronomeWheelBinding
    private lateinit var metronomeWheelAdapter: MetronomeWheelAdapter

    companion object {
        @JvmStatic
        fun newInstance(): WheelSettingsFragment {
            return WheelSettingsFragment()
        }
    }

    private fun isSubscribed() = PaywallSubscriptionManager.hasPlusEntitlement

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSettingsMetronomeWheelBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run after onCreateView, because it sets the adapter on the inflated binding.
        checkForDeviceConnections()
        setOnBackPressedCallBack()
        // Set up back button handler
        binding.headerView.findViewById<View>(R.id.backButton)?.setOnClickListener {
            navigateBackFromSettings()
        }
    }

    private fun setOnBackPressedCallBack() {
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                this@WheelSettingsFragment.navigateBackFromSettings()
            }
        }

        // Tied to viewLifecycleOwner, so the callback is removed when this view is destroyed and
        // does not stack up when the view is recreated.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    private fun checkForDeviceConnections() {
        val wheelPreferences = MetronomeWheelPreference.getWheelPreferences(requireContext())

        // Unregistered users get Default only, and the adapter gets no click listener, so a tap
        // saves nothing.
        if (!ParseUtilities.isRegistered()) {
            wheelPreferences.forEach {
                it.isLocked = true
            }
            // Assumes the list contains Default; if not, indexOf returns -1 and the index lookup
            // throws.
            wheelPreferences[wheelPreferences.indexOf(MetronomeWheelPreference.Default)].isLocked =
                false
            metronomeWheelAdapter = MetronomeWheelAdapter(wheelPreferences)
            binding.rvWheelPreferences.adapter = metronomeWheelAdapter
            return
        }

        ParseUser.getCurrentUser()?.let {
            // Any one of these four flags unlocks Core and Randomize.
            val pulseUnlocked = it.getBoolean("isCoreSteelUser") ||
                    it.getBoolean("isCore2SteelUser") ||
                    it.getBoolean("isCorePolycarbonateUser") ||
                    it.getBoolean("isCore2PolycarbonateUser")

            // For example, userLevel 1 with isCoreSteelUser set unlocks Default, Core and
            // Randomize, and Pulse keeps the lock state it was loaded with.
            val coreUnlocked = it.getInt("userLevel") >= 2

            // This branch never locks everything first, so entries not unlocked here keep their
            // loaded isLocked values.
            wheelPreferences[wheelPreferences.indexOf(MetronomeWheelPreference.Default)].isLocked =
                false

            if (pulseUnlocked) {

                wheelPreferences[wheelPreferences.indexOf(MetronomeWheelPreference.Core)].isLocked =
                    false
                wheelPreferences[wheelPreferences.indexOf(MetronomeWheelPreference.Randomize)].isLocked =
                    false
            }

            if (coreUnlocked) {

                wheelPreferences[wheelPreferences.indexOf(MetronomeWheelPreference.Pulse)].isLocked =
                    false
                wheelPreferences[wheelPreferences.indexOf(MetronomeWheelPreference.Randomize)].isLocked =
                    false
            }

            metronomeWheelAdapter = MetronomeWheelAdapter(wheelPreferences)
            binding.rvWheelPreferences.adapter = metronomeWheelAdapter
            // Only this branch saves the tapped preference through MetronomeWheelPreference.set.
            metronomeWheelAdapter.onClickIconItemListener = {
                MetronomeWheelPreference.set(requireContext(), it)
            }
            return
        }

        // No current user: only the default wheel stays available
        wheelPreferences.forEach {
            it.isLocked = true
        }
        wheelPreferences[wheelPreferences.indexOf(MetronomeWheelPreference.Default)].isLocked =
            false
        metronomeWheelAdapter = MetronomeWheelAdapter(wheelPreferences)
        binding.rvWheelPreferences.adapter = metronomeWheelAdapter
    }


    private fun openPaywall() {
        val activity = requireActivity() as AppCompatActivity
        // The paywall opens only inside the callback passed to runWithInternetCheck.
        NetworkDialogUtils.runWithInternetCheck(activity) {
            PaywallActivity.launch(requireActivity(), 11, true)
        }
    }

}
