// Stand-in for SweetBlue's BondFilter (renamed SweetBlue copy, not served by any registry): asked by a BleDevice
// whether to bond when its state changes, and told when a bonded device fails to connect.
package com.cyritro.sweetblue;

import java.util.EnumSet;

public interface BondFilter
{
    class StateChangeEvent
    {
        private final BleDevice device;
        private final EnumSet<BleDeviceState> entered;

        StateChangeEvent(BleDevice device, EnumSet<BleDeviceState> entered)
        {
            this.device = device;
            this.entered = entered;
        }

        public BleDevice device() { return device; }
        public boolean didEnter(BleDeviceState state) { return entered.contains(state); }
    }

    class Please
    {
        final boolean bond;

        private Please(boolean bond)
        {
            this.bond = bond;
        }

        public static Please bond() { return new Please(true); }
        public static Please doNothing() { return new Please(false); }
    }

    /** A native connect of a bonded device failed; a known fault of some phones' Bluetooth stacks. */
    class ConnectionBugEvent
    {
        private final BleDevice device;

        ConnectionBugEvent(BleDevice device)
        {
            this.device = device;
        }

        public BleDevice device() { return device; }

        public static class Please
        {
            private Please() {}

            public static Please doNothing() { return new Please(); }
        }
    }

    Please onEvent(StateChangeEvent e);

    ConnectionBugEvent.Please onEvent(ConnectionBugEvent e);
}
