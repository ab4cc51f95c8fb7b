/*
 * Renders a user profile settings screen as one scrolling list: a header with photo, name, email
 * and badge, then at most one animated banner, then ordered preference rows and a separate group
 * of account action rows. UserProfileScreen splits uiState.preferences into those two groups and
 * builds the LazyColumn content once per change of its inputs. The header, banner and row
 * composables only draw what they are given and report clicks back through the callbacks. The one
 * piece of local state is whether the photo options popup is open, and it lives in the header row.
 * The two previews build fixed states and force light or dark night mode.
 */
package com.fendebex.pulse.ui.user.profile

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.CompositionLocalProvider
import com.fendebex.commons.R
import com.fendebex.commons.ui.AnchoredAction
import com.fendebex.commons.ui.AnchoredActionPopup
import com.fendebex.commons.ui.GeneralInScreenPopup
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.settings.compose.SettingsActionRow
import com.fendebex.pulse.ui.settings.compose.SettingsRowCornerStyle
import com.fendebex.pulse.ui.settings.navigation.settingsNavigationBarInsets
import com.fendebex.pulse.ui.user.compose.UserSettingsSmallTopAppBarScaffold

/**
 * Used by all four parts of the banner transition, the slide and fade on both the entering and the
 * leaving side, so they start and finish together.
 */
private const val USER_PROFILE_BANNER_ANIMATION_DURATION_MS = 280

/**
 * Declaration order matters, because the banner transition compares ordinals to pick its slide
 * direction.
 */
private enum class UserProfileBannerType {
    EMAIL_VERIFICATION,
    PROFILE_COMPLETION,
}

/**
 * This list sets both which preference types appear in the settings group and the order they
 * appear in. Types missing from both lists here are never shown.
 */
private val USER_PROFILE_SETTINGS_TYPES = listOf(
    UserProfilePreferenceType.NAME,
    UserProfilePreferenceType.EMAIL,
    UserProfilePreferenceType.PASSWORD,
    UserProfilePreferenceType.MUSIC_STYLE,
    UserProfilePreferenceType.SKILL_LEVEL,
    UserProfilePreferenceType.BIRTHDAY,
    UserProfilePreferenceType.GENDER,
    UserProfilePreferenceType.COUNTRY,
    UserProfilePreferenceType.SUBSCRIPTION,
)

/**
 * This list sets which types and in what order make up the account action group, which is drawn
 * after a gap and with highlight-colored titles.
 */
private val USER_PROFILE_ACCOUNT_ACTION_TYPES = listOf(
    UserProfilePreferenceType.LOG_OUT,
    UserProfilePreferenceType.DELETE_ACCOUNT,
)

/**
 * The preference lists are derived from uiState on every composition. Each callback defaults to a
 * no-op, apart from onProfileImageClick, whose default opens the photo options at once.
 */
@Composable
fun UserProfileScreen(
    uiState: UserProfileUiState,
    onBackClick: () -> Unit,
    onResendEmailClick: () -> Unit = {},
    onCompleteProfileClick: () -> Unit = {},
    onProfileImageClick: (() -> Unit) -> Unit = { showImageOptions -> showImageOptions() },
    onImageActionSelected: (UserProfileImageAction) -> Unit = {},
    onPreferenceClick: (UserProfilePreferenceType) -> Unit = {},
) {
    // Several colors are used under other names further down. rowBackgroundColor tints the empty
    // photo, and rowHighlightColor is both the unverified-email accent and the title color of the
    // account action rows.
    val titleColor = getThemeColor(R.attr.neutral100)
    val contentBackgroundColor = getThemeColor(R.attr.neutral200)
    val backIconColor = getThemeColor(R.attr.neutral300)
    val navTextColor = getThemeColor(R.attr.SBTextColor)
    val secondaryTextColor = getThemeColor(R.attr.neutral800)
    val accentTextColor = getThemeColor(R.attr.defaultHighlightColor)
    val rowBackgroundColor = getThemeColor(R.attr.neutral900)
    val rowHighlightColor = getThemeColor(R.attr.rareRed500)
    val bannerButtonColor = colorResource(R.color.Primary500)
    val localDensity = LocalDensity.current
    // The bottom inset arrives in pixels, is converted to dp with the current density, and then
    // 20dp is added. For example, 48px at density 2 gives 24dp, so the padding is 44dp.
    val navigationBarPadding =
        localDensity.run { settingsNavigationBarInsets().getBottom(this).toDp() } +
            20.dp
    // Decides between a real banner item and an empty placeholder item in the list.
    val shouldShowBannerInset = uiState.shouldShowEmailVerificationBanner ||
        uiState.shouldShowProfileCompletionBanner
    // Hidden rows are dropped, and the rest are ordered by their position in
    // USER_PROFILE_SETTINGS_TYPES, whatever order uiState gives. For example, [COUNTRY, LOG_OUT,
    // NAME] gives [NAME, COUNTRY] here and [LOG_OUT] below. Each visible type may occur only once,
    // because the type is also the row's LazyColumn key, and a LazyColumn rejects duplicate keys.
    val accountSettingsPreferences = uiState.preferences
        .filter { it.isVisible && it.type in USER_PROFILE_SETTINGS_TYPES }
        .sortedBy { USER_PROFILE_SETTINGS_TYPES.indexOf(it.type) }
    // Works the same way as the settings group, using the action type list.
    val accountActionPreferences = uiState.preferences
        .filter { it.isVisible && it.type in USER_PROFILE_ACCOUNT_ACTION_TYPES }
        .sortedBy { USER_PROFILE_ACCOUNT_ACTION_TYPES.indexOf(it.type) }
    val screenTitle = stringResource(R.string.USER_SETTINGS_NAVTITLE)
    // The list content lambda is rebuilt only when one of these keys changes. Any new value it
    // captures must be added to the key list, or the list keeps showing the stale one.
    val headerLazyContent: LazyListScope.() -> Unit = remember(
        uiState,
        navTextColor,
        secondaryTextColor,
        rowBackgroundColor,
        rowHighlightColor,
        onProfileImageClick,
        onImageActionSelected,
        shouldShowBannerInset,
        contentBackgroundColor,
        bannerButtonColor,
        onResendEmailClick,
        onCompleteProfileClick,
        accountSettingsPreferences,
        onPreferenceClick,
        accountActionPreferences,
    ) {
        {
            // The header is always item 0.
            item {
                UserProfileHeaderRow(
                    state = uiState,
                    nameColor = navTextColor,
                    secondaryTextColor = secondaryTextColor,
                    emptyPhotoTintColor = rowBackgroundColor,
                    accentColor = rowHighlightColor,
                    onProfileImageClick = onProfileImageClick,
                    onImageActionSelected = onImageActionSelected,
                )
            }

            // Exactly one item fills the banner slot either way, so the preference rows always
            // start at list index 2.
            if (shouldShowBannerInset) {
                item {
                    UserProfileBanners(
                        state = uiState,
                        backgroundColor = contentBackgroundColor,
                        titleColor = navTextColor,
                        subtitleColor = secondaryTextColor,
                        buttonColor = bannerButtonColor,
                        onResendEmailClick = onResendEmailClick,
                        onCompleteProfileClick = onCompleteProfileClick,
                    )
                }
            } else {
                // This empty placeholder has no height, but it is still spaced by the 2dp spacedBy
                // gap like any other item.
                item { }
            }

            // The index is counted inside this group only, so the first and last settings rows get
            // the top and bottom corner shapes whatever comes before them.
            itemsIndexed(
                items = accountSettingsPreferences,
                key = { _, preference -> preference.type },
            ) { index, preference ->
                UserProfilePreferenceItem(
                    index = index,
                    preference = preference,
                    allPreferences = accountSettingsPreferences,
                    backgroundColor = contentBackgroundColor,
                    titleColor = navTextColor,
                    valueColor = secondaryTextColor,
                    onPreferenceClick = onPreferenceClick,
                )
            }

            // When both actions are hidden, neither the gap item nor the group is emitted.
            if (accountActionPreferences.isNotEmpty()) {
                // This empty item separates the action group from the settings group. With
                // spacedBy it adds a second 2dp gap between the two groups.
                item { }

                // No valueColor is passed, so the subtitle color falls back to the highlight title
                // color.
                itemsIndexed(
                    items = accountActionPreferences,
                    key = { _, preference -> preference.type },
                ) { index, preference ->
                    UserProfilePreferenceItem(
                        index = index,
                        preference = preference,
                        allPreferences = accountActionPreferences,
                        backgroundColor = contentBackgroundColor,
                        titleColor = rowHighlightColor,
                        onPreferenceClick = onPreferenceClick,
                    )
                }
            }
        }
    }

    // The Column is painted with titleColor before the scaffold padding is applied, so the area
    // under the top bar padding is filled too.
    UserSettingsSmallTopAppBarScaffold(
        title = screenTitle,
        containerColor = titleColor,
        navigationIconContentColor = backIconColor,
        titleContentColor = navTextColor,
        actionIconContentColor = accentTextColor,
        onBackClick = onBackClick,
    ) { scaffoldPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(titleColor)
                .padding(scaffoldPadding),
            verticalArrangement = Arrangement.Top,
        ) {
            // The bottom content padding lets the last row scroll clear of the navigation bar
            // instead of being clipped by it.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .fendebexHorizontalSafeAreaPadding(),
                contentPadding = PaddingValues(bottom = navigationBarPadding),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                content = headerLazyContent,
            )
        }
    }
}

/** One preference or account action row; its corners follow its place in [allPreferences]. */
@Composable
private fun UserProfilePreferenceItem(
    index: Int,
    preference: UserProfilePreferenceUiState,
    allPreferences: List<UserProfilePreferenceUiState>,
    backgroundColor: Color,
    titleColor: Color,
    valueColor: Color = titleColor,
    onPreferenceClick: (UserProfilePreferenceType) -> Unit,
) {
    // Remembering the click lambda with these keys hands the row the same instance across
    // recompositions until the callback or the preference changes.
    val onClick = remember(onPreferenceClick, preference) { { onPreferenceClick(preference.type) } }
    SettingsActionRow(
        titleRes = preference.titleRes,
        subtitle = preference.subtitle,
        backgroundColor = backgroundColor,
        titleColor = titleColor,
        subtitleColor = valueColor,
        iconTint = Color.Unspecified,
        cornerStyle = getProfilePreferenceCornerStyle(index, allPreferences.lastIndex),
        onClick = onClick,
    )
}

/**
 * Draws the single banner chosen from the state flags and animates between the banners when the
 * choice changes.
 */
@Composable
private fun UserProfileBanners(
    state: UserProfileUiState,
    backgroundColor: Color,
    titleColor: Color,
    subtitleColor: Color,
    buttonColor: Color,
    onResendEmailClick: () -> Unit,
    onCompleteProfileClick: () -> Unit,
) {
    // Email verification wins when both flags are set. When neither flag is set, the composable
    // returns early and emits nothing, although the caller only calls it when a flag is set.
    val bannerType = when {
        state.shouldShowEmailVerificationBanner -> UserProfileBannerType.EMAIL_VERIFICATION
        state.shouldShowProfileCompletionBanner -> UserProfileBannerType.PROFILE_COMPLETION
        else -> return
    }
    // The same value is used above and below, so the banner sits evenly in its list item.
    val bannerTopPadding = 26.dp

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(R.dimen.spacing_16dp))
            .padding(top = bannerTopPadding, bottom = bannerTopPadding),
        verticalArrangement = Arrangement.Top,
    ) {
        // Only a change of bannerType starts a transition, while changes to titles or colors
        // recompose the current banner in place.
        AnimatedContent(
            targetState = bannerType,
            transitionSpec = remember {
                {
                    // Going from EMAIL_VERIFICATION (0) to PROFILE_COMPLETION (1) gives direction
                    // 1. The new banner slides in from the right at +fullWidth while the old one
                    // leaves to the left at -fullWidth. The reverse change mirrors this.
                    val direction = if (targetState.ordinal > initialState.ordinal) 1 else -1
                    slideInHorizontally(
                        animationSpec = tween(durationMillis = USER_PROFILE_BANNER_ANIMATION_DURATION_MS),
                        initialOffsetX = { fullWidth -> direction * fullWidth },
                    ) + fadeIn(
                        animationSpec = tween(durationMillis = USER_PROFILE_BANNER_ANIMATION_DURATION_MS),
                    ) togetherWith slideOutHorizontally(
                        animationSpec = tween(durationMillis = USER_PROFILE_BANNER_ANIMATION_DURATION_MS),
                        targetOffsetX = { fullWidth -> -direction * fullWidth },
                    ) + fadeOut(
                        animationSpec = tween(durationMillis = USER_PROFILE_BANNER_ANIMATION_DURATION_MS),
                    )
                }
            },
            label = "User profile banner transition",
        ) { targetType ->
            when (targetType) {
                // All of this banner's text comes from string resources, and its button sends the
                // user to onResendEmailClick.
                UserProfileBannerType.EMAIL_VERIFICATION -> GeneralInScreenPopup(
                    iconRes = com.fendebex.pulse.R.drawable.ic_popup_verification,
                    title = stringResource(R.string.USER_PROFILE_VERIFICATION_REQUIRED_TITLE),
                    description = stringResource(R.string.USER_PROFILE_VERIFICATION_REQUIRED_SUBTITLE),
                    primaryButtonText = stringResource(R.string.USER_PROFILE_RESEND_EMAIL_TITLE),
                    onPrimaryClick = onResendEmailClick,
                    backgroundColor = backgroundColor,
                    titleColor = titleColor,
                    descriptionColor = subtitleColor,
                    primaryButtonColor = buttonColor,
                )

                // The title is taken from the state as given, for example "Profile 80% Complete",
                // while the other texts are resources.
                UserProfileBannerType.PROFILE_COMPLETION -> GeneralInScreenPopup(
                    iconRes = com.fendebex.pulse.R.drawable.ic_popup_complete_profile,
                    title = state.profileCompletionTitle,
                    description = stringResource(R.string.USER_PROFILE_COMPLETE_SUBTITLE),
                    primaryButtonText = stringResource(R.string.USER_PROFILE_ENTER_DETAILS_TITLE),
                    onPrimaryClick = onCompleteProfileClick,
                    backgroundColor = backgroundColor,
                    titleColor = titleColor,
                    descriptionColor = subtitleColor,
                    primaryButtonColor = buttonColor,
                )
            }
        }
    }
}

/**
 * Shows the photo button with its options popup next to four stacked info lines. Popup visibility
 * is kept here and not in uiState.
 */
@Composable
private fun UserProfileHeaderRow(
    state: UserProfileUiState,
    nameColor: Color,
    secondaryTextColor: Color,
    emptyPhotoTintColor: Color,
    accentColor: Color,
    onProfileImageClick: (() -> Unit) -> Unit,
    onImageActionSelected: (UserProfileImageAction) -> Unit,
) {
    // Plain remember means this flag lasts only while the header item stays composed.
    var isImageOptionsExpanded by remember { mutableStateOf(false) }
    val horizontalPadding = dimensionResource(R.dimen.spacing_16dp)
    // The caller gets a function that opens the popup. The caller may run it, defer it or skip it,
    // and the screen's default runs it at once.
    val onImageOptionsClick = remember(onProfileImageClick) {
        { onProfileImageClick { isImageOptionsExpanded = true } }
    }
    // Remembered without keys, because it only writes local state.
    val onImageOptionsDismiss = remember { { isImageOptionsExpanded = false } }
    // Closes the popup first, then forwards the chosen action, so the popup is already hidden
    // whatever the callback does.
    val onImageActionClick = remember(onImageActionSelected) {
        { action: UserProfileImageAction ->
            isImageOptionsExpanded = false
            onImageActionSelected(action)
        }
    }
    // The size is applied before clip and clickable, so the touch target and its ripple are the
    // same 92dp circle. Both image branches share this modifier.
    val updateImageButtonModifier = Modifier
        .size(92.dp)
        .clip(CircleShape)
        .clickable(onClick = onImageOptionsClick)

    // The row's horizontal padding matches the 16dp spacing used by the banners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The photo and its popup share this Box.
        Box {
            // Crop scales the bitmap to fill the square before it is clipped to the circle, so
            // photos that are not square are cut rather than letterboxed.
            if (state.profileImageBitmap != null) {
                Image(
                    bitmap = state.profileImageBitmap.asImageBitmap(),
                    contentDescription = null,
                    modifier = updateImageButtonModifier,
                    contentScale = ContentScale.Crop,
                )
            } else {
                // The fallback icon is tinted with the color passed in as emptyPhotoTintColor.
                Image(
                    painter = painterResource(com.fendebex.pulse.R.drawable.ic_user_profile_no_space),
                    contentDescription = null,
                    modifier = updateImageButtonModifier,
                    colorFilter = ColorFilter.tint(emptyPhotoTintColor),
                )
            }

            // The popup always takes part in composition, and showPopup alone controls whether it
            // is visible.
            UserProfileImageOptionsPopup(
                showPopup = isImageOptionsExpanded,
                hasProfileImage = state.hasProfileImage,
                onDismiss = onImageOptionsDismiss,
                onActionSelected = onImageActionClick,
            )
        }

        // Fixed 14dp gap between the photo and the text column.
        Spacer(modifier = Modifier.width(14.dp))

        // The column is as tall as the photo, and SpaceBetween spreads its four lines so the first
        // touches the top and the badge touches the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .height(92.dp),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            // A long name is cut to one line with an ellipsis, so it cannot push the other lines
            // out of the 92dp column.
            Text(
                text = state.completeName,
                style = FendebexTypography.titleLargeNormal,
                color = nameColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )

            // The verification suffix is shown only when isEmailVerified is false.
            EmailVerificationLine(
                emailText = state.email,
                isVerified = state.isEmailVerified,
                textColor = secondaryTextColor,
                accentColor = accentColor,
            )

            // The joined text is shown exactly as the state supplies it, capped at one line.
            Text(
                text = state.joinedDate,
                style = FendebexTypography.bodySmall,
                color = secondaryTextColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )

            // The badge resource comes from the state and is drawn at a fixed 39 by 24dp.
            Image(
                painter = painterResource(state.subscriptionStatusIconRes),
                contentDescription = null,
                modifier = Modifier.size(width = 39.dp, height = 24.dp),
            )
        }
    }
}

/**
 * Builds the photo action list and passes it to AnchoredActionPopup.
 */
@Composable
private fun UserProfileImageOptionsPopup(
    showPopup: Boolean,
    hasProfileImage: Boolean,
    onDismiss: () -> Unit,
    onActionSelected: (UserProfileImageAction) -> Unit,
) {
    // The list is rebuilt only when hasProfileImage changes. It holds two actions without a photo
    // and three with one.
    val actions = remember(hasProfileImage) {
        buildList {
            // Take and choose always come first, in this order.
            add(
                AnchoredAction(
                    action = UserProfileImageAction.TAKE_PHOTO,
                    iconRes = com.fendebex.pulse.R.drawable.ic_popup_window_camera,
                    titleRes = R.string.LIBRARY_CREATE_SETLIST_ACTIONSHEET_BUTTON_TAKE_PHOTO,
                ),
            )
            // The choose action uses a string resource from a different group than the take
            // action's title.
            add(
                AnchoredAction(
                    action = UserProfileImageAction.CHOOSE_PHOTO,
                    iconRes = com.fendebex.pulse.R.drawable.ic_popup_window_gallery,
                    titleRes = R.string.USER_SETTINGS_PICTURE_ACTIONSHEET_CHOOSE_PHOTO,
                ),
            )
            // Remove is offered only when a photo exists, and it is the only action marked
            // destructive.
            if (hasProfileImage) {
                add(
                    AnchoredAction(
                        action = UserProfileImageAction.REMOVE_PHOTO,
                        iconRes = com.fendebex.pulse.R.drawable.ic_popup_window_remove,
                        titleRes = R.string.REMOVE_CURRENT_PHOTO_ACTION,
                        destructive = true,
                    ),
                )
            }
        }
    }

    // Dismiss requests and action clicks are passed straight through to the header's handlers.
    AnchoredActionPopup(
        visible = showPopup,
        actions = actions,
        onDismissRequest = onDismiss,
        onActionClick = onActionSelected,
    )
}

/**
 * Draws the email on one line, adding a verify suffix after it when the address is unverified.
 */
@Composable
private fun EmailVerificationLine(
    emailText: String,
    isVerified: Boolean,
    textColor: Color,
    accentColor: Color,
) {
    // Both branches use this one style, so the email looks the same with or without the suffix.
    val bodyStyle = FendebexTypography.bodySmall

    // A verified email is a single ellipsized Text with no Row around it.
    if (isVerified) {
        Text(
            text = emailText,
            style = bodyStyle,
            color = textColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    } else {
        // The Row spans the full width, so the weighted email can use whatever space the suffix
        // leaves.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The suffix has no weight, so it is measured first. The email then gets the rest of
            // the width, and with fill = false it takes only its natural width. A short address
            // sits right next to the suffix, and a long one ellipsizes while the suffix stays
            // visible.
            Text(
                text = emailText,
                modifier = Modifier.weight(weight = 1f, fill = false),
                style = bodyStyle,
                color = textColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The suffix is built by concatenating the localized text inside parentheses, and any
            // overflow is clipped rather than ellipsized.
            Text(
                text = " (" + stringResource(R.string.USER_SETUP_ALERT_TITLE_VERIFY_EMAIL_ADDRESS) + ")",
                style = bodyStyle,
                color = accentColor,
                maxLines = 1,
                overflow = TextOverflow.Clip,
            )
        }
    }
}

/**
 * Picks corner shapes from a row's position within its group. For lastIndex 2, index 0 gives TOP,
 * 1 gives CENTER and 2 gives BOTTOM. For a group of one, lastIndex is 0, which gives SINGLE.
 */
internal fun getProfilePreferenceCornerStyle(
    index: Int,
    lastIndex: Int,
): SettingsRowCornerStyle {
    return when {
        // This check comes first so that a lone row gets SINGLE and not TOP.
        lastIndex == 0 -> SettingsRowCornerStyle.SINGLE
        index == 0 -> SettingsRowCornerStyle.TOP
        index == lastIndex -> SettingsRowCornerStyle.BOTTOM
        else -> SettingsRowCornerStyle.CENTER
    }
}

/**
 * The light preview shows an unverified free user with the email verification banner.
 */
@Preview(showBackground = true)
@Composable
private fun UserProfileScreenLightPreview() {
    UserProfileScreenPreview(
        isLightTheme = true,
        state = userProfilePreviewState(
            hasPlusEntitlement = false,
            isEmailVerified = false,
            shouldShowEmailVerificationBanner = true,
        ),
    )
}

/**
 * The dark preview shows a verified Plus user with the profile completion banner.
 */
@Preview(showBackground = true)
@Composable
private fun UserProfileScreenDarkPreview() {
    UserProfileScreenPreview(
        isLightTheme = false,
        state = userProfilePreviewState(
            hasPlusEntitlement = true,
            isEmailVerified = true,
            shouldShowProfileCompletionBanner = true,
        ),
    )
}

/**
 * Renders the real screen under a context forced into light or dark night mode.
 */
@Composable
private fun UserProfileScreenPreview(
    isLightTheme: Boolean,
    state: UserProfileUiState,
) {
    val baseContext = LocalContext.current
    // The context is rebuilt only when the base context or the chosen theme changes.
    val themedContext = remember(baseContext, isLightTheme) {
        val nightMode = if (isLightTheme) {
            Configuration.UI_MODE_NIGHT_NO
        } else {
            Configuration.UI_MODE_NIGHT_YES
        }
        // Replace only the night-mode bits of the current configuration
        val configuration = Configuration(baseContext.resources.configuration).apply {
            // The night mask is 0x30, and the other uiMode bits are kept. For example, an incoming
            // 0x21 previewed as light becomes (0x21 and not 0x30) or 0x10 = 0x11.
            uiMode = (uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or nightMode
        }
        // The configuration context selects resources for the forced night mode, and the wrapper
        // applies R.style.AppTheme on top of it.
        ContextThemeWrapper(
            baseContext.createConfigurationContext(configuration),
            R.style.AppTheme,
        )
    }

    // The themed context replaces LocalContext for the screen only. Every callback except
    // onBackClick keeps its default.
    CompositionLocalProvider(LocalContext provides themedContext) {
        UserProfileScreen(
            uiState = state,
            onBackClick = { },
        )
    }
}

/**
 * Builds a fixed profile with all eleven preference types, plus the flags each preview varies.
 */
private fun userProfilePreviewState(
    hasPlusEntitlement: Boolean,
    isEmailVerified: Boolean,
    shouldShowEmailVerificationBanner: Boolean = false,
    shouldShowProfileCompletionBanner: Boolean = false,
): UserProfileUiState {
    // The badge icon and the subscription subtitle both follow hasPlusEntitlement, so the two
    // previews differ in both.
    return UserProfileUiState(
        isRegistered = true,
        completeName = "Alex Sound",
        email = "alex.sound@mail.example",
        joinedDate = "Joined Feb 10, 2026",
        subscriptionStatusIconRes = if (hasPlusEntitlement) {
            R.drawable.ic_badge_plus_purple
        } else {
            R.drawable.ic_badge_free
        },
        isEmailVerified = isEmailVerified,
        hasPlusEntitlement = hasPlusEntitlement,
        shouldShowEmailVerificationBanner = shouldShowEmailVerificationBanner,
        shouldShowProfileCompletionBanner = shouldShowProfileCompletionBanner,
        profileCompletionPercent = 80,
        profileCompletionTitle = "Profile 80% Complete",
        preferences = listOf(
            UserProfilePreferenceUiState(
                type = UserProfilePreferenceType.NAME,
                titleRes = R.string.FIRST_NAME,
                subtitle = "Alex Sound",
            ),
            UserProfilePreferenceUiState(
                type = UserProfilePreferenceType.EMAIL,
                titleRes = R.string.USER_SETTINGS_MENU_ITEM_EMAIL,
                subtitle = "alex.sound@mail.example",
            ),
            UserProfilePreferenceUiState(
                type = UserProfilePreferenceType.PASSWORD,
                titleRes = R.string.USER_SETTINGS_MENU_ITEM_PASSWORD,
                subtitle = "••••••••••",
            ),
            UserProfilePreferenceUiState(
                type = UserProfilePreferenceType.MUSIC_STYLE,
                titleRes = R.string.USER_SETTINGS_MENU_ITEM_MUSIC_STYLE,
                subtitle = "Rock",
            ),
            UserProfilePreferenceUiState(
                type = UserProfilePreferenceType.SKILL_LEVEL,
                titleRes = R.string.USER_SETTINGS_MENU_ITEM_SKILL_LEVEL,
                subtitle = "Intermediate",
            ),
            UserProfilePreferenceUiState(
                type = UserProfilePreferenceType.BIRTHDAY,
                titleRes = R.string.USER_SETTINGS_BIRTHDAY_LABEL_BIRTHDAY,
                subtitle = "Jan 21, 1994",
            ),
            UserProfilePreferenceUiState(
                type = UserProfilePreferenceType.GENDER,
                titleRes = R.string.USER_SETTINGS_MENU_ITEM_GENDER,
                subtitle = "Prefer not to say",
            ),
            UserProfilePreferenceUiState(
                type = UserProfilePreferenceType.COUNTRY,
                titleRes = R.string.MUSIC_STYLE_COUNTRY,
                subtitle = "Germany",
            ),
            UserProfilePreferenceUiState(
                type = UserProfilePreferenceType.SUBSCRIPTION,
                titleRes = R.string.GENERAL_SUBSCRIPTION_TITLE,
                subtitle = if (hasPlusEntitlement) "Plus" else "Free",
            ),
            UserProfilePreferenceUiState(
                type = UserProfilePreferenceType.LOG_OUT,
                titleRes = R.string.USER_SETTINGS_MENU_ITEM_LOG_OUT,
            ),
            UserProfilePreferenceUiState(
                type = UserProfilePreferenceType.DELETE_ACCOUNT,
                titleRes = R.string.USER_SETTINGS_MENU_ITEM_DELETE_ACCOUNT,
            ),
        ),
    )
}
