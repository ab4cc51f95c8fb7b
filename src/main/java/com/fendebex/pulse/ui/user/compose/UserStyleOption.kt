/*
 * Pairs a style option's code string with its title.
 */
package com.fendebex.pulse.ui.user.compose

data class UserStyleOption(
    val code: String,
    val title: String,
)
