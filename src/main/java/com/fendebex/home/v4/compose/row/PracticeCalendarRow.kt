/*
 * Draws the practice calendar section: a title with see-all and share actions above a tinted card
 * holding the streak row. It first builds an adjusted copy of the model. That copy's cloud refresh
 * flag comes from a debug resolution when one supplies it, else from the model, and stays set only
 * for registered users.
 */
package com.fendebex.home.v4.compose.row

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.fendebex.commons.R
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.home.v4.debug.HomeStreakDebugOverride
import com.fendebex.home.v4.model.practice.PracticeCalendarRowModel
import com.fendebex.home.v4.utils.LocalHomeColors
import com.fendebex.home.v4.utils.streakCardShape

@Composable
fun PracticeCalendarRow(
    model: PracticeCalendarRowModel,
) {
    val context = LocalContext.current
    val colors = LocalHomeColors.current
    // An unregistered user never sees the refresh state, whatever the model or the debug override
    // says.
    val isRegisteredUser = ParseUtils().isRegistered()

    // A debug resolution, when present, may override the cloud refresh flag
    // and supply a preview spec for the streak row.
    val resolution = HomeStreakDebugOverride.resolve(context)
    // A null resolution or a null override falls back to the model's flag; an override of false
    // hides a refresh the model reports.
    val effectiveCloudRefreshInProgress =
        resolution?.practiceCalendarCloudRefreshOverride ?: model.isStreakCloudRefreshInProgress
    val row = model.copy(
        isStreakCloudRefreshInProgress = effectiveCloudRefreshInProgress && isRegisteredUser,
    )

    val shape = streakCardShape
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        RowTitle(
            stringResource(R.string.HOME_CARD_PRACTICE_CALENDAR),
            showSeeAll = true,
            onClick = row.onSeeAllClick,
            onShareClick = row.onShareClick
        )
        // Clipping with the card's own shape keeps the streak content inside its rounded outline.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clip(shape),
            shape = shape,
            colors = CardDefaults.cardColors(
                containerColor = colors.neutral200
            ),
        ) {
            // The spec is null when no debug resolution exists, so the streak row then gets no
            // preview spec.
            StreakRow(
                model = row,
                modifier = Modifier.Companion.fillMaxWidth(),
                spec = resolution?.streakPreviewSpec,
            )
        }
    }
}
