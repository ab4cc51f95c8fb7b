/*
 * Renders one paywall section as a full-width column: a logo for the logo section, an optional
 * header, then the section's items in list order, each drawn by a price, switch or text view
 * according to its kind. A string resource id on the section or an item takes precedence over its
 * literal text. The resolved text is copied into the item before it reaches the child view. Price
 * selection is saveable local state keyed by the section id, while the trial switch state and all
 * clicks are handed to the caller through callbacks.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.subscriptions.new_paywall.compose.header.SounbrennerLogoCompose
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallItem
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallItemId
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallSection
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallSectionId

@Composable
fun PaywallSectionView(
    section: PaywallSection,
    largeTopPadding: Boolean = false,
    trialChecked: Boolean = false,
    onTrialCheckedChange: (Boolean) -> Unit,
    onPriceSelected: (PaywallItem.PriceItem) -> Unit,
    color: Color = getThemeColor(R.attr.neutral800),
    @StringRes subtitleResId: Int? = null,
    subtitle: String = App.instance().getString(R.string.PAYWALL_TRIAL_SUBTITLE_ONE_WEEK_FREE),
    trialEnabled: Boolean = true,
    onItemClick: (PaywallItemId) -> Unit = {},
    onFirstLinkClick: () -> Unit = {},
    onSecondLinkClick: () -> Unit = {}
) {
    // Index of the selected price item, kept per section
    val selectedIndex = rememberSaveable(section.id) {
        // The index counts positions among all section items, not only price items. If item 0 is a
        // switch or text item, no price appears selected until the user taps one.
        mutableIntStateOf(0)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only the logo section shows the logo. Its top padding is 28dp when largeTopPadding is
        // set and 8dp otherwise.
        if (section.id == PaywallSectionId.LOGO) {
            SounbrennerLogoCompose(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = if (largeTopPadding) 28.dp else 8.dp)
            )
        }

        // A header resource id wins over headerText. When both are null, no header text is drawn.
        val header = section.headerResId?.let { stringResource(it) } ?: section.headerText
        if (header != null) {
            Text(
                text = header,
                modifier = Modifier.padding(start = 16.dp, top = 28.dp, end = 16.dp, bottom = 10.dp),
                color = getThemeColor(R.attr.neutral800),
                fontSize = FendebexTypography.body.fontSize,
                fontFamily = FontFamily(Font(com.fendebex.fonts.R.font.inter_regular, FontWeight.Normal))
            )
        }
        // Resolved once per composition and shared by every switch item in the section. A
        // subtitleResId overrides the subtitle string, whose default is read from the App instance
        // when the call is made.
        val resolvedSubtitle = subtitleResId?.let { stringResource(it) } ?: subtitle


        section.items.forEachIndexed { index, item ->
            when (item) {
                is PaywallItem.PriceItem -> {
                    val title = item.titleResId?.let { stringResource(id = it) } ?: item.title
                    // With a template id, perMonthArg fills the template, and an empty string is
                    // used when it is null. Without a template id, the plain perMonthLabel is
                    // used.
                    val periodMonth = item.perMonthTemplateResId?.let { stringResource(it, item.perMonthArg ?: "") } ?: item.perMonthLabel

                    val updatedItem = item.copy(
                        title = title,
                        perMonthLabel = periodMonth
                    )
                    // Selection is matched by list position, not item identity. A tap stores the
                    // local index first and then passes the rendered item, with its resolved
                    // labels, to onPriceSelected.
                    PriceItemView(updatedItem, selectedIndex.intValue == index) { selected ->
                        selectedIndex.intValue = index
                        onPriceSelected(selected)
                    }
                }

                is PaywallItem.SwitchItem -> {
                    val title = item.titleResId?.let { stringResource(id = it) } ?: item.title

                    val updatedItem = item.copy(
                        title = title
                    )

                    // The checked state is not held here, so the switch only changes when the
                    // caller passes a new trialChecked.
                    SwitchItemView(
                        item = updatedItem,
                        checked = trialChecked,
                        onCheckedChange = onTrialCheckedChange,
                        subtitleTextColor = color,
                        subtitleText = resolvedSubtitle,
                        enabled = trialEnabled
                    )
                }

                is PaywallItem.TextItem -> {
                    val title = item.titleResId?.let { stringResource(id = it) } ?: item.title
                    // This local subtitle shadows the subtitle parameter within this branch only.
                    val subtitle = item.subtitleResId?.let { stringResource(id = it) } ?: item.subtitle

                    val updatedItem = item.copy(
                        title = title,
                        subtitle = subtitle
                    )

                    // onClick reports the item's own id. The first and second link callbacks are
                    // wired to the legal and restore-purchase actions.
                    TextItemView(
                        updatedItem,
                        onClick = { onItemClick(item.paywallItemId) },
                        onLegalClick = onFirstLinkClick,
                        onRestorePurchaseClick = onSecondLinkClick
                    )
                }
            }
        }
    }
}
