// Stand-in for SweetBlue's DiscoveryListener (renamed SweetBlue copy, not served by any registry): a device seen
// by a scan.
package com.cyritro.sweetblue;

public interface DiscoveryListener
{
    enum LifeCycle
    {
        /** First seen since it was last undiscovered. */
        DISCOVERED,
        /** Seen again. */
        REDISCOVERED,
        /** Dropped from the discovered devices by BleDevice.undiscover(). */
        UNDISCOVERED
    }

    class DiscoveryEvent
    {
        private final BleDevice device;
        private final LifeCycle lifeCycle;

        DiscoveryEvent(BleDevice device, LifeCycle lifeCycle)
        {
            this.device = device;
            this.lifeCycle = lifeCycle;
        }

        public BleDevice device() { return device; }
        public LifeCycle lifeCycle() { return lifeCycle; }
        public boolean was(LifeCycle lifeCycle) { return this.lifeCycle == lifeCycle; }

        @Override public String toString()
        {
            return "DiscoveryEvent{" + lifeCycle + ", " + device.getMacAddress() + ", " + device.getName_debug() + "}";
        }
    }

    void onEvent(DiscoveryEvent e);
}
