/*
 * Shows an introductory tracking screen inflated through data binding. The header's close button
 * backs out through the host activity. The next button asks the host to swap in a new
 * FirstStepUserStreakGoalFragment, but only when that host is a TrackingActivity.
 */
package com.fendebex.pulse.ui.tracking.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment

import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.FragmentTrackingFirstTimeBinding
import com.fendebex.pulse.ui.tracking.ui.activity.TrackingActivity

class FirstStepOnTrackingFragment : Fragment() {
    private lateinit var binding: FragmentTrackingFirstTimeBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root to the
        // container itself.
        binding =
            DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_tracking_first_time,
                container,
                false
            )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            header.findViewById<ImageView>(R.id.closeButton).setOnClickListener {
                activity?.onBackPressed()
            }

            // The as? cast makes this click a no-op under any other host activity, rather than
            // throwing ClassCastException.
            btnNext.setOnClickListener {
                (activity as? TrackingActivity)?.changeToFullFragment(FirstStepUserStreakGoalFragment.getInstance())
            }
        }
    }
}
