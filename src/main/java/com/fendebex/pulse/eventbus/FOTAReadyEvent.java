/*
 * Carries one Bluetooth GATT service in a final field set at construction.
 */
package com.fendebex.pulse.eventbus;

import android.bluetooth.BluetoothGattService;

public class FOTAReadyEvent {

    public final BluetoothGattService service;

    public FOTAReadyEvent(BluetoothGattService service) {
        this.service = service;
    }
}
