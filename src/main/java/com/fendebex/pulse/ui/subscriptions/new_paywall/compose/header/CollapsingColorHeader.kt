/*
 * Wraps FendebexScrollableTopAppBar as a small bar with an empty title and Close navigation that
 * calls onClose. Its colors come from three neutral theme attributes, and the caller's
 * scrollBehavior is passed straight through.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose.header

import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable

import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarDefaults
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

@Composable
fun CollapsingColorHeader(
    onClose: () -> Unit,
    scrollBehavior: TopAppBarScrollBehavior,
) {
    // The three colors are passed by position, so their order decides which role each attribute
    // fills in FendebexTopAppBarDefaults.colors.
    val colors = FendebexTopAppBarDefaults.colors(
        getThemeColor(R.attr.neutral200),
        getThemeColor(R.attr.neutral300),
        getThemeColor(R.attr.neutral900),
    )

    FendebexScrollableTopAppBar(
        title = "",
        variant = FendebexTopAppBarVariant.Small,
        colors = colors,
        scrollBehavior = scrollBehavior,
        navigationType = FendebexTopAppBarNavigationType.Close,
        onNavigationClick = onClose
    )
}
