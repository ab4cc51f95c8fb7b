/*
 * Lays out a centered row: the wordmark image, a 6dp gap, then a 38dp badge image. The light flag
 * picks which wordmark drawable is loaded.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose.header

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

@Composable
fun SounbrennerLogoCompose(
    modifier: Modifier = Modifier.fillMaxWidth(),
    light: Boolean = false,
) {
    // The default fillMaxWidth lets the centered arrangement put the 169dp of content (125 + 6 +
    // 38) in the middle. Any modifier the caller passes replaces it, so without its own width fill
    // the row wraps its content and centering has no visible effect.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // ColorFilter.tint defaults to SrcIn, so whichever drawable light picks is drawn entirely
        // in the neutral900 color.
        Image(
            modifier = Modifier
                .width(125.dp)
                .height(40.dp),
            painter = painterResource(id = if (light) R.drawable.ic_paywall_logo_light else R.drawable.ic_paywall_logo_dark),
            colorFilter = ColorFilter.tint(getThemeColor(R.attr.neutral900)),
            contentDescription = "App Logo",
        )
        Spacer(modifier = Modifier.size(6.dp))
        // The badge has no color filter, so it keeps the drawable's own colors.
        Image(
            modifier = Modifier.size(38.dp),
            painter = painterResource(id = R.drawable.ic_badge_plus_purple),
            contentDescription = "Another Logo",
        )
    }
}
