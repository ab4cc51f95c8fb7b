/*
 * Reacts to the results of BLE notification-enable, read and write operations that the library
 * reports through ReadWriteListener, and sends each result back into GattManager. Failed
 * notification enables and some failed Device Information Service reads are retried on the current
 * looper after 300 ms, and only while the device is connected and Bluetooth is on. Successful DIS
 * reads go to gattSbDeviceFramer. Reads on other services go to gattCoreFramer, and battery reads
 * feed the battery-processing path. Successful writes are logged, and for a name write the manager
 * is notified. Failed writes may trigger a GATT database refresh, and that refresh happens once
 * per device flag.
 */
package com.fendebex.bluetooth.gatt.listeners

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.cyritro.sweetblue.BleDevice
import com.cyritro.sweetblue.BleDeviceState
import com.fendebex.bluetooth.bledevices.profile.interfaces.BleNotify
import com.cyritro.sweetblue.ReadWriteListener
import com.fendebex.bluetooth.BaseBluetoothManager
import com.fendebex.bluetooth.bledevices.profile.CoreProfile
import com.fendebex.bluetooth.bledevices.profile.SbDeviceCommonProfile
import com.fendebex.bluetooth.deviceextensions.sbDeviceType
import com.fendebex.bluetooth.gatt.GattManager
import com.fendebex.bluetooth.gatt.constants.SbReconnectionAttemptReason
import com.fendebex.bluetooth.gatt.utils.wasSuccessfulRead
import com.fendebex.commons.util.SbLog
import com.fendebex.devices.constants.SbDeviceType
import java.util.UUID

/**
 * The only state this listener changes is the alreadyRefreshedGattDatabaseAfterConnection flag on
 * records looked up through gattManager. Every other decision depends on event fields and on
 * device state read at the moment the event arrives.
 */
class GattReadWriteListener(
    private val gattManager: GattManager
) : ReadWriteListener {

    /**
     * Evaluates to the runtime class's simple name, which is used as the tag for every SbLog call
     * here; the Log.e call further down uses its own tag instead.
     */
    private val TAG = javaClass.simpleName

    /**
     * The retry is scheduled only when the device and both UUIDs are present, the device is
     * connected and Bluetooth is enabled; otherwise it is dropped silently. These checks run when
     * the retry is scheduled, not when the delayed block runs 300 ms later.
     */
    private fun retryEnablingNotifyAfterDelay(
        device: BleDevice?,
        serviceUuid: UUID?,
        charUuid: UUID?
    ) {
        // Let's do a retry of enabling notication
        if (device != null && !device.isNull && charUuid != null && serviceUuid != null) {
            if (device.`is`(BleDeviceState.CONNECTED)) {
                if (gattManager.isBluetoothSupportedAndEnabled()) {
                    // Looper.myLooper() is null on a thread that has no looper. Falling back to
                    // the main looper means the Handler always gets a looper.
                    Handler(Looper.myLooper() ?: Looper.getMainLooper()).postDelayed({
                        // The BleNotify is rebuilt from the failed event's own service and
                        // characteristic UUIDs, so the retry targets exactly the notification that
                        // failed.
                        gattManager.enableOrDisableSingleNotification(
                            macAddress = device.macAddress,
                            bleNotify = BleNotify(serviceUuid, charUuid),
                            enable = true
                        )
                    }, 300L)
                }
            }
        }
    }

    /**
     * Uses the same guards as the notification retry. The service UUID is not needed because
     * readProductDataFromDis takes only the device and the characteristic.
     */
    private fun retryReadingFromDisAfterDelay(
        device: BleDevice?,
        charUuid: UUID?
    ) {
        // Let's do a retry of reading the DIS information
        if (device != null && !device.isNull && charUuid != null) {
            if (device.`is`(BleDeviceState.CONNECTED)) {
                if (gattManager.isBluetoothSupportedAndEnabled()) {
                    Handler(Looper.myLooper() ?: Looper.getMainLooper()).postDelayed({
                        SbLog.logw(
                            TAG,
                            "Retry DIS read: ${device.name_debug}, $charUuid"
                        )
                        // No attempt count is kept here. Each new failure event with a retried
                        // status schedules another 300 ms attempt for as long as the guards above
                        // hold.
                        gattManager.readProductDataFromDis(device, charUuid)
                    }, 300L)
                }
            }
        }
    }

    /**
     * A null event is ignored. Events are dispatched first by type. Reads are then dispatched by
     * service UUID, and successful writes by characteristic UUID. Notification types other than
     * ENABLING_NOTIFICATION, and any other types, fall through to no action.
     */
    override fun onEvent(readWriteEvent: ReadWriteListener.ReadWriteEvent?) {
        readWriteEvent?.let {
            when (it.type()) {
                ReadWriteListener.Type.ENABLING_NOTIFICATION -> {
                    // If it wasn't a successful notify enable, and we didn't actually disconnect from the device, we do a retry
                    if (!it.wasSuccess() && it.status() != ReadWriteListener.Status.CANCELLED_FROM_DISCONNECT) {
                        retryEnablingNotifyAfterDelay(
                            device = it.device(),
                            serviceUuid = it.serviceUuid(),
                            charUuid = it.charUuid()
                        )
                    }
                }

                ReadWriteListener.Type.READ -> {
                    // The service UUID picks the handler. DIS and Battery have their own branches,
                    // and any other service falls back to parsing chosen by the device type.
                    when (it.serviceUuid()) {
                        SbDeviceCommonProfile.DeviceInformationService.uuid -> {
                            // DIS read (Manufacturer, model, software version, serial number)
                            if (!it.wasSuccess()) {
                                SbLog.loge(
                                    TAG,
                                    "Error while reading DIS data with status: ${it.status().name} and uuid: ${it.charUuid()}"
                                )
                                // Statuses caused by disconnecting or by Bluetooth turning off are
                                // ignored. A send failure retries after a delay. A missing target
                                // first tries a GATT refresh. Any other error may force a
                                // reconnect.
                                when (it.status()) {
                                    // No toast and no retry for disconnect-related statuses
                                    ReadWriteListener.Status.DISCONNECTING,
                                    ReadWriteListener.Status.CANCELLED_FROM_DISCONNECT,
                                    ReadWriteListener.Status.CANCELLED_FROM_BLE_TURNING_OFF -> {
                                        // do nothing
                                    }
                                    ReadWriteListener.Status.FAILED_TO_SEND_OUT -> {
                                        BaseBluetoothManager.broadcastDebugToast("Read DIS FAILED_TO_SEND_OUT \uD83C\uDFD3")

                                        // Retrying with the callback's characteristic re-reads
                                        // exactly the field that failed, rather than restarting
                                        // the DIS read sequence.
                                        retryReadingFromDisAfterDelay(
                                            device = it.device(),
                                            // we retry using the characteristic from the callback
                                            // so we don't start the read of Software Version and then
                                            // get the Model number one Instead
                                            charUuid = it.charUuid()
                                        )
                                    }
                                    ReadWriteListener.Status.NO_MATCHING_TARGET -> {
                                        BaseBluetoothManager.broadcastDebugToast("Read DIS NO_MATCHING_TARGET \uD83D\uDE45\u200D")

                                        // Looks up the manager's record for this address; the
                                        // once-per-connection refresh flag is kept on that record.
                                        val device =
                                            gattManager.getDevice(it.macAddress())
                                        // For example, the first NO_MATCHING_TARGET on a connected
                                        // device refreshes the GATT database and does not retry
                                        // the read. A second one, with the flag already true,
                                        // takes the delayed-retry branch. A missing record or a
                                        // disconnected device also goes straight to the retry,
                                        // where the connection guard may then drop it.
                                        if (device != null && !device.alreadyRefreshedGattDatabaseAfterConnection &&
                                            it.device()?.`is`(BleDeviceState.CONNECTED) == true
                                        ) {
                                            // Refresh the GATT database once per connection
                                            device.apply {
                                                // The flag is set before the refresh is requested,
                                                // so a later NO_MATCHING_TARGET goes to the retry
                                                // branch instead of triggering another refresh.
                                                alreadyRefreshedGattDatabaseAfterConnection =
                                                    true
                                            }
                                            it.device()?.refreshGattDatabase()
                                        } else {
                                            retryReadingFromDisAfterDelay(
                                                device = it.device(),
                                                // we retry using the characteristic from the callback
                                                // so we don't start the read of Software Version and then
                                                // get the Model number one Instead
                                                charUuid = it.charUuid()
                                            )
                                        }
                                    }
                                    else -> {
                                        SbLog.logw(
                                            TAG,
                                            "Error Status when reading from the DIS: ${it.status()}"
                                        )
                                        // When no device is found for the address, the type is
                                        // null. Null matches none of the enum cases, so it lands
                                        // in the do-nothing branch.
                                        val connectedSbDeviceType =
                                            gattManager.getBleDevice(it.macAddress())?.sbDeviceType()
                                        when (connectedSbDeviceType) {
                                            SbDeviceType.PULSE_DEVICE,
                                            SbDeviceType.CORE_DEVICE,
                                            SbDeviceType.CORE2_DEVICE,
                                            SbDeviceType.SPARK_DEVICE,
                                            SbDeviceType.UNKNOWN_DEVICE -> {
                                                // UNKNOWN_DEVICE is included here, so a device whose
                                                // type was not identified still gets the reconnect
                                                // path.
                                                BaseBluetoothManager.broadcastDebugToast("Read DIS unknown err. RECONNECT! \uD83D\uDD03")

                                                // reconnect only while the device that reported the error is still connected
                                                if (it.device()?.`is`(BleDeviceState.CONNECTED) == true) {
                                                    // The DIS_READ_ERROR reason goes with the reconnect
                                                    // request, so the manager can tell what caused this
                                                    // reconnection attempt.
                                                    gattManager.disconnectAndSmartReconnect(
                                                        it.macAddress(),
                                                        SbReconnectionAttemptReason.DIS_READ_ERROR
                                                    )
                                                }
                                            }
                                            else -> {
                                                // do nothing
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A successful DIS read passes the raw payload and both UUIDs to
                                // the framer. The MAC address is null here if the event carries no
                                // device.
                                gattManager.gattSbDeviceFramer.parseData(
                                    macAddress = it.device()?.macAddress,
                                    data = it.data(),
                                    serviceUuid = it.serviceUuid(),
                                    characteristicUuid = it.charUuid()
                                )
                            }
                        }

                        SbDeviceCommonProfile.BatteryService.uuid -> {
                            if (it.wasSuccessfulRead()) {
                                // Battery reads are acted on only for the four known device types.
                                // A read from an unknown or missing device is dropped without
                                // logging.
                                when (gattManager.getBleDevice(it.macAddress())?.sbDeviceType()) {
                                    SbDeviceType.PULSE_DEVICE,
                                    SbDeviceType.CORE_DEVICE,
                                    SbDeviceType.CORE2_DEVICE,
                                    SbDeviceType.SPARK_DEVICE -> {
                                        val macAddress = it.macAddress()
                                        // The first byte of the payload is taken as the battery
                                        // level. Byte.toInt() sign-extends, so 0x64 gives 100
                                        // while 0xC8 would give -56.
                                        val value = it.data()[0]

                                        gattManager.processNewBatteryValue(macAddress, value.toInt())

                                        // This runs after the battery value has been handed to the
                                        // manager, for the same address.
                                        gattManager.finishDeviceSetupIfNeeded(macAddress)
                                    }
                                    else -> {
                                        // do nothing
                                    }
                                }
                            } else {
                                SbLog.loge(TAG, "Failed to read the battery level for ${it.macAddress()}")
                            }
                        }

                        else -> {
                            // For a read from any other service, a Pulse device only logs the
                            // characteristic UUID. The Core variants and Spark send the data to
                            // gattCoreFramer, and the safe call skips parsing when that framer is
                            // null.
                            when (gattManager.getBleDevice(it.macAddress())?.sbDeviceType()) {
                                SbDeviceType.PULSE_DEVICE -> {
                                    if (it.wasSuccessfulRead()) {
                                        // Read from a characteristic we don't handle
                                        SbLog.logw(TAG,
                                            "Received package from unknown Pulse characteristic: ${it.charUuid()}"
                                        )
                                    }
                                }
                                SbDeviceType.CORE_DEVICE,
                                SbDeviceType.CORE2_DEVICE,
                                SbDeviceType.SPARK_DEVICE -> {
                                    if (!it.wasSuccessfulRead()) {
                                        // For Core Devices
                                        Log.e("READ", "It was NOT a successful read ")
                                        // Returning here leaves onEvent entirely. Since nothing
                                        // follows the outer when, this has the same effect as
                                        // skipping the parse.
                                        return
                                    }
                                    gattManager.gattCoreFramer?.parseData(
                                        deviceId = it.device()?.macAddress,
                                        data = it.data(),
                                        gattCharacteristicUUID = it.charUuid()
                                    )
                                }
                                else -> {
                                    // do nothing
                                }
                            }
                        }
                    }
                }

                ReadWriteListener.Type.WRITE -> {
                    if (it.wasSuccess()) {
                        // Writes to characteristics not listed below succeed silently. Of the
                        // listed ones, only the name write calls back into gattManager; the rest
                        // are only logged.
                        when (it.charUuid()) {
                            CoreProfile.MetronomeService.PlayPause.uuid -> {
                                SbLog.logi(TAG, "📡 Received confirmation from writing Play/Pause successfully: ${it.data()}")
                            }
                            CoreProfile.MetronomeService.Settings.uuid -> {
                                SbLog.logi(TAG, "📡 Received confirmation from writing Settings successfully: ${it.data()}")
                            }
                            CoreProfile.MetronomeService.Configuration.uuid -> {
                                SbLog.logi(TAG, "📡 Received confirmation from writing Configuration successfully: ${it.data()}")
                            }
                            CoreProfile.OperationService.Name.uuid -> {
                                SbLog.logi(TAG, "📡 Received confirmation from writing Device Name successfully: ${it.data()}")
                                gattManager.onDeviceNameChangeSucceeded(it.device())
                            }
                        }
                    } else {
                        // write and status not successful
                        val errorTag = when (it.serviceUuid()) {
                            SbDeviceCommonProfile.DeviceInformationService.uuid -> "DIS "
                            else -> ""
                        }

                        SbLog.loge(
                            TAG,
                            "${errorTag}ReadWriteListener failed for type: ${it.type()}, with device: " +
                                "${it.device().name_debug}, status: ${it.status()} and characteristic: ${it.charUuid()}"
                        )

                        // Of these statuses, only NO_MATCHING_TARGET changes any state.
                        // FAILED_TO_SEND_OUT and NULL_DATA only show a debug toast, and every
                        // other status is only logged above.
                        when (it.status()) {
                            ReadWriteListener.Status.FAILED_TO_SEND_OUT -> {
                                BaseBluetoothManager.broadcastDebugToast("${errorTag}FAILED_TO_SEND_OUT \uD83C\uDFD3")
                            }
                            ReadWriteListener.Status.NO_MATCHING_TARGET -> {
                                if (it.device()?.`is`(BleDeviceState.CONNECTED) == true) {
                                    // A DIS failure starts a fresh read of the same characteristic
                                    // right away, with no delay and no refresh attempt.
                                    if (it.serviceUuid() == SbDeviceCommonProfile.DeviceInformationService.uuid) {
                                        gattManager.readProductDataFromDis(
                                            bleDevice = it.device(),
                                            // we retry using the characteristic from the callback
                                            // so we don't start the read of Software Version and then
                                            // get the Model number one Instead
                                            characteristicUuid = it.charUuid()
                                        )
                                    } else {
                                        val macAddress = it.macAddress()
                                        val device =
                                            gattManager.getDevice(macAddress)
                                        // For other services, the GATT database is refreshed only
                                        // the first time per device record. Once the flag is set,
                                        // a later NO_MATCHING_TARGET on a write is logged above
                                        // but nothing else happens.
                                        if (device != null && !device.alreadyRefreshedGattDatabaseAfterConnection) {
                                            SbLog.logw(
                                                TAG,
                                                "NO_MATCHING_TARGET on WRITE. Refreshing GATT cache for: ${it.device()?.name_debug}"
                                            )
                                            device.apply { alreadyRefreshedGattDatabaseAfterConnection = true }
                                            it.device()?.refreshGattDatabase()
                                        }
                                    }
                                }
                            }
                            ReadWriteListener.Status.NULL_DATA -> {
                                BaseBluetoothManager.broadcastDebugToast("${errorTag}NULL_DATA ∅")
                            }
                            ReadWriteListener.Status.TIMED_OUT -> {
                                it.device()?.let { device ->
                                    // could be a sign that this BLE device is just not functioning as expected
                                    if (device.`is`(BleDeviceState.CONNECTED) && it.isRead) {
                                        if (it.serviceUuid() == SbDeviceCommonProfile.DeviceInformationService.uuid) {
                                            // TODO: schedule a retry read
                                        }
                                    }
                                }
                            }
                            else -> {
                                // do nothing
                            }
                        }
                    }
                }

                else -> {
                    // do nothing for now for any other type
                }
            }
        }
    }
}
