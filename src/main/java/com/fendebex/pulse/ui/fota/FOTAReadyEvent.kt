/*
 * Wraps a possibly null Bluetooth GATT service in a read-only field.
 */
package com.fendebex.pulse.ui.fota

import android.bluetooth.BluetoothGattService

class FOTAReadyEvent(val service: BluetoothGattService?)
