/*
 * Hands out resolveCharacteristic as a function value that maps a characteristic and operation to
 * a GATT characteristic or a failure.
 */
package com.fendebex.bluetooth.transport.nordic

import android.bluetooth.BluetoothGattCharacteristic
import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleResult

internal fun NordicBleConnection.subscriptionResolver(): (BleCharacteristic, NordicBleOperation) ->
    BleResult<BluetoothGattCharacteristic> = ::resolveCharacteristic
