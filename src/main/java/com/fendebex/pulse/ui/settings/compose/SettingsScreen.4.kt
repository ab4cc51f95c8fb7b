package com.fendebex.pulse.ui.settings.compose

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.graphics.Color
import com.fendebex.commons.R as CommonsR
import com.fendebex.pulse.R

// Settings list items for the founder's social links and the what's-new, rate-app, share-app
// and terms rows.
private fun LazyListScope.founderSocialLinksSection(
    backgroundColor: Color,
    titleColor: Color,
    secondaryColor: Color,
    onAction: (SettingsScreenAction) -> Unit,
) {
    // This section has no TOP row: its first row is CENTER, so the top corners of this rounded
    // group come from a row placed before the section.
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.MAIN_SETTINGS_SOCIAL_FACEBOOK,
            iconRes = R.drawable.ic_settings_social_facebook,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            secondaryColor = secondaryColor,
            // Social icons keep their own brand colours.
            iconTint = Color.Unspecified,
            trailingIconRes = R.drawable.ic_settings_open_details,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            trailingTintColor = secondaryColor,
        ) { onAction(SettingsScreenAction.FOUNDER_FACEBOOK) }
    }
    // Each social row has the same colours, untinted icon, open-details chevron and CENTER
    // corners. Only the title, icon and action differ.
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.MAIN_SETTINGS_SOCIAL_TIKTOK,
            iconRes = R.drawable.ic_settings_social_tiktok,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            secondaryColor = secondaryColor,
            iconTint = Color.Unspecified,
            trailingIconRes = R.drawable.ic_settings_open_details,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            trailingTintColor = secondaryColor,
        ) { onAction(SettingsScreenAction.FOUNDER_TIKTOK) }
    }
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.MAIN_SETTINGS_SOCIAL_X,
            iconRes = R.drawable.ic_settings_social_x,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            secondaryColor = secondaryColor,
            iconTint = Color.Unspecified,
            trailingIconRes = R.drawable.ic_settings_open_details,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            trailingTintColor = secondaryColor,
        ) { onAction(SettingsScreenAction.FOUNDER_X) }
    }
    // YouTube is the only BOTTOM row and closes the group. A new social link belongs above it, or
    // the BOTTOM style has to move to the new last row.
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.MAIN_SETTINGS_SOCIAL_YOUTUBE,
            iconRes = R.drawable.ic_settings_social_youtube,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            secondaryColor = secondaryColor,
            iconTint = Color.Unspecified,
            trailingIconRes = R.drawable.ic_settings_open_details,
            cornerStyle = SettingsRowCornerStyle.BOTTOM,
            trailingTintColor = secondaryColor,
        ) { onAction(SettingsScreenAction.FOUNDER_YOUTUBE) }
    }
}

private fun LazyListScope.whatsNewItem(
    backgroundColor: Color,
    titleColor: Color,
    secondaryColor: Color,
    onAction: (SettingsScreenAction) -> Unit,
) {
    // This is the only item here with TOP corners. Rate, share and terms are all CENTER, so none
    // of them closes a group by itself.
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.ABOUT_CELL_TITLE_WHATS_NEW,
            iconRes = R.drawable.ic_settings_whatsnew,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            secondaryColor = secondaryColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.TOP,
        ) { onAction(SettingsScreenAction.WHATS_NEW) }
    }
}

private fun LazyListScope.rateAppItem(
    backgroundColor: Color,
    titleColor: Color,
    secondaryColor: Color,
    onAction: (SettingsScreenAction) -> Unit,
) {
    // This row has no trailing icon, unlike the founder and terms rows that carry the open-details
    // chevron.
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.APP_RATING_PROMPT_TITLE_GOOGLE_PLAY,
            iconRes = R.drawable.ic_settings_rateus,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            secondaryColor = secondaryColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
        ) { onAction(SettingsScreenAction.RATE_APP) }
    }
}

private fun LazyListScope.shareAppItem(
    backgroundColor: Color,
    titleColor: Color,
    secondaryColor: Color,
    onAction: (SettingsScreenAction) -> Unit,
) {
    // This row has no trailing icon, like the rate and what's-new rows.
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.SHARE_APP_WITH_FRIEND,
            iconRes = R.drawable.ic_settings_share_app,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            secondaryColor = secondaryColor,
            iconTint = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
        ) { onAction(SettingsScreenAction.SHARE_APP) }
    }
}

private fun LazyListScope.termsOfUseItem(
    backgroundColor: Color,
    titleColor: Color,
    secondaryColor: Color,
    onAction: (SettingsScreenAction) -> Unit,
) {
    // This row passes no trailingTintColor, unlike the founder rows, so its chevron is tinted by
    // the SettingsActionRow default rather than secondaryColor.
    item {
        SettingsActionRow(
            titleRes = CommonsR.string.ABOUT_MENU_ITEM_TERMS_OF_USE,
            iconRes = R.drawable.ic_settings_terms_of_service,
            backgroundColor = backgroundColor,
            titleColor = titleColor,
            secondaryColor = secondaryColor,
            iconTint = Color.Unspecified,
            trailingIconRes = R.drawable.ic_settings_open_details,
            cornerStyle = SettingsRowCornerStyle.CENTER,
        ) { onAction(SettingsScreenAction.TERMS_OF_USE) }
    }
}
