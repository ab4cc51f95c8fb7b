/*
 * Draws the Learn tab's layout from the state passed in by its caller, inside a Scaffold whose top
 * bar shares a pinned scroll behaviour with the list. The status chooses between the content list,
 * an error message with retry, and a spinner. In the list, each section is added only when it has
 * data, and each lazy item has a stable string key. Taps are reported through the callbacks.
 * Events from navigationReselectEvents scroll the list back to its top. The file also holds the
 * category section, share button, unlock card and pill button that are reused by other Learn
 * screens.
 */
package com.fendebex.pulse.ui.learn.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarColors
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.data.model.parseobjects.learn.ContentAuthor
import com.fendebex.pulse.ui.learn.learnStringResource
import com.fendebex.pulse.ui.learn.model.CategoryRowItem
import com.fendebex.pulse.ui.learn.model.ContentRowItem
import com.fendebex.pulse.ui.learn.model.LearnViewModel
import kotlinx.coroutines.flow.Flow

/**
 * The Learn tab (written from LearnFragment's call; the search of the old screen is left out):
 * featured card, trending list, the category rows, the instructors and the unlock card, with
 * loading and error states and the introduction dialog on top.
 */
@Composable
fun LearnScreen(
    status: LearnViewModel.Status?,
    categoryRows: List<CategoryRowItem>,
    featuredItem: ContentRowItem?,
    trendingItems: List<ContentRowItem>,
    authors: List<ContentAuthor>,
    isRegistered: Boolean,
    hasPlusEntitlement: Boolean,
    showIntroductionDialog: Boolean,
    fromHomeModal: Boolean,
    onCloseClick: () -> Unit,
    onDismissIntroduction: () -> Unit,
    onContentClick: (ContentRowItem) -> Unit,
    onCategoryClick: (CategoryRowItem) -> Unit,
    onAuthorClick: (ContentAuthor) -> Unit,
    onPlusCardClick: () -> Unit,
    onSignInClick: () -> Unit,
    onTryAgainClick: () -> Unit,
    isMainActivityContext: Boolean,
    navigationReselectEvents: Flow<Unit>,
) {
    val background = getThemeColor(R.attr.neutral100)
    val textColor = getThemeColor(R.attr.neutral900)
    val subtitleColor = getThemeColor(R.attr.neutral800)
    // The same behaviour drives the top bar and is attached to the Scaffold through nestedScroll,
    // so scrolls in the list reach the bar.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
    // The list state is created here, outside the when branch, so the reselect handler can scroll
    // it.
    val listState = rememberLazyListState()
    // On a tablet, the featured card uses its tablet variant, and the author rows are also told
    // the device type.
    val isTablet = com.fendebex.pulse.ui.tracking.ui.compose.isTabletDevice()

    // A reselect of the Learn tab brings the list back to its top.
    LaunchedEffect(navigationReselectEvents) {
        // The effect is keyed on the flow instance, so passing a new Flow restarts collection.
        // Each emitted Unit calls resetScrollOnTop with the bar behaviour and the list state.
        navigationReselectEvents.collect { resetScrollOnTop(scrollBehavior, listState) }
    }

    Scaffold(
        modifier = Modifier.fillMaxSize().nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = learnStringResource(R.string.TAB_BAR_LEARN),
                variant = FendebexTopAppBarVariant.Small,
                colors = FendebexTopAppBarColors(
                    containerColor = background,
                    titleColor = textColor,
                    navigationIconColor = textColor,
                    actionColor = textColor,
                    iconContainerColor = Color.Transparent,
                    shadowColor = getThemeColor(R.attr.toolBarShadowBackgroundColor),
                ),
                scrollBehavior = scrollBehavior,
                // Outside MainActivity (the home modal or LearnActivity) the screen can be closed.
                navigationType = if (isMainActivityContext && !fromHomeModal) {
                    // Only isMainActivityContext true together with fromHomeModal false hides the
                    // navigation icon. Any other combination shows Close, which is wired to
                    // onCloseClick.
                    FendebexTopAppBarNavigationType.None
                } else {
                    FendebexTopAppBarNavigationType.Close
                },
                onNavigationClick = onCloseClick,
            )
        },
        containerColor = background,
    ) { innerPadding ->
        Box(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            contentAlignment = Alignment.Center,
        ) {
            // A null status, and any status other than SUCCESS or ERROR, falls through to the
            // spinner.
            when (status) {
                LearnViewModel.Status.SUCCESS -> LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        top = 16.dp,
                        bottom = if (isMainActivityContext) learnMainNavigationBottomContentSpacing else 16.dp,
                    ),
                    verticalArrangement = Arrangement.spacedBy(24.dp),
                ) {
                    // Every section is optional: featured is skipped when null, and trending and
                    // authors are skipped when their lists are empty. The 24dp spacing applies
                    // only between items that are present.
                    if (featuredItem != null) {
                        item(key = "featured") {
                            if (isTablet) {
                                LearnTabletFeaturedCard(
                                    item = featuredItem,
                                    titleColor = textColor,
                                    subtitleColor = subtitleColor,
                                    showAlertBadge = false,
                                    onClick = { onContentClick(featuredItem) },
                                )
                            } else {
                                // The phone card gets horizontal padding from its modifier; the
                                // tablet card is given no modifier here.
                                LearnFeaturedCard(
                                    item = featuredItem,
                                    titleColor = textColor,
                                    subtitleColor = subtitleColor,
                                    showAlertBadge = false,
                                    onClick = { onContentClick(featuredItem) },
                                    modifier = Modifier.padding(horizontal = learnScreenHorizontalPadding),
                                )
                            }
                        }
                    }
                    if (trendingItems.isNotEmpty()) {
                        item(key = "trending") {
                            Column(
                                modifier = Modifier.padding(horizontal = learnScreenHorizontalPadding),
                                verticalArrangement = Arrangement.spacedBy(16.dp),
                            ) {
                                LearnSectionHeader(
                                    title = learnStringResource(R.string.LEARN_SECTION_TRENDING),
                                    color = textColor,
                                )
                                // All trending entries sit in a plain Column inside one lazy item,
                                // so they are composed together rather than lazily.
                                trendingItems.forEach { item ->
                                    LearnHorizontalContentItem(
                                        item = item,
                                        titleColor = textColor,
                                        subtitleColor = subtitleColor,
                                        onClick = { onContentClick(item) },
                                    )
                                }
                            }
                        }
                    }
                    // The row renderer is built once, outside the items lambda. Each index then
                    // calls it with the current LazyItemScope.
                    val rowItem = ScreenIndexedItem(categoryRows, textColor, subtitleColor, onContentClick, onCategoryClick)
                    // Keys combine the index and the category objectId. For example, index 1 with
                    // objectId "x7" gives "category-1-x7", so two rows of the same category still
                    // get distinct keys.
                    items(
                        count = categoryRows.size,
                        key = ScreenIndexedKey({ index, row: CategoryRowItem -> "category-$index-${row.category.objectId}" }, categoryRows),
                        contentType = ScreenIndexedContentType(categoryRows),
                    ) { index -> rowItem(this, index) }
                    if (authors.isNotEmpty()) {
                        item(key = "authors-header") {
                            LearnSectionHeader(
                                title = learnStringResource(R.string.LEARN_SECTION_INSTRUCTORS),
                                color = textColor,
                                modifier = Modifier.padding(horizontal = learnScreenHorizontalPadding),
                            )
                        }
                        val authorItem = AuthorsIndexedItem(authors, textColor, subtitleColor, isTablet, onAuthorClick)
                        // An author with a null objectId falls back to its index; at index 3 the
                        // key becomes "author-3".
                        items(count = authors.size, key = { "author-${authors[it].objectId ?: it}" }) { index ->
                            Box(modifier = Modifier.padding(horizontal = learnScreenHorizontalPadding)) {
                                // Inside the Box lambda the receiver is BoxScope, so the items
                                // lambda's LazyItemScope is passed explicitly with this@items.
                                authorItem(this@items, index)
                            }
                        }
                    }
                    // The card appears only without Plus, and always as locked, so its unlock
                    // button is shown. The login link is shown only when the user is not
                    // registered.
                    if (!hasPlusEntitlement) {
                        item(key = "unlock") {
                            LearnUnlockCard(
                                isLocked = true,
                                titleColor = textColor,
                                textColor = subtitleColor,
                                cardColor = getThemeColor(R.attr.neutral200),
                                onUnlockClick = onPlusCardClick,
                                onLoginClick = onSignInClick,
                                showLogin = !isRegistered,
                                modifier = Modifier.padding(horizontal = learnScreenHorizontalPadding),
                            )
                        }
                    }
                }
                // The ERROR status always shows the no-internet message with a retry button that
                // calls onTryAgainClick.
                LearnViewModel.Status.ERROR -> Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    modifier = Modifier.padding(learnScreenHorizontalPadding),
                ) {
                    Text(
                        text = learnStringResource(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET),
                        color = textColor,
                        style = FendebexTypography.bodyLarge,
                    )
                    LearnPillButton(
                        text = learnStringResource(R.string.GENERAL_ALERT_TITLE_TRY_AGAIN),
                        containerColor = getThemeColor(R.attr.defaultHighlightColor),
                        contentColor = Color.White,
                        onClick = onTryAgainClick,
                    )
                }
                else -> CircularProgressIndicator(color = getThemeColor(R.attr.defaultHighlightColor))
            }
        }
    }

    // The dialog is composed apart from the status branch, so it can appear over the spinner, the
    // error or the list.
    if (showIntroductionDialog) {
        LearnIntroductionDialog(onDoneClick = onDismissIntroduction)
    }
}

/**
 * One category row of the Learn tab: its header (tapping it opens the category) above its content,
 * as a horizontal strip of cards or as a list of rows.
 */
@Composable
fun LearnCategorySection(
    row: CategoryRowItem,
    horizontalContent: Boolean,
    textColor: Color,
    subtitleColor: Color,
    onContentClick: (ContentRowItem) -> Unit,
    onCategoryClick: (CategoryRowItem) -> Unit,
) {
    // A null content list becomes empty; the header is still drawn.
    val items: List<ContentRowItem> = row.contentRowItems.orEmpty()
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // highlight is null when showSeeAll is false, which hides the See all text. The header's
        // onClick still calls onCategoryClick in both cases.
        LearnSectionHeader(
            title = row.titleText,
            color = textColor,
            modifier = Modifier.padding(horizontal = learnScreenHorizontalPadding),
            highlight = if (row.showSeeAll) learnStringResource(R.string.LEARN_HEADER_SECTION_ACTION_SEE_ALL) else null,
            onClick = { onCategoryClick(row) },
        )
        if (horizontalContent) {
            // One height value is computed from the whole item list and passed to every card in
            // the strip.
            val cardHeight = rememberLearnHorizontalCardHeight(items)
            val cardItem = CategoryIndexedItem(items, textColor, subtitleColor, onContentClick, cardHeight)
            LazyRow(
                contentPadding = PaddingValues(horizontal = learnScreenHorizontalPadding),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // The LazyRow composes cards as they scroll into view. It sets no keys, so items
                // are identified by position.
                items(count = items.size) { index -> cardItem(this, index) }
            }
        } else {
            // The vertical variant composes every item at once in a plain Column.
            Column(
                modifier = Modifier.padding(horizontal = learnScreenHorizontalPadding),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                items.forEach { item ->
                    LearnHorizontalContentItem(
                        item = item,
                        titleColor = textColor,
                        subtitleColor = subtitleColor,
                        onClick = { onContentClick(item) },
                    )
                }
            }
        }
    }
}

/** The share button under a video's or an article's text. */
@Composable
fun LearnShareButton(
    backgroundColor: Color,
    contentColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The Share label is fixed; only the colours, click handler and modifier vary.
    LearnPillButton(
        text = learnStringResource(R.string.GENERAL_ACTION_SHARE),
        containerColor = backgroundColor,
        contentColor = contentColor,
        onClick = onClick,
        modifier = modifier,
    )
}

/**
 * The card offering Plus for locked content; a user not logged in is also offered the login.
 */
@Composable
fun LearnUnlockCard(
    isLocked: Boolean,
    titleColor: Color,
    textColor: Color,
    cardColor: Color,
    onUnlockClick: () -> Unit,
    onLoginClick: () -> Unit,
    modifier: Modifier = Modifier,
    showLogin: Boolean = true,
) {
    // Drawing the background with learnCardShape gives the card its rounded outline. The padding
    // comes after it, so the content is inset inside the colour.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(cardColor, learnCardShape)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = learnStringResource(R.string.SUBSCRIBE_PLUS_UNLOCK_ALL_BEST_FEATURES),
            color = titleColor,
            style = FendebexTypography.bodyLarge.copy(fontWeight = FontWeight.Bold, fontSize = 16.sp),
        )
        // With isLocked false the unlock button is left out, leaving the title and, if shown, the
        // login link.
        if (isLocked) {
            LearnPillButton(
                text = learnStringResource(R.string.DIALOG_BUTTON_UNLOCK_WITH_PLUS),
                containerColor = getThemeColor(R.attr.defaultHighlightColor),
                contentColor = Color.White,
                onClick = onUnlockClick,
            )
        }
        // showLogin defaults to true; LearnScreen passes !isRegistered.
        if (showLogin) {
            Text(
                text = learnStringResource(R.string.MAIN_SETTINGS_MENU_ITEM_LOGIN_REGISTER),
                color = textColor,
                style = FendebexTypography.bodyLarge,
                modifier = Modifier.clickable(onClick = onLoginClick).padding(8.dp),
            )
        }
    }
}

@Composable
private fun LearnPillButton(
    text: String,
    containerColor: Color,
    contentColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // RoundedCornerShape(50) uses 50 percent of the smaller side as the corner radius, which gives
    // fully round ends. The padding comes after clickable, so the whole pill responds to taps.
    Box(
        modifier = modifier
            .background(containerColor, RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .padding(horizontal = 24.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, color = contentColor, style = FendebexTypography.bodyLarge.copy(fontWeight = FontWeight.Bold))
    }
}
