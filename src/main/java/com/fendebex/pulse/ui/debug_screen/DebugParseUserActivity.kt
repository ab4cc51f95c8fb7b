package com.fendebex.pulse.ui.debug_screen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.parse.ParseAnonymousUtils
import com.parse.ParseUser
import com.fendebex.pulse.databinding.ActivityDebugParseUserBinding
import com.fendebex.pulse.ui.common.views.HeaderView
import com.fendebex.pulse.utilities.datastore.ParseUtilities

/** Debug screen showing the fields of [ParseUser.getCurrentUser]. */
class DebugParseUserActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDebugParseUserBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDebugParseUserBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.headerView.setTitle("ParseUser")
        binding.headerView.setEnableBackButton(true)
        binding.headerView.setHeaderListener { action ->
            if (action == HeaderView.Action.BACK) {
                finish()
            }
        }

        // Without a logged-in user only the empty message is shown and the rest of setup is
        // skipped.
        val user = ParseUser.getCurrentUser()
        if (user == null) {
            binding.tvParseUserSummary.isVisible = false
            binding.scrollParseUser.isVisible = false
            binding.tvParseUserEmpty.isVisible = true
            binding.tvParseUserEmpty.text = "No current Parse user."
            return
        }

        binding.tvParseUserSummary.text = buildString {
            // The app's registration flag and Parse's anonymous link come from separate sources,
            // so both are shown for comparison.
            append("Registered (app): ")
            append(ParseUtilities.isRegistered())
            appendLine()
            append("Anonymous (Parse): ")
            append(ParseAnonymousUtils.isLinked(user))
        }

        // Visibility is set explicitly in both branches rather than relying on layout defaults.
        binding.tvParseUserEmpty.isVisible = false
        binding.scrollParseUser.isVisible = true
        binding.tvParseUserFormatted.text = buildSpannedParseUserDetail(user)
    }
}
