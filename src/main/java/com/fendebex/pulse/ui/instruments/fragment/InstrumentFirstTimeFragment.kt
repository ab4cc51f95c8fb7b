/*
 * Shows a one-time intro screen for instruments: the header's back action forwards to the hosting
 * activity, and the next button clears a stored flag and swaps in SelectInstrumentFragment through
 * whichever supported activity hosts it.
 */
package com.fendebex.pulse.ui.instruments.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.databinding.FragmentInstrumentFirstTimeBinding
import com.fendebex.pulse.ui.common.views.HeaderView
import com.fendebex.pulse.ui.tracking.ui.activity.AddMissingSessionActivity
import com.fendebex.pulse.ui.tracking.ui.activity.TrackingActivity

/**
 * Setup instrument fragment. Information and method for settings up a new instrument
 *
 */
class InstrumentFirstTimeFragment : Fragment() {
  lateinit var binding: FragmentInstrumentFirstTimeBinding

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // Inflates with the fragment's own layoutInflater and no parent; the fragment system attaches
    // the returned root.
    binding = FragmentInstrumentFirstTimeBinding.inflate(layoutInflater)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding.headerView.setHeaderListener { action ->
      if (action == HeaderView.Action.BACK) {
        activity?.onBackPressed()
      }
    }

    binding.btnInstrumentFirstTimeNext.setOnClickListener {
      SharedPreferencesUtils.setBoolean(requireActivity(), "first_time_showing_my_instrument", false)
      // Copied to a local val so the when branches can smart-cast it; under any other host, or
      // none, only the preference write takes effect.
      val activity = activity
      when(activity){
        is TrackingActivity -> {
          activity.changeToFullFragment(SelectInstrumentFragment(), true)
        }
        is AddMissingSessionActivity -> {
          activity.changeToFullFragment(SelectInstrumentFragment(), true)
        }
      }
    }
  }
}
