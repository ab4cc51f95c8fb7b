package com.fendebex.pulse.utilities.review_manager.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.fendebex.commons.R
import com.fendebex.pulse.databinding.DialogInAppReviewBinding
import com.fendebex.pulse.utilities.review_manager.ReviewManager

class InAppReviewDialog : DialogFragment() {
    private lateinit var binding: DialogInAppReviewBinding

    /**
     * The callbacks live only in these fields, not in arguments. A dialog restored after
     * recreation has them null, so its buttons only dismiss and record the "No thanks" time.
     */
    var onAction: (() -> Unit)? = null
    var onClickedNo: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogInAppReviewBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnSendLove.setOnClickListener {
            onAction?.invoke()
            dismiss()
        }
        binding.btnNoThanks.setOnClickListener {
            // If the host is not an AppCompatActivity, the click returns early. Nothing is
            // recorded, no callback runs, and the dialog stays open.
            val activity = context as? AppCompatActivity ?: return@setOnClickListener
            // The time is stored before onClickedNo runs, so the callback already sees the 14-day
            // window as started.
            ReviewManager(activity).setLastNoThanksTime()
            onClickedNo?.invoke()
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.apply {
            attributes?.apply {
                windowAnimations = R.style.CustomDialog
                setBackgroundDrawableResource(android.R.color.transparent) // Set to transparent
                gravity = Gravity.BOTTOM // Align dialog to bottom
                setAttributes(this) // Apply attributes
            }
        }

        // Set dialog to be non-dismissible on back press or outside touch
        isCancelable = false
    }

    companion object {
        /**
         * Static factory method to create a new instance of InAppReviewDialog
         * with the provided callbacks.
         *
         * @param onAction Callback for "Send Love" button.
         * @param onClickedNo Callback for "No Thanks" button.
         * @return A new instance of InAppReviewDialog.
         */
        fun newInstance(
            onAction: (() -> Unit)? = null,
            onClickedNo: (() -> Unit)? = null
        ): InAppReviewDialog {
            val dialog = InAppReviewDialog()
            dialog.onAction = onAction
            dialog.onClickedNo = onClickedNo
            dialog.arguments = Bundle()

            return dialog
        }
    }
}
