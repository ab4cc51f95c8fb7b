/*
 * Shows the settings screen for one wearable, either a Core or a Pulse, as a list of setting rows
 * drawn by a RecyclerView adapter. onCreate takes the device and its protection plan, and
 * onViewCreated fills the header and builds the rows by device type. It then starts an
 * asynchronous firmware query whose answer updates the firmware row. Each row's click lambda
 * navigates, opens a web page, or changes a value and sends it through the host activity's
 * DeviceSettingsListener, then updates the row and notifies the adapter at that position.
 * settingsItemList is the shared state: adapter positions index into it, so every insert or remove
 * must be matched by an adapter notification. EventBus events, received between onResume and
 * onPause, close the screen on disconnection and refresh the connection status and notification
 * row.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseObject
import com.fendebex.commons.R
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.commons.util.CompletionListener
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.FileUtils
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.enums.SbClockDisplay
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.devices.arch.enums.SbVolumeAlarm
import com.fendebex.devices.arch.enums.SbWristPlacement
import com.fendebex.devices.constants.CoreProductVariant
import com.fendebex.devices.constants.SbDeviceColorConstants
import com.fendebex.devices.eventbus.DisconnectionEvent
import com.fendebex.pulse.R as PulseR
import com.fendebex.pulse.databinding.FragmentCoreSettingsBinding
import com.fendebex.pulse.ui.dfu.CoreDfuActivity
import com.fendebex.pulse.ui.onboarding.OnboardingActivity
import com.fendebex.pulse.ui.settings.device.CoreSettingsAdapter
import com.fendebex.pulse.ui.settings.device.DeviceRepository
import com.fendebex.pulse.ui.settings.device.ProtectionPlanActivity
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingType
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingsListener
import com.fendebex.pulse.ui.settings.device.fragments.utils.SettingsUrls
import com.fendebex.pulse.ui.settings.device.models.DeviceProtectionPlan
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingModelContract
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingsActionItem
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingsBlueButtonItem
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingsGrayButtonItem
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingsRedActionItem
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingsRedButtonItem
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingsStatusFlagItem
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingsStatusItem
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingsSwitchItem
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingsSwitchNDescriptionItem
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingsTealTitleDescriptionItem
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingsTealedTextItem
import com.fendebex.pulse.ui.settings.device.models.DeviceSettingsTextItem
import com.fendebex.pulse.ui.settings.device.models.DeviceStatusFlag
import com.fendebex.pulse.utilities.FirmwareDownloader
import com.fendebex.pulse.utilities.datastore.ParseSbDeviceUtilities
import com.fendebex.pulse.utilities.extension.showDialog
import com.fendebex.pulse.utilities.sbpulse.eventbus.DevicesEvent
import com.fendebex.pulse.utilities.support.CustomerSupportUtils

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CoreSettingsFragment : Fragment() {

    /**
     * Set in onCreate and read by every row builder. Several builders cast it to CoreDevice or
     * PulseDevice, so each builder may run only for the list that matches the device type.
     */
    var device: SbDevice? = null
    /**
     * The host activity if it implements DeviceSettingsListener, otherwise null. When it is null,
     * every device command below is skipped by the safe call.
     */
    private var deviceSettingsListener: DeviceSettingsListener? = null
    /**
     * Null when the device has no plan. It decides between the offer banner and the coverage-date
     * row, and is reloaded after the plan activity returns RESULT_OK.
     */
    private var protectionPlan: DeviceProtectionPlan? = null

    /**
     * Set in onCreateView; the rest of the class reaches views through safe calls on it.
     */
    private var binding: FragmentCoreSettingsBinding? = null
    private var TAG = "CoreSettingsFragment"

    /**
     * Firmware record from the query in checkFirmware, kept only for a Core device. It is passed
     * to CoreDfuActivity and is null until the query answers.
     */
    var firmwareParseObject: ParseObject? = null
    /**
     * Set in downloadFirmwareFile after a successful store. CoreDfuActivity receives whatever
     * value it holds at launch, which may still be null.
     */
    var firmwareFilePath: String? = null
    /**
     * Comparison result from FirmwareDownloader, and -1 until the query answers. For Core, 0 marks
     * the row up to date. For Pulse, 4 makes startFirmwareUpdate open a support email.
     */
    internal var firmwareState = -1
    /**
     * Created in onViewCreated only when a device exists, so every notify call on it uses a safe
     * call.
     */
    internal var coreSettingsAdapter: CoreSettingsAdapter? = null
    /**
     * Rows in display order. The adapter is built over this list, and click lambdas receive an
     * adapter position that indexes it, so list and adapter rows must stay in the same order.
     */
    val settingsItemList = ArrayList<DeviceSettingModelContract>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the current repository value once. The screen then keeps this object and writes
        // its fields when switches change.
        device = DeviceRepository.device.value
        device?.let { protectionPlan = DeviceProtectionPlan.getDeviceProtectionPlan(it) }
        // A safe cast, so a host that does not implement the interface leaves the listener null
        // instead of throwing.
        deviceSettingsListener = activity as? DeviceSettingsListener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The binding is stored before its root is returned, so later lifecycle methods can reach
        // the views.
        FragmentCoreSettingsBinding.inflate(inflater, container, false).also {
            binding = it
        }
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no device, the header, rows and adapter are not set up, while the firmware check
        // and back handling below still run.
        device?.let {
            initDeviceHeaderDetails()

            // Clear the list before set the item list later.
            settingsItemList.clear()
            // A CoreDevice gets the Core list. Any other device gets the Pulse list, whose lock
            // row casts to PulseDevice.
            if (device is CoreDevice) setCoreDeviceSettingList()
            else setPulseDeviceSettingsList()

            // Built after the list is filled, so the adapter starts with every row.
            coreSettingsAdapter = CoreSettingsAdapter(context, it, settingsItemList)

            binding?.apply {
                recyclerView.apply {
                    setHasFixedSize(false)
                    // Vertical and not reversed, so adapter position 0 is the top row and matches
                    // index 0 of settingsItemList.
                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    adapter = coreSettingsAdapter
                }
            }
        }

        // Runs after the adapter exists so the asynchronous answer can update the firmware row.
        // With a null device the adapter is null, and the row update does nothing.
        checkFirmware()
        setOnBackPressedCallBack()

        // The header back button finishes the activity directly, the same effect as the callback
        // added by setOnBackPressedCallBack.
        binding?.headerView?.let {
            it.findViewById<View>(PulseR.id.backButton)?.setOnClickListener {
                activity?.finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registering also delivers the last sticky DevicesEvent at once, so the connection status
        // is refreshed each time the screen resumes.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        // Unregister the event bus event on pause
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: DisconnectionEvent) {
        // Only a disconnection of this screen's device closes it. The back dispatch goes through
        // the dispatcher, where setOnBackPressedCallBack registered a callback that finishes the
        // activity.
        if (event.macAddress == device?.macAddress) {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    @Subscribe(sticky = true)
    public fun onEvent(event: DevicesEvent) {
        val hashMap: HashMap<String, SbDevice> = event.devices
        // Looks up this screen's device by MAC address in the published map. A missing entry, or a
        // null fragment device, leaves the screen unchanged.
        val eventDevice: SbDevice? = hashMap[device?.macAddress]

        eventDevice?.let {
            // Connection state 4 is the connected state
            if (eventDevice.connectionState == 4) {
                device?.let {
                    // The battery, charging and power-off values come from the fragment's own
                    // device object, not from the map entry.
                    setConnected(
                        true, it.batteryPercentage, it.isCharging, it.supportsRemotePowerOff
                    )
                }

                // Re-syncs each NOTIFICATION_STATUS row with notificationControl, so the flip made
                // on tap is replaced by the device's current value. The CoreDevice cast holds
                // because only the Core list builds that row.
                for (i in 0 until settingsItemList.size) {
                    val item = settingsItemList[i]
                    val type = item.deviceSettingType

                    if (type == DeviceSettingType.NOTIFICATION_STATUS) {
                        (this.device as CoreDevice).let { coreDevice ->
                            val switchStatusFlag =
                                if (coreDevice.notificationControl == SbDeviceControl.on) DeviceStatusFlag.ON
                                else DeviceStatusFlag.OFF
                            (item as DeviceSettingsStatusFlagItem).statusFlag = switchStatusFlag
                            coreSettingsAdapter?.notifyItemChanged(i)
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the header from the device: name, title, firmware text, battery, type label, image
     * with a tinted light ring, and connection status.
     */
    private fun initDeviceHeaderDetails() {
        device?.let { device ->
            // Set custom device name
            binding?.tvDeviceName?.let {
                it.text = device.name
            }
            // The title joins the name from getDeviceProductVariant with the settings string,
            // lowercased using the default locale.
            binding?.headerView?.setTitle(
                "${getDeviceProductVariant(device)} ${getString(R.string.APP_DOCK_SETTINGS).lowercase(
                    Locale.getDefault()
                )}"
            )

            // Set firmware version
            binding?.tvDeviceVersion?.let {
                it.text =
                    "${ContextUtils.getStringRes(context, R.string.DEVICE_SETTINGS_HEADER_FIRMWARE_VERSION_PREFIX)} ${device.firmwareRevision}"
            }

            // Set device battery status
            if (device.batteryPercentage != -1) {
                binding?.tvBatteryStatus?.let {
                    it.text = "${device.batteryPercentage}%"
                }
            } else binding?.tvBatteryStatus?.text = "N/A"

            // Set device type
            binding?.tvDeviceType?.let {
                it.text = getDeviceProductVariant(device)
            }

            // Both start at 0, and every branch of the when below assigns both, using a fallback
            // when the variant or type is not recognized.
            var deviceImage = 0
            var displayColor = 0

            when (device) {
                is CoreDevice -> {
                    // V2 hardware maps six named variants to images. Older hardware maps only
                    // polycarbonate and steel, so any other variant there falls to the else
                    // branch, logs an error and uses the polycarbonate image.
                    if (device.isV2) {
                        when (device.productVariant) {
                            CoreProductVariant.POLYCARBONATE -> deviceImage =
                                PulseR.drawable.device_polycarbonate
                            CoreProductVariant.STEEL -> deviceImage = PulseR.drawable.device_steel
                            CoreProductVariant.CARBON -> deviceImage = PulseR.drawable.device_carbon
                            CoreProductVariant.IVORY -> deviceImage = PulseR.drawable.device_ivory
                            CoreProductVariant.POLYCARBONATE_BLUE -> deviceImage =
                                PulseR.drawable.device_polycarbonate_blue
                            CoreProductVariant.POLYCARBONATE_BLACK -> deviceImage =
                                PulseR.drawable.device_polycarbonate_black
                            // INVALID gets its own log message but the same polycarbonate fallback
                            // as an unknown value.
                            CoreProductVariant.INVALID -> {
                                SbLog.loge(
                                    TAG, "Undefined Core product variant! Value is not set"
                                )
                                deviceImage = PulseR.drawable.device_polycarbonate
                            }
                            else -> {
                                SbLog.loge(
                                    TAG,
                                    "Unknown Core product variant: " + device.productVariant
                                )
                                deviceImage = PulseR.drawable.device_polycarbonate
                            }
                        }
                    } else {
                        when (device.productVariant) {
                            CoreProductVariant.POLYCARBONATE -> deviceImage =
                                PulseR.drawable.device_polycarbonate
                            CoreProductVariant.STEEL -> deviceImage = PulseR.drawable.device_steel
                            CoreProductVariant.INVALID -> {
                                SbLog.loge(
                                    TAG, "Undefined Core product variant! Value is not set"
                                )
                                deviceImage = PulseR.drawable.device_polycarbonate
                            }
                            else -> {
                                SbLog.loge(
                                    TAG,
                                    "Unknown Core product variant: " + device.productVariant
                                )
                                deviceImage = PulseR.drawable.device_polycarbonate
                            }
                        }
                    }

                    // Core accent colors are used as they come; only the Pulse branch checks them
                    // against the known UI colors.
                    displayColor = device.colorAccent1.displayColorInt
                }
                is PulseDevice -> {
                    deviceImage = PulseR.drawable.ic_pulse
                    // Sets the type text again to the same fixed label that
                    // getDeviceProductVariant gave it above.
                    binding?.tvDeviceType?.let { typeTextView ->
                        typeTextView.text = "Pulse"
                    }

                    displayColor = device.colorAccent1.displayColorInt
                    // A color not in possibleSbDeviceUiColors is logged and replaced by the
                    // no-color value, so the ring is never tinted with an unlisted Pulse color.
                    if (!SbDeviceColorConstants.possibleSbDeviceUiColors
                            .contains(displayColor)
                    ) {
                        SbLog.logw(
                            TAG, "Unknown display color for the Pulse! " + displayColor
                        )
                        displayColor = SbDeviceColorConstants.sbDeviceUiColorNoColor
                    }

                }
                else -> {
                    // A device that is neither Core nor Pulse still gets a header, with the
                    // polycarbonate image and no color.
                    SbLog.logw(TAG, "Unknown device type can't be represented in the UI!")

                    deviceImage = PulseR.drawable.device_polycarbonate

                    displayColor = SbDeviceColorConstants.sbDeviceUiColorNoColor
                }
            }

            // Set device image based on type
            binding?.ivDeviceImage?.let {
                // The tint below reads the drawable set here, so the image must be set first. Only
                // the layer with id tintableLightRing is tinted, and if that layer is absent
                // nothing is tinted.
                it.setImageResource(deviceImage)
            }

            // Set tint color for the light ring
            (binding?.ivDeviceImage?.drawable as LayerDrawable?)?.findDrawableByLayerId(
                PulseR.id.tintableLightRing
            )?.let { DrawableCompat.setTint(it, displayColor) }

            // device connection status
            setConnected(
                device.connectionState == 4, device.batteryPercentage, device.isCharging, device.supportsRemotePowerOff
            )
        }
    }

    /**
     * Builds the Core rows in display order. Conditional rows depend on guest use, the
     * protection-plan offer, step-counter support, alarm, charging-light and app-dock support, and
     * an unexpired plan; every other row is always added.
     */
    private fun setCoreDeviceSettingList() {
        val list = settingsItemList

        // isInUseByOwner equal to false adds the guest-mode banner at the top. A null device
        // yields null, which is not false, so nothing is added.
        if (device?.isInUseByOwner == false) list.add(getWearableInGuestModeActionItem())
        // The offer banner appears only while the offer window is open and no plan exists yet.
        // updateProtectionPlanView removes it once a plan exists.
        if (isProtectionPlanOfferValid() && protectionPlan == null) list.add(
            getProtectionPlanAvailableActionItem()
        )
        list.add(getMetronomeVibrationsItem())
        list.add(getMetronomeLightsItem())
        list.add(getDbAlarmItem())
        list.add(getNotificationStatusItem())
        // The step counter row needs all three: V2 hardware, step-counter support and use by the
        // owner.
        if ((device as? CoreDevice)?.isV2 == true && (device as? CoreDevice)?.supportsStepCounter == true && device?.isInUseByOwner == true) list.add(
            getStepCounterItem()
        )
        if (device?.supportsAlarmSettings == true) list.add(getAlarmSettingsItem())
        if (device?.supportChargingLight == true) list.add(getChargingLightItem())
        list.add(getTrackingProgressLightItem())
        list.add(get24HoursTimeSettingItem())
        list.add(getDisplayWakeItem())
        if (device?.supportsAppDock == true) list.add(getAppDockItem())
        list.add(getWristOrientationItem())
        list.add(getDeviceNameItem())
        list.add(getLanguageItem())
        list.add(getFirmwareUpdateItem())
        // Adds the coverage-date row only when a plan exists and isExpired returns false. A null
        // plan stops the chain, and nothing is added.
        protectionPlan?.isExpired()?.let { !it }?.let { if (it) list.add(getProtectionPlanDateItem()) }
        list.add(getSyncDataItem())
        list.add(getHowToVideosItem())
        list.add(getManualSettingsItem())
        list.add(getKnowledgeBaseItem())
        list.add(getSuggestAFeatureItem())
        list.add(getEmailCustomerSupportItem())
        list.add(getFindMyDeviceItem())
        list.add(getFactoryResetItem())
        list.add(getRemoveFromAppItem())
    }

    /**
     * Builds the Pulse rows. It shares the offer banner, metronome, name, firmware, plan-date,
     * help, find, reset and remove rows with the Core list, and adds lock, status light, preserve
     * rhythm, disconnect and power-off rows.
     */
    private fun setPulseDeviceSettingsList() {
        val list = settingsItemList

        if (isProtectionPlanOfferValid() && protectionPlan == null) list.add(
            getProtectionPlanAvailableActionItem()
        )
        list.add(getMetronomeVibrationsItem())
        list.add(getMetronomeLightsItem())
        list.add(getInteractionLockItem())
        list.add(getStatusLightItem())
        list.add(getPreserveRhythmItem())
        list.add(getDeviceNameItem())
        list.add(getFirmwareUpdateItem())
        protectionPlan?.isExpired()?.let { !it }?.let { if (it) list.add(getProtectionPlanDateItem()) }
        list.add(getHowToVideosItem())
        list.add(getManualSettingsItem())
        list.add(getKnowledgeBaseItem())
        list.add(getSuggestAFeatureItem())
        list.add(getEmailCustomerSupportItem())
        list.add(getFindMyDeviceItem())
        list.add(getFactoryResetItem())
        list.add(getRemoveFromAppItem())
        list.add(getDisconnectDeviceItem())
        list.add(getPowerOffItem())
    }

    /**
     * Maps the device language to a LANGUAGE_ARRAY index as ordinal minus one, so ordinal 3 gives
     * index 2. A Pulse device or a null language gives 1. Any result outside the array, such as -1
     * from ordinal 0, is reset to 1.
     */
    private fun getLanguageItem(): DeviceSettingModelContract {
        val languageList = resources.getStringArray(R.array.LANGUAGE_ARRAY)
        val currentLanguage = (device as? CoreDevice)?.language
        var languagePosition = currentLanguage?.ordinal?.minus(1) ?: 1
        if (languagePosition < 0 || languagePosition > languageList.size - 1) languagePosition = 1
        return DeviceSettingsStatusItem(
            DeviceSettingType.LANGUAGE,
            context,
            getString(R.string.DEVICE_SETTINGS_OPTION_DEVICE_LANGUAGE),
            languageList[languagePosition]
        ) { deviceLanguageUpdate() }
    }

    /**
     * The name is joined to an empty string, so a null device shows the text null. Tapping opens
     * the device-name screen.
     */
    private fun getDeviceNameItem(): DeviceSettingModelContract {
        return DeviceSettingsStatusItem(
            DeviceSettingType.DEVICE_NAME,
            context,
            getString(R.string.DEVICE_SETTINGS_MENU_ITEM_DEVICE_NAME),
            "" + device?.name
        ) {
            findNavController().navigate(PulseR.id.action_fragmentDeviceSettings_to_fragmentDeviceName)
        }
    }

    /**
     * Core-only because of the cast. The switch starts ON only when clockDisplay is
     * twentyFourHours.
     */
    private fun get24HoursTimeSettingItem(): DeviceSettingModelContract {
        val switchStatus =
            if ((device as CoreDevice).clockDisplay === SbClockDisplay.twentyFourHours) DeviceStatusFlag.ON else DeviceStatusFlag.OFF
        return DeviceSettingsSwitchItem(
            DeviceSettingType.TIME_24_12_SETTING,
            context,
            getString(R.string.DEVICE_SETTINGS_OPTION_24H_TIME),
            switchStatus
        ) { adapterPosition: Int ->
            // Set device status flag.
            val deviceItem = settingsItemList[adapterPosition] as DeviceSettingsSwitchItem
            // The new mode is the inverse of the row's current flag, not of the device field.
            // clockDisplay is not written here, so the row flag holds the state shown until the
            // list is rebuilt.
            val newClockDisplayMode =
                deviceItem.deviceStatusFlag != DeviceStatusFlag.ON
            deviceSettingsListener?.setValueForDebugKind(
                SbBleDebugType.CLOCK_DISPLAY_12_24_HRS, newClockDisplayMode
            )
            deviceItem.deviceStatusFlag = if (newClockDisplayMode) DeviceStatusFlag.ON else DeviceStatusFlag.OFF
            coreSettingsAdapter?.notifyItemChanged(
                adapterPosition
            )
        }
    }

    private fun getProtectionPlanDateItem(): DeviceSettingModelContract {
        // Uses the default locale to give an abbreviated month, an unpadded day and a four-digit
        // year. The result fills the coverage string.
        val dateFormat = SimpleDateFormat("MMM d, yyyy")
        val protectionPlanDateString = getString(
            R.string.PROTECTION_PLAN_COVERAGE_UNTIL, protectionPlan?.endDate?.let {
                dateFormat.format(it)
            })
        return DeviceSettingsStatusItem(
            DeviceSettingType.PROTECTION_PLAN,
            context,
            getString(R.string.CORE_SETTINGS_PROTECTION_PLAN),
            protectionPlanDateString
        ) { startProtectionPlan() }
    }

    /**
     * The status text follows alarmStartStrong: on shows the instant-peak label, and any other
     * value shows the default label. Tapping opens the alarm settings screen.
     */
    private fun getAlarmSettingsItem(): DeviceSettingModelContract {
        val alarmState =
            if ((device as CoreDevice).alarmStartStrong == SbDeviceControl.on) getString(
                R.string.INSTANT_PEAK_ALARM_CORE_DEVICE_SETTING
            ) else getString(
                R.string.DEFAULT_ALARM_CORE_DEVICE_SETTING
            )
        return DeviceSettingsStatusItem(
            DeviceSettingType.ALARM_SETTINGS,
            context,
            getString(R.string.APP_DOCK_ALARM),
            alarmState
        ) { findNavController().navigate(PulseR.id.action_fragmentDeviceSettings_to_fragmentAlarmSettings) }
    }

    /**
     * Core-only because of the cast. Tapping flips chargeLED on the device object first, then
     * sends the new value and updates the row.
     */
    private fun getChargingLightItem(): DeviceSettingModelContract {
        val chargingLightStatus =
            if ((device as CoreDevice).chargeLED === SbDeviceControl.on) DeviceStatusFlag.ON else DeviceStatusFlag.OFF
        return DeviceSettingsSwitchNDescriptionItem(
            DeviceSettingType.CHARGING_LIGHT,
            context,
            getString(R.string.CORE_SETTINGS_CHARGING_LIGHT),
            getString(R.string.CORE_SETTINGS_CHARGING_LIGHT_DETAILS),
            chargingLightStatus
        ) { adapterPosition: Int ->
            // Set device status flag.
            val newChargingLightStatus =
                (device as CoreDevice).chargeLED == SbDeviceControl.off

            (device as CoreDevice).chargeLED =
                if (newChargingLightStatus) SbDeviceControl.on else SbDeviceControl.off

            // The command carries the new state, which is true when the LED was off before the
            // tap.
            deviceSettingsListener?.setValueForDebugKind(
                SbBleDebugType.CHARGING_LIGHT_SETTINGS, newChargingLightStatus
            )
            val deviceItem =
                settingsItemList[adapterPosition] as DeviceSettingsSwitchNDescriptionItem
            deviceItem.deviceStatusFlag = if (newChargingLightStatus) DeviceStatusFlag.ON else DeviceStatusFlag.OFF
            coreSettingsAdapter?.notifyItemChanged(adapterPosition)
        }
    }

    private fun getSyncDataItem(): DeviceSettingModelContract {
        return DeviceSettingsTextItem(
            DeviceSettingType.SYNC_DATA, context, getString(R.string.CORE_SETTINGS_SYNC_DATA)
        ) { findNavController().navigate(PulseR.id.action_fragmentDeviceSettings_to_fragmentWearableSync) }
    }

    /**
     * The banner that updateFirmwareStateToAdapter puts at the top when a Core comparison is not
     * 0. Tapping it starts the same update as the firmware row.
     */
    private fun geFirmwareAvailableActionItem(): DeviceSettingModelContract {
        return DeviceSettingsActionItem(
            DeviceSettingType.FIRMWARE_UPDATE_AVAILABLE,
            context,
            PulseR.drawable.ic_device_setting_firmware_available,
            getString(R.string.FIRMWARE_UPDATE_AVAILABLE_PROMPT_TITLE),
            getString(R.string.CORE_SETTINGS_FIRMWARE_UPDATE_SUBTITLE),
            getString(R.string.CORE_SETTINGS_FIRMWARE_UPDATE_NOW),
            "2"
        ) { startFirmwareUpdate() }
    }

    /**
     * Shown at the top of the Core list when the owner is not using the wearable. Tapping opens
     * the guest-mode screen.
     */
    private fun getWearableInGuestModeActionItem(): DeviceSettingModelContract {
        return DeviceSettingsRedActionItem(
            DeviceSettingType.GUEST_MODE,
            context,
            PulseR.drawable.ic_core_settings_lock,
            getString(R.string.CORE_SETTINGS_WEARABLE_IN_GUEST_MODE),
            getString(R.string.CORE_SETTIGNS_WEARABLE_IN_GUEST_MODE_DETAILS),
            getString(R.string.CORE_SETTINGS_PROTECTION_PLAN_AVAILABLE_LEARN_MORE),
            "1"
        ) {
            findNavController().navigate(PulseR.id.action_fragmentDeviceSettings_to_fragmentGuestMode)
        }
    }

    private fun getProtectionPlanAvailableActionItem(): DeviceSettingModelContract {
        // Days left in the 60-day offer window: 45 unlock days completed shows 15. Built only
        // after isProtectionPlanOfferValid passed, so device is non-null and the result is between
        // 1 and 60.
        val daysLeft: Int = 60 - device!!.getUnlockCompletedDays()
        return DeviceSettingsActionItem(
            DeviceSettingType.PROTECTION_PLAN_DAYS,
            context,
            PulseR.drawable.ic_shield_protection_plan,
            getString(R.string.CORE_PROTECTION_PLAN_CELL_TITLE),
            getString(R.string.DEVICE_SETTINGS_PROTECTION_PLAN_BANNER_SUBTITLE, daysLeft),
            getString(R.string.CORE_SETTINGS_PROTECTION_PLAN_AVAILABLE_LEARN_MORE),
            "1"
        ) { startProtectionPlan() }
    }

    /**
     * Removes the first PROTECTION_PLAN_DAYS row, which is the offer banner, and notifies the
     * adapter of that one removal. The loop stops after one match and does nothing when there is
     * none.
     */
    private fun insertProtectionPlanDateItem() {
        val itemsCount = settingsItemList.size
        for (i in 0 until itemsCount) {
            if (settingsItemList[i].deviceSettingType === DeviceSettingType.PROTECTION_PLAN_DAYS) {
                settingsItemList.removeAt(i)
                if (coreSettingsAdapter != null) coreSettingsAdapter!!.notifyItemRemoved(i)
                break
            }
        }
    }

    /**
     * Inserts a coverage-date row right after the FIRMWARE_UPDATE row and refreshes the whole
     * adapter. Nothing is inserted if no firmware row exists.
     */
    private fun removeProtectionPlanDaysItem() {
        val itemsCount = settingsItemList.size
        for (i in 0 until itemsCount) {
            if (settingsItemList[i].deviceSettingType === DeviceSettingType.FIRMWARE_UPDATE) {
                settingsItemList.add(i + 1, getProtectionPlanDateItem())
                if (coreSettingsAdapter != null) coreSettingsAdapter!!.notifyDataSetChanged()
                break
            }
        }
    }

    /**
     * Records the disconnect reason in shared preferences, then asks the host to disconnect. The
     * screen stays open until a DisconnectionEvent for this device arrives.
     */
    private fun getDisconnectDeviceItem(): DeviceSettingModelContract {
        return DeviceSettingsBlueButtonItem(
            DeviceSettingType.DISCONNECT_DEVICE,
            context,
            getString(R.string.PULSECELL_MGSWIPEBUTTON_DISCONNECT)
        ) {
            SharedPreferencesUtils.setString(
                context, "device_connection_released_reason", "Device_Disconnected"
            )
            deviceSettingsListener?.setValueForDebugKind(
                SbBleDebugType.ENABLE_VOLUNTARY_DISCONNECT, true
            )
        }
    }

    /**
     * Records the power-off reason before sending POWER_OFF, then leaves through the back
     * dispatcher without waiting for the device.
     */
    private fun getPowerOffItem(): DeviceSettingModelContract {
        return DeviceSettingsRedButtonItem(
            DeviceSettingType.POWER_OFF_DEVICE,
            context,
            getString(R.string.PULSECELL_MGSWIPEBUTTON_POWER_OFF)
        ) {
            SharedPreferencesUtils.setString(
                context, "device_connection_released_reason", "Device_Power_Off"
            )
            deviceSettingsListener?.setValueForDebugKind(SbBleDebugType.POWER_OFF, true)
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    /**
     * Core-only cast. A right placement shows the right label, and any other value shows the left
     * label.
     */
    private fun getWristOrientationItem(): DeviceSettingModelContract {
        val wristPlacement =
            if ((device as CoreDevice).wristPlacement === SbWristPlacement.right) getString(
                R.string.ONBOARDING_WRIST_PLACEMENT_RIGHT
            ) else getString(R.string.ONBOARDING_WRIST_PLACEMENT_LEFT)
        return DeviceSettingsStatusItem(
            DeviceSettingType.WRIST_ORIENTATION,
            context,
            getString(R.string.DEVICE_SETTINGS_OPTION_WRIST_ORIENTATION),
            wristPlacement
        ) {
            findNavController().navigate(PulseR.id.action_fragmentDeviceSettings_to_fragmentWristPlacement)
        }
    }

    private fun getAppDockItem(): DeviceSettingModelContract {
        return DeviceSettingsTextItem(
            DeviceSettingType.APP_DOCK, context, getString(R.string.DEVICE_SETTINGS_OPTION_APP_DOCK)
        ) { findNavController().navigate(PulseR.id.action_fragmentDeviceSettings_to_fragmentWearableAppDock) }
    }

    /**
     * The step-counter state comes from the app's shared preferences, not from the device, and is
     * false when the key is missing.
     */
    private fun getStepCounterItem(): DeviceSettingModelContract {
        val isStepCounterEnable: Boolean = SharedPreferencesUtils.getBoolean(
            requireActivity(), "is_step_counter_enabled", false
        )
        val switchStatus =
            if (isStepCounterEnable) DeviceStatusFlag.ON else DeviceStatusFlag.OFF
        return DeviceSettingsStatusFlagItem(
            DeviceSettingType.STEP_COUNTER,
            context,
            getString(R.string.CORE_SETTINGS_STEP_COUNTER_TITLE),
            switchStatus
        ) {
            findNavController().navigate(PulseR.id.action_fragmentDeviceSettings_to_fragmentStepCounter)
        }
    }

    private fun getDisplayWakeItem(): DeviceSettingModelContract {
        return DeviceSettingsTextItem(
            DeviceSettingType.DISPLAY_WAKE, context, getString(R.string.CORE_SETTINGS_DISPLAY_WAKE)
        ) { findNavController().navigate(PulseR.id.action_fragmentDeviceSettings_to_fragmentDeviceWakeLock) }
    }

    /**
     * Core-only cast. Tapping first flips the row flag to the inverse of notificationControl, then
     * opens the notifications screen. The next DevicesEvent sets the flag back to the device's
     * value.
     */
    private fun getNotificationStatusItem(): DeviceSettingModelContract {
        val notificationControl =
            if ((device as CoreDevice).notificationControl === SbDeviceControl.on) DeviceStatusFlag.ON else DeviceStatusFlag.OFF
        return DeviceSettingsStatusFlagItem(
            DeviceSettingType.NOTIFICATION_STATUS,
            context,
            getString(R.string.NOTIFICATION_ONBOARDING_TITLE),
            notificationControl
        ) {
            val notificationStatus =
                (this.device as CoreDevice).notificationControl !== SbDeviceControl.on
            (settingsItemList[it] as DeviceSettingsStatusFlagItem).statusFlag =
                if (notificationStatus) DeviceStatusFlag.ON else DeviceStatusFlag.OFF
            coreSettingsAdapter?.notifyItemChanged(it)
            findNavController().navigate(PulseR.id.action_fragmentDeviceSettings_to_fragmentDeviceNotifications)
        }
    }

    /**
     * Core-only. The row starts OFF only when practiceTrackinLight is off; any other value shows
     * ON.
     */
    private fun getTrackingProgressLightItem(): DeviceSettingModelContract {
        return DeviceSettingsSwitchNDescriptionItem(
            DeviceSettingType.TRACKING_PROGRESS_LIGHT,
            context,
            getString(R.string.CORE_SETTINGS_TRACKING_PROGRESS_LIGHT),
            getString(R.string.CORE_SETTINGS_TRACKING_PROGRESS_LIGHT_DETAILS),
            if ((device as CoreDevice).practiceTrackinLight === SbDeviceControl.off) DeviceStatusFlag.OFF else DeviceStatusFlag.ON
        ) { position: Int ->
            val isTrackingProgressOn =
                (device as CoreDevice).practiceTrackinLight === SbDeviceControl.off
            // The new state is sent and shown on the row before practiceTrackinLight is written on
            // the device object at the end of the lambda.
            deviceSettingsListener?.setValueForDebugKind(
                SbBleDebugType.PRACTICE_TRACKING_LIGHT, isTrackingProgressOn
            )
            val deviceItem = settingsItemList[position] as DeviceSettingsSwitchNDescriptionItem
            deviceItem.deviceStatusFlag = if (isTrackingProgressOn) DeviceStatusFlag.ON else DeviceStatusFlag.OFF
            coreSettingsAdapter?.notifyItemChanged(position)
            (device as CoreDevice).practiceTrackinLight =
                if (isTrackingProgressOn) SbDeviceControl.on else SbDeviceControl.off
        }
    }

    private fun getKnowledgeBaseItem(): DeviceSettingModelContract {
        return DeviceSettingsTextItem(
            DeviceSettingType.KNOWLEDGE_BASE, context, getString(R.string.HELP_MENU_ITEM_FAQ)
        ) {
            WebUtils.loadInChromeCustomTab(
                requireContext(), SettingsUrls.HELP_CENTRE_URL
            )
        }
    }

    /**
     * Core devices open the Core video page, and every other device opens the Pulse page.
     */
    private fun getHowToVideosItem(): DeviceSettingModelContract {
        return DeviceSettingsTextItem(
            DeviceSettingType.HOW_TO_VIDEOS,
            context,
            getString(R.string.MAIN_SETTINGS_MENU_ITEM_HOWTOVIDEOS)
        ) {
            if (device is CoreDevice) WebUtils.loadInChromeCustomTab(
                requireContext(), SettingsUrls.HOW_TO_VIDEOS_CORE
            )
            else WebUtils.loadInChromeCustomTab(
                requireContext(), SettingsUrls.HOW_TO_VIDEOS_PULSE
            )
        }
    }

    /**
     * Makes the same Core-or-Pulse choice as the videos row, for the manual.
     */
    private fun getManualSettingsItem(): DeviceSettingModelContract {
        return DeviceSettingsTextItem(
            DeviceSettingType.MANUAL_SETTINGS,
            context,
            getString(R.string.DEVICE_SETTINGS_MENU_ITEM_MANUAL)
        ) {
            if (device is CoreDevice) WebUtils.loadInChromeCustomTab(
                requireContext(), SettingsUrls.MANUAL_CORE
            ) else WebUtils.loadInChromeCustomTab(
                requireContext(), SettingsUrls.MANUAL_PULSE
            )
        }
    }

    private fun getSuggestAFeatureItem(): DeviceSettingModelContract {
        return DeviceSettingsTextItem(
            DeviceSettingType.SUGGEST_A_FEATURE,
            context,
            getString(R.string.MAIN_SETTINGS_MENU_ITEM_SUGGEST_FEATURE)
        ) {
            WebUtils.loadInChromeCustomTab(
                requireContext(), SettingsUrls.SUGGEST_A_FEATURE
            )
        }
    }

    private fun getEmailCustomerSupportItem(): DeviceSettingModelContract {
        return DeviceSettingsTextItem(
            DeviceSettingType.EMAIL_CUSTOMER_SUPPORT,
            context,
            getString(R.string.HELP_MENU_ITEM_EMAIL_SUPPORT)
        ) {
            WebUtils.loadInChromeCustomTab(
                requireContext(), SettingsUrls.CONTACT_SUPPORT
            )
        }
    }

    /**
     * Tapping only opens the confirmation dialog; the reset itself is sent from that dialog's
     * affirmative action.
     */
    private fun getFactoryResetItem(): DeviceSettingModelContract {
        return DeviceSettingsTealedTextItem(
            DeviceSettingType.FACTORY_RESET,
            context,
            getString(R.string.DEVICE_SETTINGS_MENU_ITEM_FACTORY_RESET)
        ) { showResetConfirmationDialog() }
    }

    /**
     * Sends a long haptic buzz to this device's MAC address, then shows an alert about finding the
     * wearable. The alert's callback does nothing.
     */
    private fun getFindMyDeviceItem(): DeviceSettingModelContract {
        return DeviceSettingsTealTitleDescriptionItem(
            DeviceSettingType.FIND_MY_DEVICE,
            context,
            getString(R.string.FIND_MY_DEVICE),
            getString(R.string.PULSE_MAIN_SETTINGS_FIND_MY_WEARABLE_FOOTER_TITLE)
        ) {
            deviceSettingsListener?.onHapticEffectPreview(
                device?.macAddress, SbHapticEffect.sbHapticEffectLongBuzzforProgrammaticToppingAt100
            )
            showDialog(
                getString(R.string.FIND_MY_WEARABLE_ALERT_TITLE),
                getString(R.string.FIND_MY_WEARABLE_ALERT_DESCRIPTION)
            ) {}
        }
    }

    /**
     * Core-only cast. Like the notification row, tapping navigates and flips the row flag to the
     * inverse of volumeAlarm, without changing the device field here.
     */
    private fun getDbAlarmItem(): DeviceSettingModelContract {
        val switchStatus =
            if ((device as CoreDevice).volumeAlarm === SbVolumeAlarm.on) DeviceStatusFlag.ON else DeviceStatusFlag.OFF
        return DeviceSettingsStatusFlagItem(
            DeviceSettingType.DB_ALARM,
            context,
            getString(R.string.DEVICE_SETTINGS_VOLUME_ALARM_TITLE),
            switchStatus
        ) {
            val isNeedTurnOn = (device as CoreDevice).volumeAlarm !== SbVolumeAlarm.on
            findNavController().navigate(PulseR.id.action_fragmentDeviceSettings_to_fragmentDbAlarm)
            (settingsItemList[it] as DeviceSettingsStatusFlagItem).statusFlag =
                if (isNeedTurnOn) DeviceStatusFlag.ON else DeviceStatusFlag.OFF
            coreSettingsAdapter?.notifyItemChanged(it)
        }
    }

    /**
     * Stores the removal reason, then unpins the device. The removal command goes to the device
     * only after the unpin succeeds.
     */
    private fun getRemoveFromAppItem(): DeviceSettingModelContract {
        return DeviceSettingsGrayButtonItem(
            DeviceSettingType.REMOVE_FROM_APP,
            context,
            getString(R.string.CORE_SETTINGS_REMOVE_FROM_APP)
        ) {
            SharedPreferencesUtils.setString(
                context, "device_connection_released_reason", "Device_Removed"
            )
            unpinDeviceFromParse()
        }
    }

    /**
     * Both metronome rows only show state from the device and navigate on tap; a null device shows
     * OFF.
     */
    private fun getMetronomeVibrationsItem(): DeviceSettingModelContract {
        val switchStatus =
            if (device != null && device!!.isHapticEnabled) DeviceStatusFlag.ON else DeviceStatusFlag.OFF
        return DeviceSettingsStatusFlagItem(
            DeviceSettingType.METRONOME_VIBRATIONS,
            context,
            getString(R.string.DEVICE_SETTINGS_OPTION_METRONOME_VIBRATIONS),
            switchStatus
        ) {
            findNavController().navigate(PulseR.id.action_fragmentDeviceSettings_to_fragmentDeviceVibrations)
        }
    }

    private fun getMetronomeLightsItem(): DeviceSettingModelContract {
        val switchStatus =
            if (device != null && device!!.isVisualEnabled) DeviceStatusFlag.ON else DeviceStatusFlag.OFF
        return DeviceSettingsStatusFlagItem(
            DeviceSettingType.METRONOME_LIGHTS,
            context,
            getString(R.string.DEVICE_SETTINGS_OPTION_METRONOME_LIGHTS),
            switchStatus
        ) {
            findNavController().navigate(PulseR.id.action_fragmentDeviceSettings_to_fragmentDeviceColor)
        }
    }

    /**
     * The status text starts empty and is filled by updateFirmwareStateToAdapter, which finds this
     * row by its label. Tapping starts an update only for a Core device.
     */
    private fun getFirmwareUpdateItem(): DeviceSettingModelContract {
        return DeviceSettingsStatusItem(
            DeviceSettingType.FIRMWARE_UPDATE,
            context,
            getString(R.string.DEVICE_SETTINGS_MENU_ITEM_FIRMWARE),
            ""
        ) {
            if (device is CoreDevice) {
                startFirmwareUpdate()
            }
        }
    }

    private fun getPreserveRhythmItem(): DeviceSettingModelContract {
        // When retaining metronome settings is unsupported, a DISABLED row with the status-light
        // details text and an empty click is built instead.
        return if (device?.supportsRetainMetronomeSettings == true) {
            val switchStatus =
                if (device?.retainPulseMetronomeSettings == true) DeviceStatusFlag.ON else DeviceStatusFlag.OFF
            DeviceSettingsSwitchNDescriptionItem(
                DeviceSettingType.PULSE_PRESERVE_RHYTHM,
                context,
                getString(R.string.DEVICE_SETTINGS_MENU_ITEM_RETAIN_METRONOME_SETTINGS),
                getString(R.string.DEVICE_SETTINGS_MENU_ITEM_PRESERVE_RETAIN_METRONOME_SETTINGS),
                switchStatus
            ) {
                // Toggles retainPulseMetronomeSettings, saves the device locally, sends the new
                // value and updates the row. A null device makes the tap do nothing.
                if (device != null) {
                    val swStatus = device?.retainPulseMetronomeSettings == true
                    device?.retainPulseMetronomeSettings = !swStatus
                    device?.let { ParseSbDeviceUtilities.saveDeviceLocally(it) }
                    deviceSettingsListener?.setValueForDebugKind(
                        SbBleDebugType.PRESERVE_RYTHAM, !swStatus
                    )
                    val deviceItem =
                        settingsItemList[it] as DeviceSettingsSwitchNDescriptionItem
                    deviceItem.deviceStatusFlag = if (!swStatus) DeviceStatusFlag.ON else DeviceStatusFlag.OFF
                    coreSettingsAdapter?.notifyItemChanged(it)
                }
            }
        } else {
            DeviceSettingsSwitchNDescriptionItem(
                DeviceSettingType.PULSE_PRESERVE_RHYTHM,
                context,
                getString(R.string.DEVICE_SETTINGS_MENU_ITEM_RETAIN_METRONOME_SETTINGS),
                getString(R.string.CORE_SETTINGS_STATUS_LIGHT_DETAILS),
                DeviceStatusFlag.DISABLED
            ) { }
        }
    }

    /**
     * The flag is ON when interactionLightsOffSettings is true. Tapping flips that field, sends
     * the new value and updates the row, but does not save the device locally as the lock and
     * rhythm rows do.
     */
    private fun getStatusLightItem(): DeviceSettingModelContract {
        val switchStatus =
            if (device != null && device!!.interactionLightsOffSettings) DeviceStatusFlag.ON else DeviceStatusFlag.OFF
        return DeviceSettingsSwitchNDescriptionItem(
            DeviceSettingType.PULSE_STATUS_LIGHT,
            context,
            getString(R.string.PULSE_SETTINGS_STATUS_LIGHT),
            getString(R.string.CORE_SETTINGS_STATUS_LIGHT_DETAILS),
            switchStatus
        ) {
            // Set device status flag.
            val swStatus = device?.interactionLightsOffSettings == true
            device?.interactionLightsOffSettings = !swStatus
            deviceSettingsListener?.setValueForDebugKind(SbBleDebugType.LIGHTS_SETTINGS, !swStatus)
            val deviceItem = settingsItemList[it] as DeviceSettingsSwitchNDescriptionItem
            deviceItem.deviceStatusFlag = if (!swStatus) DeviceStatusFlag.ON else DeviceStatusFlag.OFF
            coreSettingsAdapter?.notifyItemChanged(it)
        }
    }

    /**
     * Pulse-only cast; ON means the device is locked.
     */
    private fun getInteractionLockItem(): DeviceSettingModelContract {
        val switchStatus =
            if ((device as PulseDevice).isLocked()) DeviceStatusFlag.ON else DeviceStatusFlag.OFF
        return DeviceSettingsSwitchItem(
            DeviceSettingType.INTERACTION_LOCK,
            context,
            getString(R.string.DEVICE_SETTINGS_INTERACTION_LOCK_NAVIGATION_TITLE),
            switchStatus
        ) {
            // Set device status flag.
            val swStatus = device != null && device!!.isLocked()
            // Wheel and tap locks both get the inverse of the current locked state. The device is
            // saved locally before UNLOCK_DEVICE carries the new value.
            device?.isWheelLocked = !swStatus
            device?.isTapLocked = !swStatus
            ParseSbDeviceUtilities.saveDeviceLocally(device as PulseDevice)
            deviceSettingsListener?.setValueForDebugKind(SbBleDebugType.UNLOCK_DEVICE, !swStatus)
            val deviceItem = settingsItemList[it] as DeviceSettingsSwitchItem
            deviceItem.deviceStatusFlag = if (!swStatus) DeviceStatusFlag.ON else DeviceStatusFlag.OFF
            coreSettingsAdapter?.notifyItemChanged(it)
        }
    }

    private fun getMidiControllerModeItem(): DeviceSettingModelContract {
        return DeviceSettingsStatusFlagItem(
            DeviceSettingType.PULSE_MIDI_CONTROLLER_MODE,
            context,
            getString(R.string.MIDI_SETTINGS_MAPPING_MENU_MAIN_SWITCH_LABEL),
            DeviceStatusFlag.OFF
        ) { midiControllerUpdate() }
    }

    /**
     * Lists LANGUAGE_ARRAY and sends the picked index i as a decimal string. It also sets every
     * LANGUAGE row's status to the picked text. Nothing is shown when the fragment has no context.
     */
    private fun deviceLanguageUpdate() {
        val languageList = resources.getStringArray(R.array.LANGUAGE_ARRAY).toList()
        context?.let {
            MaterialDialog.Builder(it).title(R.string.DEVICE_SETTINGS_OPTION_DEVICE_LANGUAGE)
                .items(languageList).itemsCallback { dialog: MaterialDialog, itemView: View?, i: Int, text: CharSequence? ->
                    deviceSettingsListener?.triggerForDebugKind(
                        SbBleDebugType.SELECT_LANGUAGE, i.toString()
                    )
                    // The loop does not stop at the first match, so every LANGUAGE row gets the
                    // new text.
                    val itemsCount = settingsItemList.size
                    for (index in 0 until itemsCount) {
                        val deviceType = settingsItemList[index].deviceSettingType
                        if (deviceType === DeviceSettingType.LANGUAGE) {
                            val statusItem: DeviceSettingsStatusItem =
                                settingsItemList[index] as DeviceSettingsStatusItem
                            statusItem.statusText = languageList[i]
                            coreSettingsAdapter?.notifyItemChanged(index)
                        }
                    }
                    dialog.dismiss()
                }.show()
        }
    }

    private fun midiControllerUpdate() {
        Log.w(TAG, "midiControllerUpdate")
    }

    /**
     * Launches the plan activity through protectionPlanResult, so a RESULT_OK return can refresh
     * the plan rows. Nothing happens with a null device.
     */
    private fun startProtectionPlan() {
        device?.let {
            protectionPlanResult.launch(
                ProtectionPlanActivity.getInstance(
                    requireContext(), it
                )
            )
        }
    }

    /**
     * A Pulse with firmwareState 4 opens a support email instead. Otherwise, after an internet
     * check, a Pulse goes to the onboarding firmware check and this activity finishes, while a
     * Core opens CoreDfuActivity.
     */
    private fun startFirmwareUpdate() {
        Log.w(TAG, "startFirmwareUpdate")
        if (device is PulseDevice) {
            if (firmwareState == 4) {
                CustomerSupportUtils.sendEmail(requireActivity())
            } else {
                NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
                    val intent = Intent(activity, OnboardingActivity::class.java).apply {
                        action = "com.fendebex.pulse.ACTION_SETUP_FIRMWARE_CHECK"
                        putExtra("from_settings", true)
                        putExtra("com.fendebex.pulse.DEVICES", device)
                    }
                    startActivity(intent)
                    requireActivity().finish()
                }
            }
        } else {
            // Returns if detached. The extras carry the current firmware state, record and file
            // name, which are -1 or null if checkFirmware or the download has not finished.
            val activity = activity ?: return
            NetworkDialogUtils.runWithInternetCheck(activity) {
                val intent = Intent(activity, CoreDfuActivity::class.java).apply {
                    putExtra("DEVICE_TO_UPGRADE", device)
                    putExtra("PARSE_OBJECT", firmwareParseObject)
                    putExtra("FIRMWARE_COMPARISON", firmwareState)
                    putExtra("file_path", firmwareFilePath)
                }
                activity.startActivity(intent)
            }
        }
    }

    private fun unpinDeviceFromParse() {
        // The progress bar shown here is hidden in both the success and error callbacks.
        showProgress()

        device?.let {
            ParseSbDeviceUtilities.unpinSbDevice(it, object : CompletionListener {
                override fun onSuccess() {
                    // Trigger the removal on the device as well
                    deviceSettingsListener?.setValueForDebugKind(
                        SbBleDebugType.REMOVE_FROM_APP, true
                    )
                    hideProgress()
                }

                override fun onError(ex: Exception) {
                    hideProgress()
                    SbLog.log(ex)
                    // The callback arrives asynchronously, so the dialog is shown only if the
                    // fragment is still attached.
                    if (isAdded) {
                        showDialog(
                            getString(R.string.CORE_SETTINGS_REMOVE_FROM_APP),
                            ex.localizedMessage ?: ex.toString()
                        ) {}
                    }
                }
            })
        }
    }

    /**
     * The first action sends FACTORY_RESET and leaves the screen. The dialog is shown only when an
     * activity is present.
     */
    private fun showResetConfirmationDialog() {
        val baseDialog = BasicMaterialDialog.getInstance(
            getString(R.string.DEVICE_SETTINGS_RESET_TO_DEFAULT_SETTINGS_ALERT_TITLE),
            getString(R.string.DEVICE_SETTINGS_RESET_TO_DEFAULT_SETTINGS_ALERT_MESSAGE),
            PulseR.drawable.ic_factory_reset,
            getString(R.string.DEVICE_SETTINGS_RESET_TO_DEFAULT_SETTINGS_ALERT_AFFIRMATIVE),
            getString(R.string.DEVICE_SETTINGS_RESET_TO_DEFAULT_SETTINGS_ALERT_DECLINE)
        )
        baseDialog.setAction1ClickListener {
            deviceSettingsListener?.setValueForDebugKind(SbBleDebugType.FACTORY_RESET, true)
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
        activity?.supportFragmentManager?.let {
            baseDialog.show(it, "showResetConfirmationDialog")
        }
    }

    /**
     * When disconnected, the status view gets not charging and 0 battery, whatever values were
     * passed.
     */
    fun setConnected(
        isConnected: Boolean,
        batteryLevel: Int,
        charging: Boolean,
        deviceSupportsRemotePowerOff: Boolean
    ) {
        if (isConnected) {
            binding?.svDeviceStatus?.setConnected(true, charging, batteryLevel)
        } else {
            binding?.svDeviceStatus?.setConnected(false, false, 0)
        }
    }

    /**
     * Queries firmware for this device, and the listener runs later. Both device types update the
     * firmware row, and a Core whose query returns a record also keeps it and downloads its file.
     */
    private fun checkFirmware() {
        FirmwareDownloader().apply {
            setQueryListener(object : FirmwareDownloader.FirmwareQueryListener {
                override fun onFirmwareQueried(
                    parseObject: ParseObject?,
                    firmwareComparison: Int
                ) {
                    // Stored before the adapter update because updateFirmwareStateToAdapter reads
                    // it.
                    firmwareState = firmwareComparison

                    if (device is PulseDevice) {
                        updateFirmwareStateToAdapter()
                    } else {
                        updateFirmwareStateToAdapter()
                        parseObject?.let {
                            firmwareParseObject = it

                            // Reads the revision for the log and the ParseFile stored under file.
                            // A missing file passes null, and the download then does nothing.
                            val firmwareRevision = it.getString("firmwareRevision")
                            val parseFile = it.getParseFile("file")

                            SbLog.log(TAG, "We got the Firmware: $firmwareRevision")

                            downloadFirmwareFile(parseFile)
                        }
                    }
                }

                override fun onInternetError(e: Exception) {
                    e?.let { SbLog.log(e) }
                }
            })
            query(device)
        }
    }

    /**
     * Finds the firmware row by label through the adapter; the code treats -1 as not found. Pulse
     * rows always read up to date. A Core state of 0 reads up to date. Any other state sets the
     * update text and inserts the banner at index 0.
     */
    private fun updateFirmwareStateToAdapter() {
        coreSettingsAdapter?.let { adapter ->
            val firmwareInSettingList = getString(R.string.DEVICE_SETTINGS_MENU_ITEM_FIRMWARE)
            val firmwareItem = adapter.getLabelRawSequenceNo(firmwareInSettingList)

            // Set the firmware state for the Pulse.
            if (device is PulseDevice) {
                if (firmwareItem != -1) {
                    val statusItem: DeviceSettingsStatusItem =
                        settingsItemList[firmwareItem] as DeviceSettingsStatusItem
                    statusItem.statusText = getString(R.string.DEVICE_FIRMWARE_STATUS_UP_TO_DATE)
                    adapter.notifyItemChanged(firmwareItem)
                }
                return
            }

            // Set the firmware state for the Core; state 0 means it is up to date.
            if (firmwareState == 0) {
                if (firmwareItem != -1) {
                    val statusItem: DeviceSettingsStatusItem =
                        settingsItemList[firmwareItem] as DeviceSettingsStatusItem
                    statusItem.statusText = getString(R.string.DEVICE_FIRMWARE_STATUS_UP_TO_DATE)
                    adapter.notifyItemChanged(firmwareItem)
                }
            } else {
                // The row text is set before the insert, while firmwareItem still points at that
                // row. notifyDataSetChanged then covers both the text change and the new top row.
                if (firmwareItem != -1) {
                    val statusItem: DeviceSettingsStatusItem =
                        settingsItemList[firmwareItem] as DeviceSettingsStatusItem
                    statusItem.statusText = getString(R.string.UPDATE_AVAILABLE_DIALOG_TITLE)
                }

                settingsItemList.add(0, geFirmwareAvailableActionItem())
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Downloads in the background. Only a call with no error and a non-null file stores it, and
     * the second callback ignores progress.
     */
    private fun downloadFirmwareFile(parseFileObject: ParseFile?) {
        parseFileObject?.getFileInBackground({ file: File?, e: ParseException? ->
            if (e == null && file != null) {
                val fileName = file.name
                try {
                    FileUtils.storeFileInInternalStorage(activity, file, fileName)
                    // Only the file name is kept, not a directory. It is set only after the file
                    // was stored.
                    firmwareFilePath = fileName
                } catch (e: IOException) {
                    // On an IO failure, firmwareFilePath stays unchanged, and the finally log
                    // still runs.
                    SbLog.loge(TAG, "⚠️ IO exception while saving file $e")

                } finally {
                    SbLog.log(TAG, "We downloaded an available Firmware ")
                }
            }
        }, { })
    }

    /**
     * Registered while the fragment is being constructed, as the result API requires registration
     * before the fragment is created. Only RESULT_OK refreshes the plan rows.
     */
    private val protectionPlanResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val resultCode = result.resultCode
            if (resultCode == Activity.RESULT_OK) {
                updateProtectionPlanView()
            }
        }

    /**
     * Reloads the plan. With a plan, a coverage-date row is added after the firmware row if none
     * exists, then the offer banner is removed. Example: banner at 0 and firmware at 12 gives a
     * date row at 13; after the banner goes, the date row sits at 12.
     */
    private fun updateProtectionPlanView() {
        device?.let {
            protectionPlan = DeviceProtectionPlan.getDeviceProtectionPlan(it)
        }
        if (protectionPlan != null) {
            if (settingsItemList.none { it.deviceSettingType === DeviceSettingType.PROTECTION_PLAN }) {
                removeProtectionPlanDaysItem()
            }
            insertProtectionPlanDateItem()
        }
    }

    private fun setOnBackPressedCallBack() {
        // Bound to viewLifecycleOwner, so it is removed with the view. Back finishes the host
        // activity instead of popping navigation.
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.finish()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner, onBackPressedCallback
        )
    }

    // The offer is valid within 60 days after the unlock; -1 means no unlock days are known.
    private fun isProtectionPlanOfferValid(): Boolean {
        device?.let {
            // For example, 59 completed days gives true and 60 gives false.
            return it.getUnlockCompletedDays() != -1 && it.getUnlockCompletedDays() < 60
        }
        return false
    }

    /**
     * A Core shows productNameWithVariant; every other device shows the fixed label Pulse.
     */
    private fun getDeviceProductVariant(device: SbDevice): String {
        return if (device is CoreDevice) {
            device.productNameWithVariant
        } else {
            "Pulse"
        }
    }

    private fun hideProgress() {
        // Visibility is changed only when the binding and its progress bar are present.
        if (binding?.pbProgress != null) {
            binding!!.pbProgress.visibility = View.GONE
        }
    }

    private fun showProgress() {
        if (binding?.pbProgress != null) {
            binding!!.pbProgress.visibility = View.VISIBLE
        }
    }

    /**
     * Null when no device is set.
     */
    val deviceAddress: String?
        get() = device?.macAddress
}
