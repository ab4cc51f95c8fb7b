/*
 * Renders a scrollable settings page of acknowledgement text: a top app bar with back navigation
 * above a lazy column of text items. HallOfFameScreen chooses the list's bottom padding and
 * creates one pinned scroll behavior shared by the Scaffold and the top bar. It then emits the
 * items in a fixed order through two private text composables. Both composables use the same
 * caption-sized body style, whose font size spDimensionResource reads from a dimension resource.
 * Two previews render the screen in light and night mode.
 */
package com.fendebex.pulse.ui.settings.app.halloffame

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTopAppBarDefaults
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.fendebexSettingsScreenColors
import com.fendebex.commons.ui.fendebexScaffoldContentWindowInsets
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding

/**
 * Fixed bottom padding used only when showBottomNavigation is true, in place of the navigation-bar
 * inset calculation below.
 */
private val MainNavigationBottomContentPadding = 72.dp

/**
 * Hall of Fame screen inside the app settings flow.
 */
@Composable
fun HallOfFameScreen(
    onBackClick: () -> Unit,
    showBottomNavigation: Boolean = false,
) {
    val colors = fendebexSettingsScreenColors()
    // Theme color from the neutral300 attribute, used only as the top bar's scrolled container
    // color; all other bar colors come from the settings palette.
    val topBarContainerColor = FendebexTopAppBarDefaults.themeColor(R.attr.neutral300)
    val density = LocalDensity.current
    // With bottom navigation, the padding is a flat 72dp and the system inset is ignored. Without
    // it, the padding is the navigation bar's bottom inset plus 20dp. For example, a 48px inset at
    // density 2.0 gives 24dp + 20dp = 44dp.
    val bottomContentPadding = if (showBottomNavigation) {
        MainNavigationBottomContentPadding
    } else {
        // getBottom returns pixels, so the density scope is needed for toDp before the dp
        // addition.
        with(density) {
            WindowInsets
                .navigationBars
                .getBottom(density)
                .toDp()
        } + 20.dp
    }
    // The same behavior instance goes to the nestedScroll modifier and to the top bar. List
    // scrolling therefore updates the remembered bar state, and the bar switches to
    // scrolledContainerColor. Because the behavior is pinned, the bar stays in place instead of
    // collapsing.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())

    // The paddingValues passed to the content include the top bar height and the insets from
    // fendebexScaffoldContentWindowInsets. The list applies them as outer padding, and its
    // background is set before that padding so the color also fills the padded area.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = stringResource(R.string.APP_SETTINGS_MENU_ITEM_HALL_OF_FAME),
                variant = FendebexTopAppBarVariant.Small,
                colors = colors.topAppBarColors().copy(scrolledContainerColor = topBarContainerColor),
                scrollBehavior = scrollBehavior,
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onBackClick,
            )
        },
        containerColor = colors.backgroundColor,
        contentWindowInsets = fendebexScaffoldContentWindowInsets(),
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.backgroundColor)
                .padding(paddingValues)
                .fendebexHorizontalSafeAreaPadding(),
            contentPadding = PaddingValues(
                start = 16.dp,
                top = 0.dp,
                end = 16.dp,
                bottom = bottomContentPadding,
            ),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            // Items render in the order declared, 18dp apart. The bottom value is applied as
            // contentPadding inside the scrolling area, so the last item can scroll clear of the
            // bottom region instead of being clipped.
            item {
                HallOfFameParagraph(
                    text = stringResource(R.string.HALL_OF_FAME_INTRO_BODY),
                    color = colors.subtitleColor,
                )
            }

            // For resource-based titles a ":" is appended here. Literal-name titles further down
            // carry the colon inside the literal itself.
            item {
                HallOfFameContribution(
                    title = stringResource(R.string.HALL_OF_FAME_USERS_HEADER) + ":",
                    text = stringResource(R.string.HALL_OF_FAME_USERS_THANKS),
                    color = colors.subtitleColor,
                )
            }

            item {
                HallOfFameContribution(
                    title = stringResource(R.string.HALL_OF_FAME_CURRENT_TEAM_HEADER) + ":",
                    text = stringResource(R.string.HALL_OF_FAME_TEAM_APPRECIATION),
                    color = colors.subtitleColor,
                )
            }

            item {
                HallOfFameContribution(
                    title = stringResource(R.string.HALL_OF_FAME_CONTRIBUTORS_ALL_INVESTORS) + ":",
                    text = stringResource(R.string.HALL_OF_FAME_CONTRIBUTION_ALL_INVESTORS),
                    color = colors.subtitleColor,
                )
            }

            item {
                HallOfFameContribution(
                    title = "Alex Sample:",
                    text = stringResource(R.string.HALL_OF_FAME_CONTRIBUTION_COFOUNDER_ENG_LEAD),
                    color = colors.subtitleColor,
                )
            }

            item {
                HallOfFameContribution(
                    title = "Robin Example:",
                    text = stringResource(R.string.HALL_OF_FAME_CONTRIBUTION_IDEA_EARLY_BELIEF),
                    color = colors.subtitleColor,
                )
            }

            // The title comes entirely from a format resource filled with three positional
            // arguments. No ":" is appended here, so any separator must come from the resource
            // text.
            item {
                HallOfFameContribution(
                    title = stringResource(
                        R.string.HALL_OF_FAME_CONTRIBUTORS_BRINC,
                        "Casey Demo",
                        "Jordan Testperson",
                        "Brinc",
                    ),
                    text = stringResource(R.string.HALL_OF_FAME_CONTRIBUTION_FIRST_INVESTMENT_MENTORSHIP),
                    color = colors.subtitleColor,
                )
            }

            item {
                HallOfFameContribution(
                    title = "Taylor Placeholder:",
                    text = stringResource(R.string.HALL_OF_FAME_CONTRIBUTION_CUSTOMER_SUPPORT_TESTING_INSIGHTS),
                    color = colors.subtitleColor,
                )
            }

            item {
                HallOfFameContribution(
                    title = "Morgan Mock:",
                    text = stringResource(R.string.HALL_OF_FAME_CONTRIBUTION_ORIGINAL_DESIGN_UI),
                    color = colors.subtitleColor,
                )
            }

            item {
                HallOfFameContribution(
                    title = "Jamie Fictive:",
                    text = stringResource(R.string.HALL_OF_FAME_CONTRIBUTION_CLICK_TRACK_CONCEPT),
                    color = colors.subtitleColor,
                )
            }

            item {
                HallOfFameContribution(
                    title = "Riley Invented:",
                    text = stringResource(R.string.HALL_OF_FAME_CONTRIBUTION_ACCESSIBILITY_FEATURES),
                    color = colors.subtitleColor,
                )
            }

            item {
                HallOfFameContribution(
                    title = "Quinn Madeup:",
                    text = stringResource(R.string.HALL_OF_FAME_CONTRIBUTION_PDF_EXPORT_CUSTOM_SOUNDS),
                    color = colors.subtitleColor,
                )
            }

            // The closing paragraph is a format resource filled with one name argument, rendered
            // without a bold title.
            item {
                HallOfFameParagraph(
                    text = stringResource(R.string.HALL_OF_FAME_CLOSING_MESSAGE, "Drew Imaginary"),
                    color = colors.subtitleColor,
                )
            }
        }
    }
}

/**
 * Plain paragraph with the same caption-size, normal-weight style as contributions, so paragraphs
 * and contributions differ only in the bold title.
 */
@Composable
private fun HallOfFameParagraph(
    text: String,
    color: Color,
) {
    Text(
        text = text,
        color = color,
        style = FendebexTypography.body.copy(
            fontSize = spDimensionResource(R.dimen.text_size_caption_material),
            fontWeight = FontWeight.Normal,
        ),
    )
}

@Composable
private fun HallOfFameContribution(
    title: String,
    text: String,
    color: Color,
) {
    // Only the title falls inside the bold span; a single space and the body text follow in the
    // inherited style. For example, title "Users:" and text "thanks" render as bold "Users:" then
    // " thanks".
    val annotated = buildAnnotatedString {
        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
            append(title)
        }
        append(" ")
        append(text)
    }
    // The color applies to the whole annotated string. The span overrides only font weight, so the
    // style's Normal weight governs everything outside the title.
    Text(
        text = annotated,
        color = color,
        style = FendebexTypography.body.copy(
            fontSize = spDimensionResource(R.dimen.text_size_caption_material),
            fontWeight = FontWeight.Normal,
        ),
    )
}

/**
 * Resources.getDimension returns pixels already scaled by density (and by font scale for sp
 * dimensions), and toSp divides that scaling back out. For example, a 12sp dimension at density
 * 2.0 and font scale 1.0 gives 24px, which converts back to 12.sp. The value is recomputed on each
 * composition rather than remembered.
 */
@Composable
private fun spDimensionResource(id: Int) = with(LocalDensity.current) {
    LocalContext.current.resources.getDimension(id).toSp()
}

/**
 * Uses the default showBottomNavigation = false, so the preview takes the inset-plus-20dp padding
 * path.
 */
@Preview(showBackground = true, name = "Hall of Fame Light", locale = "en")
@Composable
private fun HallOfFameScreenLightPreview() {
    HallOfFameScreen(onBackClick = {})
}

/**
 * Same call as the light preview; only uiMode differs, set to night so the theme's dark colors are
 * resolved.
 */
@Preview(
    showBackground = true,
    name = "Hall of Fame Dark",
    locale = "en",
    uiMode = Configuration.UI_MODE_NIGHT_YES,
)
@Composable
private fun HallOfFameScreenDarkPreview() {
    HallOfFameScreen(onBackClick = {})
}
