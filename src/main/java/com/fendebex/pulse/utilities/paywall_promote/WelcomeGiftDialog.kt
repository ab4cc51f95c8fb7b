/*
 * Shows a centred, non-cancelable welcome-gift dialog. For users with the wearable flag it swaps
 * the description for a wearable-specific subtitle. Opening the gift runs the caller's onAction
 * and then dismisses the dialog, while declining only dismisses it.
 */
package com.fendebex.pulse.utilities.paywall_promote

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.fendebex.commons.R
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.pulse.databinding.DialogWelcomeGiftBinding

class WelcomeGiftDialog : DialogFragment() {

    /**
     * The caller assigns this callback. If it is unset, the open button only dismisses the dialog.
     */
    var onAction: (() -> Unit)? = null

    private lateinit var binding: DialogWelcomeGiftBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogWelcomeGiftBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            window.attributes?.let { params ->
                params.windowAnimations = R.style.CustomDialog
                window.setBackgroundDrawableResource(android.R.color.transparent)
                params.gravity = Gravity.CENTER
                window.attributes = params
            }
        }
        isCancelable = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireActivity throws if the fragment is detached. The fragment is attached during
        // onViewCreated, so the call works here.
        val isWearableUser = ParseUtils().isAnyWearableUserFlag(requireActivity())
        if (isWearableUser) {
            binding.tvDescription.text = getString(R.string.WELCOME_GIFT_OVERLAY_SUBTITLE_WEARABLE_USER)
        }

        binding.btnOpenGift.setOnClickListener {
            onAction?.invoke()
            dismiss()
        }

        binding.btnDeclineGift.setOnClickListener { dismiss() }
    }
}
