package com.fendebex.pulse.ui.tracking.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.fendebex.commons.ui.FendebexTypography

// Content of the day cell's anchored menu: an "add missing session" entry when the day has no
// sessions, otherwise one entry per session.
@Composable
private fun dayCellAnchoredMenuContent(
    sessions: List<Session>,
    sessionDisplayItems: List<DaySessionDisplayItem>,
    onSessionClick: (DaySessionDisplayItem) -> Unit,
    menuItemColor: Color,
    onAddMissingSessionClick: (Boolean) -> Unit,
    isFutureDate: Boolean
) {
    // The empty test reads sessions, but the rows below come from sessionDisplayItems. The two
    // sizes are never compared, so non-empty sessions with an empty display list gives an empty
    // menu rather than the add entry.
    if (sessions.isEmpty()) {
        Column(
            modifier = Modifier.padding(vertical = DAY_MENU_VERTICAL_PADDING)
        ) {
            Row(
                modifier = Modifier
                    .clickable { onAddMissingSessionClick(isFutureDate) }
                    .padding(
                        start = DAY_MENU_ITEM_START_PADDING,
                        top = DAY_MENU_ITEM_TOP_PADDING,
                        end = DAY_MENU_ITEM_END_PADDING,
                        bottom = DAY_MENU_ITEM_BOTTOM_PADDING
                    ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon is decorative, so it has no content description. The text beside it
                // carries the label for accessibility.
                Image(
                    painter = painterResource(id = com.fendebex.pulse.R.drawable.ic_action_add),
                    contentDescription = null,
                    modifier = Modifier.size(DAY_MENU_ICON_SIZE),
                    colorFilter = ColorFilter.tint(menuItemColor)
                )
                Text(
                    text = stringResource(com.fendebex.commons.R.string.PRACTICE_TRACKING_ADD_MISSING_SESSION),
                    modifier = Modifier.padding(start = DAY_MENU_ICON_TEXT_GAP),
                    color = menuItemColor,
                    fontSize = FendebexTypography.body.fontSize,
                    fontFamily = FontFamily(Font(com.fendebex.fonts.R.font.inter_regular, FontWeight.Normal))
                )
            }
        }
    } else {
        LazyColumn(
            modifier = Modifier.padding(vertical = DAY_MENU_VERTICAL_PADDING)
        ) {
            // Rows are keyed by position only, so each click captures the item at that index when
            // the row was composed.
            items(sessionDisplayItems.size) { index ->
                val sessionItem = sessionDisplayItems[index]

                // The padding, icon size, gap and font match the add entry, so both menu forms
                // line up the same way.
                Row(
                    modifier = Modifier
                        .clickable { onSessionClick(sessionItem) }
                        .padding(
                            start = DAY_MENU_ITEM_START_PADDING,
                            top = DAY_MENU_ITEM_TOP_PADDING,
                            end = DAY_MENU_ITEM_END_PADDING,
                            bottom = DAY_MENU_ITEM_BOTTOM_PADDING
                        ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(sessionItem.iconRes),
                        contentDescription = null,
                        modifier = Modifier.size(DAY_MENU_ICON_SIZE),
                        colorFilter = ColorFilter.tint(menuItemColor)
                    )

                    Text(
                        text = sessionItem.title,
                        modifier = Modifier.padding(start = DAY_MENU_ICON_TEXT_GAP),
                        color = menuItemColor,
                        fontSize = FendebexTypography.body.fontSize,
                        fontFamily = FontFamily(Font(com.fendebex.fonts.R.font.inter_regular, FontWeight.Normal))
                    )
                }
            }
        }
    }
}
