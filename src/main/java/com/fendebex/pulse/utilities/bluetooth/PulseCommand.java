/*
 * Sends one fixed byte payload to the pulse command characteristic: the constructor resolves the
 * characteristic from the GATT connection, and execute loads the payload and starts the write.
 */
package com.fendebex.pulse.utilities.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.fendebex.bluetooth.transport.BleCharacteristic;
import com.fendebex.bluetooth.wearable.FendebexGattProfile;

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
        BleCharacteristic command = FendebexGattProfile.INSTANCE.getPULSE_COMMAND_CHARACTERISTIC();
        // Resolved once here, so the connection's services must already be discovered.
        this.mCharacteristic =
                gatt.getService(command.getServiceUuid()).getCharacteristic(command.getCharacteristicUuid());
        this.data = data;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return mCharacteristic;
    }

    public BluetoothGatt getGatt() {
        return mGatt;
    }

    /**
     * Synchronized so setting the value and starting the write are not interleaved by another
     * thread; the write completes asynchronously through the GATT callback.
     */
    public synchronized void execute() {
        mCharacteristic.setValue(data);
        mGatt.writeCharacteristic(mCharacteristic);
    }


}
