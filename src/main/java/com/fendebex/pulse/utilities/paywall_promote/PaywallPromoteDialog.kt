/*
 * Shows a centred, non-cancelable dialog that promotes the upgrade. "Explore now" runs the
 * caller's onAction and then dismisses the dialog, while "No thanks" only dismisses it. When the
 * dialog is created it sends a FINISH_PLUS_UPGRADE event. A flag kept in the saved state stops
 * that event from being sent again when the fragment is recreated.
 */
package com.fendebex.pulse.utilities.paywall_promote

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.fendebex.commons.R
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.pulse.databinding.DialogPaywallPromoteBinding
import com.fendebex.pulse.utilities.analytics.KlaviyoEventTracker

class PaywallPromoteDialog : DialogFragment() {

    /**
     * The caller sets this before showing the dialog. It is not saved, so after the dialog is
     * recreated it is null and the button only dismisses.
     */
    var onAction: (() -> Unit)? = null

    private lateinit var binding: DialogPaywallPromoteBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogPaywallPromoteBinding.inflate(layoutInflater)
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
        // With this off, the back key and taps outside the dialog do not dismiss it, so the user
        // must press one of the buttons.
        isCancelable = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnExploreNow.setOnClickListener {
            onAction?.invoke()
            dismiss()
        }
        binding.btnNoThanks.setOnClickListener { dismiss() }
        // This rewrites the button's current label with SnackBarManager's
        // decapitalizeFirstWordRest extension.
        binding.btnNoThanks.text = with(SnackBarManager) { binding.btnNoThanks.text.toString().decapitalizeFirstWordRest() }
    }

    private var klaviyoLogged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading the saved flag first keeps a configuration change from sending the event twice.
        klaviyoLogged = savedInstanceState?.getBoolean("klaviyoLogged") ?: false
        if (!klaviyoLogged) {
            KlaviyoEventTracker.trackEvent(KlaviyoEventTracker.KlaviyoEvent.FINISH_PLUS_UPGRADE)
            klaviyoLogged = true
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("klaviyoLogged", klaviyoLogged)
    }

}
