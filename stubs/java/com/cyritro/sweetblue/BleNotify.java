// Stand-in for SweetBlue's BleNotify (renamed SweetBlue copy, not served by any registry): the characteristic
// whose notifications or indications BleDevice.enableNotify switches on.
package com.cyritro.sweetblue;

import java.util.UUID;

public class BleNotify
{
    final UUID serviceUuid;
    final UUID charUuid;

    public BleNotify(UUID serviceUuid, UUID charUuid)
    {
        this.serviceUuid = serviceUuid;
        this.charUuid = charUuid;
    }
}
