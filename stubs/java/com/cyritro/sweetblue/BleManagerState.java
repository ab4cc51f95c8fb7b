// Stand-in for SweetBlue's BleManagerState (renamed SweetBlue copy, not served by any registry): the adapter's state.
package com.cyritro.sweetblue;

public enum BleManagerState
{
    OFF,
    ON
}
