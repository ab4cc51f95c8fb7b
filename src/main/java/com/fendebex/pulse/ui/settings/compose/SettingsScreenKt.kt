package com.fendebex.pulse.ui.settings.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarColors
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.pulse.ui.settings.main.SettingsHomeUiState

/**
 * Used as LazyColumn contentPadding, so this space scrolls in after the last item instead of
 * shrinking the visible list area.
 */
private val SettingsRootBottomContentPadding = 72.dp

/**
 * Large top bar whose collapse is driven by scrollBehavior, which should be the same behaviour
 * attached to the scrolling list.
 */
@Composable
private fun SettingsTopBar(
    wrappedOnClose: (() -> Unit)?,
    titleColor: Color,
    backgroundColor: Color,
    actionIconColor: Color,
    backIconColor: Color,
    scrolledContainerColor: Color,
    scrollBehavior: TopAppBarScrollBehavior,
    onAction: (SettingsScreenAction) -> Unit,
) {
    FendebexScrollableTopAppBar(
        title = stringResource(R.string.TAB_BAR_SETTINGS),
        variant = FendebexTopAppBarVariant.Large,
        colors = FendebexTopAppBarColors(
            containerColor = backgroundColor,
            titleColor = titleColor,
            navigationIconColor = actionIconColor,
            primaryActionIconColor = actionIconColor,
            scrolledContainerColor = scrolledContainerColor,
            backIconColor = if (wrappedOnClose != null) backIconColor else Color.Transparent,
            closeIconColor = Color.Transparent,
        ),
        scrollBehavior = scrollBehavior,
        navigationType = if (wrappedOnClose != null) FendebexTopAppBarNavigationType.Close else FendebexTopAppBarNavigationType.None,
        onClickNavigation = wrappedOnClose,
    )
}

private fun onDebugScreenClick(
    onAction: (SettingsScreenAction) -> Unit
) {
    onAction.invoke(SettingsScreenAction.DEBUG_SCREEN)
}

/**
 * Fills the screen with backgroundColor and, when showSettingsList is true, shows the settings
 * list; every callback and value is handed on to lazyListContent.
 */
@Composable
private fun SettingsScreenBody(
    paddingValues: PaddingValues,
    backgroundColor: Color,
    showSettingsList: Boolean,
    listState: androidx.compose.foundation.lazy.LazyListState,
    uiState: SettingsHomeUiState,
    wrappedOnClose: () -> Unit,
    wrappedOnReset: () -> Unit,
    primaryTextColor: Color,
    secondaryTextColor: Color,
    cardBackgroundColor: Color,
    onShowDialog: () -> Unit,
    settingsItems: List<Any>,
    selectedKeys: Set<Any>,
    selectedIndex: Int,
    isEnabled: Boolean,
    onItemSelected: (Any) -> Unit,
    onItemToggled: (Any) -> Unit,
    onOpenSection: () -> Unit,
    onPreferenceChanged: (String, Boolean) -> Unit,
    versionText: String,
    onValueSelected: (Any) -> Unit,
    onOpenAccount: () -> Unit,
    onAccountAction: (Any) -> Unit,
    onOpenSupport: () -> Unit,
    onOptionSelected: (Any) -> Unit,
    onLinkSelected: (Any) -> Unit,
    onOpenAbout: () -> Unit,
    onOpenExtras: () -> Unit,
    showDebug: Boolean,
    showBeta: Boolean,
) {
    // Background is applied before padding, so the background colour also fills the area covered
    // by paddingValues, not just the inset content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .padding(paddingValues),
    ) {
        // When false, the column shows only the background colour and nothing else.
        if (showSettingsList) {
            // The list content is only rebuilt when one of its inputs changes.
            val listContent: LazyListScope.() -> Unit = remember(
                uiState,
                wrappedOnClose,
                wrappedOnReset,
                primaryTextColor,
                secondaryTextColor,
                cardBackgroundColor,
                onShowDialog,
                settingsItems,
                selectedKeys,
                selectedIndex,
                isEnabled,
                onItemSelected,
                onItemToggled,
                onOpenSection,
                onPreferenceChanged,
                versionText,
                onValueSelected,
                onOpenAccount,
                onAccountAction,
                onOpenSupport,
                onOptionSelected,
                onLinkSelected,
                onOpenAbout,
                onOpenExtras
            ) {
                {
                    // The enclosing Column scope is passed in explicitly because this lambda runs
                    // with LazyListScope as its receiver.
                    lazyListContent(
                        settingsItems,
                        uiState,
                        showDebug,
                        showBeta,
                        wrappedOnClose,
                        wrappedOnReset,
                        primaryTextColor,
                        secondaryTextColor,
                        cardBackgroundColor,
                        onShowDialog,
                        this@Column,
                        selectedKeys,
                        selectedIndex,
                        isEnabled,
                        onItemSelected,
                        onItemToggled,
                        onOpenSection,
                        onPreferenceChanged,
                        versionText,
                        onValueSelected,
                        onOpenAccount,
                        onAccountAction,
                        onOpenSupport,
                        onOptionSelected,
                        onLinkSelected,
                        onOpenAbout,
                        onOpenExtras
                    )
                }
            }


            // contentPadding adds space only after the last item; spacedBy puts 2.dp between
            // neighbouring items but not before the first or after the last.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .fendebexHorizontalSafeAreaPadding(),
                state = listState,
                contentPadding = PaddingValues(bottom = SettingsRootBottomContentPadding),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                content = listContent
            )
        }
    }
}
