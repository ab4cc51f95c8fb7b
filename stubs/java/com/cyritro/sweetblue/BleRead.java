// Stand-in for SweetBlue's BleRead (renamed SweetBlue copy, not served by any registry): the characteristic
// BleDevice.read reads.
package com.cyritro.sweetblue;

import java.util.UUID;

public class BleRead
{
    public static final BleRead INVALID = new BleRead(null, null);

    final UUID serviceUuid;
    final UUID charUuid;

    public BleRead(UUID serviceUuid, UUID charUuid)
    {
        this.serviceUuid = serviceUuid;
        this.charUuid = charUuid;
    }
}
