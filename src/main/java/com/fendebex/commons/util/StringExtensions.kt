/*
 * String helpers for capitalizing words, replacing text without regard to case, and dropping
 * non-ASCII characters.
 */
package com.fendebex.commons.util

import android.text.TextUtils

fun String.capitalize(mString: String): String? {
    if (TextUtils.isEmpty(mString)) {
        return mString
    }

    var capitalize = true
    val array = mString.toCharArray()
    var output = ""

    // Uppercases the first letter after each whitespace character, and non-letters leave the flag
    // set, so "1st place" becomes "1St Place".
    for (c in array) {
        if (capitalize && Character.isLetter(c)) {
            output += Character.toUpperCase(c)
            capitalize = false
        } else {
            if (Character.isWhitespace(c)) {
                capitalize = true
            }
            output += c
        }
    }
    return output
}

fun String.replaceIfContains(target: String, replacement: String): String {
    // Matching ignores case, so "Foo bar".replaceIfContains("foo", "x") gives "x bar", and without
    // a match the receiver is returned unchanged.
    if (this.contains(target, true)) {
        return this.replace(target, replacement, true)
    }

    return this
}

/**
 * Drops every character outside 7-bit ASCII, e.g. the replacement characters left by decoding
 * bytes above 0x7F.
 */
fun String.removeNonAsciiCharacters(): String = this.replace(Regex("[^\\x00-\\x7F]"), "")
