package com.fendebex.pulse.utilities.dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import androidx.annotation.DrawableRes
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.DialogWithRadioButtonsBinding

class DialogWithRadioButtonSelection : DialogFragment() {

    lateinit var binding: DialogWithRadioButtonsBinding

    var theDialogView: View? = null
    var radioItems = arrayListOf<DialogRadioButtonItem>()
    var dialogRequestKey: String = ""

    companion object {
        val RADIO_ITEMS = "radioItems"
        val TITLE = "title"
        val POSITIVE_BUTTON_STRING = "positiveButtonString"
        val NEGATIVE_BUTTON_STRING = "negativeButtonString"
        val TITLE_ICON = "titleIcon"

        // click request Type
        val DIALOG_REQUEST_KEY = "radioDialogRequest"

        // click result Type
        val DIALOG_CLICK_REQUEST_KEY = "radioDialogClickRequest"
        val DIALOG_CHECK_CHANGE_REQUEST_KEY = "radioDialogCheckChangeRequest"

        // on check change and on options click listeners
        // in caller object in @onFragmentResultListener with requestKey
        // in Bundle get the string that we pass from here by the name of "DIALOG_REQUEST_KEY"
        // if type is "DIALOG_REQUEST_KEY" and bundle key is DIALOG_CLICK_REQUEST_KEY ,
        // so we clicked on a button
        // in this case the clicked button text is returned
        // so to get it call bundle.getString(DIALOG_CLICK_REQUEST_KEY)
        // if type is "DIALOG_REQUEST_KEY" and bundle key is DIALOG_CHECK_CHANGE_REQUEST_KEY ,
        // so we checked a new button
        // in this case the checked DialogRadioButtonItem is returned
        // so to get it call bundle.getParcelable<DialogRadioButtonItem>(DIALOG_CHECK_CHANGE_REQUEST_KEY)

        fun newInstance(
            requestKey: String,
            radioItems: ArrayList<DialogRadioButtonItem>,
            titleString: String,
            positiveButtonString: String,
            negativeButtonString: String?,
            @DrawableRes titleIcon: Int?
        ): DialogWithRadioButtonSelection {

            val newBottomSheetFragment = DialogWithRadioButtonSelection()
            val bundle = Bundle()
            bundle.putParcelableArrayList(RADIO_ITEMS, radioItems)
            bundle.putString(DIALOG_REQUEST_KEY, requestKey) // request key to be used in parent to check that this the required request
            bundle.putString(TITLE, titleString)
            bundle.putString(POSITIVE_BUTTON_STRING, positiveButtonString)
            negativeButtonString?.let { bundle.putString(NEGATIVE_BUTTON_STRING, it) }
            titleIcon?.let { bundle.putInt(TITLE_ICON, it) }

            newBottomSheetFragment.arguments = bundle
            return newBottomSheetFragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = MaterialAlertDialogBuilder(requireActivity())
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(requireContext()),
            R.layout.dialog_with_radio_buttons,
            null,
            false
        )
        // Kept so getView can return it, since the content is set on the builder and not created
        // in onCreateView.
        theDialogView = binding.root
        builder.setView(theDialogView)

        val dialog = builder.create()
        // transparent window background
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        initViews()
        return dialog
    }

    override fun getView(): View? {
        return theDialogView
    }

    private fun initViews() {
        // A missing key becomes the text "null", and results are then sent under that key.
        dialogRequestKey = arguments?.getString(DIALOG_REQUEST_KEY).toString()
        initialiseTitle()
        initialiseRadioItems()
        initialisePositiveButton()
        initialiseNegativeButton()
        initaliseTitleIcon()
        // Set after the radio items are added, so a row that starts checked sends no result.
        initialiseCheckChangeListener()
    }

    private fun initialiseCheckChangeListener() {
        // checkedId is used as a list index. This works only while each item's id equals its
        // position, as DialogRadioButtonItemsRepo assigns.
        binding.rgOptions.setOnCheckedChangeListener { _, checkedId ->
            // send result to parent with this listener event
            parentFragmentManager.setFragmentResult(
                dialogRequestKey,
                Bundle().apply {
                    this.putParcelable(
                        DIALOG_CHECK_CHANGE_REQUEST_KEY,
                        radioItems[checkedId]
                    )
                }
            )
        }
    }

    private fun initaliseTitleIcon() {
        // The key is checked first because getInt returns 0 for a missing key.
        val titleIcon: Int? = arguments?.takeIf { it.containsKey(TITLE_ICON) }?.getInt(TITLE_ICON)
        if (titleIcon != null)
            binding.ivTitle.setImageResource(titleIcon)
        else
            binding.ivTitle.visibility = View.GONE
    }

    private fun initialiseNegativeButton() {
        val negativeButtonString: String? = arguments?.getString(NEGATIVE_BUTTON_STRING)
        // A missing or empty negative label hides the button.
        if (!negativeButtonString.isNullOrEmpty()) {
            binding.tvNegativeButton.text = negativeButtonString
            binding.tvNegativeButton.setOnClickListener {

                // dismiss and send the clicked button text to parent
                dismiss()
                parentFragmentManager.setFragmentResult(
                    dialogRequestKey,
                    Bundle().apply {
                        // The caller tells the buttons apart only by this text, so the two labels
                        // should differ.
                        this.putString(DIALOG_CLICK_REQUEST_KEY, binding.tvNegativeButton.text.toString())
                    }
                )
            }
        } else {
            binding.tvNegativeButton.visibility = View.GONE
        }
    }

    private fun initialisePositiveButton() {
        val positiveButtonString: String? = arguments?.getString(POSITIVE_BUTTON_STRING)
        binding.tvPositiveButton.text = positiveButtonString
        binding.tvPositiveButton.setOnClickListener {
            // dismiss and send the clicked button text to parent
            dismiss()
            parentFragmentManager.setFragmentResult(
                dialogRequestKey,
                Bundle().apply {
                    this.putString(DIALOG_CLICK_REQUEST_KEY, binding.tvPositiveButton.text.toString())
                }
            )
        }
    }

    private fun initialiseTitle() {
        val title = arguments?.getString(TITLE)
        binding.tvTitle.text = title
    }

    private fun initialiseRadioItems() {

        // API 33 and later use the typed overload. Older versions use the untyped one.
        val radioItemsData = (
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    arguments?.getParcelableArrayList(RADIO_ITEMS, DialogRadioButtonItem::class.java)
                } else {
                    arguments?.getParcelableArrayList(RADIO_ITEMS)
                }
                ) ?: return

        // A missing or empty list leaves the radio group as the layout inflated it.
        if (radioItemsData.isEmpty()) return

        radioItems.apply {
            clear()
            addAll(radioItemsData)
        }

        // Clears any buttons the layout holds, so only the passed items show.
        binding.rgOptions.removeAllViews()

        for (radioItem in radioItems) {
            // use layout inflater
            val radioButton =
                layoutInflater.inflate(
                    R.layout.row_dialog_radio_button, binding.rgOptions,
                    false
                ) as RadioButton
            radioButton.text = radioItem.title
            // The button id becomes the item id, and this is the checkedId the listener receives.
            radioButton.id = radioItem.id
            if (radioItem.isSelected == 1)
                radioButton.isChecked = true
            else
                radioButton.isChecked = false

            binding.rgOptions.addView(radioButton)
        }
    }
}
