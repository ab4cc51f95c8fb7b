// Stand-in for SweetBlue's BleDevice (com.cyritro.sweetblue is a renamed copy of SweetBlue, which no registry
// serves), written from the app's callers on Android's own Bluetooth LE API: connectGatt, discoverServices,
// readCharacteristic/writeCharacteristic, setCharacteristicNotification with the CCCD descriptor write, requestMtu,
// createBond. GATT operations run one at a time from a queue; every callback is handled on the main thread.
package com.cyritro.sweetblue;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.cyritro.sweetblue.defaults.DefaultDeviceReconnectFilter;
import com.fendebex.bluetooth.bledevices.profile.interfaces.BleNotify;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class BleDevice
{
    /** Stands for "no device": every operation on it does nothing. */
    public static final BleDevice NULL = new BleDevice(null, null);

    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int DEFAULT_MTU = 23;
    /**
     * Every queued operation times out after this one fixed time; SweetBlue instead takes each
     * task's timeout from the device config's task timeout filter.
     */
    private static final long OPERATION_TIMEOUT_MILLIS = 10_000;
    private static final int GATT_ERROR = 133;

    private final BleManager manager;
    private final BluetoothDevice nativeDevice;
    private final String macAddress;
    private String name_native;
    private String name_override;
    private UUID[] advertisedServices = new UUID[0];
    private byte[] manufacturerData = new byte[0];
    long lastDiscoveryEventMillis = 0;

    private final EnumSet<BleDeviceState> states = EnumSet.noneOf(BleDeviceState.class);
    private BleDeviceConfig config = new BleDeviceConfig();
    private BluetoothGatt gatt;
    private int mtu = DEFAULT_MTU;
    /** The MTU the app last asked for and got, asked for again after a reconnect. */
    private int negotiatedMtu = 0;
    private BleConnectionPriority priority;

    private final ArrayDeque<Op> queue = new ArrayDeque<>();
    private Op current;
    private final Runnable operationTimeout = () -> finish(ReadWriteListener.Status.TIMED_OUT, null, -1);
    private final Set<UUID> indicating = new HashSet<>();

    /** The app asked to disconnect: no reconnect follows. */
    private boolean disconnectAsked = false;
    /** disconnectWhenReady() waits for the queue to drain. */
    private boolean disconnectWhenIdle = false;
    /** Failed native attempts of the connect under way. */
    private int failCount = 0;
    private boolean reconnecting = false;
    private long reconnectStartMillis = 0;
    private final Runnable reconnectRunnable = () -> openGatt(config.alwaysUseAutoConnect);
    /** Also told of the connect events of this device, when given to connect(). */
    private DeviceConnectListener connectListener;

    private static class Op
    {
        final ReadWriteListener.Type type;
        final UUID serviceUuid;
        final UUID charUuid;
        final byte[] data;
        final int mtu;
        final ReadWriteListener listener;

        Op(ReadWriteListener.Type type, UUID serviceUuid, UUID charUuid, byte[] data, int mtu, ReadWriteListener listener)
        {
            this.type = type;
            this.serviceUuid = serviceUuid;
            this.charUuid = charUuid;
            this.data = data;
            this.mtu = mtu;
            this.listener = listener;
        }
    }

    BleDevice(BleManager manager, BluetoothDevice nativeDevice)
    {
        this.manager = manager;
        this.nativeDevice = nativeDevice;
        this.macAddress = nativeDevice == null ? "00:00:00:00:00:00" : nativeDevice.getAddress();
        if (nativeDevice != null)
        {
            states.add(BleDeviceState.DISCONNECTED);
            try
            {
                if (nativeDevice.getBondState() == BluetoothDevice.BOND_BONDED) states.add(BleDeviceState.BONDED);
                name_native = nativeDevice.getName();
            }
            catch (SecurityException e)
            {
                Log.w(BleManager.TAG, "No Bluetooth connect permission to read the bond state and name", e);
            }
        }
    }

    // ---- identity and advertisement ----

    public boolean isNull() { return nativeDevice == null; }
    public String getMacAddress() { return macAddress; }
    public String getName_native() { return name_native == null ? "" : name_native; }

    /** The native name, trimmed and lower-cased; empty until a name is known. */
    public String getName_normalized() { return getName_native().trim().toLowerCase(Locale.US); }

    /** Name and address, for logs. */
    public String getName_debug() { return getName_native() + "(" + macAddress + ")"; }

    public void clearName() { name_native = null; }

    /** Sets the name the app gives this device; it stands before the native name. */
    public void setName(String name) { name_override = name; }

    /** The name given by setName, else the native name. */
    public String getName_override() { return name_override == null ? getName_native() : name_override; }

    public UUID[] getAdvertisedServices() { return advertisedServices; }
    public byte[] getManufacturerData() { return manufacturerData; }

    /** Returns whether anything of the advertisement changed. */
    boolean onAdvertised(String name, UUID[] services, byte[] manufacturerData)
    {
        boolean changed = false;
        if (name != null && !name.equals(name_native))
        {
            name_native = name;
            changed = true;
        }
        if (services.length > 0 && !Arrays.equals(services, advertisedServices))
        {
            advertisedServices = services;
            changed = true;
        }
        if (!Arrays.equals(manufacturerData, this.manufacturerData))
        {
            this.manufacturerData = manufacturerData;
            changed = true;
        }
        return changed;
    }

    /** Drops the device from the manager's discovered devices; the next scan finds it anew. */
    public void undiscover()
    {
        if (isNull()) return;
        manager.forget(this);
        changeStates(null, BleDeviceState.DISCOVERED);
        manager.fire(new DiscoveryListener.DiscoveryEvent(this, DiscoveryListener.LifeCycle.UNDISCOVERED));
    }

    // ---- state ----

    public synchronized boolean is(BleDeviceState state) { return states.contains(state); }

    void changeStates(BleDeviceState enter, BleDeviceState exit)
    {
        changeStates(enter == null ? EnumSet.noneOf(BleDeviceState.class) : EnumSet.of(enter),
                     exit == null ? EnumSet.noneOf(BleDeviceState.class) : EnumSet.of(exit));
    }

    void changeStates(EnumSet<BleDeviceState> enter, EnumSet<BleDeviceState> exit)
    {
        final EnumSet<BleDeviceState> entered = EnumSet.noneOf(BleDeviceState.class);
        final EnumSet<BleDeviceState> exited = EnumSet.noneOf(BleDeviceState.class);
        synchronized (this)
        {
            for (BleDeviceState state : exit)
            {
                if (!enter.contains(state) && states.remove(state)) exited.add(state);
            }
            for (BleDeviceState state : enter)
            {
                if (states.add(state)) entered.add(state);
            }
        }
        if (entered.isEmpty() && exited.isEmpty()) return;
        manager.fire(new DeviceStateListener.StateEvent(this, entered, exited));
        final BondFilter.Please please = config.bondFilter == null ? null : config.bondFilter.onEvent(new BondFilter.StateChangeEvent(this, entered));
        if (please != null && please.bond) bond();
    }

    public BleDeviceConfig getConfig() { return config; }

    public void setConfig(BleDeviceConfig config)
    {
        this.config = config == null ? new BleDeviceConfig() : config;
    }

    public int getMtu() { return mtu; }

    /** The bytes one write can carry: the MTU less the 3-byte ATT header. */
    public int getEffectiveWriteMtuSize() { return mtu - 3; }

    public List<BluetoothGattService> getNativeServices()
    {
        return gatt == null ? new ArrayList<>() : gatt.getServices();
    }

    /** Asked for now if connected, else once the link is up. */
    public void setConnectionPriority(BleConnectionPriority priority)
    {
        this.priority = priority;
        if (gatt != null && is(BleDeviceState.CONNECTED)) requestPriority();
    }

    private void requestPriority()
    {
        try
        {
            gatt.requestConnectionPriority(priority.nativeMode);
        }
        catch (SecurityException e)
        {
            Log.w(BleManager.TAG, "No Bluetooth connect permission to set the connection priority", e);
        }
    }

    // ---- connection ----

    public void connect()
    {
        connect(null);
    }

    public void connect(DeviceConnectListener listener)
    {
        if (isNull()) return;
        manager.handler.post(() -> {
            connectListener = listener;
            if (is(BleDeviceState.CONNECTED) || is(BleDeviceState.CONNECTING_OVERALL)) return;
            disconnectAsked = false;
            disconnectWhenIdle = false;
            failCount = 0;
            reconnecting = false;
            manager.handler.removeCallbacks(reconnectRunnable);
            changeStates(EnumSet.of(BleDeviceState.CONNECTING_OVERALL),
                         EnumSet.of(BleDeviceState.DISCONNECTED, BleDeviceState.BLE_DISCONNECTED,
                                    BleDeviceState.RECONNECTING_SHORT_TERM, BleDeviceState.RECONNECTING_LONG_TERM));
            openGatt(config.alwaysUseAutoConnect);
        });
    }

    private void openGatt(boolean autoConnect)
    {
        closeGatt();
        try
        {
            gatt = nativeDevice.connectGatt(manager.context, autoConnect, callback, BluetoothDevice.TRANSPORT_LE);
        }
        catch (SecurityException e)
        {
            Log.e(BleManager.TAG, "Can't connect without the Bluetooth connect permission", e);
            gatt = null;
        }
        if (gatt == null) onLinkDown(GATT_ERROR);
    }

    private void fireConnect(DeviceConnectListener.ConnectEvent e)
    {
        if (connectListener != null) connectListener.onEvent(e);
        manager.fire(e);
    }

    /** The device's state changes go to the manager's state listener. */
    public DeviceStateListener getListener_State()
    {
        return manager == null ? null : manager.deviceStateListener;
    }

    public BluetoothDevice getNative()
    {
        return nativeDevice;
    }

    private void closeGatt()
    {
        if (gatt == null) return;
        try
        {
            gatt.close();
        }
        catch (SecurityException e)
        {
            Log.w(BleManager.TAG, "No Bluetooth connect permission to close the link", e);
        }
        gatt = null;
    }

    public void disconnect()
    {
        if (isNull()) return;
        manager.handler.post(() -> {
            disconnectAsked = true;
            disconnectWhenIdle = false;
            manager.handler.removeCallbacks(reconnectRunnable);
            cancelAll(ReadWriteListener.Status.CANCELLED_FROM_DISCONNECT);
            if (gatt != null && is(BleDeviceState.CONNECTED))
            {
                try
                {
                    gatt.disconnect();
                    return;
                }
                catch (SecurityException e)
                {
                    Log.w(BleManager.TAG, "No Bluetooth connect permission to disconnect", e);
                }
            }
            onLinkDown(BluetoothGatt.GATT_SUCCESS);
        });
    }

    /** Disconnects once the operations already asked for have run; new ones are refused meanwhile. */
    public void disconnectWhenReady()
    {
        if (isNull()) return;
        manager.handler.post(() -> {
            if (current == null && queue.isEmpty()) disconnect();
            else disconnectWhenIdle = true;
        });
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback()
    {
        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int newState)
        {
            manager.handler.post(() -> {
                if (g != gatt) return;
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) onLinkUp();
                else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) onLinkDown(status);
            });
        }

        @Override public void onServicesDiscovered(BluetoothGatt g, int status)
        {
            manager.handler.post(() -> {
                if (g != gatt) return;
                servicesDiscovered(status);
            });
        }

        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status)
        {
            final byte[] value = copy(c.getValue());
            manager.handler.post(() -> finish(gattStatus(status), value, status));
        }

        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status)
        {
            manager.handler.post(() -> finish(gattStatus(status), current == null ? null : current.data, status));
        }

        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status)
        {
            manager.handler.post(() -> finish(gattStatus(status), null, status));
        }

        @Override public void onMtuChanged(BluetoothGatt g, int newMtu, int status)
        {
            manager.handler.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS)
                {
                    mtu = newMtu;
                    negotiatedMtu = newMtu;
                }
                if (current != null && current.type == ReadWriteListener.Type.NEGOTIATING_MTU) finish(gattStatus(status), null, status);
            });
        }

        @Override public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c)
        {
            final byte[] value = copy(c.getValue());
            final UUID serviceUuid = c.getService().getUuid();
            final UUID charUuid = c.getUuid();
            manager.handler.post(() -> manager.fire(new NotificationListener.NotificationEvent(
                BleDevice.this,
                indicating.contains(charUuid) ? NotificationListener.Type.INDICATION : NotificationListener.Type.NOTIFICATION,
                NotificationListener.Status.SUCCESS, serviceUuid, charUuid, value)));
        }
    };

    private static byte[] copy(byte[] value)
    {
        return value == null ? new byte[0] : value.clone();
    }

    private static ReadWriteListener.Status gattStatus(int status)
    {
        return status == BluetoothGatt.GATT_SUCCESS ? ReadWriteListener.Status.SUCCESS : ReadWriteListener.Status.REMOTE_GATT_FAILURE;
    }

    private void onLinkUp()
    {
        final boolean wasReconnect = reconnecting;
        reconnecting = false;
        failCount = 0;
        changeStates(EnumSet.of(BleDeviceState.CONNECTED),
                     EnumSet.of(BleDeviceState.DISCONNECTED, BleDeviceState.BLE_DISCONNECTED, BleDeviceState.RETRYING_BLE_CONNECTION,
                                BleDeviceState.RECONNECTING_SHORT_TERM, BleDeviceState.RECONNECTING_LONG_TERM));
        if (wasReconnect) changeStates(BleDeviceState.CONNECTING_OVERALL, null);
        if (gatt == null) return;
        if (priority != null) requestPriority();
        if (config.useGattRefresh && config.gattRefreshOption == BleDeviceConfig.RefreshOption.BEFORE_SERVICE_DISCOVERY)
        {
            refresh(gatt);
        }
        try
        {
            if (!gatt.discoverServices()) servicesDiscovered(GATT_ERROR);
        }
        catch (SecurityException e)
        {
            Log.e(BleManager.TAG, "No Bluetooth connect permission to discover services", e);
            servicesDiscovered(GATT_ERROR);
        }
    }

    private void servicesDiscovered(int status)
    {
        if (status != BluetoothGatt.GATT_SUCCESS)
        {
            Log.e(BleManager.TAG, "Service discovery failed for " + getName_debug() + " with status " + status);
            try
            {
                if (gatt != null) gatt.disconnect();
            }
            catch (SecurityException e)
            {
                Log.w(BleManager.TAG, "No Bluetooth connect permission to disconnect", e);
            }
            onLinkDown(status);
            return;
        }
        changeStates(EnumSet.of(BleDeviceState.SERVICES_DISCOVERED, BleDeviceState.INITIALIZED), EnumSet.of(BleDeviceState.CONNECTING_OVERALL));
        fireConnect(new DeviceConnectListener.ConnectEvent(this, false, null));
        if (config.autoNegotiateMtuOnReconnect && negotiatedMtu > DEFAULT_MTU && mtu != negotiatedMtu)
        {
            enqueue(new Op(ReadWriteListener.Type.NEGOTIATING_MTU, null, null, null, negotiatedMtu, null));
        }
    }

    /** The link dropped, a connect attempt failed, or the app disconnected. */
    private void onLinkDown(int status)
    {
        final boolean wasConnecting = is(BleDeviceState.CONNECTING_OVERALL);
        if (gatt != null && config.useGattRefresh && config.gattRefreshOption == BleDeviceConfig.RefreshOption.AFTER_DISCONNECTING)
        {
            refresh(gatt);
        }
        closeGatt();
        mtu = DEFAULT_MTU;
        indicating.clear();
        cancelAll(ReadWriteListener.Status.CANCELLED_FROM_DISCONNECT);
        final EnumSet<BleDeviceState> linkStates = EnumSet.of(BleDeviceState.CONNECTED, BleDeviceState.SERVICES_DISCOVERED, BleDeviceState.INITIALIZED);

        if (disconnectAsked)
        {
            final EnumSet<BleDeviceState> exit = EnumSet.copyOf(linkStates);
            exit.addAll(EnumSet.of(BleDeviceState.CONNECTING_OVERALL, BleDeviceState.RETRYING_BLE_CONNECTION,
                                   BleDeviceState.RECONNECTING_SHORT_TERM, BleDeviceState.RECONNECTING_LONG_TERM));
            changeStates(EnumSet.of(BleDeviceState.DISCONNECTED, BleDeviceState.BLE_DISCONNECTED), exit);
            return;
        }

        final DefaultDeviceReconnectFilter filter = manager.reconnectFilter;
        if (wasConnecting && !reconnecting)
        {
            if (is(BleDeviceState.BONDED) && config.bondFilter != null)
            {
                config.bondFilter.onEvent(new BondFilter.ConnectionBugEvent(this));
            }
            failCount++;
            if (filter != null && failCount <= filter.connectionRetries)
            {
                changeStates(BleDeviceState.RETRYING_BLE_CONNECTION, null);
                fireConnect(new DeviceConnectListener.ConnectEvent(this, true, new DeviceConnectListener.ConnectionFailEvent(status, -1)));
                openGatt(config.alwaysUseAutoConnect || failCount > filter.failCountBeforeUsingAutoConnect);
                return;
            }
            failCount = 0;
            changeStates(EnumSet.of(BleDeviceState.DISCONNECTED, BleDeviceState.BLE_DISCONNECTED),
                         EnumSet.of(BleDeviceState.CONNECTING_OVERALL, BleDeviceState.RETRYING_BLE_CONNECTION));
            fireConnect(new DeviceConnectListener.ConnectEvent(this, false, new DeviceConnectListener.ConnectionFailEvent(status, -1)));
            return;
        }

        // The link was lost, or a reconnect attempt failed: reconnect as the manager's filter says.
        final long now = System.currentTimeMillis();
        if (!reconnecting) reconnectStartMillis = now;
        final long elapsed = now - reconnectStartMillis;
        final EnumSet<BleDeviceState> exit = EnumSet.copyOf(linkStates);
        exit.add(BleDeviceState.CONNECTING_OVERALL);
        if (filter != null && elapsed < filter.shortTermReconnectTimeout.millis)
        {
            reconnecting = true;
            changeStates(EnumSet.of(BleDeviceState.RECONNECTING_SHORT_TERM, BleDeviceState.BLE_DISCONNECTED), exit);
            manager.handler.postDelayed(reconnectRunnable, filter.shortTermReconnectDelay.millis);
        }
        else if (filter != null && (filter.longTermReconnectTimeout.isInfinite()
                                    || elapsed < filter.shortTermReconnectTimeout.millis + filter.longTermReconnectTimeout.millis))
        {
            reconnecting = true;
            exit.add(BleDeviceState.RECONNECTING_SHORT_TERM);
            changeStates(EnumSet.of(BleDeviceState.RECONNECTING_LONG_TERM, BleDeviceState.BLE_DISCONNECTED), exit);
            manager.handler.postDelayed(reconnectRunnable, filter.longTermReconnectDelay.millis);
        }
        else
        {
            reconnecting = false;
            exit.addAll(EnumSet.of(BleDeviceState.RECONNECTING_SHORT_TERM, BleDeviceState.RECONNECTING_LONG_TERM));
            changeStates(EnumSet.of(BleDeviceState.DISCONNECTED, BleDeviceState.BLE_DISCONNECTED), exit);
        }
    }

    void onBleTurnedOff()
    {
        manager.handler.removeCallbacks(reconnectRunnable);
        cancelAll(ReadWriteListener.Status.CANCELLED_FROM_BLE_TURNING_OFF);
        disconnectAsked = true;
        if (gatt != null || !is(BleDeviceState.DISCONNECTED)) onLinkDown(BluetoothGatt.GATT_SUCCESS);
    }

    /** Clears Android's GATT cache of the device (BluetoothGatt.refresh, hidden API) and discovers its services again. */
    public void refreshGattDatabase()
    {
        if (isNull()) return;
        manager.handler.post(() -> {
            if (gatt == null || !is(BleDeviceState.CONNECTED)) return;
            refresh(gatt);
            changeStates(null, BleDeviceState.SERVICES_DISCOVERED);
            try
            {
                if (!gatt.discoverServices()) servicesDiscovered(GATT_ERROR);
            }
            catch (SecurityException e)
            {
                Log.e(BleManager.TAG, "No Bluetooth connect permission to discover services", e);
            }
        });
    }

    private static void refresh(BluetoothGatt gatt)
    {
        try
        {
            final Method refresh = gatt.getClass().getMethod("refresh");
            refresh.invoke(gatt);
        }
        catch (Exception e)
        {
            Log.w(BleManager.TAG, "Can't refresh the GATT cache", e);
        }
    }

    // ---- bonding ----

    private void bond()
    {
        try
        {
            if (nativeDevice.createBond()) changeStates(BleDeviceState.BONDING, null);
        }
        catch (SecurityException e)
        {
            Log.e(BleManager.TAG, "Can't bond without the Bluetooth connect permission", e);
        }
    }

    /** Removes Android's bond with the device (BluetoothDevice.removeBond, hidden API). */
    public void unbond()
    {
        if (isNull()) return;
        try
        {
            final Method removeBond = nativeDevice.getClass().getMethod("removeBond");
            removeBond.invoke(nativeDevice);
        }
        catch (Exception e)
        {
            Log.w(BleManager.TAG, "Can't remove the bond", e);
        }
        changeStates(null, BleDeviceState.BONDED);
    }

    void onBondState(int bondState, int reason)
    {
        if (bondState == BluetoothDevice.BOND_BONDING)
        {
            changeStates(BleDeviceState.BONDING, null);
        }
        else if (bondState == BluetoothDevice.BOND_BONDED)
        {
            final boolean wasBonding = is(BleDeviceState.BONDING);
            changeStates(BleDeviceState.BONDED, BleDeviceState.BONDING);
            if (wasBonding) manager.fire(new BondListener.BondEvent(this, true, -1));
        }
        else if (bondState == BluetoothDevice.BOND_NONE)
        {
            final boolean wasBonding = is(BleDeviceState.BONDING);
            changeStates(EnumSet.noneOf(BleDeviceState.class), EnumSet.of(BleDeviceState.BONDING, BleDeviceState.BONDED));
            if (!wasBonding) return;
            BleManager.bondFailedOnThisPhone = true;
            manager.fire(new BondListener.BondEvent(this, false, reason));
            if (config.bondingFailFailsConnection && (is(BleDeviceState.CONNECTED) || is(BleDeviceState.CONNECTING_OVERALL)))
            {
                fireConnect(new DeviceConnectListener.ConnectEvent(this, false, new DeviceConnectListener.ConnectionFailEvent(-1, reason)));
                disconnect();
            }
        }
    }

    // ---- GATT operations ----

    public void read(BleRead read)
    {
        if (isNull()) return;
        enqueue(new Op(ReadWriteListener.Type.READ, read.serviceUuid, read.charUuid, null, 0, null));
    }

    public BleDevice write(BleWrite write)
    {
        return write(write, null);
    }

    /** Queues the write; its result goes to the given listener and to the manager's. Returns this device. */
    public BleDevice write(BleWrite write, ReadWriteListener listener)
    {
        if (isNull()) return this;
        enqueue(new Op(ReadWriteListener.Type.WRITE, write.serviceUuid, write.charUuid, write.data(), 0, listener));
        return this;
    }

    /** Takes the app's BleNotify (bledevices.profile.interfaces), the one type the app names notifications with. */
    public void enableNotify(BleNotify notify)
    {
        if (isNull()) return;
        enqueue(new Op(ReadWriteListener.Type.ENABLING_NOTIFICATION, notify.getServiceUuid(), notify.getCharacteristicUuid(), null, 0, null));
    }

    public void enableNotifies(BleNotify[] notifies)
    {
        for (BleNotify notify : notifies) enableNotify(notify);
    }

    public void disableNotify(BleNotify notify)
    {
        if (isNull()) return;
        enqueue(new Op(ReadWriteListener.Type.DISABLING_NOTIFICATION, notify.getServiceUuid(), notify.getCharacteristicUuid(), null, 0, null));
    }

    public void disableNotifies(BleNotify[] notifies)
    {
        for (BleNotify notify : notifies) disableNotify(notify);
    }

    public void negotiateMtu(int mtu, ReadWriteListener listener)
    {
        if (isNull()) return;
        enqueue(new Op(ReadWriteListener.Type.NEGOTIATING_MTU, null, null, null, mtu, listener));
    }

    private void enqueue(Op op)
    {
        manager.handler.post(() -> {
            if (disconnectWhenIdle)
            {
                report(op, ReadWriteListener.Status.DISCONNECTING, null, -1);
                return;
            }
            queue.add(op);
            runNext();
        });
    }

    private void runNext()
    {
        if (current != null) return;
        if (queue.isEmpty())
        {
            if (disconnectWhenIdle) disconnect();
            return;
        }
        current = queue.poll();
        final ReadWriteListener.Status refused = start(current);
        if (refused != null) finish(refused, current.data, -1);
        else manager.handler.postDelayed(operationTimeout, OPERATION_TIMEOUT_MILLIS);
    }

    /** Sends the operation; returns why it couldn't be sent, or null once Android took it. */
    private ReadWriteListener.Status start(Op op)
    {
        if (gatt == null || !is(BleDeviceState.CONNECTED)) return ReadWriteListener.Status.NOT_CONNECTED;
        try
        {
            if (op.type == ReadWriteListener.Type.NEGOTIATING_MTU)
            {
                return gatt.requestMtu(op.mtu) ? null : ReadWriteListener.Status.FAILED_TO_SEND_OUT;
            }
            final BluetoothGattService service = gatt.getService(op.serviceUuid);
            final BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(op.charUuid);
            if (characteristic == null) return ReadWriteListener.Status.NO_MATCHING_TARGET;
            final int properties = characteristic.getProperties();

            switch (op.type)
            {
                case READ:
                    return gatt.readCharacteristic(characteristic) ? null : ReadWriteListener.Status.FAILED_TO_SEND_OUT;

                case WRITE:
                    if (op.data == null || op.data.length == 0) return ReadWriteListener.Status.NULL_DATA;
                    final boolean withoutResponse = (properties & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0
                        && (properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0;
                    characteristic.setWriteType(withoutResponse ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                                                                : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    characteristic.setValue(op.data);
                    return gatt.writeCharacteristic(characteristic) ? null : ReadWriteListener.Status.FAILED_TO_SEND_OUT;

                default:
                    final boolean enable = op.type == ReadWriteListener.Type.ENABLING_NOTIFICATION;
                    final boolean canNotify = (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
                    final boolean canIndicate = (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
                    if (!canNotify && !canIndicate) return ReadWriteListener.Status.OPERATION_NOT_SUPPORTED;
                    final BluetoothGattDescriptor cccd = characteristic.getDescriptor(CCCD);
                    if (cccd == null) return ReadWriteListener.Status.NO_MATCHING_TARGET;
                    if (!gatt.setCharacteristicNotification(characteristic, enable)) return ReadWriteListener.Status.FAILED_TO_SEND_OUT;
                    if (!enable) indicating.remove(op.charUuid);
                    else if (!canNotify) indicating.add(op.charUuid);
                    cccd.setValue(!enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                                          : canNotify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                                      : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    return gatt.writeDescriptor(cccd) ? null : ReadWriteListener.Status.FAILED_TO_SEND_OUT;
            }
        }
        catch (SecurityException e)
        {
            Log.e(BleManager.TAG, "No Bluetooth connect permission for " + op.type, e);
            return ReadWriteListener.Status.FAILED_TO_SEND_OUT;
        }
    }

    private void finish(ReadWriteListener.Status status, byte[] data, int gattStatus)
    {
        manager.handler.removeCallbacks(operationTimeout);
        final Op op = current;
        if (op == null) return;
        current = null;
        report(op, status, data, gattStatus);
        runNext();
    }

    /** Drops the operations still waiting; the one running goes on. Each dropped one is reported CANCELLED_FROM_DISCONNECT. */
    void clearQueue()
    {
        final List<Op> cancelled = new ArrayList<>(queue);
        queue.clear();
        for (Op op : cancelled) report(op, ReadWriteListener.Status.CANCELLED_FROM_DISCONNECT, op.data, -1);
    }

    private void cancelAll(ReadWriteListener.Status status)
    {
        manager.handler.removeCallbacks(operationTimeout);
        final List<Op> cancelled = new ArrayList<>();
        if (current != null) cancelled.add(current);
        cancelled.addAll(queue);
        current = null;
        queue.clear();
        for (Op op : cancelled) report(op, status, op.data, -1);
    }

    private void report(Op op, ReadWriteListener.Status status, byte[] data, int gattStatus)
    {
        final ReadWriteListener.ReadWriteEvent event = new ReadWriteListener.ReadWriteEvent(this, op.type, status, op.serviceUuid, op.charUuid, data, gattStatus);
        if (op.listener != null) op.listener.onEvent(event);
        manager.fire(event);
        if (op.type == ReadWriteListener.Type.ENABLING_NOTIFICATION || op.type == ReadWriteListener.Type.DISABLING_NOTIFICATION)
        {
            manager.fire(new NotificationListener.NotificationEvent(
                this,
                op.type == ReadWriteListener.Type.ENABLING_NOTIFICATION ? NotificationListener.Type.ENABLING_NOTIFICATION
                                                                        : NotificationListener.Type.DISABLING_NOTIFICATION,
                NotificationListener.Status.valueOf(status.name()), op.serviceUuid, op.charUuid, null));
        }
    }

    @Override public String toString()
    {
        return getName_debug();
    }
}
