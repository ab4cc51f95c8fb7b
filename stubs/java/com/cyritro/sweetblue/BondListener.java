// Stand-in for SweetBlue's BondListener (renamed SweetBlue copy, not served by any registry): the end of one
// bonding attempt.
package com.cyritro.sweetblue;

public interface BondListener
{
    class BondEvent
    {
        private final BleDevice device;
        private final boolean success;
        private final int failReason;

        BondEvent(BleDevice device, boolean success, int failReason)
        {
            this.device = device;
            this.success = success;
            this.failReason = failReason;
        }

        public BleDevice device() { return device; }
        public String macAddress() { return device.getMacAddress(); }
        public boolean wasSuccess() { return success; }
        /** Android's bond failure reason (the reason extra of ACTION_BOND_STATE_CHANGED), or -1. */
        public int failReason() { return failReason; }
    }

    void onEvent(BondEvent e);
}
