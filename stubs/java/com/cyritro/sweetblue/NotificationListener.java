// Stand-in for SweetBlue's NotificationListener (renamed SweetBlue copy, not served by any registry): a
// notification or indication that came in, or the result of switching them on or off.
package com.cyritro.sweetblue;

import java.util.UUID;

public interface NotificationListener
{
    enum Type
    {
        NOTIFICATION,
        INDICATION,
        ENABLING_NOTIFICATION,
        DISABLING_NOTIFICATION
    }

    /** Same meanings as ReadWriteListener.Status. */
    enum Status
    {
        SUCCESS,
        NOT_CONNECTED,
        DISCONNECTING,
        NO_MATCHING_TARGET,
        OPERATION_NOT_SUPPORTED,
        NULL_DATA,
        FAILED_TO_SEND_OUT,
        REMOTE_GATT_FAILURE,
        TIMED_OUT,
        CANCELLED_FROM_DISCONNECT,
        CANCELLED_FROM_BLE_TURNING_OFF
    }

    class NotificationEvent
    {
        private final BleDevice device;
        private final Type type;
        private final Status status;
        private final UUID serviceUuid;
        private final UUID charUuid;
        private final byte[] data;

        NotificationEvent(BleDevice device, Type type, Status status, UUID serviceUuid, UUID charUuid, byte[] data)
        {
            this.device = device;
            this.type = type;
            this.status = status;
            this.serviceUuid = serviceUuid;
            this.charUuid = charUuid;
            this.data = data == null ? new byte[0] : data;
        }

        public BleDevice device() { return device; }
        public String macAddress() { return device.getMacAddress(); }
        public Type type() { return type; }
        public Status status() { return status; }
        public UUID serviceUuid() { return serviceUuid; }
        public UUID charUuid() { return charUuid; }
        public byte[] data() { return data; }
        public boolean wasSuccess() { return status == Status.SUCCESS; }

        @Override public String toString()
        {
            return "NotificationEvent{" + type + ", " + status + ", " + device.getMacAddress() + ", " + charUuid + "}";
        }
    }

    void onEvent(NotificationEvent e);
}
