/*
 * Shows two mutually exclusive launch-screen options and stores whichever one the user checks
 * through LaunchScreenPreference. When the view is created, the Plus entitlement decides whether
 * the real metronome option or a locked placeholder is shown; tapping the placeholder opens the
 * paywall instead. The stored preference is then re-checked in the UI. Both the header back button
 * and the system back action pop the navigation back stack.
 */
package com.fendebex.pulse.ui.settings.app.launch

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.FragmentLaunchScreenSettingsBinding
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager

/** Lets the user choose which screen opens when the app launches:
  * Home or MetronomeSounds (the latter only with a Plus entitlement).
  **/

class LaunchScreenSettingsFragment : Fragment() {
    /**
     * Assigned in onCreateView; touching it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentLaunchScreenSettingsBinding

    companion object {
        private const val TAG = "LaunchSettingsFragment"
    }

    /**
     * Shared by both options. Unchecks are ignored, so when enableHome unchecks the metronome
     * option (or the reverse), the resulting false event does nothing and the two handlers cannot
     * bounce between each other.
     */
    private val checkedChangeListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        if (isChecked) {
            when (button.id) {
                R.id.option_home -> {
                    enableHome()
                }
                R.id.option_metronome_sounds -> {
                    enableMetronomeSounds()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentLaunchScreenSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached before the stored preference is applied below, so that
        // setChecked(true) runs enableHome or enableMetronomeSounds and writes the same value back
        // to storage.
        binding.optionHome.setOnCheckedChangeListener(checkedChangeListener)
        binding.optionMetronomeSounds.setOnCheckedChangeListener(checkedChangeListener)
        //Check if the user has the Plus entitlement:
        if (isSubscribed()) {
            binding.metronomeLockedOption.gone()
            binding.optionMetronomeSounds.visible()
        } else {
            binding.optionMetronomeSounds.gone()
            binding.metronomeLockedOption.visible()
        }
        //Select the stored preference
        when (getLaunchScreenPreference()) {
            LaunchScreenPreference.Home -> {
                binding.optionHome.setChecked(true)
            }
            LaunchScreenPreference.MetronomeSounds -> {
                binding.optionMetronomeSounds.setChecked(true)
            }
        }

        // The placeholder is visible only when unsubscribed, so this is the sole path to the
        // paywall from this screen.
        binding.metronomeLockedOption.setOnClickListener { openPaywall() }
        setOnBackPressedCallBack()
        // Setup back navigation
        val backButtonView = binding.headerView.findViewById<View>(R.id.backButton)
        // Safe call: if the header has no backButton, only the system back action navigates away.
        backButtonView?.setOnClickListener {
            findNavController().popBackStack()
        }
    }

    private fun enableHome() {
        Log.i(TAG, "LAUNCH_SCREEN preference selected: HOME")
        // Fires checkedChangeListener with false, which it ignores.
        binding.optionMetronomeSounds.setChecked(false)
        setLaunchScreenPreference(LaunchScreenPreference.Home)
    }

    private fun enableMetronomeSounds() {
        Log.i(TAG, "LAUNCH_SCREEN preference selected: METRONOME_SOUNDS")
        binding.optionHome.setChecked(false)
        setLaunchScreenPreference(LaunchScreenPreference.MetronomeSounds)
    }

    private fun getLaunchScreenPreference(): LaunchScreenPreference =
            LaunchScreenPreference.get(requireContext())

    /**
    Checks whether the user has the Plus entitlement
     */
    private fun isSubscribed(): Boolean = PaywallSubscriptionManager.hasPlusEntitlement

    private fun openPaywall() {
        PaywallActivity.launch(
            requireActivity(),
            12,
            true,
            "Launch-screen",
            "General ad"
        )
    }

    /**
     * Called only from the two enable handlers, which run on every check, including the one made
     * while restoring the stored value.
     */
    private fun setLaunchScreenPreference(value: LaunchScreenPreference) {
        LaunchScreenPreference.set(
            requireContext(),
            value
        )
    }

    private fun setOnBackPressedCallBack() {
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                findNavController().popBackStack()
            }
        }
        // Bound to viewLifecycleOwner, so the callback is removed when the view is destroyed.
        // Because it is created enabled, it replaces the default back handling while the view
        // exists.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }
}
