/*
 * A confirmation dialog shown after a subscription. When the view is built,
 * ParseUtilities.isRegistered picks the button label: a plain acknowledgement for registered
 * users, otherwise a login or register prompt. A click notifies the optional listener and then
 * dismisses. Because it is non-cancelable with a transparent window, that button is the only way
 * to close it.
 */
package com.fendebex.pulse.ui.metronome.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.fendebex.commons.R
import com.fendebex.pulse.databinding.DialogSubcriptionSuccessBinding
import com.fendebex.pulse.utilities.datastore.ParseUtilities

open class SubcriptionSuccessDialog: DialogFragment() {

    private lateinit var binding: DialogSubcriptionSuccessBinding
    /**
     * Stays null when the no-argument newInstance is used, and then a click only dismisses.
     */
    var listener: SubcriptionSuccessDialogListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogSubcriptionSuccessBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The label is chosen once, when the view is created, and is not updated if registration
        // changes while the dialog is open.
        binding.btnOk.text = when {
            ParseUtilities.isRegistered() -> resources.getString(R.string.GENERAL_ACKNOWLEDGE)
            else -> resources.getString(R.string.SUBSCRIPTION_SUCCESS_BUTTON_TITLE_LOGIN_REGISTER)
        }

        binding.btnOk.setOnClickListener {
            // The listener is called before dismiss.
            listener?.onClicked()
            dismiss()
        }
    }

    companion object {

        @JvmStatic
        fun newInstance() = SubcriptionSuccessDialog()

        @JvmStatic
        fun newInstance(listener: SubcriptionSuccessDialogListener) = SubcriptionSuccessDialog().apply {
            this.listener = listener
        }
    }

    interface SubcriptionSuccessDialogListener {
        fun onClicked()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val windowParams = window.attributes
            if (windowParams != null) {
                windowParams.windowAnimations = R.style.CustomDialog
                window.setBackgroundDrawableResource(android.R.color.transparent)
                window.attributes = windowParams
            }
        }
        // Disables back and outside-touch dismissal each time the dialog starts.
        isCancelable = false
    }
}
