// Stand-in for SweetBlue's BleManager (com.cyritro.sweetblue is a renamed copy of SweetBlue, which no registry
// serves), written from the app's callers on Android's own Bluetooth LE API: BluetoothLeScanner scans, each
// BleDevice connects with connectGatt. The licence check P_ApiManager.verifyApiKey runs when the manager is made.
package com.cyritro.sweetblue;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseArray;

import com.cyritro.sweetblue.api.P_ApiManager;
import com.cyritro.sweetblue.defaults.DefaultDeviceReconnectFilter;
import com.cyritro.sweetblue.defaults.DefaultScanFilter;
import com.cyritro.sweetblue.utils.Interval;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps one manager per app that owns the devices seen by scans, keyed by MAC address in
 * first-seen order, and routes Android's Bluetooth events to them. Scan results are posted to the
 * main-thread handler and filtered on advertised service UUIDs only. They become DISCOVERED or
 * REDISCOVERED events. A broadcast receiver forwards adapter on/off changes and bond changes to
 * the matching device. Each listener kind has one slot, and setting it replaces the previous
 * listener. The wake lock is reference-counted, so it is held from the first pushWakeLock until
 * the matching number of popWakeLock calls.
 */
public class BleManager
{
    static final String TAG = "SweetBlue";
    /** Android's extra with the reason of a failed bond (hidden constant BluetoothDevice.EXTRA_REASON). */
    private static final String EXTRA_BOND_REASON = "android.bluetooth.device.extra.REASON";
    /** Rediscovery events for an unchanged advertisement come at most this often per device. */
    private static final long REDISCOVERY_MIN_GAP_MILLIS = 1000;

    private static BleManager instance;
    static boolean bondFailedOnThisPhone = false;

    final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    private final android.bluetooth.BluetoothManager nativeManager;
    private final Map<String, BleDevice> devices = new LinkedHashMap<>();

    DiscoveryListener discoveryListener;
    DeviceConnectListener deviceConnectListener;
    BondListener bondListener;
    DefaultDeviceReconnectFilter reconnectFilter;
    DeviceStateListener deviceStateListener;
    NotificationListener notificationListener;
    ReadWriteListener readWriteListener;

    private DefaultScanFilter scanFilter;
    private ScanCallback scanCallback;
    private final Runnable stopScanRunnable = this::stopScan;
    private PowerManager.WakeLock wakeLock;
    private int wakeLockCount = 0;
    private final List<BleDevice> connectedWhenTurnedOff = new ArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override public void onReceive(Context context, Intent intent)
        {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()))
            {
                onAdapterState(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
            }
            else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction()))
            {
                final BluetoothDevice nativeDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                final BleDevice device = nativeDevice == null ? null : devices.get(nativeDevice.getAddress());
                if (device != null)
                {
                    device.onBondState(intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE),
                                       intent.getIntExtra(EXTRA_BOND_REASON, -1));
                }
            }
        }
    };

    private BleManager(Context context)
    {
        this.context = context;
        this.nativeManager = (android.bluetooth.BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    /** The one manager of the app; made (and its licence key checked) on the first call. */
    public static synchronized BleManager get(Context context)
    {
        if (instance == null)
        {
            P_ApiManager.verifyApiKey(context, null);
            final Context app = context.getApplicationContext();
            instance = new BleManager(app != null ? app : context);
        }
        return instance;
    }

    public BluetoothAdapter getNativeAdapter()
    {
        return nativeManager == null ? null : nativeManager.getAdapter();
    }

    public boolean isBleSupported()
    {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && getNativeAdapter() != null;
    }

    /** Android 12+ scans with BLUETOOTH_SCAN; older versions need a location permission and location turned on. */
    public boolean isLocationEnabledForScanning()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            return granted(Manifest.permission.BLUETOOTH_SCAN);
        }
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION))
        {
            return false;
        }
        final LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (location == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return location.isLocationEnabled();
        return location.isProviderEnabled(LocationManager.GPS_PROVIDER) || location.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private boolean granted(String permission)
    {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean is(BleManagerState state)
    {
        final BluetoothAdapter adapter = getNativeAdapter();
        final BleManagerState current = adapter != null && adapter.isEnabled() ? BleManagerState.ON : BleManagerState.OFF;
        return current == state;
    }

    /** Scans for the given time (INFINITE until stopScan), reporting devices the filter lets through. */
    public boolean startScan(Interval interval, DefaultScanFilter filter)
    {
        stopScan();
        final BluetoothAdapter adapter = getNativeAdapter();
        final BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null)
        {
            Log.e(TAG, "Can't scan: Bluetooth is off or unsupported");
            return false;
        }
        scanFilter = filter;
        scanCallback = new ScanCallback()
        {
            @Override public void onScanResult(int callbackType, ScanResult result)
            {
                handler.post(() -> onScanned(result));
            }

            @Override public void onBatchScanResults(List<ScanResult> results)
            {
                for (ScanResult result : results) onScanResult(0, result);
            }

            @Override public void onScanFailed(int errorCode)
            {
                Log.e(TAG, "Scan failed with error " + errorCode);
            }
        };
        try
        {
            scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
        }
        catch (SecurityException e)
        {
            Log.e(TAG, "Can't scan without the Bluetooth scan permission", e);
            scanCallback = null;
            return false;
        }
        if (!interval.isInfinite())
        {
            handler.postDelayed(stopScanRunnable, interval.millis);
        }
        return true;
    }

    public void stopScan()
    {
        handler.removeCallbacks(stopScanRunnable);
        if (scanCallback == null) return;
        final BluetoothAdapter adapter = getNativeAdapter();
        final BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        try
        {
            if (scanner != null) scanner.stopScan(scanCallback);
        }
        catch (SecurityException e)
        {
            Log.e(TAG, "Can't stop the scan without the Bluetooth scan permission", e);
        }
        scanCallback = null;
    }

    private void onScanned(ScanResult result)
    {
        if (scanCallback == null) return;
        final ScanRecord record = result.getScanRecord();
        final UUID[] services = servicesOf(record);
        if (scanFilter != null && !scanFilter.accept(services)) return;

        final String macAddress = result.getDevice().getAddress();
        BleDevice device = devices.get(macAddress);
        if (device == null)
        {
            device = new BleDevice(this, result.getDevice());
            devices.put(macAddress, device);
        }
        final boolean changed = device.onAdvertised(record == null ? null : record.getDeviceName(), services, manufacturerDataOf(record));
        final long now = System.currentTimeMillis();
        // A device enters DISCOVERED only on its first sighting. After that, a REDISCOVERED event
        // fires when onAdvertised reports a change, or when at least 1000 ms have passed since the
        // last event. For example, after an event at 400 ms, an unchanged sighting at 1200 ms
        // fires nothing, while one at 1500 ms fires and becomes the new reference time.
        if (!device.is(BleDeviceState.DISCOVERED))
        {
            device.lastDiscoveryEventMillis = now;
            device.changeStates(BleDeviceState.DISCOVERED, null);
            fire(new DiscoveryListener.DiscoveryEvent(device, DiscoveryListener.LifeCycle.DISCOVERED));
        }
        else if (changed || now - device.lastDiscoveryEventMillis >= REDISCOVERY_MIN_GAP_MILLIS)
        {
            device.lastDiscoveryEventMillis = now;
            fire(new DiscoveryListener.DiscoveryEvent(device, DiscoveryListener.LifeCycle.REDISCOVERED));
        }
    }

    private static UUID[] servicesOf(ScanRecord record)
    {
        final List<ParcelUuid> uuids = record == null ? null : record.getServiceUuids();
        if (uuids == null) return new UUID[0];
        final UUID[] services = new UUID[uuids.size()];
        for (int i = 0; i < services.length; i++) services[i] = uuids.get(i).getUuid();
        return services;
    }

    /** The first manufacturer-specific data block of the advertisement, without its company id. */
    private static byte[] manufacturerDataOf(ScanRecord record)
    {
        final SparseArray<byte[]> data = record == null ? null : record.getManufacturerSpecificData();
        if (data == null || data.size() == 0 || data.valueAt(0) == null) return new byte[0];
        return data.valueAt(0);
    }

    /** The device with that address seen by a scan, or BleDevice.NULL. */
    public BleDevice getDevice(String macAddress)
    {
        final BleDevice device = devices.get(macAddress);
        return device != null ? device : BleDevice.NULL;
    }

    public Iterator<BleDevice> getDevices(BleDeviceState state)
    {
        final List<BleDevice> inState = new ArrayList<>();
        for (BleDevice device : devices.values())
        {
            if (device.is(state)) inState.add(device);
        }
        return inState.iterator();
    }

    /** The devices Android has a bond with; those not seen by a scan are not added to the manager's devices. */
    public List<BleDevice> getDevices_bonded()
    {
        final List<BleDevice> bonded = new ArrayList<>();
        final BluetoothAdapter adapter = getNativeAdapter();
        if (adapter == null) return bonded;
        try
        {
            for (BluetoothDevice nativeDevice : adapter.getBondedDevices())
            {
                final BleDevice device = devices.get(nativeDevice.getAddress());
                bonded.add(device != null ? device : new BleDevice(this, nativeDevice));
            }
        }
        catch (SecurityException e)
        {
            Log.e(TAG, "Can't list bonded devices without the Bluetooth connect permission", e);
        }
        return bonded;
    }

    void forget(BleDevice device)
    {
        devices.remove(device.getMacAddress());
    }

    public void setListener_Discovery(DiscoveryListener listener) { discoveryListener = listener; }
    public void setListener_DeviceConnect(DeviceConnectListener listener) { deviceConnectListener = listener; }
    public void setListener_Bond(BondListener listener) { bondListener = listener; }
    public void setListener_DeviceReconnect(DefaultDeviceReconnectFilter filter) { reconnectFilter = filter; }
    public void setListener_DeviceState(DeviceStateListener listener) { deviceStateListener = listener; }
    public void setListener_Notification(NotificationListener listener) { notificationListener = listener; }
    public void setListener_Read_Write(ReadWriteListener listener) { readWriteListener = listener; }

    void fire(DiscoveryListener.DiscoveryEvent e) { if (discoveryListener != null) discoveryListener.onEvent(e); }
    void fire(DeviceConnectListener.ConnectEvent e) { if (deviceConnectListener != null) deviceConnectListener.onEvent(e); }
    void fire(BondListener.BondEvent e) { if (bondListener != null) bondListener.onEvent(e); }
    void fire(DeviceStateListener.StateEvent e) { if (deviceStateListener != null) deviceStateListener.onEvent(e); }
    void fire(NotificationListener.NotificationEvent e) { if (notificationListener != null) notificationListener.onEvent(e); }
    void fire(ReadWriteListener.ReadWriteEvent e) { if (readWriteListener != null) readWriteListener.onEvent(e); }

    /** Keeps the CPU awake until as many popWakeLock calls have come. */
    public void pushWakeLock()
    {
        if (wakeLockCount++ == 0)
        {
            final PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (power == null) return;
            wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sweetblue:ble");
            wakeLock.acquire();
        }
    }

    public void popWakeLock()
    {
        if (wakeLockCount == 0) return;
        if (--wakeLockCount == 0 && wakeLock != null)
        {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void onAdapterState(int state)
    {
        if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF)
        {
            stopScan();
            for (BleDevice device : new ArrayList<>(devices.values()))
            {
                // Only devices that are CONNECTED when Bluetooth goes off are remembered, and each
                // is added once, since both TURNING_OFF and OFF pass through here. On STATE_ON,
                // those whose config sets autoReconnectDeviceWhenBleTurnsBackOn reconnect, and the
                // list is emptied whether or not they do.
                if (device.is(BleDeviceState.CONNECTED) && !connectedWhenTurnedOff.contains(device))
                {
                    connectedWhenTurnedOff.add(device);
                }
                device.onBleTurnedOff();
            }
        }
        else if (state == BluetoothAdapter.STATE_ON)
        {
            for (BleDevice device : connectedWhenTurnedOff)
            {
                if (device.getConfig().autoReconnectDeviceWhenBleTurnsBackOn) device.connect();
            }
            connectedWhenTurnedOff.clear();
        }
    }

    /** Drops every device's waiting GATT operations. */
    public void clearQueue()
    {
        for (BleDevice device : new ArrayList<>(devices.values()))
        {
            device.clearQueue();
        }
    }

    /** Stops scanning, disconnects every device and lets the next get() make a new manager. */
    public void shutdown()
    {
        stopScan();
        for (BleDevice device : new ArrayList<>(devices.values()))
        {
            device.disconnect();
        }
        devices.clear();
        while (wakeLockCount > 0) popWakeLock();
        try
        {
            context.unregisterReceiver(receiver);
        }
        catch (IllegalArgumentException e)
        {
            Log.w(TAG, "Receiver was not registered", e);
        }
        synchronized (BleManager.class)
        {
            if (instance == this) instance = null;
        }
    }
}
