// Stand-in for SweetBlue's DeviceStateListener (renamed SweetBlue copy, not served by any registry): the states
// a BleDevice entered and left in one change.
package com.cyritro.sweetblue;

import java.util.EnumSet;

public interface DeviceStateListener
{
    class StateEvent
    {
        private final BleDevice device;
        private final EnumSet<BleDeviceState> entered;
        private final EnumSet<BleDeviceState> exited;

        StateEvent(BleDevice device, EnumSet<BleDeviceState> entered, EnumSet<BleDeviceState> exited)
        {
            this.device = device;
            this.entered = entered;
            this.exited = exited;
        }

        public BleDevice device() { return device; }
        public String macAddress() { return device.getMacAddress(); }
        public boolean didEnter(BleDeviceState state) { return entered.contains(state); }
        public boolean didExit(BleDeviceState state) { return exited.contains(state); }

        @Override public String toString()
        {
            return "StateEvent{" + device.getMacAddress() + ", entered=" + entered + ", exited=" + exited + "}";
        }
    }

    void onEvent(StateEvent e);
}
