package com.fendebex.pulse.ui.settings.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.fendebex.commons.R as CommonsR
import com.fendebex.pulse.R

// Settings rows that open the support, website and social links. Each row gets its colours
// and forwards its chosen action to the screen callback.
@Composable
private fun LazyItemScope.emailSupportItem(
    textColor: Color,
    iconColor: Color,
    detailColor: Color,
    onAction: (SettingsScreenAction) -> Unit
) {
    // Unlike the link rows, no trailing icon is passed here, and the corner style is BOTTOM rather
    // than CENTER.
    SettingsActionRow(
        title = CommonsR.string.HELP_MENU_ITEM_EMAIL_SUPPORT,
        iconRes = R.drawable.ic_settings_report_a_problem,
        cornerStyle = SettingsRowCornerStyle.BOTTOM,
        textColor = textColor,
        iconTint = iconColor,
        detailColor = detailColor,
        backgroundColor = Color.Unspecified,
        onClick = { onAction(SettingsScreenAction.EMAIL_SUPPORT) }
    )
}

@Composable
private fun LazyItemScope.websiteItem(
    textColor: Color,
    iconColor: Color,
    detailColor: Color,
    onAction: (SettingsScreenAction) -> Unit
) {
    // The link rows all follow this pattern: the trailing icon is tinted with detailColor so it
    // matches the detail text, and backgroundColor stays Color.Unspecified, so no colour is chosen
    // for the row here.
    SettingsActionRow(
        title = CommonsR.string.ABOUT_MENU_ITEM_FENDEBEX_URL,
        iconRes = R.drawable.ic_settings_social_website,
        trailingIconRes = R.drawable.ic_settings_open_details,
        cornerStyle = SettingsRowCornerStyle.CENTER,
        textColor = textColor,
        iconTint = iconColor,
        detailColor = detailColor,
        backgroundColor = Color.Unspecified,
        trailingIconTint = detailColor,
        onClick = { onAction(SettingsScreenAction.WEBSITE) }
    )
}

@Composable
private fun LazyItemScope.instagramItem(
    textColor: Color,
    iconColor: Color,
    detailColor: Color,
    onAction: (SettingsScreenAction) -> Unit
) {
    SettingsActionRow(
        title = CommonsR.string.MAIN_SETTINGS_SOCIAL_INSTAGRAM,
        iconRes = R.drawable.ic_settings_social_insta,
        trailingIconRes = R.drawable.ic_settings_open_details,
        cornerStyle = SettingsRowCornerStyle.CENTER,
        textColor = textColor,
        iconTint = iconColor,
        detailColor = detailColor,
        backgroundColor = Color.Unspecified,
        trailingIconTint = detailColor,
        onClick = { onAction(SettingsScreenAction.INSTAGRAM) }
    )
}

@Composable
private fun LazyItemScope.facebookItem(
    textColor: Color,
    iconColor: Color,
    detailColor: Color,
    onAction: (SettingsScreenAction) -> Unit
) {
    SettingsActionRow(
        title = CommonsR.string.MAIN_SETTINGS_SOCIAL_FACEBOOK,
        iconRes = R.drawable.ic_settings_social_facebook,
        trailingIconRes = R.drawable.ic_settings_open_details,
        cornerStyle = SettingsRowCornerStyle.CENTER,
        textColor = textColor,
        iconTint = iconColor,
        detailColor = detailColor,
        backgroundColor = Color.Unspecified,
        trailingIconTint = detailColor,
        onClick = { onAction(SettingsScreenAction.FACEBOOK) }
    )
}

@Composable
private fun LazyItemScope.tiktokItem(
    textColor: Color,
    iconColor: Color,
    detailColor: Color,
    onAction: (SettingsScreenAction) -> Unit
) {
    SettingsActionRow(
        title = CommonsR.string.MAIN_SETTINGS_SOCIAL_TIKTOK,
        iconRes = R.drawable.ic_settings_social_tiktok,
        trailingIconRes = R.drawable.ic_settings_open_details,
        cornerStyle = SettingsRowCornerStyle.CENTER,
        textColor = textColor,
        iconTint = iconColor,
        detailColor = detailColor,
        backgroundColor = Color.Unspecified,
        trailingIconTint = detailColor,
        onClick = { onAction(SettingsScreenAction.TIKTOK) }
    )
}

@Composable
private fun LazyItemScope.twitterItem(
    textColor: Color,
    iconColor: Color,
    detailColor: Color,
    onAction: (SettingsScreenAction) -> Unit
) {
    // The label and icon use the X resources, but the action sent is SettingsScreenAction.TWITTER,
    // so searching by either name alone misses the other.
    SettingsActionRow(
        title = CommonsR.string.MAIN_SETTINGS_SOCIAL_X,
        iconRes = R.drawable.ic_settings_social_x,
        trailingIconRes = R.drawable.ic_settings_open_details,
        cornerStyle = SettingsRowCornerStyle.CENTER,
        textColor = textColor,
        iconTint = iconColor,
        detailColor = detailColor,
        backgroundColor = Color.Unspecified,
        trailingIconTint = detailColor,
        onClick = { onAction(SettingsScreenAction.TWITTER) }
    )
}

@Composable
private fun LazyItemScope.youtubeItem(
    textColor: Color,
    iconColor: Color,
    detailColor: Color,
    onAction: (SettingsScreenAction) -> Unit
) {
    // YouTube is the only link row styled BOTTOM; the other link rows use CENTER. If these rows
    // are reordered, the corner styles have to be moved along with them.
    SettingsActionRow(
        title = CommonsR.string.MAIN_SETTINGS_SOCIAL_YOUTUBE,
        iconRes = R.drawable.ic_settings_social_youtube,
        trailingIconRes = R.drawable.ic_settings_open_details,
        cornerStyle = SettingsRowCornerStyle.BOTTOM,
        textColor = textColor,
        iconTint = iconColor,
        detailColor = detailColor,
        backgroundColor = Color.Unspecified,
        trailingIconTint = detailColor,
        onClick = { onAction(SettingsScreenAction.YOUTUBE) }
    )
}

@Composable
private fun LazyItemScope.founderInstagramItem(
    textColor: Color,
    iconColor: Color,
    detailColor: Color,
    onAction: (SettingsScreenAction) -> Unit
) {
    // Same title and icon as the Instagram row; on screen the two rows look identical, and the
    // action sent to onAction is the only thing that tells INSTAGRAM and FOUNDER_INSTAGRAM apart.
    SettingsActionRow(
        title = CommonsR.string.MAIN_SETTINGS_SOCIAL_INSTAGRAM,
        iconRes = R.drawable.ic_settings_social_insta,
        trailingIconRes = R.drawable.ic_settings_open_details,
        cornerStyle = SettingsRowCornerStyle.CENTER,
        textColor = textColor,
        iconTint = iconColor,
        detailColor = detailColor,
        backgroundColor = Color.Unspecified,
        trailingIconTint = detailColor,
        onClick = { onAction(SettingsScreenAction.FOUNDER_INSTAGRAM) }
    )
}
