// Stand-in for SweetBlue's ReadWriteListener (renamed SweetBlue copy, not served by any registry): the result of
// one GATT read, write, notification switch or MTU request made through a BleDevice.
package com.cyritro.sweetblue;

import java.util.UUID;

public interface ReadWriteListener
{
    enum Type
    {
        READ,
        WRITE,
        ENABLING_NOTIFICATION,
        DISABLING_NOTIFICATION,
        NEGOTIATING_MTU
    }

    enum Status
    {
        SUCCESS,
        /** The device was not connected when the operation was asked for. */
        NOT_CONNECTED,
        /** disconnect() was asked for before the operation could run. */
        DISCONNECTING,
        /** The service or characteristic is not in the device's GATT database. */
        NO_MATCHING_TARGET,
        /** The characteristic has no notify or indicate property. */
        OPERATION_NOT_SUPPORTED,
        /** A write was asked for with no bytes. */
        NULL_DATA,
        /** Android refused to send the request. */
        FAILED_TO_SEND_OUT,
        /** The device answered with a GATT error. */
        REMOTE_GATT_FAILURE,
        /** No answer came in time. */
        TIMED_OUT,
        /** The link dropped while the operation was queued or running. */
        CANCELLED_FROM_DISCONNECT,
        /** Bluetooth was turned off while the operation was queued or running. */
        CANCELLED_FROM_BLE_TURNING_OFF
    }

    class ReadWriteEvent
    {
        private final BleDevice device;
        private final Type type;
        private final Status status;
        private final UUID serviceUuid;
        private final UUID charUuid;
        private final byte[] data;
        private final int gattStatus;

        ReadWriteEvent(BleDevice device, Type type, Status status, UUID serviceUuid, UUID charUuid, byte[] data, int gattStatus)
        {
            this.device = device;
            this.type = type;
            this.status = status;
            this.serviceUuid = serviceUuid;
            this.charUuid = charUuid;
            this.data = data == null ? new byte[0] : data;
            this.gattStatus = gattStatus;
        }

        public BleDevice device() { return device; }
        public String macAddress() { return device.getMacAddress(); }
        public Type type() { return type; }
        public Status status() { return status; }
        public UUID serviceUuid() { return serviceUuid; }
        public UUID charUuid() { return charUuid; }
        public byte[] data() { return data; }
        public int gattStatus() { return gattStatus; }

        public boolean wasSuccess() { return status == Status.SUCCESS; }
        public boolean isRead() { return type == Type.READ; }
        public boolean isWrite() { return type == Type.WRITE; }

        public boolean wasCancelled()
        {
            return status == Status.CANCELLED_FROM_DISCONNECT || status == Status.CANCELLED_FROM_BLE_TURNING_OFF;
        }

        /** The data as hex, for logs. */
        public String data_string()
        {
            final StringBuilder str = new StringBuilder();
            for (byte b : data)
            {
                str.append(String.format("%02X", b));
            }
            return str.toString();
        }

        @Override public String toString()
        {
            return "ReadWriteEvent{" + type + ", " + status + ", " + device.getMacAddress() + ", " + charUuid + ", " + data_string() + "}";
        }
    }

    void onEvent(ReadWriteEvent e);
}
