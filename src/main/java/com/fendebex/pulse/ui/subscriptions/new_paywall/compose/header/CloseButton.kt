/*
 * Draws a 40dp circular close control: a themed circle behind a centered 24dp close icon. Taps go
 * to onClick unless enabled is false.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose.header

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

@Composable
fun CloseButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    // The icon tint comes from neutral800 and the circle fill from neutral500, both resolved
    // through getThemeColor on each composition.
    val iconColor = getThemeColor(R.attr.neutral800)
    val backgroundColor = getThemeColor(R.attr.neutral500)

    // The caller's modifier comes first, so any size it sets constrains the 40dp. Clickable comes
    // last and covers the whole circle; with enabled false, taps are ignored but the look does not
    // change.
    Box(
        modifier = modifier
            .size(40.dp)
            .background(
                color = backgroundColor,
                shape = CircleShape
            )
            .clickable(
                onClick = onClick,
                enabled = enabled,

                )
        ,
        contentAlignment = Alignment.Center
    ) {
        // A 24dp icon in the 40dp box leaves 8dp on each side.
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            modifier = Modifier.size(24.dp),
            tint = iconColor
        )
    }
}
