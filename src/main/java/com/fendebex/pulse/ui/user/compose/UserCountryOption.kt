/*
 * Pairs a short country code with a display title for one entry.
 */
package com.fendebex.pulse.ui.user.compose

data class UserCountryOption(val code: String, val title: String)
