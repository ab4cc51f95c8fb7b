package com.fendebex.pulse.ui.metronome.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.fendebex.pulse.databinding.DialogProgressBinding

/** A progress message shown while work runs; the caller dismisses it, the user cannot. */
class ProgressDialog(private val message: String = "") : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogProgressBinding.inflate(inflater, container, false)
        binding.tvProgressMessage.text = message
        isCancelable = false
        return binding.root
    }
}
