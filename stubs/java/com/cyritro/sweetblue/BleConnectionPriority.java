// Stand-in for SweetBlue's BleConnectionPriority (renamed SweetBlue copy, not served by any registry):
// maps to BluetoothGatt.requestConnectionPriority.
package com.cyritro.sweetblue;

import android.bluetooth.BluetoothGatt;

public enum BleConnectionPriority
{
    HIGH(BluetoothGatt.CONNECTION_PRIORITY_HIGH);

    final int nativeMode;

    BleConnectionPriority(int nativeMode)
    {
        this.nativeMode = nativeMode;
    }
}
