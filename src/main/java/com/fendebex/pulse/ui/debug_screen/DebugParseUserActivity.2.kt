package com.fendebex.pulse.ui.debug_screen

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import com.parse.ParseAnonymousUtils
import com.parse.ParseUser
import com.fendebex.pulse.utilities.datastore.ParseUtilities

/**
 * Any field that is null on the user is shown as the literal text "null", so a missing value still
 * gets a row.
 */
fun buildSpannedParseUserDetail(user: ParseUser): CharSequence {
    val b = SpannableStringBuilder()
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
    // A blank line goes before every section except the first, so the output never starts with an
    // empty line.
    if (b.isNotEmpty()) b.append("\n")
    val start = b.length
    b.append(title).append("\n")
    // The span ends at length - 1 so the trailing newline is not styled.
    b.setSpan(StyleSpan(Typeface.BOLD), start, b.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    // Larger than body
    b.setSpan(
        RelativeSizeSpan(1.18f),
        start,
        b.length - 1,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
    )
    // The divider is shrunk to 0.75x, excluding its newline, so it reads as a thin rule under the
    // bold title.
    val divStart = b.length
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
    b.setSpan(StyleSpan(Typeface.BOLD), start, b.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    b.append(": ").append(value).append("\n")
}

private fun appendMonospaceBlock(b: SpannableStringBuilder, text: String) {
    val start = b.length
    // Trailing whitespace is trimmed and one newline is added, so each block ends with exactly one
    // line break whatever the formatter returned. This span, unlike the title spans, also covers
    // that newline.
    b.append(text.trimEnd()).append("\n")
    b.setSpan(
        RelativeSizeSpan(0.95f),
        start,
        b.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
    )
}
