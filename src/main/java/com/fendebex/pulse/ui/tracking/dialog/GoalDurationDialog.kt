/*
 * A bottom-sheet dialog for choosing a practice goal length, from none up to four hours in
 * five-minute steps. The picker works in step indexes 0 to 48, and each index stands for index × 5
 * minutes. The starting index comes from the shared context-menu state, unless an argument or
 * saved state overrides it. Every scroll saves the index back to that state and sends the listener
 * a temporary change. The Done button sends a final change with temporary set to false.
 */
package com.fendebex.pulse.ui.tracking.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fendebex.commons.R
import com.fendebex.commons.util.FontUtils
import com.fendebex.pulse.databinding.DialogTrackingGoalSelectionBinding
import com.fendebex.pulse.ui.metronome.contextmenu.base.BaseContextMenuDialog
import com.fendebex.pulse.ui.metronome.contextmenu.base.BaseListener

class GoalDurationDialog :
    BaseContextMenuDialog<GoalDurationDialog.GoalDurationListener>() {

    /**
     * Assigned in onCreateView, so initView, initAction and the save/restore callbacks depend on
     * the view having been created first.
     */
    private lateinit var binding: DialogTrackingGoalSelectionBinding

    interface GoalDurationListener : BaseListener {
        /**
         * minute is the goal in minutes (index × 5), and selectedValueByUser is the raw picker
         * index.
         */
        fun onMinuteChanged(minute: Int, selectedValueByUser: Int? = 0, temporary: Boolean = true)
    }

    companion object {
        private const val SELECTED_GOAL = "selected_goal"

        @JvmStatic
        fun newInstance(selectedGoalValue: Int? = null): GoalDurationDialog {
            return GoalDurationDialog().apply {
                arguments = Bundle().apply {
                    // The key is stored only when a value is given, so selectedGoal can tell "no
                    // preselection" apart from index 0.
                    selectedGoalValue?.let {
                        putInt(SELECTED_GOAL, it)
                    }
                }
            }
        }
    }

    val selectedGoal: Int?
        get() = arguments?.let { args ->
            if (args.containsKey(SELECTED_GOAL)) args.getInt(SELECTED_GOAL) else null
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A listener set before attach is kept, and the host context is used only as a fallback.
        // If the host doesn't implement the interface, the listener stays null and changes are not
        // reported.
        if (listener == null) {
            listener = context as? GoalDurationListener
        }
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogTrackingGoalSelectionBinding.inflate(inflater)
        return binding.root
    }

    override fun initView() {
        binding.byTimeView.minPicker.apply {
            typeface =
                FontUtils.getTypeface(this.context, FontUtils.FontStyle.SEMI_BOLD)
            setSelectedTypeface(typeface)
            // The range is set before value and labels, so the 49 entries from goals (0..240 step
            // 5) match indexes 0..48.
            minValue = 0
            maxValue = 48
            value = contextMenuManager.goalDurationMinutes
            displayedValues = goals.toTypedArray()
            // An index passed to newInstance takes priority over the one in the shared state.
            selectedGoal?.let { value = it }
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        savedInstanceState?.apply {
            if (containsKey(SELECTED_GOAL)) {
                // Restores the index saved by onSaveInstanceState, replacing what initView chose.
                binding.byTimeView.minPicker.value = getInt(SELECTED_GOAL)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Without a view, binding may not be initialised, so nothing is saved.
        if (view != null) {
            outState.putInt(SELECTED_GOAL, binding.byTimeView.minPicker.value)
        }
    }

    override fun initAction() {
        // Each picker step stands for five minutes.
        binding.byTimeView.minPicker.setOnValueChangedListener { _, _, newValue ->
            contextMenuManager.goalDurationMinutes = newValue
            // The third argument is left at its default, so scrolling reports a temporary change,
            // for example index 7 gives 35 minutes.
            listener?.onMinuteChanged(
                newValue * 5,
                newValue
            )
        }

        binding.doneButton.setOnClickListener {
            listener?.onMinuteChanged(
                binding.byTimeView.minPicker.value * 5,
                binding.byTimeView.minPicker.value,
                temporary = false
            )

            dismiss()
        }

        binding.ivClose.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Integer division truncates, so 37 minutes gives index 7.
     */
    private fun getSelectedGoalIndex(minutes: Int): Int = minutes / 5

    //region Bottom Picker Logic
    private val goals: List<String>
        get() {
            val goalsList = mutableListOf<String>()

            for (goal in 0..240 step 5) {
                val goalText = when {
                    // Index 0 shows the "none" label instead of "0 min".
                    goal == 0 -> resources.getString(R.string.NONE_MIDI_CLOCK)
                    goal >= 60 -> {
                        if (goal == 60) {
                            "1 ${resources.getString(R.string.DURATION_HR)}"
                        } else {
                            // For example, 90 gives 1 and 30, shown as "1 hr 30 min"; 120 gives "2
                            // hr 0 min".
                            val hours = goal / 60
                            val minutes = goal % 60
                            "$hours ${resources.getString(R.string.DURATION_HR)} $minutes ${
                                resources.getString(R.string.METRONOME_TIMER_PICKER_OPTION_TIME_MIN)
                            }"
                        }
                    }

                    else -> "$goal ${
                        resources.getString(R.string.METRONOME_TIMER_PICKER_OPTION_TIME_MIN)
                    }"
                }
                goalsList.add(goalText)
            }

            return goalsList
        }
    //endregion Bottom Picker Logic
}
