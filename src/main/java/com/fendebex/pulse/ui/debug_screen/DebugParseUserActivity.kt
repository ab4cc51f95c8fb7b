/*
 * Shows the fields of the current Parse user on a debug screen. onCreate sets up the header, then
 * either shows an empty-state message or fills a two-line summary and a styled detail text.
 * buildSpannedParseUserDetail assembles that detail in three titled sections through three
 * helpers. Each helper appends to the shared SpannableStringBuilder and styles only the range it
 * just appended, taking the builder's length before appending as the span start.
 */
package com.fendebex.pulse.ui.debug_screen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.parse.ParseAnonymousUtils
import com.parse.ParseUser
import com.fendebex.pulse.databinding.ActivityDebugParseUserBinding
import com.fendebex.pulse.ui.common.views.HeaderView
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan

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

        val user = ParseUser.getCurrentUser()
        // With no user, both content views are hidden and the method returns before reading any
        // user field.
        if (user == null) {
            binding.tvParseUserSummary.isVisible = false
            binding.scrollParseUser.isVisible = false
            binding.tvParseUserEmpty.isVisible = true
            binding.tvParseUserEmpty.text = "No current Parse user."
            return
        }

        binding.tvParseUserSummary.text = buildString {
            append("Registered (app): ")
            append(ParseUtilities.isRegistered())
            appendLine()
            append("Anonymous (Parse): ")
            append(ParseAnonymousUtils.isLinked(user))
        }

        binding.tvParseUserEmpty.isVisible = false
        binding.scrollParseUser.isVisible = true
        binding.tvParseUserFormatted.text = buildSpannedParseUserDetail(user)
    }
}

fun buildSpannedParseUserDetail(user: ParseUser): CharSequence {
    val b = SpannableStringBuilder()
    // The section order fixed here is the order shown on screen.
    appendSectionTitle(b, "Overview")
    appendLabeledLine(b, "Registered (app)", ParseUtilities.isRegistered().toString())
    appendLabeledLine(b, "Anonymous (Parse)", ParseAnonymousUtils.isLinked(user).toString())
    appendLabeledLine(b, "username", user.username ?: "null")
    appendLabeledLine(b, "email", user.email ?: "null")
    appendLabeledLine(b, "objectId", user.objectId ?: "null")
    appendSectionTitle(b, "Class & timestamps")
    appendMonospaceBlock(b, DebugParseObjectFormat.formatObjectHeader(user))
    appendSectionTitle(b, "Stored keys")
    appendMonospaceBlock(b, DebugParseObjectFormat.formatKeyValueLines(user))
    return b
}

private fun appendSectionTitle(b: SpannableStringBuilder, title: String) {
    // Adds a blank line between sections but not before the first one.
    if (b.isNotEmpty()) b.append("\n")
    val start = b.length
    b.append(title).append("\n")
    // Ending at length minus one leaves the trailing newline outside the span, so the bold style
    // covers only the title text.
    b.setSpan(StyleSpan(Typeface.BOLD), start, b.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    // Larger than body
    b.setSpan(
        RelativeSizeSpan(1.18f),
        start,
        b.length - 1,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
    )
    val divStart = b.length
    // The divider is drawn at 0.75 size, and its span also stops before the newline.
    b.append("────────────────────────\n")
    b.setSpan(
        RelativeSizeSpan(0.75f),
        divStart,
        b.length - 1,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
    )
}

private fun appendLabeledLine(b: SpannableStringBuilder, key: String, value: String) {
    val start = b.length
    b.append(key)
    // The span is set before ": " is appended, and EXCLUSIVE_EXCLUSIVE stops it from growing, so
    // only the label is bold.
    b.setSpan(StyleSpan(Typeface.BOLD), start, b.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    b.append(": ").append(value).append("\n")
}

private fun appendMonospaceBlock(b: SpannableStringBuilder, text: String) {
    val start = b.length
    // trimEnd drops the formatter's trailing newline so each block ends with exactly one newline.
    // This span includes that newline and scales the whole block to 0.95 size.
    b.append(text.trimEnd()).append("\n")
    b.setSpan(
        RelativeSizeSpan(0.95f),
        start,
        b.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
    )
}
