/*
 * Shows the environment, endpoint and authorizing account for a support impersonation, collects a
 * target email and asks for confirmation before calling the view model's impersonate. Every screen
 * update flows from the observed uiState through render, which sets labels, colors and enabled
 * flags. While isLoading is true, both back paths are ignored. Once the state carries a
 * completedTargetEmail, the screen shows a toast, returns to MainActivity and finishes.
 */
package com.fendebex.pulse.ui.debug_screen

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.fendebex.pulse.databinding.ActivitySupportImpersonationBinding
import com.fendebex.pulse.ui.common.views.HeaderView
import com.fendebex.pulse.ui.metronome.MainActivity

/**
 * Debug utility screen for support user impersonation.
 */
class SupportImpersonationActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySupportImpersonationBinding
    private val viewModel: SupportImpersonationViewModel by viewModels()
    /**
     * render runs on every state emission, so after success it would call returnToMainApp
     * repeatedly; this flag makes the toast and navigation happen once.
     */
    private var returnedToMain = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySupportImpersonationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.headerView.setTitle("User impersonation")
        binding.headerView.setEnableBackButton(true)
        // The header back button and the system back both go through finishIfIdle, so neither can
        // close the screen while a request is running.
        binding.headerView.setHeaderListener { action ->
            if (action == HeaderView.Action.BACK) finishIfIdle()
        }
        onBackPressedDispatcher.addCallback(this) {
            finishIfIdle()
        }

        binding.targetEmailInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Any edit clears the validation error set by showConfirmation.
                binding.targetEmailLayout.error = null
            }
        })
        binding.impersonateButton.setOnClickListener { showConfirmation() }

        viewModel.uiState.observe(this) { state ->
            render(state)
        }
    }

    private fun finishIfIdle() {
        // Uses != true so a null state, before the first emission, counts as idle and allows
        // finishing.
        if (viewModel.uiState.value?.isLoading != true) {
            finish()
        }
    }

    private fun showConfirmation() {
        // The input is trimmed, so whitespace-only input becomes empty and is rejected below.
        val targetEmail = binding.targetEmailInput.text?.toString()?.trim().orEmpty()
        if (targetEmail.isEmpty()) {
            binding.targetEmailLayout.error = "Enter the exact target email."
            return
        }
        // Without a state there is no environment or account to show, so no dialog opens.
        val state = viewModel.uiState.value ?: return

        MaterialAlertDialogBuilder(this)
            .setTitle("Impersonate this user?")
            .setMessage(
                "Environment: ${state.environmentName}\n" +
                    "Authorizing account: ${state.authorizingAccount}\n" +
                    "Target: $targetEmail\n\n" +
                    "The app will fully sign out the authorizing account before switching."
            )
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Impersonate") { _, _ ->
                viewModel.impersonate(targetEmail)
            }
            .show()
    }

    private fun render(state: SupportImpersonationUiState) {
        binding.environmentValue.text = state.environmentName
        // Only the exact string "PRODUCTION" gets red; any other name, such as "STAGING", uses the
        // highlight color.
        binding.environmentValue.setTextColor(
            ContextCompat.getColor(
                this,
                if (state.environmentName == "PRODUCTION") {
                    com.fendebex.commons.R.color.redColorDark
                } else {
                    com.fendebex.commons.R.color.defaultHighlightColorDark
                }
            )
        )
        binding.endpointValue.text = state.endpoint
        binding.authorizingAccountValue.text = state.authorizingAccount

        binding.progressImpersonation.isVisible = state.isLoading
        // The email field stays locked after success as well as during loading, so the completed
        // target cannot be edited.
        binding.targetEmailLayout.isEnabled = !state.isLoading && state.completedTargetEmail == null
        // Both conditions must hold: canSubmit true and isLoading false.
        binding.impersonateButton.isEnabled = state.canSubmit && !state.isLoading

        // A null or blank message hides the view; the text is still set, as an empty string for
        // null.
        binding.statusMessage.isVisible = !state.statusMessage.isNullOrBlank()
        binding.statusMessage.text = state.statusMessage.orEmpty()
        binding.statusMessage.setTextColor(
            ContextCompat.getColor(
                this,
                if (state.statusIsError) {
                    com.fendebex.commons.R.color.redColorDark
                } else {
                    com.fendebex.commons.R.color.defaultHighlightColorDark
                }
            )
        )

        state.completedTargetEmail?.let(::returnToMainApp)
    }

    private fun returnToMainApp(targetEmail: String) {
        if (returnedToMain) return
        returnedToMain = true

        Toast.makeText(
            this,
            "Now impersonating $targetEmail",
            Toast.LENGTH_SHORT,
        ).show()

        val intent = Intent(this, MainActivity::class.java).apply {
            // If MainActivity is already in the task, the activities above it are cleared and the
            // existing instance receives the intent instead of a new one being created.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        startActivity(intent)
        finish()
    }
}
