/*
 * Shows a fixed privacy-policy web page in the binding's WebView as soon as the activity is
 * created, with no other interaction.
 */
package com.fendebex.pulse.ui.debug_screen.health

import android.app.Activity
import android.os.Bundle
import com.fendebex.pulse.databinding.ActivityPermissionsPolicyBinding

class PermissionsRationaleActivity : Activity() {
    lateinit var binding: ActivityPermissionsPolicyBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPermissionsPolicyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The page loads each time onCreate runs, including after recreation.
        binding.webviewPolicy.loadUrl("https://www.metronome-maker.example/app-privacy-policy")

    }
}
