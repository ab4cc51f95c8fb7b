/*
 * Lets the user pick a weekly streak goal of one to seven days and stores it on the shared static
 * PracticeTrackingStreak.streakUserObject, creating that object with defaults if it is missing.
 * The list starts with the every-day row preselected. A row tap writes the goal, saves it in the
 * background and pushes the matching title to updateStreakCallback. The back arrow instead reads
 * the adapter's selection, saves through saveToCloud and leaves. The next button only pops back.
 * While the screen is resumed, system bar styling is switched and then restored in onPause.
 */
package com.fendebex.pulse.ui.tracking.ui.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.FragmentFirstStepUserStreakBinding
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.tracking.adapter.StreakSelectionAdapter
import com.fendebex.pulse.ui.tracking.model.streak_user_selected.StreakSelectionModel

import java.util.Locale

import com.fendebex.commons.R as CommonsR

class FirstStepUserStreakGoalFragment : Fragment() {
    private lateinit var binding: FragmentFirstStepUserStreakBinding
    /**
     * Optional listener; when null, a row tap still stores and saves the goal but no subtitle is
     * pushed.
     */
    var updateStreakCallback: updateStreakSubTitle? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentFirstStepUserStreakBinding.inflate(layoutInflater)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The goal object lives in a static field, so defaults are applied only on first use and
        // any existing object, with its earlier values, is reused.
        if (PracticeTrackingStreak.streakUserObject == null) {
            PracticeTrackingStreak.streakUserObject = PracticeTrackingStreak()
            PracticeTrackingStreak.streakUserObject?.setDefaults()
        }

        with(binding) {
            with(rvStreakGoal) {
                layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
                adapter =
                    StreakSelectionAdapter(getStreakGoalSelectionTitles()) {
                        // The callback value is stored plus one, so a value of 0 becomes a goal of
                        // 1 and 6 becomes 7.
                        PracticeTrackingStreak.streakUserObject?.streakGoal = it + 1

                        // Save errors are only reported, never shown. The application context is
                        // used because the fragment may already be gone when the background save
                        // completes.
                        PracticeTrackingStreak.streakUserObject?.saveInBackground { error ->
                            error?.let {
                                it.sendErrorToFireBase(App.instance().applicationContext)
                            }
                        }

                        // getStreakGoalTitle calls getString, which needs an attached fragment, so
                        // the subtitle step is skipped after detachment.
                        if (isAdded) {
                            getStreakGoalTitle(it)?.let { title ->
                                updateStreakCallback?.updateSubtitle(title)
                            }
                        }
                    }
            }

            headerView.findViewById<ImageView>(R.id.backButton).setOnClickListener {
                setStreakSelectionByUser()
            }

            // Next does not save anything itself; the goal is whatever the last row tap already
            // stored.
            btnNext.setOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Bars get the theme-aware style with false while this screen is resumed, and onPause
        // reapplies it with true, so the two calls must stay paired.
        SystembarUtils.showNavigationBar(requireActivity())
        SystembarUtils.applyThemeAwareSystemBars(requireActivity(), false)
    }

    override fun onPause() {
        SystembarUtils.applyThemeAwareSystemBars(requireActivity(), true)
        super.onPause()
    }

    private fun setStreakSelectionByUser() {
        // If the adapter is missing or of another type, the goal falls back to 7, which matches
        // the preselected every-day row.
        PracticeTrackingStreak.streakUserObject?.streakGoal = binding.rvStreakGoal.adapter.let { adapter ->
            if (adapter is StreakSelectionAdapter) {
                adapter.getSelectionItemPositionAsGoal()
            } else {
                7
            }
        }

        Log.d("MC_", "selected goal to user is ${PracticeTrackingStreak.streakUserObject?.streakGoal}")

        PracticeTrackingStreak.streakUserObject?.saveToCloud()
        activity?.onBackPressed()
    }

    private fun getStreakGoalSelectionTitles(): List<StreakSelectionModel> {
        // Builds seven rows for 1 through 7 days and preselects the 7-day row. mapNotNull never
        // drops a row because getStreakGoalTitle always returns a string.
        return (1..7)
            .mapNotNull { day ->
                getStreakGoalTitle(day)?.let { title ->
                    StreakSelectionModel(title, isSelected = day == 7)
                }
            }
    }

    private fun getStreakGoalTitle(numberOfDays: Int): String? {
        // Placeholders are filled with plain replace, not format. For 3, %d becomes "3" and %y
        // becomes the lowercased DISCOVER_COUNTDOWN_DAYS text. For 1, GENERAL_DAY is used instead.
        // For 7, the template is skipped and GENERAL_TIME_TAG_EVERY_DAY is returned.
        val days = if (numberOfDays > 1) getString(CommonsR.string.DISCOVER_COUNTDOWN_DAYS) else getString(CommonsR.string.GENERAL_DAY)
        val numberOfDaysString = days.lowercase(Locale.getDefault())

        if(numberOfDays == 7) {
            return getString(CommonsR.string.GENERAL_TIME_TAG_EVERY_DAY)
        } else {
            return getString(CommonsR.string.DAYS_PER_WEEK_STREAK).replace("%d",numberOfDays.toString()).replace("%y",numberOfDaysString)
        }
    }


    companion object {
        fun getInstance(): FirstStepUserStreakGoalFragment {
            return FirstStepUserStreakGoalFragment()
        }
    }

    interface updateStreakSubTitle {
        fun updateSubtitle(newSubtitle: String)
    }
}
