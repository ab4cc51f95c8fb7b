package com.fendebex.pulse.ui.tracking.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.tracking.model.CalendarDateState

private val LOCKED_DATE_IMAGE_SIZE = 27.dp
private val DATE_ROW_CONTENT_HEIGHT = 39.dp

@Composable
private fun BlurredDateCellImage(state: CalendarDateState) {
    val context = LocalContext.current
    // Unpracticed dates are dimmed on light system themes
    val alpha = remember(context, state.practiced) {
        // Recomputed only when context or practiced changes; other updates to the state reuse the
        // cached alpha.
        if (!state.practiced && ColorsUtil.isSystemLight(context)) 0.4f else 1f
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(DATE_ROW_CONTENT_HEIGHT),
        contentAlignment = Alignment.Center
    ) {
        // requiredSize holds the image at 27dp even when the parent offers less space, and the
        // 39dp row centers it, leaving 6dp above and below.
        Image(
            painter = painterResource(
                if (state.practiced) {
                    R.drawable.img_tracking_calendar_blur_practiced
                } else {
                    R.drawable.img_tracking_calendar_blur_not_practiced
                }
            ),
            contentDescription = null,
            modifier = Modifier
                .requiredSize(LOCKED_DATE_IMAGE_SIZE)
                .alpha(alpha),
            contentScale = ContentScale.Fit
        )
    }
}

// Forwards a click on a date cell, if the cell has a date
private fun monthDateGridDateClick(
    date: Long?,
    onDateClick: (Boolean, Long) -> Unit,
    state: CalendarDateState,
    value: Boolean
) {
    if (date != null) {
        // The cell's future flag is passed along with the date, so the handler decides how to
        // treat it; a null date sends nothing.
        onDateClick(state.isFuture, date)
    }
}
