package com.fendebex.pulse.ui.dfu.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.GeneralTealButton
import com.fendebex.commons.ui.fendebexSettingsScreenColors

/**
 * The firmware update screen: the check result, the change log of an available update, the
 * transfer progress, and the done state. Each mode shows its own action.
 */
@Composable
fun FirmwareUpdateScreen(
    uiState: FirmwareUpdateUiState,
    onBackClick: () -> Unit,
    onUpdateClick: () -> Unit,
    onDoneClick: () -> Unit,
) {
    val colors = fendebexSettingsScreenColors()
    Column(modifier = Modifier.fillMaxSize().background(colors.backgroundColor)) {
        FendebexTopAppBar(
            title = stringResource(R.string.DEVICE_SETTINGS_FIRMWARE_UPDATE_NAVTITLE),
            variant = FendebexTopAppBarVariant.Small,
            colors = colors.topAppBarColors(),
            // The back button is hidden while the update runs, since leaving would break it.
            navigationType = if (uiState.mode == FirmwareUpdateScreenMode.Updating) {
                FendebexTopAppBarNavigationType.None
            } else {
                FendebexTopAppBarNavigationType.Back
            },
            onNavigationClick = onBackClick,
        )
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (uiState.firmwareVersion.isNotBlank()) {
                Text(
                    text = stringResource(R.string.DEVICE_SETTINGS_HEADER_FIRMWARE_VERSION_PREFIX) + " " + uiState.firmwareVersion,
                    color = colors.textColor,
                    fontSize = 17.sp,
                )
            }
            Text(text = uiState.descriptionText, color = colors.subtitleColor, fontSize = 15.sp)
            if (uiState.mode == FirmwareUpdateScreenMode.Updating || uiState.mode == FirmwareUpdateScreenMode.Updated) {
                LinearProgressIndicator(
                    progress = { uiState.progressPercent.coerceIn(0, 100) / 100f },
                    modifier = Modifier.fillMaxWidth(),
                    color = colors.primaryColor,
                )
                Text(
                    text = "${uiState.progressLabel} ${uiState.progressPercent}%".trim(),
                    color = colors.subtitleColor,
                    fontSize = 15.sp,
                )
            }
            changeLogSections(uiState.changeLogRows).forEach { section ->
                Spacer(modifier = Modifier.height(4.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        painter = painterResource(section.type.iconRes),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = colors.primaryColor,
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(text = stringResource(section.type.titleRes), color = colors.textColor, fontSize = 17.sp)
                }
                section.items.forEach { item ->
                    Text(text = "• $item", color = colors.subtitleColor, fontSize = 15.sp)
                }
            }
        }
        when (uiState.mode) {
            FirmwareUpdateScreenMode.UpdateAvailable -> GeneralTealButton(
                text = stringResource(R.string.CORE_SETTINGS_FIRMWARE_UPDATE_NOW),
                onClick = onUpdateClick,
                enabled = uiState.isActionEnabled,
                modifier = Modifier.fillMaxWidth().padding(20.dp),
            )
            FirmwareUpdateScreenMode.Updated, FirmwareUpdateScreenMode.UpToDate -> GeneralTealButton(
                text = stringResource(R.string.DEVICE_FIRMWARE_UPDATE_DONE_BUTTON_TITLE),
                onClick = onDoneClick,
                enabled = uiState.isActionEnabled,
                modifier = Modifier.fillMaxWidth().padding(20.dp),
            )
            FirmwareUpdateScreenMode.Updating -> Unit
        }
    }
}

/**
 * Groups change-log rows under the type whose prefix ("(n)", "(u)", "(f)") starts them, in the
 * types' order; rows without a known prefix are left out.
 */
internal fun changeLogSections(rows: List<String>): List<FirmwareChangeLogSection> =
    FirmwareChangeLogType.values().mapNotNull { type ->
        val items = rows.filter { it.trim().startsWith(type.prefix) }
            .map { it.trim().removePrefix(type.prefix).trim() }
        if (items.isEmpty()) null else FirmwareChangeLogSection(type, items)
    }
