/*
 * Holds a level code together with its title, compared by value.
 */
package com.fendebex.pulse.ui.user.compose

data class UserLevelOption(
    val code: String,
    val title: String
)
