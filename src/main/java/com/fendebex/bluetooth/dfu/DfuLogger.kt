/*
 * Writes firmware-update diagnostics to SbLog: services a device advertises and exposes, an OTA
 * banner, read/write results, and characteristic writes with names resolved through
 * PulseDfuProfile. The object holds no state, so its methods can be called in any order.
 */
package com.fendebex.bluetooth.dfu

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.content.Context
import com.cyritro.sweetblue.BleDevice
import com.cyritro.sweetblue.ReadWriteListener
import com.fendebex.bluetooth.R
import com.fendebex.bluetooth.bledevices.profile.PulseDfuProfile
import com.fendebex.commons.util.SbLog
import com.fendebex.bluetooth.toHexString

object DfuLogger {

    /**
     * Default tag for logAdvertisedServices, logReadWriteEvent and logWriteOTABootLoaderCommand.
     */
    val TAG = this.javaClass.simpleName + "- Firmware"

    fun logAdvertisedServices(bleDeviceToUpgrade: BleDevice) {
        for (uuid in bleDeviceToUpgrade.getAdvertisedServices())
            SbLog.logi(TAG, "Service found: $uuid")

        // The !! throws if getNativeServices() returns null, so the device's native service list
        // must be available before calling this.
        for (bleService in bleDeviceToUpgrade.getNativeServices()!!)
            SbLog.logi(TAG,"Native Service found: ${bleService.uuid}")
    }

    /**
     * This TAG parameter shadows the object's TAG, so the banner lines go under whatever tag the
     * caller passes.
     */
    fun logPerformingOta(TAG: String) {
        SbLog.logi(TAG, "————————————————————")
        SbLog.logi(TAG, "PERFORMING_OTA!!!!!")
        SbLog.logi(TAG, "————————————————————")
    }

    fun logReadWriteEvent(message: String, readWriteEvent: ReadWriteListener.ReadWriteEvent) {
        SbLog.logi(
            TAG,
            message + " " + readWriteEvent.data_string() + " wasSuccess: " + readWriteEvent.wasSuccess() + " readWriteType: " + readWriteEvent.type()
        )
    }

    fun logSetCharacteristicNotification(context: Context, characteristic: BluetoothGattCharacteristic) {
        val serviceName: String = PulseDfuProfile.getNameFromUuid(characteristic.service.uuid)
        val characteristicName: String = PulseDfuProfile.getNameFromUuid(characteristic.uuid)
        // Builds one message from string resources: a separator, the bracketed
        // service|characteristic|Client Characteristic Config path, the write-request text,
        // another separator and DISABLE_NOTIFICATION_VALUE in hex with empty prefix and postfix.
        SbLog.logi(
            context.resources.getString(R.string.dl_commaseparator) +
                "[" + serviceName + "|" + characteristicName + "|Client Characteristic Config] " + context.resources.getString(
                        R.string.dl_characteristic_write_request
                    ) +
                context.resources.getString(R.string.dl_commaseparator) + "[" + BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE.toHexString(
                    prefix = "", postfix = ""
                ) + "]"
        )
    }

    fun logWriteOTABootLoaderCommand(characteristic: BluetoothGattCharacteristic, valueByte: ByteArray) {
        val serviceName: String = PulseDfuProfile.getNameFromUuid(characteristic.service.uuid)
        val characteristicName: String = PulseDfuProfile.getNameFromUuid(characteristic.uuid)
        // Uses toHexString with its default prefix and postfix, unlike the empty ones passed in
        // logSetCharacteristicNotification.
        val characteristicValue: String = valueByte.toHexString()
        SbLog.logi(TAG, "write command for FOTA")
        SbLog.logi(TAG, "serviceName: $serviceName")
        SbLog.logi(TAG, "characteristicName: $characteristicName")
        SbLog.logi(TAG, "characteristicValue: $characteristicValue")
    }
}
