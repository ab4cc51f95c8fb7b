/*
 * Builds the ordered rows of a Bluetooth debug screen as DebugItemContract objects: section
 * headers, buttons, switches and a combined button-and-switch row, each tagged with an
 * SbBleDebugType that names its action. setupCoreDeviceSettingsItems builds a settings list from
 * the device's current values and localized string resources. It hands each row to
 * buildSwitchState, buildButtonState or buildButtonAndSwitchState. initDebugMenu builds a fixed
 * catalogue of debug actions from hard-coded English text. Both builders clear and refill the one
 * listOfItems field and return that same object, so the next call on the same instance empties and
 * rebuilds a list returned earlier.
 */
package com.fendebex.pulse.ui.debug.bluetooth

import android.content.Context

import com.fendebex.commons.R
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.commons.util.ContextUtils
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.enums.SbClockDisplay
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.fendebex.devices.arch.enums.SbRaiseToWake
import com.fendebex.devices.arch.enums.SbVolumeAlarm
import com.fendebex.devices.arch.enums.SbWristPlacement
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils

/**
 * The context is nullable. When it is null, setupCoreDeviceSettingsItems returns an empty list,
 * while initDebugMenu reads no context at all and still fills its list. Both builders share one
 * list, so a caller that keeps one result and then calls either builder again sees the kept list
 * change under it.
 */
class PresetDebugItemRepo(val context: Context?) {

    /**
     * This is the only state in the class. It is returned as the same object rather than a copy:
     * callers see it through the read-only List type, but this class still clears and refills it
     * on every build.
     */
    private val listOfItems: MutableList<DebugItemContract> = ArrayList()

    /**
     * Builds the device settings list in three sections (general, metronome and smartwatch), each
     * opened by a header with a localized title and subtitle. Rows that depend on device
     * capabilities are added only when the flag allows, so the size varies. With language change
     * and push notifications both supported, the list has 3 headers plus 9 rows; with neither, it
     * has 3 headers plus 7 rows.
     */
    fun setupCoreDeviceSettingsItems(device: SbDevice): List<DebugItemContract> {
        // Clearing first drops rows from any earlier build, including the initDebugMenu catalogue,
        // so repeated calls never pile up duplicate rows.
        listOfItems.clear()

        // With a null context nothing is added and the cleared, empty list is returned, because
        // every row here needs string resources.
        context?.let {
            listOfItems.add(
                DebugItemHeader(
                    context.getString(R.string.SETTINGS_CELL_TITLE_GENERAL),
                    context.getString(R.string.SETTINGS_CELL_SUBTITLE_GENERAL)
                )
            )

            // The name row is a button whose subtitle is the device's current name, as built in
            // buildButtonState.
            listOfItems.add(buildButtonState(context, SbBleDebugType.NAME_CHANGE, device))
            // Switch rows get real content only for a CoreDevice. For any other SbDevice,
            // buildSwitchState yields a blank switch tagged UNKNOWN, and that blank row is still
            // added at this position.
            listOfItems.add(buildSwitchState(context, SbBleDebugType.WRIST_PLACEMENT, device))
            listOfItems.add(buildSwitchState(context, SbBleDebugType.RAISE_TO_WAKE, device))
            // The language row appears only when the device reports it supports a language change.
            // Its subtitle is picked from LANGUAGE_ARRAY by the index logic in buildButtonState.
            if (device.supportsLanguageChange) {
                listOfItems.add(buildButtonState(context, SbBleDebugType.SELECT_LANGUAGE, device))
            }
            // The volume alarm switch closes the general section and is checked only when the
            // device's volumeAlarm is on.
            listOfItems.add(buildSwitchState(context, SbBleDebugType.ENABLE_VOLUME_ALARM, device))

            // metronom section
            listOfItems.add(
                DebugItemHeader(
                    context.getString(R.string.SETTINGS_CELL_TITLE_METRONOME),
                    context.getString(R.string.SETTINGS_CELL_SUBTITLE_METRONOME)
                )
            )

            // The haptics and lights buttons read isHapticEnabled and isVisualEnabled straight
            // from the SbDevice, with no CoreDevice check. Unlike the switch rows, they show real
            // values for any device type.
            listOfItems.add(buildButtonState(context, SbBleDebugType.HAPTICS_SETTINGS, device))
            listOfItems.add(buildButtonState(context, SbBleDebugType.LIGHTS_SETTINGS, device))

            // smartwatch section
            listOfItems.add(
                DebugItemHeader(
                    context.getString(R.string.SETTINGS_CELL_TITLE_SMARTWATCH),
                    context.getString(R.string.SETTINGS_CELL_SUBTITLE_SMARTWATCH)
                )
            )

            // The clock switch is checked when the device clock display is twenty-four hours, and
            // unchecked for any other value.
            listOfItems.add(buildSwitchState(context, SbBleDebugType.CLOCK_DISPLAY_12_24_HRS, device))
            // android push notification feature
            if (device.supportsAndroidPushNotifications) {
                // When notification access is missing, or background location still needs to be
                // requested, the row is built with an error text and an action label. With both in
                // order, it is built with empty texts. Example: access granted but location still
                // to be requested produces the location error text and the location action label
                // in buildButtonAndSwitchState.
                if (!SbPermissionUtils.notificationAccessPermissionIsGranted(context) || SbPermissionUtils.shouldRequestBackgroundLocationPermission(context)) {
                    listOfItems.add(buildButtonAndSwitchState(context, SbBleDebugType.PUSH_NOTIFICATIONS, device))
                } else {
                    // buildSwitchState also returns a DebugItemButtonAndSwitch for
                    // PUSH_NOTIFICATIONS, only with empty error and action texts. The row type is
                    // therefore the same in both branches, and only the texts differ.
                    listOfItems.add(buildSwitchState(context, SbBleDebugType.PUSH_NOTIFICATIONS, device))
                }
            }
        }
        return listOfItems
    }

    // Initialize the options of the list
    fun initDebugMenu(device: SbDevice): List<DebugItemContract> {
        // The rows do not depend on the device's state. Titles and descriptions are hard-coded
        // English rather than string resources, and every switch starts unchecked. Clearing first
        // replaces any settings list built earlier on this instance.
        listOfItems.clear()
        // Headers here use the one-argument DebugItemHeader form, unlike the title-and-subtitle
        // headers in the settings list.
        listOfItems.add(
            DebugItemHeader(
                "Settings"
            )
        )

        // Each button pairs a title and a description with the SbBleDebugType that identifies its
        // action. The description is the only help text the row carries.
        listOfItems.add(
            DebugItemButton(
                "Name Change",
                "Used to set the device name of the Core. will be updated in the advertisement packet as soon as the device disconnects. Maximum device name length is 18 characters. Only alphanumeric/ASCII character set is allowed.",
                SbBleDebugType.NAME_CHANGE
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Set time",
                "Sets the time on the watch to the current phone time.",
                SbBleDebugType.SET_TIME
            )
        )

        // Switches take the initial checked state as their third argument, before the type. Here
        // it is always false, whatever the device reports.
        listOfItems.add(
            DebugItemSwitch(
                "Wrist placement left/right",
                "Switch on to flip the device display upside down. Default: Off. ",
                false,
                SbBleDebugType.WRIST_PLACEMENT
            )
        )

        // Each read row follows the write or switch row for the same setting, as with wrist
        // placement here. The expected range is stated only in the description text.
        listOfItems.add(
            DebugItemButton(
                "Read wrist placement",
                "Opens an alert dialogue with the read value. Expecting 0 or 1.",
                SbBleDebugType.READ_WRIST_PLACEMENT
            )
        )

        listOfItems.add(
            DebugItemSwitch(
                "Clock display 12h/24h",
                "Switch on to change the clock display from 12h (am/pm) to 24h clock. Default: 12h.",
                false,
                SbBleDebugType.CLOCK_DISPLAY_12_24_HRS
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Read clock display",
                "Opens an alert dialogue with the read value. Expecting 0 or 1.",
                SbBleDebugType.READ_CLOCK
            )
        )

        listOfItems.add(
            DebugItemSwitch(
                "Raise To Wake On/Off",
                "Switch on to turn on the screen when raising the wrist, using the inertial measurement unit. Default: on.",
                false,
                SbBleDebugType.RAISE_TO_WAKE
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Read raise to wake",
                "Opens an alert dialogue with the read value. Expecting 0 or 1.",
                SbBleDebugType.READ_RAISE_TO_WAKE
            )
        )

        // The two advertisement colour rows differ only in title, description and type. The colour
        // values appear only in the descriptions and are not passed to the row.
        listOfItems.add(
            DebugItemButton(
                "Set advertisement color to purple",
                "Sets the advertisement color to 0xFF00FF00, which is used to color the icon of the device when discovered during scanning.",
                SbBleDebugType.SET_ADVERT_COLOR_TO_PURPLE
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Set advertisement color to white",
                "Sets the advertisement color to 0x000000FF, which is used to color the icon of the device when discovered during scanning.",
                SbBleDebugType.SET_ADVERT_COLOR_TO_WHITE
            )
        )

        // The Multipacket section holds rows whose descriptions say they send pre-defined
        // payloads.
        listOfItems.add(
            DebugItemHeader(
                "Multipacket"
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Send test tuner profile",
                "It will send a pre-defined tuner profile",
                SbBleDebugType.SEND_TEST_TUNER_PROFILE
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Send test Notification",
                "It will send a pre-defined Notification example",
                SbBleDebugType.SEND_TEST_NOTIFICATION
            )
        )

        listOfItems.add(
            DebugItemHeader(
                "Connectivity"
            )
        )

        // This switch and the other alert switches below share one pattern: the description says
        // turning it on shows an alert dialogue each time the value is notified.
        listOfItems.add(
            DebugItemSwitch(
                "Enable voluntary disconnection alert",
                "Switch on to trigger an alert dialogue displaying whenever a voluntary disconnection occurs. This happens whenever the device disconnects and the disconnection is expected (deliberate user action, remote command which causes disconnect, etc.).",
                false,
                SbBleDebugType.ENABLE_VOLUNTARY_DISCONNECT
            )
        )

        listOfItems.add(
            DebugItemHeader(
                "Energy"
            )
        )

        // The Energy section pairs an alert switch with a read button, first for charger state and
        // then for battery level.
        listOfItems.add(
            DebugItemSwitch(
                "Enable charger state alert",
                "Switch on to trigger an alert dialogue displaying the notified value every time the charger state is notified (cable plugged/unplugged).",
                false,
                SbBleDebugType.ENABLE_CHARGER_STATE
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Read charger state",
                "Opens an alert dialogue with the read value.",
                SbBleDebugType.READ_CHARGER_STATE
            )
        )

        listOfItems.add(
            DebugItemSwitch(
                "Enable Battery level alert",
                "Switch on to trigger an alert dialogue displaying the notified value every time the value is notified.",
                false,
                SbBleDebugType.ENABLE_BATTERY_LEVEL
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Read Battery level alert",
                "Opens an alert dialogue with the read value. Expected a single byte in the range 0x00 - 0x64 (0-100)",
                SbBleDebugType.READ_BATTERY_LEVEL
            )
        )

        listOfItems.add(
            DebugItemHeader(
                "Remote Control"
            )
        )

        // The Remote Control section lists simulated button presses, LED and haptic previews,
        // capacitive touch actions and page navigation. A read row and an alert switch for the
        // current UI page follow them.
        listOfItems.add(
            DebugItemButton(
                "Next button short press",
                "Remotely presses the next button",
                SbBleDebugType.NEXT_BUTTON_SHORT_PRESS
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Next button long press",
                "Remotely long presses the next button",
                SbBleDebugType.NEXT_BUTTON_LONG_PRESS
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Back button short press",
                "Remotely presses the back button",
                SbBleDebugType.BACK_BUTTON_SHORT_PRESS
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Back button long press",
                "Remotely long presses the back button",
                SbBleDebugType.BACK_BUTTON_LONG_PRESS
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Preview color",
                "Used to select different colors to show for a brief amount of time with the Core LEDs. Can be used to verify the spectrum of light and performance of LEDs.",
                SbBleDebugType.PREVIEW_COLOR
            )
        )

        // The 0-123 range for haptic effect IDs is stated only in the description. Nothing in this
        // list checks or limits an entered value.
        listOfItems.add(
            DebugItemButton(
                "Preview haptic effect",
                "Haptic effect IDs are in the range of 0-123",
                SbBleDebugType.PREVIEW_HAPTIC
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Capacitive touch single",
                "Can be used for single touch input for tempo tap, as well as double taps for starting or stopping e.g. the metronome.",
                SbBleDebugType.CAPACITIVE_TOUCH_SINGLE
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Capacitive touch long",
                "Will trigger Ready To Pair mode and disconnect from the app.",
                SbBleDebugType.CAPACITIVE_TOUCH_LONG
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Navigate UI to a page",
                "Used to navigate to any page inside the Core. This functionality is used within the device onboarding. Not all navigations will work 100% because that is not expected. Possible values are available upon request.",
                SbBleDebugType.NAVIGATE_UI_TO_PAGE
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Read current UI page ID",
                "Opens an alert dialogue with the read value.",
                SbBleDebugType.READ_CURRENT_UI_PAGE_ID
            )
        )

        listOfItems.add(
            DebugItemSwitch(
                "Enable UI navigation alert",
                "Switch on to trigger an alert dialogue displaying the notified value every time the value is notified.",
                false,
                SbBleDebugType.ENABLE_UI_NAV
            )
        )

        listOfItems.add(
            DebugItemHeader(
                "Metronome"
            )
        )

        // The Metronome section runs from play and pause through configuration, settings and
        // modality rows to the beat time alert and write rows.
        listOfItems.add(
            DebugItemButton(
                "Send Play",
                "Starts the metronome. Switches to the metronome page and starts the metronome if the current page is not the metronome.",
                SbBleDebugType.SEND_PLAY
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Send Pause",
                "Stops the metronome.",
                SbBleDebugType.SEND_PAUSE
            )
        )

        listOfItems.add(
            DebugItemSwitch(
                "Enable Play/Pause alert",
                "Switch on to trigger an alert dialogue displaying the indicated value every time the metronome is played or stopped.",
                false,
                SbBleDebugType.ENABLE_PLAY_PAUSE
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Read metronome configuration from core",
                "Opens an alert dialogue with the read value.",
                SbBleDebugType.READ_METRONOME_CONFIGURATION
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Set metronome configuration to current app metronome configuration",
                "Sends the current metronome configuration (see “Metronome” tab in the app) to the Core. The metronome configuration should be visible on the metronome page.",
                SbBleDebugType.SET_METRONOME_CONFIGURATION_TO_CURRENT_APP_CONFIGURATION
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Set metronome settings to parameter set 1",
                "Changes the metronome settings to parameter set 1. These colors and haptic effects can be observed if the metronome configuration has multiple accent types and the metronome is playing. The visual modality or haptic modality needs to be enabled.",
                SbBleDebugType.SET_METRONOME_SETTINGS_TO_PARAM_1
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Set metronome settings to parameter set 2",
                "Changes the metronome settings to parameter set 2. These colors and haptic effects can be observed if the metronome configuration has multiple accent types and the metronome is playing. The visual modality or haptic modality needs to be enabled.",
                SbBleDebugType.SET_METRONOME_SETTINGS_TO_PARAM_2
            )
        )

        // The three modality rows each carry a two-paragraph description split by a blank line,
        // one paragraph per output kind.
        listOfItems.add(
            DebugItemButton(
                "Set metronome modality to only visual",
                "Disables all haptic effect output of the metronome\n\nEnables all visual effect output of the metronome",
                SbBleDebugType.SET_METRONOME_MODALITY_TO_ONLY_VISUAL
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Set metronome modality to only haptic",
                "Disables all LED output of the metronome\n\nEnables all haptic effect output of the metronome",
                SbBleDebugType.SET_METRONOME_MODALITY_TO_ONLY_HAPTIC
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Set metronome modality to visual and haptic",
                "Enables all visual effect output of the metronome\n\nEnables all haptic effect output of the metronome ",
                SbBleDebugType.SET_METRONOME_MODALITY_TO_ONLY_VISUAL_AND_HAPTIC
            )
        )

        listOfItems.add(
            DebugItemSwitch(
                "Enable Beat Time alert",
                "Switch on to trigger an alert dialogue displaying the beat time value every time the beat time is notified. Expected value: Two decimal numbers.",
                false,
                SbBleDebugType.ENABLE_BEAT_TIME
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Write Beat Time",
                "Sets the metronome timestamp, which is used to synchronize the metronome and the mobile app.",
                SbBleDebugType.WRITE_METRONOME_SYNC
            )
        )

        listOfItems.add(
            DebugItemHeader(
                "System Operation"
            )
        )

        // The System Operation rows include actions whose descriptions say they disconnect, reset,
        // restart or power off the device. The list adds them with no confirmation step of its
        // own.
        listOfItems.add(
            DebugItemButton(
                "Factory reset",
                "Voluntarily disconnects the app. Removes the bond. Erases all settings and restores factory state. Locks the device.",
                SbBleDebugType.FACTORY_RESET
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Enter bootloader",
                "Voluntarily disconnects the app. Restarts the device. Enters bootloader mode and exposes the Secure DFU Service.",
                SbBleDebugType.ENTER_BOOTLOADER
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Motor recalibration",
                "Triggers a motor recalibration routine which causes the device do buzz for ~2 seconds.",
                SbBleDebugType.MOTOR_CALIBRATION
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Unlock device (First Use Lock)",
                "Unlocks the device from first use lock.",
                SbBleDebugType.UNLOCK_DEVICE
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Energy state: Turn off screen",
                "Turns off the screen. ",
                SbBleDebugType.TURN_SCREEN_OFF
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Energy state: Turn on screen",
                "Turns on the screen.",
                SbBleDebugType.TURN_SCREEN_ON
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Energy state: Enter sleep",
                "Enters sleep. ",
                SbBleDebugType.ENTER_SLEEP
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Energy state: Power Off",
                "Powers off the device.",
                SbBleDebugType.POWER_OFF
            )
        )

        listOfItems.add(
            DebugItemHeader(
                "Error"
            )
        )

        // The description names a default of on, but the switch is built unchecked like every
        // other switch in this catalogue.
        listOfItems.add(
            DebugItemSwitch(
                "Enable error alerts",
                "Switch on to trigger an alert dialogue displaying the notified value whenever an error is notified. Default: on.",
                false,
                SbBleDebugType.ENABLE_ERROR
            )
        )

        listOfItems.add(
            DebugItemHeader(
                "Misc"
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Write User ID",
                "Sets ownership of the device, used for different security levels.",
                SbBleDebugType.WRITE_USER_ID
            )
        )

        // The Second Iteration section offers SELECT_LANGUAGE again. Here it is a plain button
        // with a fixed description, unlike the current-language subtitle in the settings list.
        listOfItems.add(
            DebugItemHeader(
                "Second Iteration"
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Select language",
                "Sets the device language and updates the current screen to display the new language.",
                SbBleDebugType.SELECT_LANGUAGE
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Connection Awareness: Set to 1 connected device",
                "Triggers an overlay to display the number of connected devices.",
                SbBleDebugType.CONNECTION_AWARENESS_SET_TO_1
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Connection Awareness: Set to 2 connected devices",
                "Triggers an overlay to display the number of connected devices.",
                SbBleDebugType.CONNECTION_AWARENESS_SET_TO_2
            )
        )

        listOfItems.add(
            DebugItemButton(
                "Read analytics data",
                "Retrieves analytics.",
                SbBleDebugType.READ_ANALYTICS
            )
        )

        listOfItems.add(
            DebugItemSwitch(
                "Enable buttons and touch alert (switch)",
                "Switch on to trigger an alert dialogue displaying the notified value every time a user interaction is notified.",
                false,
                SbBleDebugType.ENABLE_BUTTON_AND_TOUCH
            )
        )

        // The title says this row opens an integer input dialogue. This list only supplies the row
        // and its type.
        listOfItems.add(
            DebugItemButton(
                "Set Count In value (opens alert dialogue with integer input)",
                "Sets the number of bars the Core should Count In before actually starting the metronome in its usual configuration.",
                SbBleDebugType.SET_COUNT_IN_VALUE
            )
        )

        listOfItems.add(
            DebugItemHeader(
                "DFU / Firmware Update"
            )
        )

        // This is the last row. The order of the add calls is exactly the order of rows in the
        // returned list.
        listOfItems.add(
            DebugItemButton(
                "Download & Start Firmware Update",
                "It will download the latest version of the firmware from Parse and will start firmware update",
                SbBleDebugType.START_DEBUG_DFU
            )
        )

        // This returns the shared listOfItems. A later call to either builder on this instance
        // clears these rows.
        return listOfItems
    }

    /**
     * Maps a switch-type SbBleDebugType to a row whose checked state is read from the device. Only
     * a CoreDevice is inspected. For any other device, and for any type without a case, a blank
     * switch tagged UNKNOWN is returned, so the caller always gets a row to add.
     */
    private fun buildSwitchState(context: Context, sbBleDebugType: SbBleDebugType, device: SbDevice): DebugItemContract {
        // A device that is not a CoreDevice skips the whole when block and reaches the blank
        // UNKNOWN switch at the end.
        if (device is CoreDevice) {
            when (sbBleDebugType) {
                // Right placement maps to checked, and any other value maps to unchecked. The same
                // comparison picks the subtitle text through BluetoothDebugUtils, so the subtitle
                // and the switch always agree.
                SbBleDebugType.WRIST_PLACEMENT -> {
                    return DebugItemSwitch(
                        ContextUtils.getStringRes(context, R.string.SETTINGS_CELL_TITLE_WRIST_PLACEMENT),
                        BluetoothDebugUtils.getStringForWristPlacementValue(context, device.wristPlacement == SbWristPlacement.right),
                        device.wristPlacement == SbWristPlacement.right,
                        SbBleDebugType.WRIST_PLACEMENT
                    )
                }
                // The row is checked only when raiseToWake equals SbRaiseToWake.on. Any other
                // value shows as unchecked.
                SbBleDebugType.RAISE_TO_WAKE -> {
                    return DebugItemSwitch(
                        ContextUtils.getStringRes(context, R.string.SETTINGS_CELL_TITLE_RAISE_TO_WAKE),
                        ContextUtils.getStringRes(context, R.string.SETTINGS_CELL_SUBTITLE_RAISE_TO_WAKE),
                        device.raiseToWake == SbRaiseToWake.on,
                        SbBleDebugType.RAISE_TO_WAKE
                    )
                }
                SbBleDebugType.ENABLE_VOLUME_ALARM -> {
                    return DebugItemSwitch(
                        ContextUtils.getStringRes(context, R.string.DEVICE_SETTINGS_VOLUME_ALARM_TITLE),
                        ContextUtils.getStringRes(context, R.string.DEVICE_SETTINGS_VOLUME_ALARM_DESCRIPTION),
                        device.volumeAlarm == SbVolumeAlarm.on,
                        SbBleDebugType.ENABLE_VOLUME_ALARM
                    )
                }
                // Checked means twentyFourHours, so an unchecked switch stands for every other
                // clockDisplay value.
                SbBleDebugType.CLOCK_DISPLAY_12_24_HRS -> {
                    return DebugItemSwitch(
                        ContextUtils.getStringRes(context, R.string.SETTINGS_SMARTWATCH_24HOURS_CELL_TITLE),
                        ContextUtils.getStringRes(context, R.string.SETTINGS_SMARTWATCH_24HOURS_CELL_SUBTITLE),
                        device.clockDisplay == SbClockDisplay.twentyFourHours,
                        SbBleDebugType.CLOCK_DISPLAY_12_24_HRS
                    )
                }
                // Returns the combined row with empty error and action texts.
                // setupCoreDeviceSettingsItems uses this branch when both permission checks pass;
                // buildButtonAndSwitchState fills those texts when a check fails.
                SbBleDebugType.PUSH_NOTIFICATIONS -> {
                    return DebugItemButtonAndSwitch(
                        ContextUtils.getStringRes(context, R.string.SETTIGNS_SMARTPHONE_NOTIFICATIONS_TITLE),
                        "",
                        "",
                        device.notificationControl == SbDeviceControl.on,
                        SbBleDebugType.PUSH_NOTIFICATIONS
                    )
                }
                else -> {
                    // The UNKNOWN switch with empty texts is the fallback for any type not handled
                    // above, such as a button-only type passed here.
                    return DebugItemSwitch("", "", false, SbBleDebugType.UNKNOWN)
                }
            }
        }
        return DebugItemSwitch("", "", false, SbBleDebugType.UNKNOWN)
    }

    /**
     * Unlike buildSwitchState, this accepts any SbDevice for the name, haptics and lights rows.
     * Only SELECT_LANGUAGE checks for a CoreDevice. Any type without a case yields a blank UNKNOWN
     * button.
     */
    private fun buildButtonState(context: Context, sbBleDebugType: SbBleDebugType, device: SbDevice): DebugItemContract {
        when (sbBleDebugType) {
            SbBleDebugType.NAME_CHANGE -> {
                return DebugItemButton(
                    ContextUtils.getStringRes(context, R.string.DEVICE_SETTINGS_MENU_ITEM_DEVICE_NAME),
                    device.name,
                    SbBleDebugType.NAME_CHANGE
                )
            }
            SbBleDebugType.HAPTICS_SETTINGS -> {
                // The subtitle is the localized enabled or disabled word, chosen by the haptic
                // flag.
                val hapticsState = if (device.isHapticEnabled) {
                    ContextUtils.getStringRes(context, R.string.DEVICE_SETTINGS_MENU_ITEM_DETAIL_ENABLED)
                } else {
                    ContextUtils.getStringRes(context, R.string.DEVICE_SETTINGS_MENU_ITEM_DETAIL_DISABLED)
                }

                return DebugItemButton(
                    ContextUtils.getStringRes(context, R.string.DEVICE_SETTINGS_MENU_ITEM_HAPTICS),
                    hapticsState,
                    SbBleDebugType.HAPTICS_SETTINGS
                )
            }
            SbBleDebugType.SELECT_LANGUAGE -> {
                // The language's ordinal is shifted down by one to index this array. Worked
                // example: ordinal 3 gives index 2. Ordinal 0 gives -1, which the range check
                // resets to 1. A null language, or a device that is not a CoreDevice, keeps the
                // default 1.
                val languages = context.resources.getStringArray(R.array.LANGUAGE_ARRAY)
                // The fallback is 1, so LANGUAGE_ARRAY needs at least two entries for the lookup
                // below to stay in bounds.
                var langIndex = 1
                (device as? CoreDevice)?.let {
                    langIndex = it.language?.let { language -> language.ordinal - 1 } ?: 1
                    // Out-of-range indexes go back to 1, not to the nearest end. For example,
                    // ordinal 40 with a 10-entry array gives 39, which becomes 1.
                    if (langIndex < 0 || langIndex > languages.size - 1) {
                        langIndex = 1
                    }
                }
                return DebugItemButton(
                    ContextUtils.getStringRes(context, R.string.APP_SETTINGS_MENU_ITEM_LANGUAGE),
                    languages[langIndex],
                    SbBleDebugType.SELECT_LANGUAGE
                )
            }
            // BluetoothDebugUtils turns the isVisualEnabled flag into the subtitle text for the
            // lights state.
            SbBleDebugType.LIGHTS_SETTINGS -> {
                return DebugItemButton(
                    ContextUtils.getStringRes(context, R.string.DEVICE_SETTINGS_LED_METRONOME_LIGHTS_TITLE),
                    BluetoothDebugUtils.getStringForMetronomeLights(context, device.isVisualEnabled),
                    SbBleDebugType.LIGHTS_SETTINGS
                )
            }
            else -> {
                // Types not handled above get a blank button tagged UNKNOWN, which the caller
                // still adds to the list.
                return DebugItemButton("", "", SbBleDebugType.UNKNOWN)
            }
        }
    }

    /**
     * Builds the permission-warning form of the push notification row: title, error text, action
     * label and switch state. setupCoreDeviceSettingsItems calls it only when notification access
     * is missing or background location is still to be requested.
     */
    private fun buildButtonAndSwitchState(context: Context, sbBleDebugType: SbBleDebugType, device: SbDevice): DebugItemContract {
        if (device is CoreDevice) {
            when (sbBleDebugType) {
                SbBleDebugType.PUSH_NOTIFICATIONS -> {
                    // Notification access is checked first. When both notification access and
                    // background location are lacking, the row asks for notification access; the
                    // location texts appear only once access is granted.
                    var errorTextResId: Int
                    var actionTextResId: Int

                    if (!SbPermissionUtils.notificationAccessPermissionIsGranted(context)) {
                        // init notification access from app settings if it's not granted
                        errorTextResId = R.string.SETTINGS_SMARTWATCH_NOTIFICATIONS_CELL_ERROR
                        actionTextResId = R.string.ONBOARDING_STATUS_NOTIFICATIONS_NEXT_BUTTON_TITLE
                    } else {
                        // init location access from app settings if it's not granted
                        errorTextResId = R.string.SETTINGS_SMARTWATCH_NOTIFICATIONS_CELL_ERROR_2
                        actionTextResId = R.string.ENABLE_LOCATION_PERMISSION_POSITIVE
                    }
                    // The switch still reflects notificationControl, so a row can show as on while
                    // it also carries a permission error text.
                    return DebugItemButtonAndSwitch(
                        ContextUtils.getStringRes(context, R.string.SETTIGNS_SMARTPHONE_NOTIFICATIONS_TITLE),
                        ContextUtils.getStringRes(context, errorTextResId),
                        ContextUtils.getStringRes(context, actionTextResId),
                        device.notificationControl == SbDeviceControl.on,
                        SbBleDebugType.PUSH_NOTIFICATIONS
                    )
                }

                else -> {
                    // Other types get a blank button here, while a device that is not a CoreDevice
                    // gets a blank switch below. Both are tagged UNKNOWN.
                    return DebugItemButton("", "", SbBleDebugType.UNKNOWN)
                }
            }
        }
        return DebugItemSwitch("", "", false, SbBleDebugType.UNKNOWN)
    }
}
