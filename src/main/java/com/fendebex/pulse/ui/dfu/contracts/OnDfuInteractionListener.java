/*
 * Callbacks through which DFU screens ask their host to switch, disconnect or connect a device
 * around DFU mode.
 */
package com.fendebex.pulse.ui.dfu.contracts;

import com.fendebex.devices.SbDevice;

public interface OnDfuInteractionListener {
    void onChangeToDfuMode(String deviceAddress);
    void onDisconnectFromDfu(String deviceAddress);
    void onConnectAfterDfuRequested(SbDevice device);
    void onConnectToDfuMode(SbDevice device);
}
