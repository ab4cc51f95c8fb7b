// Stand-in for SweetBlue's DeviceConnectListener (renamed SweetBlue copy, not served by any registry): the end of
// one connect attempt.
package com.cyritro.sweetblue;

public interface DeviceConnectListener
{
    class ConnectionFailEvent
    {
        private final int txnFailReason;
        private final int bondFailReason;

        ConnectionFailEvent(int txnFailReason, int bondFailReason)
        {
            this.txnFailReason = txnFailReason;
            this.bondFailReason = bondFailReason;
        }

        /** The GATT status that ended the attempt, or -1. */
        public int txnFailReason() { return txnFailReason; }
        /** Android's bond failure reason, or -1 when bonding did not fail. */
        public int bondFailReason() { return bondFailReason; }

        @Override public String toString()
        {
            return "ConnectionFailEvent{gattStatus=" + txnFailReason + ", bondFailReason=" + bondFailReason + "}";
        }
    }

    class ConnectEvent
    {
        private final BleDevice device;
        private final boolean retrying;
        private final ConnectionFailEvent failEvent;

        ConnectEvent(BleDevice device, boolean retrying, ConnectionFailEvent failEvent)
        {
            this.device = device;
            this.retrying = retrying;
            this.failEvent = failEvent;
        }

        public BleDevice device() { return device; }
        public boolean wasSuccess() { return failEvent == null; }
        public boolean isRetrying() { return retrying; }
        public ConnectionFailEvent failEvent() { return failEvent; }
    }

    void onEvent(ConnectEvent e);
}
