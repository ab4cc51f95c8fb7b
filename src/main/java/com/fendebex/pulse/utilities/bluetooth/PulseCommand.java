package com.fendebex.pulse.utilities.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Pulse device
 * <p/>
 * This class will be used to track execution of messages to pulse
 */

public class PulseCommand {

    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mCharacteristic;
    private byte[] data;

    public PulseCommand(BluetoothGatt gatt, byte[] data) {
        this.mGatt = gatt;
        // getService returns null if the device lacks the Pulse service, so construction then
        // throws; a missing TX characteristic instead leaves mCharacteristic null, failing in
        // execute.
        this.mCharacteristic =
                gatt.getService(UUID.fromString(GattAttributes.PULSE_SERVICE)).getCharacteristic(UUID.fromString(GattAttributes.TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC));
        this.data = data;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return mCharacteristic;
    }

    public BluetoothGatt getGatt() {
        return mGatt;
    }

    public synchronized void execute() {
        mCharacteristic.setValue(data);
        mGatt.writeCharacteristic(mCharacteristic);
    }


}
