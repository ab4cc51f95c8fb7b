/*
 * Builds the complete UI state for a device settings screen from a connected SbDevice and a few
 * external inputs. create() assembles a header, a list of banners and a list of sections, and each
 * part reads the device, localized strings from the context, shared preferences and the
 * notification-access permission. Section content branches on whether the device is a CoreDevice:
 * Core devices get the larger general list, and any other device gets the Pulse layout. The
 * factory keeps no state besides the context, so every call rebuilds the whole state from the
 * current inputs, and sections that end up with no rows are dropped before returning.
 */
package com.fendebex.pulse.ui.settings.device

import android.content.Context
import com.fendebex.commons.R
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.enums.SbClockDisplay
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.fendebex.devices.arch.enums.SbLanguage
import com.fendebex.devices.arch.enums.SbVolumeAlarm
import com.fendebex.devices.arch.enums.SbWristPlacement
import com.fendebex.devices.constants.DeviceNames
import com.fendebex.pulse.ui.settings.compose.SettingsDeviceConnectionState
import com.fendebex.pulse.ui.settings.device.compose.DeviceSettingsAction
import com.fendebex.pulse.ui.settings.device.compose.DeviceSettingsBannerUiModel
import com.fendebex.pulse.ui.settings.device.compose.DeviceSettingsHeaderUiState
import com.fendebex.pulse.ui.settings.device.compose.DeviceSettingsRowTone
import com.fendebex.pulse.ui.settings.device.compose.DeviceSettingsRowUiModel
import com.fendebex.pulse.ui.settings.device.compose.DeviceSettingsSectionUiModel
import com.fendebex.pulse.ui.settings.device.compose.DeviceSettingsUiState
import com.fendebex.pulse.ui.settings.device.models.DeviceProtectionPlan
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Holds only the Context, which is used for string resources, the language array, shared
 * preferences and the permission check, so one instance can be reused for every rebuild.
 */
class DeviceSettingsUiStateFactory(
    private val context: Context
) {
    /**
     * renderToken is passed through to the header unchanged and isBusy is copied as is.
     * protectionPlan and firmwareState each feed both the banners and the sections, so the same
     * value can add a banner and change a row in one pass.
     */
    fun create(
        device: SbDevice,
        renderToken: Int,
        protectionPlan: DeviceProtectionPlan?,
        firmwareState: Int,
        isBusy: Boolean
    ): DeviceSettingsUiState {
        // Each call builds the banners and sections from the same protectionPlan. A non-null plan
        // therefore suppresses the protection-plan offer banner (unless forced), and the same plan
        // adds a coverage row when it has not expired.
        return DeviceSettingsUiState(
            header = createHeader(device, renderToken),
            banners = createBanners(device, protectionPlan, firmwareState),
            sections = createSections(device, protectionPlan, firmwareState),
            isBusy = isBusy
        )
    }

    private fun createHeader(
        device: SbDevice,
        renderToken: Int
    ): DeviceSettingsHeaderUiState {
        // Computed once and used both inside the title and as the header's own productName, so the
        // two always match.
        val productName = productName(device)
        return DeviceSettingsHeaderUiState(
            title = productName + " " + context.getString(R.string.APP_DOCK_SETTINGS).lowercase(Locale.getDefault()),
            device = device,
            renderToken = renderToken,
            name = DeviceNames.displayName(device),
            firmwareVersion = context.getString(R.string.DEVICE_SETTINGS_HEADER_FIRMWARE_VERSION_PREFIX) + " " + device.firmwareRevision,
            productName = productName,
            batteryText = if (device.batteryPercentage != -1) device.batteryPercentage.toString() + "%" else "N/A",
            connectionState = SettingsDeviceConnectionState.fromConnectionState(device.connectionState),
            isCharging = device.isCharging,
            batteryLevel = device.batteryPercentage
        )
    }

    private fun createBanners(
        device: SbDevice,
        protectionPlanState: DeviceProtectionPlan?,
        firmwareState: Int
    ): List<DeviceSettingsBannerUiModel> {
        val banners = mutableListOf<DeviceSettingsBannerUiModel>()
        // Null for any device that is not a CoreDevice. Every banner except the protection-plan
        // one requires this to be non-null, so other devices can only ever see that banner.
        val coreDevice = device as? CoreDevice
        // shouldForceAllInAppDialogs returns false, so this is false and each banner below appears
        // only when its own condition holds.
        val forceQaDialogs = coreDevice != null && shouldForceAllInAppDialogs()
        // The music-controls banner is tied to notification access. It appears for a Core device
        // whenever that permission is not granted.
        val shouldShowMusicControls = coreDevice != null &&
            (forceQaDialogs || !SbPermissionUtils.notificationAccessPermissionIsGranted(context))

        // Only a value equal to false shows the guest-mode banner. A true value hides it.
        if (coreDevice != null && (coreDevice.isInUseByOwner == false || forceQaDialogs)) {
            banners += DeviceSettingsBannerUiModel(
                action = DeviceSettingsAction.GuestMode,
                iconRes = com.fendebex.pulse.R.drawable.ic_wearable_in_guest_mode,
                title = context.getString(R.string.CORE_SETTINGS_WEARABLE_IN_GUEST_MODE),
                description = context.getString(R.string.CORE_SETTIGNS_WEARABLE_IN_GUEST_MODE_DETAILS),
                buttonText = inScreenPopupButtonText(R.string.CORE_SETTINGS_PROTECTION_PLAN_AVAILABLE_LEARN_MORE),
                iconTintAttr = R.attr.rareRed500
            )
        }

        if (shouldShowMusicControls) {
            banners += DeviceSettingsBannerUiModel(
                action = DeviceSettingsAction.MusicControlsDisabled,
                iconRes = com.fendebex.pulse.R.drawable.ic_music_controls_disabled,
                title = context.getString(R.string.DEVICE_SETTINGS_MUSIC_PLAYBACK_CONTROLS_DISABLED_TITLE),
                description = context.getString(R.string.DEVICE_SETTINGS_MUSIC_PLAYBACK_CONTROLS_DISABLED_SUBTITLE),
                buttonText = inScreenPopupButtonText(R.string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_BUTTON_TITLE),
                iconTintAttr = R.attr.rareRed500
            )
        }

        // && binds tighter than ||, so this reads (offer valid and no plan) or forced. For
        // example, 45 unlock days with a null plan shows the banner, while the same device with a
        // plan does not. This check does not require a CoreDevice.
        if (isProtectionPlanOfferValid(device) && protectionPlanState == null || forceQaDialogs) {
            banners += DeviceSettingsBannerUiModel(
                action = DeviceSettingsAction.ProtectionPlan,
                iconRes = com.fendebex.pulse.R.drawable.ic_shield_protection_plan,
                title = context.getString(R.string.CORE_PROTECTION_PLAN_CELL_TITLE),
                description = context.getString(
                    R.string.DEVICE_SETTINGS_PROTECTION_PLAN_BANNER_SUBTITLE,
                    protectionPlanRemainingDays(device)
                ),
                buttonText = inScreenPopupButtonText(R.string.CORE_SETTINGS_PROTECTION_PLAN_AVAILABLE_LEARN_MORE)
            )
        }

        // Uses the same test as the firmware row's text: any state other than -1 or 0 counts as an
        // update being available.
        if (coreDevice != null && (isFirmwareUpdateAvailable(firmwareState) || forceQaDialogs)) {
            banners += DeviceSettingsBannerUiModel(
                action = DeviceSettingsAction.FirmwareUpdate,
                iconRes = com.fendebex.pulse.R.drawable.ic_firmware_update_available,
                title = context.getString(R.string.FIRMWARE_UPDATE_AVAILABLE_PROMPT_TITLE),
                description = context.getString(R.string.CORE_SETTINGS_FIRMWARE_UPDATE_SUBTITLE),
                buttonText = inScreenPopupButtonText(R.string.CORE_SETTINGS_FIRMWARE_UPDATE_NOW)
            )
        }

        // The list keeps insertion order: guest mode, music controls, protection plan, firmware
        // update. Any of them can be absent, and the list can be empty.
        return banners
    }

    private fun createSections(
        device: SbDevice,
        protectionPlanState: DeviceProtectionPlan?,
        firmwareState: Int
    ): List<DeviceSettingsSectionUiModel> {
        // The smart cast to CoreDevice lets createCoreSections read Core-only properties. Every
        // other SbDevice, including ones that are not PulseDevice, takes the Pulse layout.
        val sections = if (device is CoreDevice) {
            createCoreSections(device, protectionPlanState, firmwareState)
        } else {
            createPulseSections(device, protectionPlanState)
        }
        // Removes sections with no rows. The usual case is the protection-plan section when the
        // plan is null or expired.
        return sections.filter { it.rows.isNotEmpty() }
    }

    private fun createCoreSections(
        device: CoreDevice,
        protectionPlanState: DeviceProtectionPlan?,
        firmwareState: Int
    ): List<DeviceSettingsSectionUiModel> {
        // Rows are appended in display order. Conditional rows are inserted at their fixed
        // position, so skipping one leaves the order of the others intact.
        val generalRows = mutableListOf<DeviceSettingsRowUiModel>()
        generalRows += statusRow(
            DeviceSettingsAction.VolumeAlarm,
            context.getString(R.string.DEVICE_SETTINGS_VOLUME_ALARM_TITLE),
            device.volumeAlarm == SbVolumeAlarm.on
        )
        // Shows enabled only when the device control is on and notification access is granted. A
        // device reporting on without the permission is shown as disabled.
        generalRows += statusRow(
            DeviceSettingsAction.Notifications,
            context.getString(R.string.NOTIFICATION_ONBOARDING_TITLE),
            device.notificationControl == SbDeviceControl.on &&
                SbPermissionUtils.notificationAccessPermissionIsGranted(context)
        )
        // All three conditions must hold. The == true comparison means only an explicit true for
        // owner use passes.
        if (device.isV2
            && device.supportsStepCounter
            && device.isInUseByOwner == true
        ) {
            generalRows += statusRow(
                DeviceSettingsAction.StepCounter,
                context.getString(R.string.CORE_SETTINGS_STEP_COUNTER_TITLE),
                SharedPreferencesUtils.getBoolean(
                    context,
                    "is_step_counter_enabled",
                    false
                )
            )
        }
        if (device.supportsAlarmSettings) {
            // The alarm row shows one of two labels. Only alarmStartStrong equal to on selects the
            // instant-peak text, and any other value shows the default text.
            generalRows += DeviceSettingsRowUiModel.Value(
                action = DeviceSettingsAction.Alarm,
                title = context.getString(R.string.APP_DOCK_ALARM),
                value = if (device.alarmStartStrong == SbDeviceControl.on) {
                    context.getString(R.string.INSTANT_PEAK_ALARM_CORE_DEVICE_SETTING)
                } else {
                    context.getString(R.string.DEFAULT_ALARM_CORE_DEVICE_SETTING)
                }
            )
        }
        // Any placement other than right, including unset values, is shown as left.
        generalRows += DeviceSettingsRowUiModel.Value(
            action = DeviceSettingsAction.WristOrientation,
            title = context.getString(R.string.DEVICE_SETTINGS_OPTION_WRIST_ORIENTATION),
            value = if (device.wristPlacement == SbWristPlacement.right) {
                context.getString(R.string.ONBOARDING_WRIST_PLACEMENT_RIGHT)
            } else {
                context.getString(R.string.ONBOARDING_WRIST_PLACEMENT_LEFT)
            }
        )
        generalRows += DeviceSettingsRowUiModel.Value(
            action = DeviceSettingsAction.DeviceName,
            title = context.getString(R.string.DEVICE_SETTINGS_MENU_ITEM_DEVICE_NAME),
            value = DeviceNames.displayName(device)
        )
        generalRows += DeviceSettingsRowUiModel.Value(
            action = DeviceSettingsAction.DeviceLanguage,
            title = context.getString(R.string.DEVICE_SETTINGS_OPTION_DEVICE_LANGUAGE),
            value = languageName(device)
        )
        // The value may be an empty string when firmwareState is -1, because firmwareStatusText
        // returns "" for that state.
        generalRows += DeviceSettingsRowUiModel.Value(
            action = DeviceSettingsAction.FirmwareUpdate,
            title = context.getString(R.string.DEVICE_SETTINGS_MENU_ITEM_FIRMWARE),
            value = firmwareStatusText(firmwareState)
        )
        // Has no value text; the row only carries its action and title.
        generalRows += DeviceSettingsRowUiModel.Value(
            action = DeviceSettingsAction.DisplayWake,
            title = context.getString(R.string.CORE_SETTINGS_DISPLAY_WAKE)
        )
        if (device.supportsAppDock) {
            generalRows += DeviceSettingsRowUiModel.Value(
                action = DeviceSettingsAction.AppDock,
                title = context.getString(R.string.DEVICE_SETTINGS_OPTION_APP_DOCK)
            )
        }
        // Checked only when the clock display is exactly twentyFourHours.
        generalRows += DeviceSettingsRowUiModel.Switch(
            action = DeviceSettingsAction.TwentyFourHourTime,
            title = context.getString(R.string.DEVICE_SETTINGS_OPTION_24H_TIME),
            checked = device.clockDisplay == SbClockDisplay.twentyFourHours
        )
        if (device.supportChargingLight) {
            generalRows += DeviceSettingsRowUiModel.Switch(
                action = DeviceSettingsAction.ChargingLight,
                title = context.getString(R.string.CORE_SETTINGS_CHARGING_LIGHT),
                description = context.getString(R.string.CORE_SETTINGS_CHARGING_LIGHT_DETAILS),
                checked = device.chargeLED == SbDeviceControl.on
            )
        }

        // Section order on screen: metronome, general, untitled sync, protection plan, support,
        // find my device, destructive actions. The metronome section always has its two status
        // rows.
        return listOf(
            DeviceSettingsSectionUiModel(
                title = context.getString(R.string.APP_DOCK_METRONOME),
                rows = metronomeStatusRows(device)
            ),
            DeviceSettingsSectionUiModel(
                title = context.getString(R.string.SETTINGS_CELL_TITLE_GENERAL),
                rows = generalRows
            ),
            DeviceSettingsSectionUiModel(
                rows = listOf(
                    DeviceSettingsRowUiModel.Value(
                        action = DeviceSettingsAction.SyncData,
                        title = context.getString(R.string.CORE_SETTINGS_SYNC_DATA)
                    )
                )
            ),
            protectionPlanSection(protectionPlanState),
            supportSection(),
            findMyDeviceSection(),
            destructiveSection(includePowerActions = false)
        )
    }

    private fun createPulseSections(
        device: SbDevice,
        protectionPlanState: DeviceProtectionPlan?
    ): List<DeviceSettingsSectionUiModel> {
        // The interaction-lock row needs PulseDevice.isLocked(). Devices that are neither Core nor
        // Pulse get the metronome section without it.
        val pulseDevice = device as? PulseDevice
        val metronomeRows = mutableListOf<DeviceSettingsRowUiModel>()
        metronomeRows += metronomeStatusRows(device)
        if (pulseDevice != null) {
            metronomeRows += statusRow(
                DeviceSettingsAction.InteractionLock,
                context.getString(R.string.DEVICE_SETTINGS_INTERACTION_LOCK_NAVIGATION_TITLE),
                pulseDevice.isLocked()
            )
        }
        // enabled and the description both follow supportsRetainMetronomeSettings, while checked
        // still reflects the stored setting even when the switch is disabled.
        metronomeRows += DeviceSettingsRowUiModel.Switch(
            action = DeviceSettingsAction.PreserveRhythm,
            title = context.getString(R.string.DEVICE_SETTINGS_MENU_ITEM_RETAIN_METRONOME_SETTINGS),
            description = if (device.supportsRetainMetronomeSettings) {
                context.getString(R.string.DEVICE_SETTINGS_MENU_ITEM_PRESERVE_RETAIN_METRONOME_SETTINGS)
            } else {
                context.getString(R.string.CORE_SETTINGS_STATUS_LIGHT_DETAILS)
            },
            checked = device.retainPulseMetronomeSettings,
            enabled = device.supportsRetainMetronomeSettings
        )

        // A fixed pair of rows, so this section is never removed by the empty-section filter.
        val generalRows = listOf<DeviceSettingsRowUiModel>(
            DeviceSettingsRowUiModel.Value(
                action = DeviceSettingsAction.DeviceName,
                title = context.getString(R.string.DEVICE_SETTINGS_MENU_ITEM_DEVICE_NAME),
                value = DeviceNames.displayName(device)
            ),
            DeviceSettingsRowUiModel.Switch(
                action = DeviceSettingsAction.PulseStatusLight,
                title = context.getString(R.string.PULSE_SETTINGS_STATUS_LIGHT),
                description = context.getString(R.string.CORE_SETTINGS_STATUS_LIGHT_DETAILS),
                checked = device.interactionLightsOffSettings
            )
        )

        return listOf(
            DeviceSettingsSectionUiModel(
                title = context.getString(R.string.APP_DOCK_METRONOME),
                rows = metronomeRows
            ),
            DeviceSettingsSectionUiModel(
                title = context.getString(R.string.SETTINGS_CELL_TITLE_GENERAL),
                rows = generalRows
            ),
            protectionPlanSection(protectionPlanState),
            supportSection(),
            findMyDeviceSection(),
            destructiveSection(includePowerActions = true)
        )
    }

    private fun protectionPlanSection(planState: DeviceProtectionPlan?): DeviceSettingsSectionUiModel {
        // Returning an empty section, not null, keeps the fixed section list shape, and
        // createSections then drops it.
        if (planState == null || planState.isExpired()) {
            return DeviceSettingsSectionUiModel(rows = emptyList())
        }
        // A new SimpleDateFormat is built on each call with the default locale, giving an
        // abbreviated month, the day and a four-digit year for the plan's end date.
        val remainingText = context.getString(
            R.string.PROTECTION_PLAN_COVERAGE_UNTIL,
            SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(planState.endDate)
        )
        return DeviceSettingsSectionUiModel(
            rows = listOf(
                DeviceSettingsRowUiModel.Value(
                    action = DeviceSettingsAction.ProtectionPlan,
                    title = context.getString(R.string.CORE_SETTINGS_PROTECTION_PLAN),
                    value = remainingText
                )
            )
        )
    }

    /**
     * All three rows set showsExternalIcon and have no value text.
     */
    private fun supportSection(): DeviceSettingsSectionUiModel {
        return DeviceSettingsSectionUiModel(
            rows = listOf(
                DeviceSettingsRowUiModel.Value(
                    action = DeviceSettingsAction.Manual,
                    title = context.getString(R.string.DEVICE_SETTINGS_MENU_ITEM_MANUAL),
                    showsExternalIcon = true
                ),
                DeviceSettingsRowUiModel.Value(
                    action = DeviceSettingsAction.SuggestFeature,
                    title = context.getString(R.string.MAIN_SETTINGS_MENU_ITEM_SUGGEST_FEATURE),
                    showsExternalIcon = true
                ),
                DeviceSettingsRowUiModel.Value(
                    action = DeviceSettingsAction.EmailSupport,
                    title = context.getString(R.string.HELP_MENU_ITEM_EMAIL_SUPPORT),
                    showsExternalIcon = true
                )
            )
        )
    }

    /**
     * A single Description row that pairs the find-my-device title with a footer text.
     */
    private fun findMyDeviceSection(): DeviceSettingsSectionUiModel {
        return DeviceSettingsSectionUiModel(
            rows = listOf(
                DeviceSettingsRowUiModel.Description(
                    action = DeviceSettingsAction.FindMyDevice,
                    title = context.getString(R.string.FIND_MY_DEVICE),
                    description = context.getString(R.string.PULSE_MAIN_SETTINGS_FIND_MY_WEARABLE_FOOTER_TITLE)
                )
            )
        )
    }

    /**
     * Power off and disconnect are added only when includePowerActions is true, and the Pulse
     * layout passes true. Remove and factory reset are always last, and factory reset is the only
     * row with the RED tone.
     */
    private fun destructiveSection(includePowerActions: Boolean): DeviceSettingsSectionUiModel {
        val rows = mutableListOf<DeviceSettingsRowUiModel>()
        if (includePowerActions) {
            rows += destructiveActionRow(
                DeviceSettingsAction.PowerOffDevice,
                R.string.PULSECELL_MGSWIPEBUTTON_POWER_OFF,
                DeviceSettingsRowTone.TEAL
            )
            rows += destructiveActionRow(
                DeviceSettingsAction.DisconnectDevice,
                R.string.PULSECELL_MGSWIPEBUTTON_DISCONNECT,
                DeviceSettingsRowTone.TEAL
            )
        }
        rows += destructiveActionRow(
            DeviceSettingsAction.RemoveFromApp,
            R.string.CORE_SETTINGS_REMOVE_FROM_APP,
            DeviceSettingsRowTone.TEAL
        )
        rows += destructiveActionRow(
            DeviceSettingsAction.FactoryReset,
            R.string.DEVICE_SETTINGS_MENU_ITEM_FACTORY_RESET,
            DeviceSettingsRowTone.RED
        )
        return DeviceSettingsSectionUiModel(rows = rows)
    }

    /**
     * Shared by both layouts. Each row shows enabled or disabled from the device's haptic and
     * visual flags.
     */
    private fun metronomeStatusRows(device: SbDevice): List<DeviceSettingsRowUiModel.Value> {
        return listOf(
            statusRow(
                DeviceSettingsAction.MetronomeVibrations,
                context.getString(R.string.DEVICE_SETUP_HAPTICS_NAVTITLE),
                device.isHapticEnabled
            ),
            statusRow(
                DeviceSettingsAction.MetronomeLights,
                context.getString(R.string.DEVICE_SETTINGS_LED_METRONOME_NAVTITLE),
                device.isVisualEnabled
            )
        )
    }

    /**
     * Builds a Value row with a title and tone but no value text, for the destructive section.
     */
    private fun destructiveActionRow(
        action: DeviceSettingsAction,
        titleRes: Int,
        tone: DeviceSettingsRowTone
    ): DeviceSettingsRowUiModel.Value {
        return DeviceSettingsRowUiModel.Value(
            action = action,
            title = context.getString(titleRes),
            tone = tone
        )
    }

    /**
     * Turns a boolean into the localized enabled or disabled detail text. Every status row on the
     * screen is built through this.
     */
    private fun statusRow(
        action: DeviceSettingsAction,
        title: String,
        isOn: Boolean
    ): DeviceSettingsRowUiModel.Value {
        return DeviceSettingsRowUiModel.Value(
            action = action,
            title = title,
            value = context.getString(
                if (isOn) {
                    R.string.DEVICE_SETTINGS_MENU_ITEM_DETAIL_ENABLED
                } else {
                    R.string.DEVICE_SETTINGS_MENU_ITEM_DETAIL_DISABLED
                }
            )
        )
    }

    private fun productName(device: SbDevice): String {
        // Core devices use their variant-specific product name, and every other device gets the
        // fixed text "Pulse".
        return if (device is CoreDevice) device.productNameWithVariant else "Pulse"
    }

    private fun languageName(coreDevice: CoreDevice): String {
        // Either the stored preference (default false) or an undefined device language selects the
        // THEME_MATCH_IDENTIFIER string instead of an array entry.
        val useSystemLanguage = SharedPreferencesUtils.getBoolean(
            context,
            "UseSystemLanguageForCoreDeviceLanguage",
            false
        ) || coreDevice.language == SbLanguage.undefined

        return if (useSystemLanguage) {
            context.getString(R.string.THEME_MATCH_IDENTIFIER)
        } else {
            val languageArray = context.resources.getStringArray(R.array.LANGUAGE_ARRAY)
            // The array is indexed by ordinal minus one. For example, ordinal 4 reads entry 3. Any
            // index outside the array, such as -1 for ordinal 0 or one past a short array, falls
            // back to index 1.
            var index = coreDevice.language.ordinal - 1
            if (!(index in 0..languageArray.size - 1)) {
                index = 1
            }
            languageArray[index]
        }
    }

    private fun firmwareStatusText(firmwareState: Int): String {
        return when {
            // State 0 shows up to date, -1 shows an empty string, and any other value, for example
            // 3, shows the update-available title.
            firmwareState == 0 -> context.getString(R.string.DEVICE_FIRMWARE_STATUS_UP_TO_DATE)
            isFirmwareUpdateAvailable(firmwareState) -> context.getString(R.string.UPDATE_AVAILABLE_DIALOG_TITLE)
            else -> ""
        }
    }

    private fun isProtectionPlanOfferValid(device: SbDevice): Boolean {
        // -1 never qualifies. Only 0 to 59 completed days keep the offer open, so 60 or more ends
        // it.
        val completedDays = device.getUnlockCompletedDays()
        return completedDays != -1 && completedDays < 60
    }

    private fun protectionPlanRemainingDays(device: SbDevice): Int {
        val completedDays = device.getUnlockCompletedDays()
        // 45 gives 15, and 80 gives 0 after clamping. -1 gives the full 60, but that case only
        // reaches the banner through the forced path.
        return if (completedDays == -1) 60 else (60 - completedDays).coerceAtLeast(0)
    }

    /**
     * Lowercases the string and capitalizes only its first character, so "LEARN MORE" becomes
     * "Learn more". A first character that is not a lowercase letter is left unchanged.
     */
    private fun inScreenPopupButtonText(stringRes: Int): String {
        return context.getString(stringRes)
            .lowercase(Locale.getDefault())
            .replaceFirstChar {
                if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
            }
    }

    private fun isFirmwareUpdateAvailable(firmwareState: Int): Boolean {
        // Only -1 and 0 are treated as no update. Every other integer, including negatives other
        // than -1, counts as available.
        return firmwareState != -1 && firmwareState != 0
    }

    /**
     * Returns false, so forceQaDialogs in createBanners is always false.
     */
    private fun shouldForceAllInAppDialogs(): Boolean {
        return false
    }
}
