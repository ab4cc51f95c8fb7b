// Stand-in for SweetBlue's BleManagerConfig (renamed SweetBlue copy, not served by any registry). The app makes
// one and sets nothing on it.
package com.cyritro.sweetblue;

public class BleManagerConfig
{
    public BleManagerConfig() {}
}
