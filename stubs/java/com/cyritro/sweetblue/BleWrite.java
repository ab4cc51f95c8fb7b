// Stand-in for SweetBlue's BleWrite (renamed SweetBlue copy, not served by any registry): the characteristic
// and the bytes BleDevice.write writes.
package com.cyritro.sweetblue;

import java.util.UUID;

public class BleWrite
{
    public static final BleWrite INVALID = new BleWrite(null, null);

    /** Gives the bytes when the write is sent. */
    public interface FutureData
    {
        byte[] getData();
    }

    final UUID serviceUuid;
    final UUID charUuid;
    private FutureData data;

    public BleWrite(UUID serviceUuid, UUID charUuid)
    {
        this.serviceUuid = serviceUuid;
        this.charUuid = charUuid;
    }

    public BleWrite setData(FutureData data)
    {
        this.data = data;
        return this;
    }

    byte[] data()
    {
        return data == null ? null : data.getData();
    }
}
