package com.fendebex.home.v4.compose.row

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.home.v4.model.practice.PracticeCalendarRowModel
import com.fendebex.home.v4.utils.findAppCompatActivity

// Fills the clipped area with the base color and sweeps a highlight band across it as progress goes from 0 to 1.
private fun Modifier.streakSkeleton(
    base: Color, highlight: Color, progress: State<Float>, shape: Shape,
): Modifier = this
    .clip(shape)
    .drawWithContent {
        // The base is drawn first so the highlight band sits on top of it. drawContent() is never
        // called, so the wrapped content stays hidden behind the placeholder.
        drawRect(base)
        // The band is 65% of the clipped width.
        val sheenWidth = size.width * 0.65f
        // Reading progress.value here, inside the draw phase, means a changing value triggers only
        // a redraw, not a recomposition. With a width of 100, sheenWidth is 65, so progress 0
        // gives start -65 (band fully off the left edge) and progress 1 gives start 100 (band
        // fully past the right edge).
        val sheenStart = -sheenWidth + progress.value * (size.width + sheenWidth)
        drawRect(
            brush = Brush.linearGradient(
                colorStops = arrayOf(
                    0f to Color.Transparent,
                    0.45f to highlight,
                    0.55f to highlight,
                    1f to Color.Transparent,
                ),
                start = Offset(sheenStart, 0f),
                end = Offset(sheenStart + sheenWidth, 0f),
            ),
        )
    }

private fun openLoginOrRegisterActivity(context: Context) {
    // Without an AppCompatActivity in the context chain, nothing is launched.
    val hostActivity = context.findAppCompatActivity() ?: return
    // Class.forName throws if the class is not on the classpath. runCatching swallows that and any
    // failure from starting the activity, so the tap then does nothing.
    runCatching {
        val intent = Intent(
            hostActivity,
            Class.forName("com.fendebex.pulse.ui.user.UserActivity")
        ).apply {
            action = "com.fendebex.pulse.LOGIN_OR_REGISTER_SCREEN_FROM_SETTINGS"
            // The entry point value is "practice_tracking".
            putExtra("com.fendebex.pulse.LOGIN_REGISTER_ENTRY_POINT", "practice_tracking")
        }
        // Request code 1 delivers the result to the host activity's onActivityResult. The enter
        // animation slides in from the bottom, and the exit resource 0 gives the current screen no
        // exit animation.
        hostActivity.startActivityForResult(
            intent,
            1,
            android.app.ActivityOptions
                .makeCustomAnimation(hostActivity, R.anim.slide_in_bottom, 0)
                .toBundle()
        )
    }
}

/**
 * Every preview with a non-null row model uses this same model: zero completed days and no items.
 */
private fun getPreviewRowModel(): PracticeCalendarRowModel = PracticeCalendarRowModel(
    completedDaysCount = 0,
    items = emptySet(),
)

@Composable
private fun StreakRowPreviewScaffold(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // widthIn comes before fillMaxWidth, so the box fills the available width but never exceeds
    // 720dp. The background comes before the padding, so the padded area is colored too.
    Box(
        modifier = modifier
            .widthIn(max = 720.dp)
            .fillMaxWidth()
            .background(Color(0xFF101114))
            .padding(horizontal = 16.dp, vertical = 12.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        content()
    }
}

// ----------------------------------------------------------------------------
// Previews
// ----------------------------------------------------------------------------

@Preview(name = "Loading", showBackground = false, widthDp = 393, heightDp = 400)
@Composable
private fun StreakRowPreview_Loading() {
    StreakRowPreviewScaffold {
        StreakRow(
            rowModel = null,
            isLifetimePlan = false,
            impressionTrackerViewModel = remember { PreviewStreakImpressionTrackerViewModel() },
            onDayClick = { _, _ -> },
            onPrevWeekClick = {},
            onNextWeekClick = {},
            onResetToToday = {},
            onStreakTextClick = {},
            onStreakCelebrationClick = {},
            isLoading = true,
        )
    }
}

@Preview(name = "Locked (free user)", showBackground = false, widthDp = 393, heightDp = 400)
@Composable
private fun StreakRowPreview_Locked() {
    StreakRowPreviewScaffold {
        // This matches the Loading preview except that isLoading = true is not passed.
        StreakRow(
            rowModel = null,
            isLifetimePlan = false,
            impressionTrackerViewModel = remember { PreviewStreakImpressionTrackerViewModel() },
            onDayClick = { _, _ -> },
            onPrevWeekClick = {},
            onNextWeekClick = {},
            onResetToToday = {},
            onStreakTextClick = {},
            onStreakCelebrationClick = {},
        )
    }
}

@Preview(name = "Daily fresh / no streak", showBackground = false, widthDp = 393, heightDp = 400)
@Composable
private fun StreakRowPreview_DailyFresh() {
    StreakRowPreviewScaffold {
        // These previews differ from the null-model ones by passing a row model and isLifetimePlan
        // = true.
        StreakRow(
            rowModel = getPreviewRowModel(),
            isLifetimePlan = true,
            impressionTrackerViewModel = remember { PreviewStreakImpressionTrackerViewModel() },
            onDayClick = { _, _ -> },
            onPrevWeekClick = {},
            onNextWeekClick = {},
            onResetToToday = {},
            onStreakTextClick = {},
            onStreakCelebrationClick = {},
        )
    }
}

@Preview(name = "Daily active / streak on today", showBackground = false, widthDp = 393, heightDp = 400)
@Composable
private fun StreakRowPreview_DailyActive() {
    StreakRowPreviewScaffold {
        StreakRow(
            rowModel = getPreviewRowModel(),
            isLifetimePlan = true,
            impressionTrackerViewModel = remember { PreviewStreakImpressionTrackerViewModel() },
            onDayClick = { _, _ -> },
            onPrevWeekClick = {},
            onNextWeekClick = {},
            onResetToToday = {},
            onStreakTextClick = {},
            onStreakCelebrationClick = {},
        )
    }
}

@Preview(name = "Daily / prev-week stacked stamps", showBackground = false, widthDp = 393, heightDp = 400)
@Composable
private fun StreakRowPreview_DailyPrevWeek() {
    StreakRowPreviewScaffold {
        StreakRow(
            rowModel = getPreviewRowModel(),
            isLifetimePlan = true,
            impressionTrackerViewModel = remember { PreviewStreakImpressionTrackerViewModel() },
            onDayClick = { _, _ -> },
            onPrevWeekClick = {},
            onNextWeekClick = {},
            onResetToToday = {},
            onStreakTextClick = {},
            onStreakCelebrationClick = {},
        )
    }
}

@Preview(name = "Weekly / in progress", showBackground = false, widthDp = 393, heightDp = 400)
@Composable
private fun StreakRowPreview_WeeklyInProgress() {
    StreakRowPreviewScaffold {
        StreakRow(
            rowModel = getPreviewRowModel(),
            isLifetimePlan = true,
            impressionTrackerViewModel = remember { PreviewStreakImpressionTrackerViewModel() },
            onDayClick = { _, _ -> },
            onPrevWeekClick = {},
            onNextWeekClick = {},
            onResetToToday = {},
            onStreakTextClick = {},
            onStreakCelebrationClick = {},
        )
    }
}

@Preview(name = "Weekly / target achieved", showBackground = false, widthDp = 393, heightDp = 400)
@Composable
private fun StreakRowPreview_WeeklyAchieved() {
    StreakRowPreviewScaffold {
        StreakRow(
            rowModel = getPreviewRowModel(),
            isLifetimePlan = true,
            impressionTrackerViewModel = remember { PreviewStreakImpressionTrackerViewModel() },
            onDayClick = { _, _ -> },
            onPrevWeekClick = {},
            onNextWeekClick = {},
            onResetToToday = {},
            onStreakTextClick = {},
            onStreakCelebrationClick = {},
        )
    }
}

@Preview(name = "Weekly / line-through future", showBackground = false, widthDp = 393, heightDp = 400)
@Composable
private fun StreakRowPreview_WeeklyLineThroughFuture() {
    StreakRowPreviewScaffold {
        StreakRow(
            rowModel = getPreviewRowModel(),
            isLifetimePlan = true,
            impressionTrackerViewModel = remember { PreviewStreakImpressionTrackerViewModel() },
            onDayClick = { _, _ -> },
            onPrevWeekClick = {},
            onNextWeekClick = {},
            onResetToToday = {},
            onStreakTextClick = {},
            onStreakCelebrationClick = {},
        )
    }
}
