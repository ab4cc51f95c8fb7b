package com.fendebex.commons.ui

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R

/** Content window insets for a Scaffold that consume no insets. */
fun fendebexScaffoldContentWindowInsets(): WindowInsets = WindowInsets(0.dp)

/** Horizontal safe-area insets plus spacing_16dp gutters. */
@Composable
fun Modifier.fendebexScreenHorizontalPadding(): Modifier = this
    .fendebexHorizontalSafeAreaPadding()
    .padding(horizontal = dimensionResource(R.dimen.spacing_16dp))

/** Horizontal safe-drawing insets only. */
@Composable
fun Modifier.fendebexHorizontalSafeAreaPadding(): Modifier = this.windowInsetsPadding(
    WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal)
)
