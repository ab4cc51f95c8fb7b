/*
 * Shows a single-choice dialog of six library sort modes, with the mode passed at creation
 * preselected, and hands the checked mode to a listener when the positive button is tapped.
 * Callers build it through newInstance, which stores the starting mode in the arguments, and
 * attach a Listener with setListener. onCreateDialog inflates the radio-button layout, then
 * initViews reads the arguments, sets the title and buttons, and adds one RadioButton per mode
 * whose view id is that mode's id.
 */
package com.fendebex.pulse.ui.library.dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.DialogWithRadioButtonsBinding
import com.fendebex.pulse.ui.library.data.SortMode
import com.fendebex.pulse.utilities.dialogs.DialogRadioButtonItem
import com.fendebex.commons.R as commonUiR

class SortByDialog : DialogFragment() {
    interface Listener {
        fun onClickOkButton(sortModeSelected: SortMode)
    }

    /**
     * This is held only in this field and not in the arguments, so it must be set on each
     * instance; while it is null, the positive button only dismisses.
     */
    private var listener: Listener? = null
    private lateinit var binding: DialogWithRadioButtonsBinding

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireActivity())
        val inflater = LayoutInflater.from(requireContext())
        // The view is inflated without a parent because the dialog takes it over through setView.
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_with_radio_buttons, null, false)
        builder.setView(binding.root)

        val dialog = builder.create()
        // The window's default background is replaced with a transparent one, so the dialog's look
        // comes from the inflated layout.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // This must run after binding is assigned above, because initViews reads the lateinit
        // binding.
        initViews()
        return dialog
    }

    private fun initViews() {
        // With no arguments, the whole setup is skipped, and the title, buttons and options stay
        // as the layout defines them.
        arguments?.let { bundle ->
            binding.tvTitle.text = getString(commonUiR.string.SORT_BY)
            binding.ivTitle.visibility = View.GONE
            binding.tvNegativeButton.visibility = View.GONE
            binding.tvPositiveButton.text = getString(commonUiR.string.GENERAL_ACKNOWLEDGE)
            binding.tvPositiveButton.setOnClickListener {
                // This works because each radio button's view id was set to its SortMode id when
                // the options were built below.
                val sortModeSelected = SortMode.getById(binding.rgOptions.checkedRadioButtonId)
                listener?.onClickOkButton(sortModeSelected)
                dismiss()
            }

            // API 33 and up use the typed getSerializable, and older versions cast instead. A
            // missing key or a value of another type falls back to NAME_ASCENDING, so a bundle
            // without the key shows name ascending checked.
            val sortMode =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getSerializable(PARAM_AUTO_SELECTED_SORT_MODE, SortMode::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getSerializable(PARAM_AUTO_SELECTED_SORT_MODE) as? SortMode
                }
                    ?: SortMode.NAME_ASCENDING

            // The selected flag is an int: 1 for the preselected mode, 0 otherwise
            val options = listOf(
                DialogRadioButtonItem(
                    SortMode.NAME_ASCENDING.id,
                    getString(commonUiR.string.LIBRARY_ACTIONSHEET_ORDER_NAME_ASCENDING_ITEM_TITLE),
                    if (sortMode == SortMode.NAME_ASCENDING) 1 else 0
                ),
                DialogRadioButtonItem(
                    SortMode.NAME_DESCENDING.id,
                    getString(commonUiR.string.LIBRARY_ACTIONSHEET_ORDER_NAME_DESCENDING_ITEM_TITLE),
                    if (sortMode == SortMode.NAME_DESCENDING) 1 else 0
                ),
                DialogRadioButtonItem(
                    SortMode.DATE_CREATED_RECENT_FIRST.id,
                    getString(commonUiR.string.LIBRARY_ACTIONSHEET_ORDER_DATE_CREATED_RECENT_FIRST_ITEM_TITLE),
                    if (sortMode == SortMode.DATE_CREATED_RECENT_FIRST) 1 else 0
                ),
                DialogRadioButtonItem(
                    SortMode.DATE_CREATED_OLDEST_FIRST.id,
                    getString(commonUiR.string.LIBRARY_ACTIONSHEET_ORDER_DATE_CREATED_OLDEST_FIRST_ITEM_TITLE),
                    if (sortMode == SortMode.DATE_CREATED_OLDEST_FIRST) 1 else 0
                ),
                DialogRadioButtonItem(
                    SortMode.LAST_PLAYED_RECENT_FIRST.id,
                    getString(commonUiR.string.LIBRARY_ACTIONSHEET_ORDER_LAST_PLAYED_RECENT_FIRST_ITEM_TITLE),
                    if (sortMode == SortMode.LAST_PLAYED_RECENT_FIRST) 1 else 0
                ),
                DialogRadioButtonItem(
                    SortMode.LAST_PLAYED_OLDEST_FIRST.id,
                    getString(commonUiR.string.LIBRARY_ACTIONSHEET_ORDER_LAST_PLAYED_OLDEST_FIRST_ITEM_TITLE),
                    if (sortMode == SortMode.LAST_PLAYED_OLDEST_FIRST) 1 else 0
                ),
            )
            // Any children the layout already has are cleared, so only the six options below end
            // up in the group.
            binding.rgOptions.removeAllViews()
            options.forEach { option ->
                val radioBtn = layoutInflater.inflate(
                    R.layout.row_dialog_radio_button, binding.rgOptions, false
                ) as RadioButton
                radioBtn.apply {
                    text = option.title
                    // The mode id doubles as the view id, and this links each button to
                    // SortMode.getById when OK is tapped.
                    id = option.id
                    // At most one button is checked, because only the option matching sortMode
                    // carries 1.
                    isChecked = option.isSelected == 1
                }
                binding.rgOptions.addView(radioBtn)
            }
        }
    }

    companion object {
        const val TAG: String = "SortByDialog"
        /**
         * newInstance writes the starting mode under this key, and initViews reads it back.
         */
        private const val PARAM_AUTO_SELECTED_SORT_MODE = "AutoSelectedSortMode"

        @JvmStatic
        fun newInstance(autoSelectedSortMode: SortMode): SortByDialog {
            val args = Bundle().apply {
                putSerializable(PARAM_AUTO_SELECTED_SORT_MODE, autoSelectedSortMode)
            }
            return SortByDialog().apply {
                arguments = args
            }
        }
    }
}
