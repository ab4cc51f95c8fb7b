package com.fendebex.bluetooth.gatt

import android.content.Context
import com.cyritro.sweetblue.BleDevice
import com.cyritro.sweetblue.BleDeviceState
import com.cyritro.sweetblue.BleRead
import com.fendebex.analytics.contracts.GattManagerAnalytics
import com.fendebex.bluetooth.BaseBluetoothManager
import com.fendebex.bluetooth.bledevices.profile.CoreProfile
import com.fendebex.bluetooth.bledevices.profile.DeviceInformationServiceProperties
import com.fendebex.bluetooth.bledevices.profile.SbDeviceCommonProfile
import com.fendebex.bluetooth.deviceextensions.bleRead
import com.fendebex.bluetooth.deviceextensions.sbDeviceType
import com.fendebex.bluetooth.deviceextensions.SbDeviceUtils
import com.fendebex.bluetooth.gatt.constants.SbReconnectionAttemptReason
import com.fendebex.bluetooth.gatt.contracts.ConnectedDevicesListener
import com.fendebex.bluetooth.gatt.contracts.GattManagerListener
import com.fendebex.bluetooth.gatt.contracts.GattManagerParse
import com.fendebex.bluetooth.gatt.contracts.arch.GattManagerContract
import com.fendebex.bluetooth.gatt.contracts.arch.OpenGattManagerApi
import com.fendebex.bluetooth.gatt.utils.DeviceInformationUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.PersistableDevice
import com.fendebex.devices.arch.PushNotificationDevice
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.devices.utilities.LoadDeviceListener
import com.fendebex.devices.utilities.UpdateStableSyncStateListener
import java.util.UUID

class GattManager : BaseBluetoothManager(), GattManagerContract,
        OpenGattManagerApi,
        BaseBluetoothManager.BleScanner,
        LoadDeviceListener,
        UpdateStableSyncStateListener {

    private val devices: SbDevicesManager
    private val sbAnalyticsUtils: GattManagerAnalytics
    private val parseUtilities: GattManagerParse
    internal var connectedDevicesBatteryPercentageListener: ConnectedDevicesListener? = null
    private var listener: GattManagerListener? = null

    //SyncStates
    private var bpm: Float = 0.0f
    private var numerator: Int = 0

    /**
     * Advertisement manufacturer data is applied before the save, so the saved copy includes it.
     * If the BLE device is missing, the device is still saved and reported, but the
     * first-connection check is skipped.
     */
    override fun onDeviceInitPackagesSent(device: SbDevice) {
        val bleDevice = getBleDevice(device.getMacAddress())
        bleDevice?.let {
            it.getManufacturerData()?.let { manufacturerData ->
                device.setupPropertiesFromAdvertisementData(manufacturerData)
            }
        }

        parseUtilities.saveDeviceLocally(device as PersistableDevice)
        listener?.onDeviceSaved(device.getMacAddress())

        bleDevice?.let {
            it.sbDeviceType()?.let { type ->
                val sharedPrefsKey = when (type) {
                    SbDeviceType.PULSE_DEVICE -> "Device First Connection"
                    SbDeviceType.CORE_DEVICE -> "Core First Connection"
                    SbDeviceType.CORE2_DEVICE -> "Core2 First Connection"
                    SbDeviceType.SPARK_DEVICE -> "Spark First Connection"
                    SbDeviceType.UNKNOWN_DEVICE -> ""
                }

                // UNKNOWN_DEVICE maps to a blank key, so it is never tracked. A stored true flag
                // means this type was already tracked, so analytics fire at most once per type
                // until the preference is cleared.
                sharedPrefsKey.takeIf {
                    it.isNotBlank() && !SharedPreferencesUtils.getBoolean(context, it, false)
                }?.let {
                    onFirstSbDeviceConnected(sbDeviceType = type, sharedPrefsKey = sharedPrefsKey)
                }
            }
        }
    }

    /**
     * A null record from Parse means this address has no stored record, so the in-memory device is
     * marked as in its first connection. Otherwise the in-memory state is merged into the stored
     * record first, and that record then replaces the in-memory one. Nothing happens if the
     * address is not in memory.
     */
    override fun onDeviceLoaded(deviceFromParse: SbDevice?, deviceAddress: String) {
        val isFirstConnection = deviceFromParse == null

        getDevice(deviceAddress)?.let {
            if (isFirstConnection) {
                it.setInFirstConnection(true)
            } else if (deviceFromParse != null) {
                SbDeviceUtils.mergeWithDeviceInMemory(deviceFromParse, it)
                devices.setDeviceToMemory(deviceFromParse)
            }
        }

    }

    override fun onDeviceNameChangeSucceeded(device: BleDevice) {
        val macAddress = device.getMacAddress()
        val sbDevice = getDevice(macAddress)
        // Only CoreDevice instances take the new name and are persisted. Other types are ignored.
        if (sbDevice != null && sbDevice is CoreDevice) {
            sbDevice.setName(device.getName_override())
            parseUtilities.saveDeviceLocally(sbDevice as PersistableDevice)
            broadcastDevicesUpdatedFromGattFramer()
        }
    }

    override fun onDevicesLoaded(devicesFromParse: ArrayList<SbDevice>) {
        devices.initializeDevicesIfNeeded(devicesFromParse)
    }

    /**
     * The preference flag is set after tracking. A later connection of the same type then fails
     * the check in onDeviceInitPackagesSent.
     */
    override fun onFirstSbDeviceConnected(sbDeviceType: SbDeviceType, sharedPrefsKey: String) {
        sbAnalyticsUtils.trackSbDeviceFirstConnection(sbDeviceType)
        SharedPreferencesUtils.setBoolean(context, sharedPrefsKey, true)
    }

    /**
     * Disconnecting and marking the address as not recognized happens only when a smart reconnect
     * could not be started. A failed SOFTWARE_REVISION read also broadcasts that an app update is
     * required.
     */
    override fun onProductDataFromDisFailed(macAddress: String, property: DeviceInformationServiceProperties) {
        if (!disconnectAndSmartReconnect(macAddress, SbReconnectionAttemptReason.DIS_READ_ERROR)) {
            devices.getNotRecognized().add(macAddress)
            disconnect(macAddress)
            if (property == DeviceInformationServiceProperties.SOFTWARE_REVISION) {
                broadcastAppUpdateRequired()
            }
        }
    }

    override fun onProductDataFromDisSucceeded(macAddress: String, property: DeviceInformationServiceProperties) {
        when (property) {
            DeviceInformationServiceProperties.MANUFACTURER,
            DeviceInformationServiceProperties.DEVICE_MODEL,
            DeviceInformationServiceProperties.HARDWARE_REVISION,
            DeviceInformationServiceProperties.SOFTWARE_REVISION,
            DeviceInformationServiceProperties.NO_PROPERTY -> {}

            // Only the firmware revision step registers new-sync devices. Registration is keyed by
            // address, so a repeated read overwrites the entry instead of adding another one.
            DeviceInformationServiceProperties.FIRMWARE_REVISION -> {
                getDevice(macAddress)?.let {
                    if (it.supportsNewSync) {
                        devices.getNewSync()[macAddress] = it
                    }
                    getBleDevice(macAddress)?.let { bleDevice ->
                        sbAnalyticsUtils.trackFirmwareVersion(
                                it.getFirmwareRevision().toString(),
                                bleDevice.sbDeviceType()
                        )
                    }
                }
            }
        }

        // NO_PROPERTY ends the DIS chain, because readNextMissingDisProperty reports it through
        // onAllProductDataFromDisSucceeded. Every other success asks for the next missing
        // property, one read per callback.
        if (property != DeviceInformationServiceProperties.NO_PROPERTY) {
            getBleDevice(macAddress)?.let { bleDevice ->
                if (!bleDevice.isNull) {
                    readNextMissingDisProperty(bleDevice)
                } else {
                    SbLog.loge(TAG, "Can't proceed with a NULL device (DIS succeeded)")
                    return
                }
            }
        }
    }

    // DIS reads

    override fun readProductDataFromDis(bleDevice: BleDevice, characteristicUuid: UUID) {

        // When the device lacks feature 239, no DIS read is issued.
        if (devices.deviceSupportsFeature(bleDevice.macAddress, 239)) {
            val read = BleRead(
                    SbDeviceCommonProfile.DeviceInformationService.uuid,
                    characteristicUuid
            )

            // Reads are issued only while the device is connected or connecting. Otherwise this
            // returns without a read.
            if (!bleDevice.`is`(BleDeviceState.CONNECTED) && !bleDevice.`is`(BleDeviceState.CONNECTING_OVERALL)) {
                SbLog.loge(TAG, "Can't readProductDataFromDis because device is not connected or connecting")
                return
            }

            bleDevice.read(read)
        }
    }

    override fun readManufacturerName(bleDevice: BleDevice) {
        broadcastDebugToast("Reading DIS \uD83D\uDC53")
        readProductDataFromDis(bleDevice, SbDeviceCommonProfile.DeviceInformationService.Manufacturer.uuid)
    }

    override fun readModelNumber(bleDevice: BleDevice) {
        readProductDataFromDis(bleDevice, SbDeviceCommonProfile.DeviceInformationService.Model.uuid)
    }

    override fun readHardwareRevision(bleDevice: BleDevice) {
        readProductDataFromDis(
            bleDevice,
            SbDeviceCommonProfile.DeviceInformationService.HardwareRevision.uuid
        )
    }

    override fun readFirmwareRevision(bleDevice: BleDevice) {
        readProductDataFromDis(
            bleDevice,
            SbDeviceCommonProfile.DeviceInformationService.FirmwareRevision.uuid
        )
    }

    override fun readSoftwareRevision(bleDevice: BleDevice) {
        readProductDataFromDis(
            bleDevice,
            SbDeviceCommonProfile.DeviceInformationService.SoftwareRevision.uuid
        )
    }

    override fun readNextMissingDisProperty(bleDevice: BleDevice?) {

        if (bleDevice == null) {
            SbLog.logw(TAG, "Can't read DIS property from null bleDevice object")
            return
        }

        val device = getDevice(bleDevice.macAddress)

        // When the device is not in memory, the chain restarts from MANUFACTURER on every call,
        // since there is no record of what has already been read.
        val nextProperty = if (device == null) DeviceInformationServiceProperties.MANUFACTURER
        else DeviceInformationUtils.getNextDisPropertyToRead(device)

        SbLog.log(TAG, "Next DIS property to read: $nextProperty")

        if (device == null) {
            SbLog.logw(TAG, "But the DIS SbDevice is null!")
        }

        when (nextProperty) {
            DeviceInformationServiceProperties.MANUFACTURER ->      readManufacturerName(bleDevice)
            DeviceInformationServiceProperties.DEVICE_MODEL ->      readModelNumber(bleDevice)
            DeviceInformationServiceProperties.FIRMWARE_REVISION -> readFirmwareRevision(bleDevice)
            DeviceInformationServiceProperties.HARDWARE_REVISION -> readHardwareRevision(bleDevice)
            DeviceInformationServiceProperties.SOFTWARE_REVISION -> readSoftwareRevision(bleDevice)
            DeviceInformationServiceProperties.NO_PROPERTY -> {
                SbLog.log(TAG, "Success! Got all the DIS info")
                onAllProductDataFromDisSucceeded(bleDevice.macAddress)
            }
        }
    }

    //region Classic Sync
    fun parseRoundTripFromData(macAddress: String, data: ByteArray) {
        // bpm and numerator are passed as values, so later changes to the fields do not affect
        // this call.
        ClassicSyncManager.parseRoundTripFromData(
                this, macAddress, data, getInitializedDevices(),
                devices, listener, bpm, numerator)
    }
    //endregion

    // Pulse-specific

    override fun powerOff(macAddress: String) {
        SbLog.log(TAG, "SBP Power Off Pulse device with macAddress: $macAddress")

        // Guards against duplicate entries when power-off is requested more than once.
        if (!devices.getToPowerOff().contains(macAddress)) {
            devices.getToPowerOff().add(macAddress)
        }

        // Tap and wheel locks are cleared before the power-off package is sent.
        sendInteractionLock(
            macAddress = macAddress,
            isTapLocked = false,
            isWheelLocked = false
        )

        getPackagesBuilder(macAddress).buildPowerOffData().let {
            // The address stays in the power-off list even when feature 4 is unsupported and no
            // package is sent.
            sendPackageToDeviceIfFeatureIsSupported(macAddress, 4, it)
        }
    }

    override fun powerOffAll() {
        getInitializedDevices().forEach { device ->
            device.macAddress?.let {
                powerOff(it)
            }
        }
    }

    override fun processNewBatteryValue(macAddress: String, rawBatteryPercentage: Int) {
        val sbDevice = getDevice(macAddress) ?: run {
            SbLog.loge(TAG, "Process Battery - Device not found in the array!")
            return
        }

        // The previous value is captured before the update, so the low-battery alert compares old
        // and new values. For a null or UNKNOWN_DEVICE type the percentage is left unchanged, and
        // both values match.
        val previousBatteryPercentage = sbDevice.batteryPercentage

        // Get BleDevice from BleManager to find out SbDeviceType.
        // Specific percentage handling for different devices.
        val bleDevice = getBleDevice(macAddress)
        val deviceType = bleDevice?.sbDeviceType()
        when (deviceType) {
            // Pulse reports a raw value that the device converts. The other known types report the
            // percentage directly.
            SbDeviceType.PULSE_DEVICE -> sbDevice.updateBatteryPercentageWithRawValue(rawBatteryPercentage)

            SbDeviceType.SPARK_DEVICE, SbDeviceType.CORE2_DEVICE, SbDeviceType.CORE_DEVICE ->
                sbDevice.batteryPercentage = rawBatteryPercentage

            null -> SbLog.loge(TAG, "Process Battery - Device not found in the BleManager!")
            SbDeviceType.UNKNOWN_DEVICE -> SbLog.loge(TAG, "Process Battery - UNKNOWN_DEVICE, this… cannot… be!")
        }

        broadcastLowBatteryAlertIfNeeded(previousBatteryPercentage, sbDevice.batteryPercentage, sbDevice.name)

        SbDeviceUtils.assertIsConnected(sbDevice, "Received battery value on illegal connection state: ${sbDevice.connectionState}")

        listener?.onDevicesUpdate()

        // The listener receives every connected device, not only the one whose battery changed.
        connectedDevicesBatteryPercentageListener?.let {
            it.onDevicesUpdate(getConnectedDevices())
        } ?: SbLog.loge(TAG, "Process Battery - Device not found in the array!")
    }

    override fun reEnableMetronomeIndicationForPushNotificationDevices() {
        // Enable Metronome Service indication for authorized push notification devices
        getInitializedDevices().forEach { device ->
            if (getDevice(device.macAddress) is PushNotificationDevice)
                // Indication is re-enabled only when a context exists and the address is in the
                // authorized list.
                context?.let {
                    if (SharedPreferencesUtils.checkIfDeviceIsInAuthorizedList(
                                    context as Context,
                                    device.macAddress)) {
                        device.enableNotify(
                                CoreProfile.MetronomeService.Configuration.notify
                        )
                    }
                }
        }
    }

    // Generic device actions

    override fun readFromDevice(macAddress: String?, transactionId: Int) {
        val bleDevice = getBleDevice(macAddress)

        // Both a null address and the BleDevice.NULL sentinel are rejected. A plain null from
        // getBleDevice is skipped by the let below.
        if (macAddress == null || bleDevice === BleDevice.NULL) {
            SbLog.loge(TAG, "Error trying to read a BLE package: Invalid conditions")
            return
        }

        bleDevice?.let {
            val bleRead = it.bleRead(transactionId)
            // INVALID means the transaction id has no read mapping for this device, so nothing is
            // sent.
            if (bleRead != BleRead.INVALID) {
                it.read(bleRead)
            }
        }
    }

    override fun readFromDeviceIfFeatureIsSupported(
            macAddress: String?,
            transactionId: Int,
    ) {
        // The transaction id doubles as the feature id for the support check. A null address or an
        // unsupported feature skips the read silently.
        if (macAddress != null && devices.deviceSupportsFeature(macAddress, transactionId)) {
            readFromDevice(macAddress, transactionId)
        }
    }

    override fun readDeviceSettings(macAddress: String?) {
        readFromDeviceIfFeatureIsSupported(
                macAddress = macAddress,
                transactionId = 223
        )
    }

    override fun readMetronomeSettings(macAddress: String?) {
        readFromDeviceIfFeatureIsSupported(
                macAddress = macAddress,
                transactionId = 252
        )
    }

    override fun readChargerState(macAddress: String?) {
        readFromDeviceIfFeatureIsSupported(
                macAddress = macAddress,
                transactionId = 244
        )
    }

    override fun readBatteryLevel(macAddress: String?) {
        SbLog.log(TAG, "\uD83D\uDCE1\uD83D\uDD0B Reading battery level")
        readFromDeviceIfFeatureIsSupported(
                macAddress = macAddress,
                transactionId = 13
        )
    }

    override fun readMetronomeConfiguration(macAddress: String?) {
        readFromDeviceIfFeatureIsSupported(
                macAddress = macAddress,
                transactionId = 254
        )
    }

    override fun readAppDockConfiguration(macAddress: String) {
        SbLog.log(TAG, "\uD83D\uDCF2 Reading App dock configuration")
        readFromDeviceIfFeatureIsSupported(
                macAddress = macAddress,
                transactionId = 260
        )
    }

    override fun readUserInstallationId(macAddress: String?) {
        readFromDeviceIfFeatureIsSupported(
                macAddress = macAddress,
                transactionId = 250
        )
    }

    fun readUiNavigationIdentifier() {
        // TODO: Implement
    }

    fun readUserInteractionId() {
        // TODO: Implement
    }
    override fun readAllSettingsDataFromDevice(device: SbDevice?) {
        device?.let { d ->
            if (d.supportsReadRequests) {
                val macAddress = d.macAddress

                // A missing BLE device or type returns without reading anything. Pulse uses
                // identifier and color requests, while the other types use feature-gated reads.
                when (getBleDevice(macAddress)?.sbDeviceType() ?: return) {
                    SbDeviceType.PULSE_DEVICE -> {

                        // Read current BPM
                        sendReadRequestWithBLEIdentifier(macAddress, 111)

                        // Read current numerator of time signature
                        sendReadRequestWithBLEIdentifier(macAddress, 7)

                        // Read Color settings
                        sendColorReadRequestWithColorID(macAddress, 3)
                        sendColorReadRequestWithColorID(macAddress, 4)
                        sendColorReadRequestWithColorID(macAddress, 5)
                    }

                    SbDeviceType.SPARK_DEVICE, SbDeviceType.CORE2_DEVICE, SbDeviceType.CORE_DEVICE -> {
                        readBatteryLevel(macAddress)
                        readChargerState(macAddress)

                        readDeviceSettings(macAddress)
                        readMetronomeSettings(macAddress)
                    }
                    SbDeviceType.UNKNOWN_DEVICE -> SbLog.loge(TAG, "Can't read from an UNKNOWN_DEVICE")
                }
            }
        }
    }

    /**
     * Refreshes the GATT database once per connection for devices that need it.
     */
    override fun refreshGattDatabaseIfNeeded(sbDevice: SbDevice?, bleDevice: BleDevice?): Boolean {
        // The flag is set before the refresh starts, so a second call for the same device returns
        // false and does not refresh again. The result is true only when a refresh was actually
        // requested.
        if (bleDevice != null &&
            sbDevice != null &&
            SbDeviceUtils.shouldRefreshGattDatabaseAfterConnection(sbDevice) &&
            !sbDevice.getAlreadyRefreshedGattDatabaseAfterConnection()
        ) {
            sbDevice.setAlreadyRefreshedGattDatabaseAfterConnection(true)
            SbLog.logi(
                sbDevice.getTAG(),
                "Refreshing Gatt Database for ${sbDevice.name}, ${sbDevice.macAddress}"
            )
            bleDevice.refreshGattDatabase()
            return true
        }
        return false
    }
}
