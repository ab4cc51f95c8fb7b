/*
 * Holds the shared state of a device firmware update flow as LiveData. This covers the step and
 * state, the target device, the firmware ParseObject and comparison value, transfer progress, the
 * file path and a gif URL. Each getter reads a field from the firmware record under a key chosen
 * by device type. The type comes from deviceToUpgrade, or from sbDeviceType when no device is set.
 * Pulse records and Core, Core2 and Spark records use different keys. newCurrentFragment turns
 * currentStep into the fragment to show, and the companion constants name the intent extras used
 * to fill this model.
 */
package com.fendebex.pulse.ui.dfu

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.parse.ParseFile
import com.parse.ParseObject
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.pulse.ui.appupdate.UpdateFeatureAdapter
import com.fendebex.pulse.ui.dfu.enums.DfuStateEnum
import com.fendebex.pulse.ui.dfu.enums.DfuStepEnum
import com.fendebex.pulse.ui.dfu.fragments.DeviceFirmwareBatteryCheckFragment
import com.fendebex.pulse.ui.dfu.fragments.DeviceFirmwareCheckFragment
import com.fendebex.pulse.ui.dfu.fragments.DeviceFirmwareKeepCloseFragment
import com.fendebex.pulse.ui.dfu.fragments.PulseDfuFragment
import com.fendebex.pulse.ui.onboarding.OnboardingSoftwareUpdateCompletedFragment
import java.util.ArrayList

class DfuViewModel : ViewModel() {

    val dfuState = MutableLiveData<DfuStateEnum>()
    val currentStep = MutableLiveData<DfuStepEnum>()
    val fromSettings = MutableLiveData<Boolean>()

    /**
     * A plain property rather than LiveData, so observers are not told when it changes.
     */
    var deviceMacAddress: String = ""

    val deviceToUpgrade = MutableLiveData<SbDevice>()
    val firmwareParseObject = MutableLiveData<ParseObject?>()
    val firmwareComparison = MutableLiveData<Int>()
    /**
     * Progress values are only held here; this class never writes them.
     */
    val transmissionPercentage = MutableLiveData<Int>()
    val transmissionSpeed = MutableLiveData<Float>()
    val filePath = MutableLiveData<String?>()
    val gifUrl = MutableLiveData<String?>()

    /**
     * Fallback device type, used when [deviceToUpgrade] has no value.
     */
    var sbDeviceType: SbDeviceType? = null

    /**
     * True only for the values 1, 2 or 3; null or any other value gives false.
     */
    fun isFirmwareUpdateAvailable(): Boolean {
        return firmwareComparison.value == 3 ||
                firmwareComparison.value == 2 ||
                firmwareComparison.value == 1
    }

    /**
     * Returns null for the close step and for the updating step when the type is unknown or
     * missing, leaving the caller to decide what null means.
     */
    fun newCurrentFragment(): Fragment? =
        when (currentStep.value) {
            DfuStepEnum.STEP_DFU_CLOSE_ACTIVITY -> null
            DfuStepEnum.STEP_DFU_CHANGE_LOG -> DeviceFirmwareCheckFragment()
            DfuStepEnum.STEP_DFU_LOW_BATTERY -> DeviceFirmwareBatteryCheckFragment()
            DfuStepEnum.STEP_DFU_KEEP_CLOSE -> DeviceFirmwareKeepCloseFragment()
            DfuStepEnum.STEP_DFU_UPDATING -> when ((deviceToUpgrade.value?.sbDeviceType()
                ?: sbDeviceType)) {
                SbDeviceType.CORE_DEVICE,
                SbDeviceType.CORE2_DEVICE,
                SbDeviceType.SPARK_DEVICE -> DeviceFirmwareCheckFragment()
                SbDeviceType.PULSE_DEVICE -> PulseDfuFragment()
                SbDeviceType.UNKNOWN_DEVICE -> null
                null -> null
            }
            DfuStepEnum.STEP_DFU_SUCCESS -> OnboardingSoftwareUpdateCompletedFragment()
            // When no step has been set yet, the check fragment is shown, so the first display
            // needs no prior step.
            null -> DeviceFirmwareCheckFragment()
        }

    fun getChangeLogAdapter(context: Context): UpdateFeatureAdapter {
        return UpdateFeatureAdapter(context, getFirmwareChangeLogRows(), false, null)
    }

    /**
     * Pulse records keep their change log under "firmwareDescriptionRows" and Core-family records
     * under "changelog". Unknown or missing types fall to an empty key.
     */
    fun getFirmwareChangeLogRows(): List<String> {
        var firmwareChangeLogKey = ""

        val type = deviceToUpgrade.value?.sbDeviceType() ?: sbDeviceType
        when (type) {
            SbDeviceType.PULSE_DEVICE -> firmwareChangeLogKey = "firmwareDescriptionRows"
            SbDeviceType.CORE_DEVICE,
            SbDeviceType.CORE2_DEVICE,
            SbDeviceType.SPARK_DEVICE -> firmwareChangeLogKey = "changelog"
            SbDeviceType.UNKNOWN_DEVICE -> firmwareChangeLogKey = ""
            null -> firmwareChangeLogKey = ""
        }

        // When there is no record or no list, an empty ArrayList is returned, so the adapter
        // always receives a list.
        return firmwareParseObject.value?.getList<String>(firmwareChangeLogKey) ?: ArrayList()
    }

    /**
     * The file size is stored in the record as text, under a key that depends on the device type.
     */
    fun getFirmwareFileSize(): String {
        var firmwareFileSizeKey = ""
        when (deviceToUpgrade.value?.sbDeviceType() ?: sbDeviceType) {
            SbDeviceType.PULSE_DEVICE -> firmwareFileSizeKey = "firmwareFileSize"
            SbDeviceType.CORE_DEVICE,
            SbDeviceType.CORE2_DEVICE,
            SbDeviceType.SPARK_DEVICE -> firmwareFileSizeKey = "fileSize"
            SbDeviceType.UNKNOWN_DEVICE -> firmwareFileSizeKey = ""
            null -> firmwareFileSizeKey = ""
        }

        return firmwareParseObject.value?.getString(firmwareFileSizeKey) ?: ""
    }

    /**
     * Uses one key for every device type, unlike the other getters.
     */
    fun getFirmwareRevision(): String {
        return firmwareParseObject.value?.getString("firmwareRevision") ?: ""
    }

    /**
     * Pulse files are read from "firmware" and Core-family files from "file", the same key the
     * recovery launcher reads.
     */
    fun getFirmwareParseFile(): ParseFile? {
        var firmwareFileKey = ""
        when (deviceToUpgrade.value?.sbDeviceType() ?: sbDeviceType) {
            SbDeviceType.PULSE_DEVICE -> firmwareFileKey = "firmware"
            SbDeviceType.CORE_DEVICE,
            SbDeviceType.CORE2_DEVICE,
            SbDeviceType.SPARK_DEVICE -> firmwareFileKey = "file"
            SbDeviceType.UNKNOWN_DEVICE -> firmwareFileKey = ""
            null -> firmwareFileKey = ""
        }

        return firmwareParseObject.value?.getParseFile(firmwareFileKey)
    }

    /**
     * Intent extra keys used when the DFU activity is launched with a device, record and
     * comparison value.
     */
    companion object {
        const val DEVICE_TO_UPGRADE = "DEVICE_TO_UPGRADE"
        const val PARSE_OBJECT = "PARSE_OBJECT"
        const val FIRMWARE_COMPARISON = "FIRMWARE_COMPARISON"
    }

    /**
     * Only Core-family types have a description key. Pulse gets an empty key, the same as unknown
     * types.
     */
    fun getFirmwareDescription(): String {
        var firmwareDescriptionKey = ""
        when (deviceToUpgrade.value?.sbDeviceType() ?: sbDeviceType) {
            SbDeviceType.PULSE_DEVICE -> firmwareDescriptionKey = ""
            SbDeviceType.CORE_DEVICE,
            SbDeviceType.CORE2_DEVICE,
            SbDeviceType.SPARK_DEVICE -> firmwareDescriptionKey = "firmwareDescription"
            SbDeviceType.UNKNOWN_DEVICE -> firmwareDescriptionKey = ""
            null -> firmwareDescriptionKey = ""
        }

        return firmwareParseObject.value?.getString(firmwareDescriptionKey) ?: ""
    }

    /**
     * True when [gifUrl] holds a non-blank value.
     */
    fun hasGifForDfu(): Boolean = !gifUrl.value.isNullOrBlank()

    /**
     * Only Pulse devices can answer true. A null state counts as ordinal 0, so an unset state
     * downloads unless DOWNLOADED is the first enum constant.
     */
    fun shouldDownloadParseFile(): Boolean {
        val type = deviceToUpgrade.value?.sbDeviceType() ?: sbDeviceType
        if (type == SbDeviceType.PULSE_DEVICE) {
            return (dfuState.value?.ordinal ?: 0) < DfuStateEnum.DOWNLOADED.ordinal
        }
        return false
    }
}
