/*
 * Connects to and drives BLE metronome devices that advertise the pulse service. It scans for
 * them, connects, and checks each device by reading its device-information characteristics in a
 * fixed chain. It then configures the device and sends metronome commands as short byte packets
 * written to one TX characteristic. Most reads and writes go through one FIFO queue: queue() adds
 * an operation, drive() starts the next one only when none is current, and a platform callback or
 * a per-operation timeout clears the current one and drives again. Per-device state is split
 * across three maps. devices holds every known device, mGatts holds devices whose services were
 * discovered, and newSyncDevices holds devices on the timestamp-based sync path. A BLEListener
 * receives UI callbacks, and EventBus carries connection, disconnection and scan-state events.
 */
package no.nordicsemi.puckcentral.bluetooth.gatt;

import static com.fendebex.pulse.utilities.bluetooth.GattAttributes.BATTERY_CHARACTERISTIC;
import static com.fendebex.pulse.utilities.bluetooth.GattAttributes.BATTERY_DESCRIPTOR;
import static com.fendebex.pulse.utilities.bluetooth.GattAttributes.BATTERY_SERVICE;
import static com.fendebex.pulse.utilities.bluetooth.GattAttributes.DESCRIPTOR;
import static com.fendebex.pulse.utilities.bluetooth.GattAttributes.DEVICE_INFORMATION_SERVICE;
import static com.fendebex.pulse.utilities.bluetooth.GattAttributes.DIS_FIRMWARE_REV_CHARACTERISTIC;
import static com.fendebex.pulse.utilities.bluetooth.GattAttributes.DIS_HARDWARE_REV_CHARACTERISTIC;
import static com.fendebex.pulse.utilities.bluetooth.GattAttributes.DIS_MANUFACTURER_CHARACTERISTIC;
import static com.fendebex.pulse.utilities.bluetooth.GattAttributes.DIS_MODEL_CHARACTERISTIC;
import static com.fendebex.pulse.utilities.bluetooth.GattAttributes.PULSE_SERVICE;
import static com.fendebex.pulse.utilities.bluetooth.GattAttributes.RX_NOTIFY_CHARACTERISTIC;
import static com.fendebex.pulse.utilities.bluetooth.GattAttributes.TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.fendebex.commons.util.SbLog;
import com.fendebex.commons.util.SharedPreferencesUtils;
import com.fendebex.pulse.data.model.pojos.RevisionString;
import com.fendebex.pulse.data.model.pojos.Rhythm;
import com.fendebex.pulse.ui.onboarding.eventbus.ScanStateEvent;
import com.fendebex.pulse.utilities.ColorUtilities;
import com.fendebex.pulse.utilities.Constants;
import com.fendebex.pulse.utilities.analytics.SBAnalyticsUtils;
import com.fendebex.pulse.utilities.bluetooth.BaseBluetoothManager;
import com.fendebex.pulse.utilities.bluetooth.MyScanRecord;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;
import com.fendebex.pulse.utilities.sbpulse.PulseDevice;
import com.fendebex.pulse.utilities.sbpulse.eventbus.ConnectionEvent;
import com.fendebex.pulse.utilities.sbpulse.eventbus.DeviceLowBatteryEvent;
import com.fendebex.pulse.utilities.sbpulse.eventbus.DisconnectionEvent;
import com.fendebex.pulse.utilities.sbpulse.eventbus.DisconnectionPowerOffEvent;
import com.fendebex.pulse.utilities.sbpulse.eventbus.ReconnectionFailedEvent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import no.nordicsemi.puckcentral.bluetooth.gatt.operations.GattCharacteristicReadOperation;
import no.nordicsemi.puckcentral.bluetooth.gatt.operations.GattCharacteristicWriteOperation;
import no.nordicsemi.puckcentral.bluetooth.gatt.operations.GattDescriptorReadOperation;
import no.nordicsemi.puckcentral.bluetooth.gatt.operations.GattDisconnectOperation;
import no.nordicsemi.puckcentral.bluetooth.gatt.operations.GattOperation;
import no.nordicsemi.puckcentral.bluetooth.gatt.operations.GattSetNotificationOperation;

import org.greenrobot.eventbus.EventBus;

/**
 * Scanning and connecting are the BleScanner hooks of the base class, which also supplies the
 * adapter and context through getMBluetoothAdapter and getMContext; getInstance keeps one shared
 * instance, though the constructor is public.
 */
public class GattManager extends BaseBluetoothManager implements BaseBluetoothManager.BleScanner {

    private static final String TAG = "GattManager";

    /**
     * A listener to be notified of GATT events.
     */
    public interface BLEListener {
        void onTickColorChanged(int ledId, int colorCode);

        void onDevicesUpdate();

        void onDevicesScanned(ArrayList<PulseDevice> devices);

        boolean onCountInEnabledAsked();

        void onSendCountInConfigurationToAddress(String address);

        Rhythm onRhythmAsked();

        void onDeviceSaved(String address);

        void onDisconnect();

        boolean isMetronomePlaying();

        boolean isMetronomePhaseAdjusting();

        boolean isMetronomeInPreroll();

        float onPhoneTimeStampRequested();

        void setSBPSyncInterval(float anInterval);
    }

    /**
     * Immutable pair of a device address and a connection-state value.
     */
    public class ConnectionStateChangedBundle {
        public final String mAddress;
        public final int mNewState;

        public ConnectionStateChangedBundle(String address, int newState) {
            mAddress = address;
            mNewState = newState;
        }

    }

    /**
     * Lazily created by getInstance; the context passed on the first call is the one kept.
     */
    private static GattManager instance;
    /**
     * Watchdog for the operation drive() last started. drive() cancels the previous watchdog
     * before creating a new one, so only the newest watchdog can cancel the current bundle.
     */
    private AsyncTask<Void, Void, Void> mCurrentOperationTimeout;

    /**
     * Every device seen by the scanner or passed to startConnectingToDevice, keyed by address,
     * including ones that are no longer connected. State 0 excludes an entry from
     * getActiveDevices.
     */
    private HashMap<String, PulseDevice> devices = new HashMap<>();
    /**
     * Three tick colours per connected address, in insertion order; the first key's colours are
     * the ones reported to the listener through onTickColorChanged.
     */
    private LinkedHashMap<String, int[]> colorMap = new LinkedHashMap<>();
    /**
     * Devices found during the current scan; cleared each time a scan starts and handed to
     * onDevicesScanned.
     */
    private ArrayList<PulseDevice> mScannedLEDevices = new ArrayList<>();
    /**
     * Addresses queued by powerOff, so that their later disconnection is reported as a power-off
     * rather than a plain disconnection.
     */
    private ArrayList<String> devicesToPowerOff = new ArrayList<>();
    /**
     * Addresses that connected while the metronome was playing; sendPlayToNewlyConnected drains
     * the list by starting each of them at a beat.
     */
    private ArrayList<String> devicesToPlay = new ArrayList<>();
    private byte index = 0;

    @Nullable
    private BLEListener mListener;

    /**
     * Last tempo and beats-per-bar sent to devices. parseRoundTripFromData uses both to turn link
     * latency into a beat offset, so it sees whatever setBPM, setBPMFromDevice,
     * sendTimeSignature(ToAll) or buildPattern last stored.
     */
    private float bpm;
    private int numerator;
    /**
     * Wall-clock time of the last sendTimeStampRequestToAll. Every device's reply measures its
     * round trip from this single start time.
     */
    private long oldTime;

    //Sync parameters
    private int SYNC_INTERVALS_FOR_PROCESSING = 4;
    /**
     * Sync tuning. Filtering starts once a device's skew counter exceeds
     * SYNC_INTERVALS_FOR_PROCESSING (4). Two consecutive filtered skews below
     * MIN_SKEW_FOR_STABLE_SYNC in magnitude mark the device stable.
     */
    private float MIN_SKEW_FOR_STABLE_SYNC = (float)0.01;
    /**
     * An incoming skew more than this many times the earlier samples' mean absolute skew is
     * rejected as an outlier by peripheralSyncProcessQueueCustomFilter.
     */
    private int SYNC_SKEW_ACCEPTANCE_THRESHOLD = 5;
    /**
     * A queue average above this magnitude triggers the delta_skew and polarity-scalar adjustment
     * in the filter; below it, delta_skew is reset to 0.
     */
    private double SYNC_SKEW_CONVERGENCE_THRESHOLD = .005;
    /**
     * Values passed to the listener's setSBPSyncInterval. The unstable value is sent whenever any
     * device loses stability, and the stable value only when every connected device is stable.
     */
    private float SB_SYNC_INTERVAL_UNSTABLE = (float)0.7;
    private float SB_SYNC_INTERVAL_STABLE = 4;
    /**
     * Milliseconds subtracted from the measured round trip before halving it into a latency in
     * parseRoundTripFromData.
     */
    private float FIXED_SBP_PROCESSING_TIME = 2;
    /**
     * Added to each device's corrected timestamp together with the latency-derived beat offset.
     */
    private float SB_DEVICE_FIXED_OFFSET = (float)0.01;
    /**
     * Subtracted from the latency before converting it to a beat offset; at 0 the whole latency
     * counts.
     */
    private float DEFAULT_PREDELAY = 0;

    /**
     * Stamped when playback starts through setOnOff or setOnOffFromDevice.
     */
    private Date sessionStartDate;
    private long sessionStartMs;

    /**
     * Source-only marker on saveModality's modality parameter; that method handles the values 0 to
     * 3.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface SBPModeType {
    }

    /**
     * One callback object is shared by every connectGatt call, so each handler works out its
     * device from gatt.getDevice().getAddress(). The connection-state, read and write handlers end
     * by clearing the current operation and calling drive(), which is what moves the operation
     * queue forward.
     */
    final BluetoothGattCallback callback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Status 133 tears the link down here whatever newState says. The device leaves
            // newSyncDevices, gets state 0, loses its colours and its mGatts entry, and the gatt
            // is closed.
            if (status == 133) {
                newSyncDevices.remove(gatt.getDevice().getAddress());
                // Assumes the address is already in devices, which startConnectingToDevice ensures
                // before it connects.
                devices.get(gatt.getDevice().getAddress()).setState(0);
                mListener.onDevicesUpdate();

                // Once this device's colours are dropped, the ticks take the colours of the next
                // device in colorMap order. With no devices left, all three ticks are set to
                // -1000.
                colorMap.remove(gatt.getDevice().getAddress());
                List<int[]> leftColors = new ArrayList<>(colorMap.values());
                if (leftColors.size() > 0) {
                    mListener.onTickColorChanged(0, leftColors.get(0)[0]);
                    mListener.onTickColorChanged(1, leftColors.get(0)[1]);
                    mListener.onTickColorChanged(2, leftColors.get(0)[2]);
                } else {
                    mListener.onTickColorChanged(0, -1000);
                    mListener.onTickColorChanged(1, -1000);
                    mListener.onTickColorChanged(2, -1000);
                }

                gatt.close();
                mGatts.remove(gatt.getDevice().getAddress());

                mListener.onDisconnect();
                // Returning here skips the setCurrentOperation(null)/drive() at the end. An
                // operation that was current stays current until its watchdog cancels its bundle.
                return;
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Blocks this callback thread for 100 ms before starting service discovery; the
                // result arrives in onServicesDiscovered.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    SbLog.log(TAG, "GattManager InterruptedException " + e.toString());
                }

                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Removing the mGatts entry first means every send method now drops packets for
                // this address, and drive() no longer executes queued operations for it.
                mGatts.remove(gatt.getDevice().getAddress());

                newSyncDevices.remove(gatt.getDevice().getAddress());
                PulseDevice deviceToDisconnect = devices.get(gatt.getDevice().getAddress());
                deviceToDisconnect.setState(0);
                // Reports the session using the connection date the battery-read callback stored
                // when the device finished connecting.
                SBAnalyticsUtils.INSTANCE.trackPulseSessionEnd(getMContext(), deviceToDisconnect.getConnectionDate());

                devices.put(gatt.getDevice().getAddress(), deviceToDisconnect);
                if (mListener != null) {
                    mListener.onDevicesUpdate();
                }

                // Chooses between a power-off and a disconnection event, using the device's name
                // and first colour code captured before the colour entry is removed.
                deviceDisconnected(gatt.getDevice().getAddress(), gatt.getDevice().getName(), deviceToDisconnect.getFirstColorCode());

                colorMap.remove(gatt.getDevice().getAddress());
                List<int[]> leftColors = new ArrayList<>(colorMap.values());
                if (leftColors.size() > 0) {
                    mListener.onTickColorChanged(0, leftColors.get(0)[0]);
                    mListener.onTickColorChanged(1, leftColors.get(0)[1]);
                    mListener.onTickColorChanged(2, leftColors.get(0)[2]);
                } else {
                    mListener.onTickColorChanged(0, -1000);
                    mListener.onTickColorChanged(1, -1000);
                    mListener.onTickColorChanged(2, -1000);
                }

                // Unlike the status-133 branch, this branch falls through to clear the current
                // operation and drive the queue.
                gatt.close();

                mListener.onDisconnect();
            }
            setCurrentOperation(null);
            drive();
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            ((GattDescriptorReadOperation) mCurrentOperation).onRead(descriptor);
            setCurrentOperation(null);
            drive();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            setCurrentOperation(null);
            drive();
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if(mCurrentOperation instanceof GattCharacteristicReadOperation) {
                ((GattCharacteristicReadOperation) mCurrentOperation).onRead(characteristic);
            }
            setCurrentOperation(null);
            drive();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            stopScanLeDevices();

            devices.get(gatt.getDevice().getAddress()).setState(3);
            if (mListener != null) {
                mListener.onDevicesUpdate();
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                SbLog.logToCloud(e);
            }

            // The device counts as connected only from here on. getConnectionsCount,
            // isDeviceConnected and every send method look at mGatts, and drive() executes an
            // operation only if its device has an entry here.
            mGatts.put(gatt.getDevice().getAddress(), gatt);

            readManufacturerName(gatt);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Only the name packet updates local state, and only on GATT_SUCCESS. That packet has
            // 0x9f at index 2, as built by buildNameValues. The bytes after the three-byte header
            // are decoded as UTF-8, so {01,00,9f,'A','B'} renames the device to "AB".
            byte[] image = characteristic.getValue();
            //check its name command
            if (image[2] == (byte) 0x9f && status == BluetoothGatt.GATT_SUCCESS) {
                byte[] nameBytes = new byte[image.length - 3];
                System.arraycopy(image, 3, nameBytes, 0, image.length - 3);
                try {
                    String name = new String(nameBytes, "UTF-8");
                    PulseDevice device = devices.get(gatt.getDevice().getAddress());
                    if (device != null) {
                        device.setName(name);
                        devices.put(gatt.getDevice().getAddress(), device);
                        mListener.onDevicesUpdate();
                    } else {
                        SbLog.loge(TAG, "setName failed, device not found in memory");
                    }
                } catch (Exception e) {
                    //silent
                }
            }
            setCurrentOperation(null);
            drive();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            if (mCharacteristicChangeListeners.containsKey(characteristic.getUuid())) {
                for (CharacteristicChangeListener listener : mCharacteristicChangeListeners.get(characteristic.getUuid())) {
                    listener.onCharacteristicChanged(gatt.getDevice().getAddress(), characteristic);
                }
            }
        }
    };

    /**
     * Used by scanLeDevices to stop scanning 20 seconds after the last start or restart.
     */
    private Handler scanHandler = new Handler();
    Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScanLeDevices();
        }
    };

    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    // Only advertisements listing the pulse service UUID among their service UUIDs
                    // are taken.
                    MyScanRecord record = MyScanRecord.parseFromBytes(scanRecord);
                    List<ParcelUuid> uuids = record.getServiceUuids();
                    getDevices();

                    if (uuids != null && uuids.size() > 0) {
                        for (int i = 0; i < uuids.size(); i++) {
                            if (uuids.get(i).equals(ParcelUuid.fromString(PULSE_SERVICE))) {
                                int firsColorCode = 0;
                                // The colour code comes from the first manufacturer-specific data
                                // entry, and stays 0 when the record has none.
                                SparseArray<byte[]> array = record.getManufacturerSpecificData();
                                if (array.size() > 0) {
                                    firsColorCode = ColorUtilities.getColorCodeFromByteArray(array.valueAt(0));
                                }

                                String name = device.getName();
                                if (name == null) name = "";
                                PulseDevice scannedDevice = new PulseDevice(device.getAddress(), name);
                                scannedDevice.setFirstColorCode(firsColorCode);
                                // Replaces any PulseDevice already stored under this address with
                                // the freshly scanned one.
                                devices.put(scannedDevice.getAddress(), scannedDevice);

                                // Deduplication relies on PulseDevice equality. The listener gets
                                // the same list instance on every call, not a copy.
                                if (!mScannedLEDevices.contains(scannedDevice)) {
                                    mScannedLEDevices.add(scannedDevice);

                                    if (mListener != null) {
                                        mListener.onDevicesScanned(mScannedLEDevices);
                                    }
                                }
                            }
                        }
                    }
                }
            };

    /**
     * FIFO of pending GATT operations for all devices. Only drive() takes from it, and
     * cancelCurrentOperationBundle removes from it.
     */
    private ConcurrentLinkedQueue<GattOperation> mQueue = new ConcurrentLinkedQueue<>();

    /**
     * Gatts of devices whose services were discovered, keyed by address. Entries are added in
     * onServicesDiscovered and removed on disconnection or status 133.
     */
    private ConcurrentHashMap<String, BluetoothGatt> mGatts = new ConcurrentHashMap<>();
    /**
     * Devices whose firmware revision is at least 1.0.16, filled by readFirmwareString. Some
     * lookups use getAddress() as the key and others use getDevice().toString().
     */
    private ConcurrentHashMap<String, PulseDevice> newSyncDevices = new ConcurrentHashMap<>();
    /**
     * The operation now running. While it is non-null, drive() starts nothing new.
     */
    private GattOperation mCurrentOperation = null;
    /**
     * Per-characteristic listener lists consulted by onCharacteristicChanged. The same listener
     * may be added more than once.
     */
    private HashMap<UUID, ArrayList<CharacteristicChangeListener>> mCharacteristicChangeListeners = new HashMap<>();


    public GattManager(@Nullable Context context) {
        super(context);
    }

    /**
     * Setting the listener also calls initBluetooth from the base class.
     */
    public void setBLEListener(BLEListener listener) {
        this.mListener = listener;
        initBluetooth();
    }

    /**
     * Not synchronized. The first call creates the instance, and later contexts are ignored.
     */
    public static GattManager getInstance(Context context) {
        if (instance == null) {
            instance = new GattManager(context);
        }
        return instance;
    }

    /**
     * Returns the live key view of mGatts, which changes as devices connect and disconnect.
     */
    public Set<String> getDevices() {
        if (mGatts != null) {
            return ((AbstractMap<String, BluetoothGatt>) mGatts).keySet();
        }
        return null;
    }

    /**
     * Counts devices that finished service discovery, the same value getConnectionsCount returns.
     */
    public int getNumberOfConnectedDevices() {
        return mGatts.size();
    }

    /**
     * Builds a new map of the devices whose state is not 0, so changes to the returned map do not
     * affect devices.
     */
    public HashMap<String, PulseDevice> getActiveDevices() {
        HashMap<String, PulseDevice> activeDevices = new HashMap<>();
        for (Map.Entry<String, PulseDevice> pulseDeviceEntry : devices.entrySet()) {
            if (pulseDeviceEntry.getValue().getState() != 0) {
                activeDevices.put(pulseDeviceEntry.getKey(),pulseDeviceEntry.getValue());
            }
        }
        return activeDevices;
    }

    public int getConnectionsCount() {
        return mGatts.size();
    }

    /**
     * Returns the only connected address when exactly one device is connected, and null for zero
     * or several.
     */
    public String getFirsAddress() {
        if (mGatts.size() == 1)
            return ((AbstractMap<String, BluetoothGatt>) mGatts).keySet().iterator().next();
        else
            return null;
    }

    /**
     * Expects the address to be in devices.
     */
    public int getBatteryPercentage(String address) {
        return devices.get(address).getBatteryPercentage();
    }

    public PulseDevice getDevice(String address) {
        return devices.get(address);
    }

    public BluetoothGatt getGatt(BluetoothDevice device) {
        return mGatts.get(device.getAddress());
    }

    /**
     * Looks the device up through the adapter by address and reports whether its bond state is
     * BOND_BONDED.
     */
    private boolean getBondedState(BluetoothGatt gatt) {
        Boolean isBonded = false;

        BluetoothAdapter adapter;

        adapter = getMBluetoothAdapter();
        BluetoothDevice remoteAdapter = adapter.getRemoteDevice(gatt.getDevice().getAddress());

        isBonded = (remoteAdapter.getBondState() == BluetoothDevice.BOND_BONDED);
        return (isBonded);
    }

    /**
     * The listener is notified only when the charging flag actually changes.
     */
    public void setDeviceCharging(String address, boolean isCharging) {
        if (devices.get(address).isCharging() != isCharging) {
            devices.get(address).setCharging(isCharging);
            if (mListener != null) {
                mListener.onDevicesUpdate();
            }
        }
    }

    /**
     * Synchronized so that writes made from callbacks are seen by drive() and
     * cancelCurrentOperationBundle, which hold the same lock.
     */
    public synchronized void setCurrentOperation(GattOperation operation) {
        this.mCurrentOperation = operation;
    }

    /**
     * The device setter takes the note value first and the accent second.
     */
    public void setMidiVibrationMappingNoteValueForAccent(String address, int accent, int noteValue) {
        devices.get(address).setMidiVibrationNoteValueForAccent(noteValue, accent);
    }

    /**
     * If the metronome is playing, the address waits in devicesToPlay for
     * sendPlayToNewlyConnected. Otherwise, 750 ms later, an off packet goes to every connected
     * device, not only this one.
     */
    private void setDevicePlayStateOnConnection(@Nullable String address) {
        if (mListener != null && address != null) {
            if (mListener.isMetronomePlaying()) {
                devicesToPlay.add(address);
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setOnOff(false);
                    }
                }, 750);
            }
        }
    }

    /**
     * Only three-element arrays are handled; any other length returns without sending or saving.
     */
    public void saveWaveforms(final String address, final int[] waveforms) {
        if (waveforms.length != 3) {
            return;
        }

        //check values validity
        boolean isValid = true;
        for (int waveform : waveforms) {
            isValid = isValid && Constants.waveformCodes.contains(waveform);
        }

        // If any waveform is missing from Constants.waveformCodes, all three are replaced with 21,
        // 1 and 7. These values are written into the caller's array, which the Parse callback
        // later reads.
        if (!isValid) {
            waveforms[0] = 21;
            waveforms[1] = 1;
            waveforms[2] = 7;
        }

        setWaveforms(address, waveforms);

        //Server
        final ParseQuery<ParseObject> query = ParseQuery.getQuery("devices");
        // Looks up the device's record in the Parse local datastore by address and pins the
        // updated copy. If no record exists, only the device receives the waveforms.
        query.fromLocalDatastore();
        query.whereEqualTo("uuid", address);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(final ParseObject parseObject, ParseException e) {
                if (e == null && parseObject != null) {
                    parseObject.put("waveform_0", waveforms[0]);
                    parseObject.put("waveform_1", waveforms[1]);
                    parseObject.put("waveform_2", waveforms[2]);

                    parseObject.pinInBackground();
                }
            }
        });
    }

    /**
     * Runs the Parse update asynchronously while the in-memory device is updated right away. The
     * listener is told before the stored record changes.
     */
    public void saveModality(final String address, @SBPModeType final int modality) {
        //Server
        final ParseQuery<ParseObject> query = ParseQuery.getQuery("devices");
        query.fromLocalDatastore();
        query.whereEqualTo("uuid", address);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject parseObject, ParseException e) {
                if (e == null && parseObject != null) {
                    boolean mDiscreetMode = false;
                    boolean mVibrating = true;
                    // Modality maps to discreet/vibrating as 0 false/true, 1 true/true, 2
                    // false/false, 3 true/false. Any other value stores false/true in Parse and
                    // leaves the local device unchanged.
                    switch (modality) {
                        case 0:
                            mDiscreetMode = false;
                            mVibrating = true;
                            break;
                        case 1:
                            mDiscreetMode = true;
                            mVibrating = true;
                            break;
                        case 2:
                            mDiscreetMode = false;
                            mVibrating = false;
                            break;
                        case 3:
                            mDiscreetMode = true;
                            mVibrating = false;
                            break;
                    }

                    parseObject.put("discreetMode", mDiscreetMode);
                    parseObject.put("vibrating", mVibrating);
                    parseObject.pinInBackground();
                }
            }
        });

        //Local
        PulseDevice device = devices.get(address);
        if (device != null) {
            switch (modality) {
                case 0:
                    device.setDiscreetMode(false);
                    device.setVibrating(true);
                    break;
                case 1:
                    device.setDiscreetMode(true);
                    device.setVibrating(true);
                    break;
                case 2:
                    device.setDiscreetMode(false);
                    device.setVibrating(false);
                    break;
                case 3:
                    device.setDiscreetMode(true);
                    device.setVibrating(false);
                    break;
            }
        }

        if (mListener != null) {
            mListener.onDevicesUpdate();
        }

    }


    /**
     * The flag is stored under "interactionLights" in the local record and on the in-memory
     * device; nothing is sent to the hardware here.
     */
    public void saveInteractionLightsIdentifier(final String address, final boolean interactionLightsOff) {
        //Server
        final ParseQuery<ParseObject> query = ParseQuery.getQuery("devices");
        query.fromLocalDatastore();
        query.whereEqualTo("uuid", address);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject parseObject, ParseException e) {
                if (e == null && parseObject != null) {
                    parseObject.put("interactionLights", interactionLightsOff);
                    parseObject.pinInBackground();
                }
            }
        });

        //Local
        PulseDevice device = devices.get(address);
        if (device != null) {
            device.setInteractionLightsOffSettings(interactionLightsOff);
        }

        if (mListener != null) {
            mListener.onDevicesUpdate();
        }
    }

    /**
     * Clears the scan result list only; the devices map keeps its entries.
     */
    private void clearDevices() {
        if (mScannedLEDevices != null) {
            mScannedLEDevices.clear();
        }
    }

    /**
     * Calls BluetoothGatt's non-public refresh method through reflection and returns its result.
     * Any failure, including the method being absent, is logged and yields false.
     */
    public static boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            BluetoothGatt localBluetoothGatt = gatt;
            Method localMethod = localBluetoothGatt.getClass().getMethod("refresh", new Class[0]);
            if (localMethod != null) {
                boolean bool = ((Boolean) localMethod.invoke(localBluetoothGatt, new Object[0])).booleanValue();
                return bool;
            }
        } catch (Exception localException) {
            SbLog.log("An exception occured while refreshing device");
        }
        return false;
    }

    @Override
    public boolean connect(final String address, final boolean isReconnection) {
        // One-element array so the delayed Runnable can reach the gatt created below.
        final BluetoothGatt[] gatt = new BluetoothGatt[1];
        final BluetoothDevice device = getMBluetoothAdapter().getRemoteDevice(address);
        // autoConnect is false, so the platform makes one direct connection attempt.
        gatt[0] = device.connectGatt(getMContext(), false, callback);

        if (mListener != null) {
            mListener.onDevicesUpdate();
        }

        Handler handler = new Handler(Looper.getMainLooper());
        // After 15 seconds, a device still in state 2 is given up on: the gatt is disconnected,
        // the state is reset to 0, and the listener is told. Locking on the shared callback object
        // keeps this check from running while another block holds that lock.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (callback) {
                    if (devices.get(device.getAddress()) != null && devices.get(device.getAddress()).getState() == 2) {
                        if (gatt[0] != null) {
                            gatt[0].disconnect();
                        }

                        devices.get(device.getAddress()).setState(0);
                        mListener.onDevicesUpdate();

                        // A failed reconnection is reported only for reconnections, and only when
                        // the user did not ask to disconnect this address.
                        if (isReconnection && !getDevicesToDisconnect().contains(device.getAddress())) {
                            EventBus.getDefault().post(new ReconnectionFailedEvent(gatt[0].getDevice().getName(), address, devices.get(device.getAddress()).getFirstColorCode()));
                        }
                    }
                }
            }
        }, 15000);

        return true;
    }

    @Override
    public void disconnect(String address) {
        if (!getDevicesToDisconnect().contains(address)) {
            getDevicesToDisconnect().add(address);
        }

        // Clears both locks before the goodbye packet, so the device is left unlocked.
        setInteractionLock(address, false, false);

        final BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            byte[] mData = buildBeforeDisconnection();
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), mData));

            // The bond removal runs at once rather than through the queue, so it can happen before
            // the queued packet is written.
            if (getBondedState(gatt)) {
                unpairDevice(gatt);
            }
            // Queued after the packet, so the FIFO queue writes the packet before the link is
            // dropped.
            queue(new GattDisconnectOperation(gatt.getDevice()));
        }
    }

    /**
     * Sends the same command as disconnect with a final byte of 1 instead of 0, and queues no
     * disconnect operation. The devicesToPowerOff entry makes the eventual disconnection post a
     * DisconnectionPowerOffEvent.
     */
    public void powerOff(String address) {
        SbLog.log("SBP Power Off", "Pulse device with address: " + address);

        if (!devicesToPowerOff.contains(address)) {
            devicesToPowerOff.add(address);
        }

        setInteractionLock(address, false, false);

        final BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            byte[] mData = buildPowerOffData();
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), mData));

            if (getBondedState(gatt)) {
                unpairDevice(gatt);
            }
        }
    }

    /**
     * Reconnections start in state 5 and first connections in state 2. Only state 2 is checked by
     * connect's 15-second timeout.
     */
    public void startConnectingToDevice(String address, String name, int firstColorCode, boolean isReconnection) {
        if (mLeScanCallback != null) {
            stopScanLeDevices();
        }

        // A new PulseDevice replaces any stored entry, so settings held on the previous object are
        // not carried over here.
        PulseDevice device = new PulseDevice(address, name, firstColorCode);
        if (isReconnection) {
            device.setState(5);
        } else {
            device.setState(2);
        }
        devices.put(address, device);

        connect(address, isReconnection);
    }

    /**
     * Iterates over a snapshot of mGatts so the map can change while disconnects are queued.
     */
    public void disconnectAll() {
        Object[] gatts = mGatts.values().toArray();
        for (Object gatto : gatts) {
            disconnect(((BluetoothGatt) gatto).getDevice().getAddress());
        }
    }

    public void powerOffAll() {
        Object[] gatts = mGatts.values().toArray();
        for (Object gatto : gatts) {
            powerOff(((BluetoothGatt) gatto).getDevice().getAddress());
        }
    }

    /**
     * A power-off request takes priority. Otherwise the event's isUser flag is true only if
     * disconnect() was called for this address, and either marker is consumed here.
     */
    private void deviceDisconnected(String address, String name, int firstColorCode) {
        if (devicesToPowerOff.contains(address)) {
            devicesToPowerOff.remove(address);
            EventBus.getDefault().post(new DisconnectionPowerOffEvent(name, address));
        } else {
            boolean isUser = false;

            if (getDevicesToDisconnect().contains(address)) {
                isUser = true;
                getDevicesToDisconnect().remove(address);
            }

            EventBus.getDefault().post(new DisconnectionEvent(name, address, firstColorCode, isUser));
        }
    }

    /**
     * Calls the non-public removeBond through reflection; any failure is logged to the cloud.
     */
    private static void unpairDevice(BluetoothGatt gatt) {
        BluetoothDevice device = gatt.getDevice();
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            SbLog.logToCloud(e);
        }
    }

    /**
     * Calls the non-public createBond through reflection. The returned flag is discarded and
     * exceptions are swallowed.
     */
    public static void bondDevice(BluetoothDevice device) {
        try {
            Class<?> btDeviceInstance = Class.forName(BluetoothDevice.class.getCanonicalName());
            Method createBondMethod = btDeviceInstance.getMethod("createBond");
            Boolean returnValue = (Boolean) createBondMethod.invoke(device);
        } catch (Exception e) {
        }
    }

    @Override
    public void initScanCallback() {

    }

    @Override
    public void scanLeDevices() {
        if (!isScanning()) {
            setBleScanState(BleScanStateEnum.SCANNING);

            if(getMBluetoothAdapter() != null) {
                getMBluetoothAdapter().stopLeScan(mLeScanCallback);
            }

            mScannedLEDevices.clear();
            getMBluetoothAdapter().startLeScan(mLeScanCallback);

            scanHandler.removeCallbacks(scanRunnable);
            scanHandler.postDelayed(scanRunnable, 20000);
            ScanStateEvent event = new ScanStateEvent(true);
            EventBus.getDefault().postSticky(event);
        } else {
            if(getMBluetoothAdapter() != null) {
                getMBluetoothAdapter().stopLeScan(mLeScanCallback);
            }

            mScannedLEDevices.clear();
            getMBluetoothAdapter().startLeScan(mLeScanCallback);

            scanHandler.removeCallbacks(scanRunnable);
            scanHandler.postDelayed(scanRunnable, 20000);
        }
    }

    @Override
    public void stopScanLeDevices() {
        if (getBleScanState() == BleScanStateEnum.SCANNING) {
            setBleScanState(BleScanStateEnum.UNKNOWN);

            if(getMBluetoothAdapter() != null) {
                getMBluetoothAdapter().stopLeScan(mLeScanCallback);
            }
            ScanStateEvent event = new ScanStateEvent(false);
            EventBus.getDefault().postSticky(event);
        }
    }

    /**
     * Queued as one bundle, in this order: battery read, pulse RX notifications, battery
     * notifications. If any of them times out, the remaining ones are removed from the queue with
     * it.
     */
    private void setupNotifications(final BluetoothDevice bluetoothDevice) {
        GattSetNotificationOperation op = new GattSetNotificationOperation(
                bluetoothDevice, //dev
                UUID.fromString(PULSE_SERVICE), //svc
                UUID.fromString(RX_NOTIFY_CHARACTERISTIC), //char
                UUID.fromString(DESCRIPTOR)); //descrip


        GattCharacteristicReadOperation readBatteryLevel = new GattCharacteristicReadOperation(
                bluetoothDevice, //dev
                UUID.fromString(BATTERY_SERVICE), //svc
                UUID.fromString(BATTERY_CHARACTERISTIC), //char
                new GattCharacteristicReadCallback() {

                    // The first byte of the battery value is the raw level. Receiving it completes
                    // the connection: state 4, a ConnectionEvent, the connection date, the
                    // last-connected preference and the play-state decision.
                    @Override
                    public void call(byte[] data) {
                        if (data.length > 0) {

                            PulseDevice pulseDevice = devices.get(bluetoothDevice.getAddress());
                            if (pulseDevice != null) {
                                pulseDevice.updateBatteryPercentageWithRawValue(data[0]);
                                pulseDevice.setState(4);
                                EventBus.getDefault().post(new ConnectionEvent(pulseDevice));

                                // The low-battery event fires only when the computed percentage is
                                // exactly 19.
                                if (pulseDevice.getBatteryPercentage() == 19) {
                                    EventBus.getDefault().post(new DeviceLowBatteryEvent(pulseDevice.getName()));
                                }

                                pulseDevice.setConnectionDate(new Date());

                                devices.put(bluetoothDevice.getAddress(), pulseDevice);

                                // Remembered under "last_device_connected" in shared preferences.
                                SharedPreferencesUtils.setString(getMContext(), "last_device_connected", pulseDevice.getAddress());

                                setDevicePlayStateOnConnection(bluetoothDevice.getAddress());
                            } else {
                                pulseDevice.setState(0);
                            }

                            if (mListener != null) {
                                mListener.onDevicesUpdate();
                            }
                        }
                    }
                });

        // Keeps battery updates arriving through onCharacteristicChanged after the one-off read.
        GattSetNotificationOperation setupBatteryNotification = new GattSetNotificationOperation(
                bluetoothDevice, //dev
                UUID.fromString(BATTERY_SERVICE), //svc
                UUID.fromString(BATTERY_CHARACTERISTIC), //char
                UUID.fromString(BATTERY_DESCRIPTOR));

        GattOperationBundle dataBundle = new GattOperationBundle();
        dataBundle.addOperation(readBatteryLevel);
        dataBundle.addOperation(op);
        dataBundle.addOperation(setupBatteryNotification);

        queue(dataBundle);
    }

    /**
     * Writes directly to each gatt, outside the operation queue, and sleeps one second per device
     * on the calling thread between disabling local notification and writing the descriptor.
     */
    public void removeNotifications() {
        Object[] gatts = mGatts.values().toArray();
        for (Object gatto : gatts) {
            final BluetoothGatt gatt = (BluetoothGatt) gatto;
            BluetoothGattService service = gatt.getService(UUID.fromString(PULSE_SERVICE));
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(RX_NOTIFY_CHARACTERISTIC));
            gatt.setCharacteristicNotification(characteristic, false);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                SbLog.logToCloud(e);
            }

            UUID rd = UUID.fromString(DESCRIPTOR);
            BluetoothGattDescriptor readDescriptor = characteristic.getDescriptor(rd);
            readDescriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(readDescriptor);

        }

    }

    /**
     * Every 500 ms, posts to the handler a random battery value for a randomly chosen active
     * device, then applies the same low-battery check and listener update as a real reading.
     */
    @RestrictTo(RestrictTo.Scope.TESTS)
    @VisibleForTesting
    private void testBatteryNotifications() {
        final Handler handler = new Handler();
        Timer timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // rint of size × random gives 0 to size. A 0 skips the update, and any
                        // other value k picks the k-th key.
                        int index = (int) Math.rint(getActiveDevices().size() * Math.random());
                        final int mValue = (int) (Math.random() * 100.0);

                        Set<String> keys = getActiveDevices().keySet();
                        ArrayList<String> list = new ArrayList<>(keys);
                        if (index > 0) {
                            PulseDevice pulseDevice = getActiveDevices().get(list.get(index - 1));
                            if (pulseDevice != null) {
                                pulseDevice.updateBatteryPercentageWithRawValue(mValue);
                                devices.put(pulseDevice.getAddress(), pulseDevice);

                                if (pulseDevice.getBatteryPercentage() == 19) {
                                    EventBus.getDefault().post(new DeviceLowBatteryEvent(pulseDevice.getName()));
                                }

                                if (mListener != null) {
                                    mListener.onDevicesUpdate();
                                }

                            }
                        }


                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 0, 500);
    }

    /**
     * Without the device-information service nothing is queued. The chain stops and the device
     * stays in mGatts at state 3.
     */
    private void readManufacturerName(final BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(UUID.fromString(DEVICE_INFORMATION_SERVICE));
        if (service != null) {
            //read name, configure and get values on the callback
            queue(new GattCharacteristicReadOperation(gatt.getDevice(), UUID.fromString(DEVICE_INFORMATION_SERVICE), UUID.fromString(DIS_MANUFACTURER_CHARACTERISTIC), new GattCharacteristicReadCallback() {
                @Override
                public void call(byte[] data) {
                    String manufacturerName = "";
                    try {
                        manufacturerName = new String(data, "UTF-8");
                    } catch (Exception ignored) {
                    }

                    // The manufacturer string must match exactly; any other value disconnects the
                    // device before further reads.
                    if (manufacturerName.equals("Fendebex")) {
                        readModelNumber(gatt);

                    } else {
                        SbLog.log("the manufacturer name is wrong" + manufacturerName);
                        disconnect(gatt.getDevice().getAddress());
                    }
                }
            }));
        }
    }

    /**
     * Second step of the check chain; queued from the manufacturer read's callback, so it runs
     * after that read completes.
     */
    private void readModelNumber(final BluetoothGatt gatt) {

        //read name, configure and get values on the callback
        queue(new GattCharacteristicReadOperation(gatt.getDevice(), UUID.fromString(DEVICE_INFORMATION_SERVICE), UUID.fromString(DIS_MODEL_CHARACTERISTIC), new GattCharacteristicReadCallback() {
            @Override
            public void call(byte[] data) {
                String modelString = "";
                try {
                    modelString = new String(data, "UTF-8");
                } catch (Exception ignored) {
                }

                // The model string must match exactly. On a match, the firmware read is queued and
                // the model number is stored on the device.
                if (modelString.equals("P01")) {
                    readFirmwareString(gatt);
                    devices.get(gatt.getDevice().getAddress()).setModelNumber(modelString);

                } else {
                    SbLog.log("the model string is wrong");
                    disconnect(gatt.getDevice().getAddress());
                }

            }
        }));
    }

    /**
     * Third step. It parses a major.minor.bugfix revision, decides the BPM packet format and sync
     * method, and queues the hardware read.
     */
    private void readFirmwareString(final BluetoothGatt gatt) {

        //read firmware revision
        queue(new GattCharacteristicReadOperation(gatt.getDevice(), UUID.fromString(DEVICE_INFORMATION_SERVICE), UUID.fromString(DIS_FIRMWARE_REV_CHARACTERISTIC), new GattCharacteristicReadCallback() {
            @Override
            public void call(byte[] data) {
                String receivedVersion = "";
                try {
                    receivedVersion = new String(data, "UTF-8");
                } catch (Exception ignored) {
                }

                String[] version = receivedVersion.split("\\.");
                int major;
                int minor;
                int bugfix;
                String address = gatt.getDevice().getAddress();


                // Strings that do not split into exactly three parts end the chain here, so no
                // hardware read, notifications or init package follow.
                if (version.length == 3) {
                    major = Integer.valueOf(version[0]);
                    minor = Integer.valueOf(version[1]);
                    bugfix = Integer.valueOf(version[2]);

                    devices.get(address).setFirmwareString(new RevisionString(receivedVersion));


                    // Every revision above 1.0.13 gets the floating-point BPM packet, e.g.
                    // "1.0.14" or "1.1.0" yes and "1.0.13" no.
                    if (major > 1 || minor > 0 || bugfix > 13) {
                        devices.get(address).setHasFloatingPointBPM(true);
                    }

                    // Revisions of 1.0.16 or higher join newSyncDevices and take the timestamp
                    // sync path instead of beat sync packets.
                    if (devices.get(address).getFirmwareString().compareTo(new RevisionString("1.0.16")) >= 0) {
                        newSyncDevices.put(address, devices.get(address));
                    }

                    readHardwareRevisionString(gatt);
                    SBAnalyticsUtils.INSTANCE.trackFirmwareVersion(receivedVersion);
                }
            }
        }));
    }

    /**
     * Last step of the chain. A three-part hardware revision triggers notification setup and the
     * init package.
     */
    private void readHardwareRevisionString(final BluetoothGatt gatt) {
        //read hardware revision
        queue(new GattCharacteristicReadOperation(gatt.getDevice(), UUID.fromString(DEVICE_INFORMATION_SERVICE), UUID.fromString(DIS_HARDWARE_REV_CHARACTERISTIC), new GattCharacteristicReadCallback() {
            @Override
            public void call(byte[] data) {
                int major;
                int minor;
                int revision;

                String receivedRevision = "";
                try {
                    receivedRevision = new String(data, "UTF-8");
                    // Stored inside the try, so a string that fails to decode leaves the previous
                    // revision on the device.
                    devices.get(gatt.getDevice().getAddress()).setHardwareRevisionString(new RevisionString(receivedRevision));
                } catch (Exception ignore) {
                }

                String[] version = receivedRevision.split("\\.");
                if (version.length == 3) {
                    major = Integer.valueOf(version[0]);
                    minor = Integer.valueOf(version[1]);
                    revision = Integer.valueOf(version[2]);

                    // Notification setup is queued before the init package's packets, so the
                    // battery read completes the connection independently of the settings below.
                    setupNotifications(gatt.getDevice());

                    // Takes the current rhythm from the listener, so a listener must be set by
                    // this point.
                    Rhythm rhythm = mListener.onRhythmAsked();

                    sendInitPackage(gatt.getDevice().getAddress(), rhythm);
                    SBAnalyticsUtils.INSTANCE.trackHardwareRevision(receivedRevision);
                }
            }
        }));
    }

    /**
     * Configures a freshly connected device from its stored Parse record, or from in-memory values
     * when no record is found. All packets are queued in the callback, after the analytics calls
     * at the end of this method have run.
     */
    private void sendInitPackage(final String address, Rhythm rhythm) {
        final int numerator = rhythm.getNumerator();
        int denominator = rhythm.getDenominator();
        int[] subdivisions = rhythm.getSubdivisions();
        int[] accents = rhythm.getAccents();
        // Filled inside the callback from whichever source is used.
        final int[] waveforms = new int[3];
        final PulseDevice device = devices.get(address);

        //Server
        final ParseQuery<ParseObject> query = ParseQuery.getQuery("devices");
        query.fromLocalDatastore();
        query.whereEqualTo("uuid", address);

        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(final ParseObject parseObject, ParseException e) {
                if (e == null && parseObject != null) {
                    Date lastFirmwareUpdateReminderDate = parseObject.getDate("lastFirmwareUpdateReminderDate");
                    if (lastFirmwareUpdateReminderDate != null) {
                        device.setLastFirmwareUpdateReminderDate(lastFirmwareUpdateReminderDate);
                    }

                    // Saves the same object held in device, now carrying the restored reminder
                    // date.
                    ParseUtilities.INSTANCE.saveDeviceLocally(devices.get(address));

                    if (mListener != null) {
                        mListener.onDeviceSaved(address);
                    }

                    waveforms[0] = parseObject.getInt("waveform_0");
                    waveforms[1] = parseObject.getInt("waveform_1");
                    waveforms[2] = parseObject.getInt("waveform_2");

                    // Mode 1 and the time signature go first. Then either the listener sends its
                    // count-in configuration, or the subdivisions and accents are sent.
                    sendModeChange(address, 1);
                    sendTimeSignature(address, numerator, denominator);
                    if (mListener != null && mListener.onCountInEnabledAsked()) {
                        mListener.onSendCountInConfigurationToAddress(address);
                    } else {
                        sendSubdivisionArray(address, numerator, denominator, subdivisions);
                        sendAccentsArray(address, numerator, denominator, accents);
                    }
                    // The tempo is truncated to an int here, so a fractional rhythm BPM loses its
                    // fraction in the init packet.
                    sendBpmWithReset(address, (int) rhythm.getBpm(), true);
                    sendTapInsteadBPMTempoTap(address, device.supportsTapTempoLinearRegression());

                    RevisionString hardwareRevisionString = device.getHardwareRevisionString();
                    // Devices with integer-BPM firmware are sent discreet mode, waveforms and
                    // three colours. Floating-BPM devices are asked to report those values back
                    // instead.
                    if (!device.hasFloatingPointBPM()) {
                        setDiscreetMode(address, parseObject.getBoolean("discreetMode"));
                        setWaveforms(address, waveforms);

                        setRgbwWithCode(address, 0, parseObject.getInt("colorCodeOne"), true, hardwareRevisionString);
                        setRgbwWithCode(address, 1, parseObject.getInt("colorCodeTwo"), true, hardwareRevisionString);
                        setRgbwWithCode(address, 2, parseObject.getInt("colorCodeThree"), true, hardwareRevisionString);
                    } else {
                        // Queues read requests by identifier (111 and 7) and colour reads 3 to 5;
                        // the replies arrive through the RX notification listeners.
                        sendReadRequestWithBLEIdentifier(address, 111);
                        sendReadRequestWithBLEIdentifier(address, 7);

                        sendColorReadRequestWithColorID(address, 3);
                        sendColorReadRequestWithColorID(address, 4);
                        sendColorReadRequestWithColorID(address, 5);
                    }

                    if(device.supportsInteractionLightsSwitch()) {
                        sendReadRequestWithBLEIdentifier(address, 25);
                    }

                    // The retain-settings flag is restored only from the stored record; the
                    // fallback branch leaves it unchanged.
                    device.setRetainPulseMetronomeSettings(parseObject.getBoolean("retainMetronomeSettings"));

                    // Starts every session with both tap and touch-wheel locks off.
                    setInteractionLock(address, false, false);

                    // Sends the rgbw array {0,0,0,2} to the status LED identifier derived from the
                    // hardware revision.
                    final int statusColorIdentifier = ColorUtilities.getStatusColorIdentifier(hardwareRevisionString);
                    setRgbwWithColorArray(address, statusColorIdentifier, new int[]{0, 0, 0, 2}, false);
                    sendLedFollowSetting(address, true);
                    sendTapFeedbackData(address, true);

                } else {
                    // Fallback when no stored record is found or the query fails. It sends the
                    // same sequence from the in-memory device and then saves it locally so later
                    // connections find a record.
                    PulseDevice device = devices.get(address);

                    waveforms[0] = device.getStandardWaveform();
                    waveforms[1] = device.getAccent1Waveform();
                    waveforms[2] = device.getAccent2Waveform();

                    sendModeChange(address, 1);
                    sendTimeSignature(address, numerator, denominator);
                    if (mListener != null && mListener.onCountInEnabledAsked()) {
                        mListener.onSendCountInConfigurationToAddress(address);
                    } else {
                        sendSubdivisionArray(address, numerator, denominator, subdivisions);
                        sendAccentsArray(address, numerator, denominator, accents);
                    }
                    sendBpmWithReset(address, (int) rhythm.getBpm(), true);
                    sendTapInsteadBPMTempoTap(address, device.supportsTapTempoLinearRegression());
                    RevisionString hardwareRevisionString = device.getHardwareRevisionString();
                    if (!device.hasFloatingPointBPM()) {
                        setDiscreetMode(address, device.getDiscreetMode());
                        setWaveforms(address, waveforms);

                        setRgbwWithCode(address, 0, device.getFirstColorCode(), true, hardwareRevisionString);
                        setRgbwWithCode(address, 1, device.getColor(1), true, hardwareRevisionString);
                        setRgbwWithCode(address, 2, device.getColor(2), true, hardwareRevisionString);
                    } else {
                        sendReadRequestWithBLEIdentifier(address, 111);
                        sendReadRequestWithBLEIdentifier(address, 7);

                        sendColorReadRequestWithColorID(address, 3);
                        sendColorReadRequestWithColorID(address, 4);
                        sendColorReadRequestWithColorID(address, 5);
                    }

                    if(device.supportsInteractionLightsSwitch()) {
                        sendReadRequestWithBLEIdentifier(address, 25);
                    }

                    setInteractionLock(address, false, false);

                    final int statusColorIdentifier = ColorUtilities.getStatusColorIdentifier(hardwareRevisionString);
                    setRgbwWithColorArray(address, statusColorIdentifier, new int[]{0, 0, 0, 2}, false);
                    sendLedFollowSetting(address, true);
                    sendTapFeedbackData(address, true);
                    ParseUtilities.INSTANCE.saveDeviceLocally(device);

                    if (mListener != null) {
                        mListener.onDeviceSaved(device.getAddress());
                    }
                }

                // Posts one more colour-3 read request to the handler's looper, so it is queued
                // after this callback's packets.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendColorReadRequestWithColorID(address, 3);
                    }
                }, 0);

            }
        });

        // Runs immediately, before the Parse callback. The first-connection event is tracked only
        // while the preference flag is still false.
        SBAnalyticsUtils.INSTANCE.trackPulseOwner();
        if (!SharedPreferencesUtils.getBoolean(getMContext(), "Device First Connection", false)) {
            SBAnalyticsUtils.INSTANCE.trackSBPFirstConnection();
        }
        SharedPreferencesUtils.setBoolean(getMContext(), "Device First Connection", true);
    }

    /**
     * Like every single-device sender here, this does nothing when the address has no mGatts
     * entry, i.e. before service discovery or after disconnection.
     */
    private void sendReadRequestWithBLEIdentifier(String address, int BLEIdentifier) {
        final BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            byte[] mData = buildReadRequestwithBLEIdentifier(BLEIdentifier);
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), mData));
        }
    }

    private void sendColorReadRequestWithColorID(String address, int colorID) {
        final BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            byte[] mData = buildReadRequestDataWithColorIdentifier(colorID);
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), mData));
        }
    }

    public void sendModeChange(String address, int mode) {
        final BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            byte[] mData = buildModeChange(mode);
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), mData));
        }
    }

    /**
     * Sends the same mode packet to every connected device through sendModeChange.
     */
    public void sendModeChangeToAll(int mode) {
        Object[] gatts = mGatts.values().toArray();
        for (Object gatto : gatts) {
            sendModeChange(((BluetoothGatt) gatto).getDevice().getAddress(), mode);
        }
    }

    private void sendLedFollowSetting(String address, boolean ledFollow) {
        final BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            byte[] ledFollowSetting = buildLedFollowSetting(ledFollow);
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), ledFollowSetting));
        }
    }

    private void sendTapFeedbackData(String address, boolean isEnabled) {
        final BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            byte[] tapFeedbackData = buildTapFeedback(isEnabled);
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), tapFeedbackData));
        }
    }

    /**
     * Also clears the sync queues and stable flags of all connected devices, even when this
     * address is not connected.
     */
    private void sendBpmWithReset(String address, int bpm, boolean reset) {
        final BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            byte[] data = buildBPMValue(bpm, reset, gatt.getDevice().getAddress());
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), data));
        }
        updateStableStateAndSyncParameters();
    }

    private void sendTapInsteadBPMTempoTap(String address, boolean tapInsteadBPMTempoTap) {
        final BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            byte[] data = buildTapInsteadBPMTempoTap(tapInsteadBPMTempoTap);
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), data));
        }
    }

    /**
     * The numerator is stored and the sync state reset even when no gatt exists for the address.
     */
    public void sendTimeSignature(String address, int numerator, int denominator) {
        this.numerator = numerator;

        final BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            byte[] mData = buildTimeSignatureChange(numerator, denominator);
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), mData));
        }
        updateStableStateAndSyncParameters();
    }

    /**
     * Sent only while the metronome plays, and only to devices outside newSyncDevices; those
     * devices sync through timestamp requests instead.
     */
    public void sendSyncToAll(int beatNumber) {
        if (mListener.isMetronomePlaying()) {
            Object[] gatts = mGatts.values().toArray();
            for (Object gatto : gatts) {
                final BluetoothGatt gatt = (BluetoothGatt) gatto;
                String name = gatt.getDevice().getAddress();
                if (newSyncDevices.get(name) == null) {
                    byte[] mData = buildSyncWithBeat(beatNumber);
                    queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), mData));
                }
            }
        }
    }

    /**
     * Every new-sync device gets the same request, and the shared oldTime is the start of each
     * one's round trip measured in parseRoundTripFromData.
     */
    public void sendTimeStampRequestToAll() {
        oldTime = System.currentTimeMillis();
        Object[] devices = newSyncDevices.values().toArray();
        for (Object dev : devices) {
            final BluetoothGatt gatt = mGatts.get(((PulseDevice) dev).getAddress());
            if (gatt != null) {
                byte[] mData = buildSynchronisationRequestWithTimeStamp();
                queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), mData));
            }
        }

    }

    /**
     * Relays a beat number to every connected device except the one it came from, whatever its
     * firmware, while the metronome plays.
     */
    public void sendSyncToAllFromDevice(int beatNumber, String address) {
        if (mListener.isMetronomePlaying()) {
            Object[] gatts = mGatts.values().toArray();
            for (Object gatto : gatts) {
                final BluetoothGatt gatt = (BluetoothGatt) gatto;
                if (!gatt.getDevice().getAddress().equals(address)) {
                    byte[] mData = buildSyncWithBeat(beatNumber);
                    queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), mData));
                }
            }
        }

    }


    /**
     * Sends the low byte of command as a debug packet.
     */
    public void sendDebugCommand(String address, int command) {
        final BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            byte[] mData = buildDebugMessage(command);
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), mData));
        }
    }

    /**
     * Devices found in newSyncDevices with a non-zero measured latency get the 8-byte packet
     * carrying that latency. All others get the plain 4-byte time signature.
     */
    public void sendTimeSignatureToAll(int numerator, int denominator) {
        this.numerator = numerator;
        Object[] gatts = mGatts.values().toArray();
        for (Object gatto : gatts) {
            final BluetoothGatt gatt = (BluetoothGatt) gatto;
            byte[] mData;
            PulseDevice device = newSyncDevices.get(gatt.getDevice().toString());
            if (device != null && device.getLatency() != 0) {
                mData = buildTimeSignatureChangeWithLatency(numerator, denominator, device.getLatency());
            } else {
                mData = buildTimeSignatureChange(numerator, denominator);
            }
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), mData));
        }

        updateStableStateAndSyncParameters();
    }

    /**
     * The position and accent are packed into one byte by buildAccentChange and sent to every
     * connected device.
     */
    public void setAccentChangeToAll(int position, int accent) {
        Object[] gatts = mGatts.values().toArray();
        for (Object gatto : gatts) {
            final BluetoothGatt gatt = (BluetoothGatt) gatto;
            byte[] mData = buildAccentChange(position, accent);
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), mData));
        }

    }

    /**
     * Sends one packet carrying the whole subdivision pattern for the bar.
     */
    public void sendSubdivisionArray(String address, int numerator, int denominator, int[] serializedSubdivisions) {
        final BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            byte[] mData = buildSubdivisionChangeData(numerator, denominator, serializedSubdivisions);
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), mData));
        }

    }

    public void sendAccentsArray(String address, int numerator, int denominator, int[] serializedAccents) {
        final BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            byte[] data = buildAccentsChangeDataWithArray(numerator, denominator, serializedAccents);
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), data));
        }

    }


    /**
     * Builds a fresh packet per device from the same arguments.
     */
    public void sendSubdivisionArrayToAll(int numerator, int denominator, int[] serializedSubdivisions) {
        Object[] gatts = mGatts.values().toArray();
        for (Object gatto : gatts) {
            final BluetoothGatt gatt = (BluetoothGatt) gatto;
            byte[] mData = buildSubdivisionChangeData(numerator, denominator, serializedSubdivisions);
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), mData));
        }
    }


    public void sendAccentsArrayToAll(int numerator, int denominator, int[] serializedAccents) {
        Object[] gatts = mGatts.values().toArray();
        for (Object gatto : gatts) {
            final BluetoothGatt gatt = (BluetoothGatt) gatto;
            byte[] data = buildAccentsChangeDataWithArray(numerator, denominator, serializedAccents);
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), data));
        }
    }

    /**
     * Sends the retain flag to every connected device; the stored record is not updated here.
     */
    public void sendRetainPulseMetronomeSettings(boolean shouldRetain) {
        Object[] gatts = mGatts.values().toArray();
        for (Object gatto : gatts) {
            final BluetoothGatt gatt = (BluetoothGatt) gatto;
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), buildRetainPulseMetronomeSettings(shouldRetain)));
        }
    }


    /**
     * Triggers one vibration on every connected device with the same waveform, length and accent
     * index.
     */
    public void sendSingleVibrationToSBPs(int waveformID, int lengthInMs, int accentIndex) {
        Object[] gatts = mGatts.values().toArray();
        for (Object gatto : gatts) {
            final BluetoothGatt gatt = (BluetoothGatt) gatto;
            byte[] data = buildWaveformTriggerDataWithWaveformID(waveformID, lengthInMs, accentIndex);
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), data));
        }
    }

    /**
     * For each connected device, every accent (0 to 2) whose MIDI note mapping equals noteValue
     * triggers the device's standard waveform. If several accents map to the same note, one packet
     * is sent per match.
     */
    public void sendSingleVibrationToSBPWithDeviceAddressForMidiNote(int lengthInMs, int noteValue) {
        Object[] gatts = mGatts.values().toArray();
        for (Object gatto : gatts) {
            final BluetoothGatt gatt = (BluetoothGatt) gatto;
            PulseDevice device = devices.get(gatt.getDevice().getAddress());
            if (device == null) {
                continue;
            }
            for (int accentIndex = 0; accentIndex < 3; accentIndex++) {
                int midiVibrationNoteValueForAccent = device.getMidiVibrationNoteValueForAccent(accentIndex);
                if (noteValue == midiVibrationNoteValueForAccent) {
                    int standardWaveformID = device.getStandardWaveform();
                    queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), buildWaveformTriggerDataWithWaveformID(standardWaveformID, lengthInMs, accentIndex)));
                }
            }

        }
    }

    // Send Tapping flag to SBP
    public void sendTappingFlag(boolean isTappingFlagActive) {
        // Only devices found in newSyncDevices are sent anything. Those supporting improved tap
        // tempo get the tap-timer packet, and the rest get the mute-modality packet with mode 2.
        Object[] gatts = mGatts.values().toArray();
        for (Object gatto : gatts) {
            final BluetoothGatt gatt = (BluetoothGatt) gatto;
            PulseDevice device = newSyncDevices.get(gatt.getDevice().toString());
            if (device != null) {
                if (device.supportsImprovedTapTempo()) {
                    queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), buildTapTimerActive(isTappingFlagActive)));
                } else {
                    queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), buildMetronomeMuteModalityData(isTappingFlagActive, 2)));
                }
            }
        }
    }

    /**
     * Removing the element and stepping i back keeps reading index 0 until the list is empty, so
     * each entry gets setOn, duplicates included.
     */
    public void sendPlayToNewlyConnected(int beatNumber) {
        if (devicesToPlay.size() > 0) {
            for (int i = 0; i < devicesToPlay.size(); i++) {
                String deviceAddress = devicesToPlay.get(i);
                setOn(deviceAddress, beatNumber);
                devicesToPlay.remove(deviceAddress);
                i--;
            }
        }
    }

    /**
     * Besides the packets, resets all sync state and starts or ends the session timing.
     */
    public void setOnOff(Boolean isChecked) {
        Object[] gatts = mGatts.values().toArray();
        for (Object gatto : gatts) {
            final BluetoothGatt gatt = (BluetoothGatt) gatto;
            byte[] mData = buildOnOffValue(isChecked);
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), mData));
        }

        updateStableStateAndSyncParameters();

        if (isChecked) {
            sessionStartDate = new Date();
            sessionStartMs = System.currentTimeMillis();
        } else {
            sendSessionEndToMixPanel();
        }
    }

    /**
     * New-sync devices get the play packet with the beat number. Others get the plain play packet.
     */
    public void setOn(String address, int beatNumber) {
        final BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            PulseDevice pulseDevice = newSyncDevices.get(gatt.getDevice().toString());
            if (pulseDevice != null) {
                byte[] mData = buildOnOffValueWithBeat(true, beatNumber);
                queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), mData));
            } else {
                byte[] mData = buildOnOffValue(true);
                queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), mData));
            }

        }
    }

    /**
     * Only devices found in newSyncDevices are sent the off packet.
     */
    public void setOff(String address) {
        final BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            PulseDevice pulseDevice = newSyncDevices.get(gatt.getDevice().toString());
            if (pulseDevice != null) {
                byte[] mData = buildOnOffValue(false);
                queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), mData));
            }
        }
    }

    /**
     * The local name changes only when onCharacteristicWrite sees this packet succeed.
     */
    public void setName(String address, String newName) {
        final BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            byte[] mData = buildNameValues(newName);
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), mData));
        } else {
            SbLog.loge(TAG, "setName failed, device not found in memory");
        }
    }

    /**
     * The in-memory flag and the listener are updated only when a gatt exists; the stored record
     * is not updated here.
     */
    public void setDiscreetMode(String address, Boolean isDiscreet) {
        final BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            byte[] mData = buildDiscreetModeValue(isDiscreet);
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), mData));

            PulseDevice device = devices.get(address);
            if (device != null) {
                device.setDiscreetMode(isDiscreet);
            }
            if (mListener != null) {
                mListener.onDevicesUpdate();
            }
        }
    }

    /**
     * Expects the address to be in devices whenever it is in mGatts. The lock flags are stored
     * after the packet is queued.
     */
    public void setInteractionLock(String address, boolean tapLockModeIsActive, boolean touchWheelLockModeIsActive) {
        final BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            byte[] mData = buildUIAccess(tapLockModeIsActive, touchWheelLockModeIsActive);
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), mData));

            devices.get(address).setTapLocked(tapLockModeIsActive);
            devices.get(address).setWheelLocked(touchWheelLockModeIsActive);
        }
    }

    /**
     * The modality is saved to the stored record and the local device even when no gatt exists for
     * the address.
     */
    public void setModality(String address, int mode) {
        final BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            byte[] mData = buildModality(mode);
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), mData));
        }
        saveModality(address, mode);
    }

    /**
     * The builder always receives true here, so the packet's last byte is 0x02 whatever isPlaying
     * holds.
     */
    public void setRgbwWithColorArray(String address, int identifier, int[] rgbwArray, boolean isPlaying) {
        final BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            byte[] data = buildRgbwValueWithColorArray(identifier, rgbwArray, true);
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), data));
        }
    }

    /**
     * A colour packet is sent only when isPlaying is true, with the metronome's playing state
     * folded into its last byte. colorMap is updated whenever a gatt exists.
     */
    public void setRgbwWithCode(String address, int number, int colorCode, boolean isPlaying, RevisionString hardwareRevisionString) {
        final BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            if (isPlaying) {
                boolean isPlayingValue = mListener != null && mListener.isMetronomePlaying();
                byte[] data = buildRgbwValue(number, colorCode, isPlayingValue, hardwareRevisionString);
                queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), data));
            }

            // The map stores and updates the same array, so replacing the entry keeps its place in
            // insertion order.
            int[] colors = colorMap.get(address);
            if (colors == null) {
                colors = new int[3];
                colors[number] = colorCode;
                colorMap.put(address, colors);

            } else {
                colors[number] = colorCode;
                colorMap.put(address, colors);
            }

            // Only the device that entered colorMap first drives the tick colours, e.g. with A
            // then B connected, colours set on B change no ticks until A leaves.
            ArrayList<String> deviceList = new ArrayList<>(colorMap.keySet());
            String firstAddress = deviceList.get(0);
            if (firstAddress.equals(address)) { //send colors from first device only
                mListener.onTickColorChanged(number, colorCode);
            }
        } else {
            SbLog.loge(TAG, "setRgbwWithCode failed, gatt not found in memory");
        }
    }

    /**
     * Copies the first three elements; a shorter array throws before anything is queued.
     */
    public void setWaveforms(String address, int[] waveforms) {
        final int[] waveformsCopy = new int[3];
        waveformsCopy[0] = waveforms[0];
        waveformsCopy[1] = waveforms[1];
        waveformsCopy[2] = waveforms[2];

        final BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            byte[] data = buildWaveformsValues(waveformsCopy);
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), data));
        } else {
            SbLog.loge(TAG, "setWaveForms failed, gatt not found in memory");
        }
    }

    /**
     * The three values are indices into Constants.waveformCodes, not codes. When the metronome is
     * stopped, the waveform at the given index is also played once as a preview.
     */
    public void setWaveformsWithPreview(String address, int[] waveforms, int index) {
        int[] newWaveforms = new int[3];
        newWaveforms[0] = Constants.waveformCodes.get(waveforms[0]);
        newWaveforms[1] = Constants.waveformCodes.get(waveforms[1]);
        newWaveforms[2] = Constants.waveformCodes.get(waveforms[2]);

        final BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            boolean isPlaying = false;
            if (mListener != null && mListener.isMetronomePlaying()) {
                isPlaying = true;
            }

            byte[] data = buildWaveformsValues(newWaveforms);
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), data));

            if (!isPlaying) {
                byte[] data1 = buildPlayWaveform(index);
                queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), data1));
            }
        } else {
            SbLog.loge(TAG, "setWaveFormWithPreview failed, gatt not found in memory");
        }
    }


    /**
     * buildPattern also stores bpm and numerator from the rhythm as a side effect.
     */
    public void setPattern(Rhythm rhythm) {
        Object[] gatts = mGatts.values().toArray();
        for (Object gatto : gatts) {
            final BluetoothGatt gatt = (BluetoothGatt) gatto;
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), buildPattern(rhythm)));

        }

        updateStableStateAndSyncParameters();

    }

    /**
     * Each device gets the packet format its firmware supports, chosen inside buildBPMValue by
     * address.
     */
    public void setBPM(float bpm, boolean istTappingValue) {
        this.bpm = bpm;
        Object[] gatts = mGatts.values().toArray();
        for (Object gatto : gatts) {
            final BluetoothGatt gatt = (BluetoothGatt) gatto;
            queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), buildBPMValue(bpm, istTappingValue, gatt.getDevice().getAddress())));
        }

        updateStableStateAndSyncParameters();
    }


    /**
     * Relays a tempo set on one device to all the others, never as a reset.
     */
    public void setBPMFromDevice(int bpm, String address) {
        this.bpm = bpm;
        Object[] gatts = mGatts.values().toArray();
        for (Object gatto : gatts) {
            final BluetoothGatt gatt = (BluetoothGatt) gatto;
            if (!gatt.getDevice().getAddress().equals(address)) {
                queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), buildBPMValue(bpm, false, gatt.getDevice().getAddress())));
            }
        }
        updateStableStateAndSyncParameters();

    }

    /**
     * The originating device is skipped unless it supports the new play command communication, in
     * which case it is sent the state too.
     */
    public void setOnOffFromDevice(boolean isMetronomePlaying, String address) {
        Object[] gatts = mGatts.values().toArray();
        for (Object gatto : gatts) {
            final BluetoothGatt gatt = (BluetoothGatt) gatto;
            if (!gatt.getDevice().getAddress().equals(address) || (devices.get(address) != null && devices.get(address).supportsNewPlayCommandCommunication())) {
                queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), buildOnOffValue(isMetronomePlaying)));
            }
        }

        if (isMetronomePlaying) {
            sessionStartDate = new Date();
            sessionStartMs = System.currentTimeMillis();
        } else {
            sendSessionEndToMixPanel();
        }

        updateStableStateAndSyncParameters();
    }

    /**
     * For example, beatInterval 120 gives 500 ms per beat, so a 30 ms latency is 0.06 beats and
     * the sent delta is 0.006. Expects the address to be in newSyncDevices.
     */
    public void sendSkewWithStart(String address, float beatInterval) {
        float delta;

        float MSperBeat = 60000 / beatInterval;
        float skewInBeats = (newSyncDevices.get(address).getLatency() / MSperBeat);
        delta = (skewInBeats / 10);

        if (!Double.isNaN(delta)) {
            final BluetoothGatt gatt = mGatts.get(address);
            if (gatt != null && delta != 0) {
                queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), buildIEEE754DataWithFloat(delta)));
            }
        }
    }

    /**
     * The second argument is the phone's timestamp when called from parseRoundTripFromData. Its
     * difference from the device's corrected timestamp is the skew, which is queued and either
     * sent raw or filtered once enough samples exist.
     */
    public void sendNewSyncMessage(String address, float pulseTimeStamp) {
        float skew;
        float delta; //final delta to be written to SBP
        PulseDevice device = newSyncDevices.get(address);

        if (device != null) {
            //skew is the difference between phone beat timing and Pulse corrected beat timing
            skew = (device.getCorrectedTimeStamp() - pulseTimeStamp);

            // The counter caps at the skew queue size, so it measures how many queue slots hold
            // real samples.
            if (device.getSyncSkewCounter() < device.getSkewQueueSize()) {
                device.incrementSyncSkewCounter();
            }

            device.appendToQueue(skew, device.getSkewQueue());

            // Resets the stable sync state if the skew is greater than 0.1, either way
            if (Math.abs(skew) > 0.1) {
                updateStableSyncStateForPulse(false, device);
            }

            if (device.getSyncSkewCounter() > SYNC_INTERVALS_FOR_PROCESSING) { //once enough sync intervals have passed, the skew queue is filtered
                float processedSkew = peripheralSyncProcessQueueCustomFilter(device.getSkewQueue(), device);

                // If filtering yields NaN, the raw skew is sent instead.
                if (Double.isNaN(processedSkew)) {
                    delta = skew;
                } else {
                    // Stable devices add the accumulated delta_skew correction to the filtered
                    // skew.
                    if (device.getStableSyncStateFlag()) {
                        delta = processedSkew + device.getDelta_skew();
                    } else {
                        if (device.getSyncSkewCounter() > SYNC_INTERVALS_FOR_PROCESSING) {
                            // Stability needs two filtered skews in a row below 0.01, with the
                            // earlier one non-zero. With last 0.004 and now -0.006, the device
                            // becomes stable and last is reset to 0.
                            if (Math.abs(processedSkew) < MIN_SKEW_FOR_STABLE_SYNC && Math.abs(device.getLastSyncSkew()) < MIN_SKEW_FOR_STABLE_SYNC && device.getLastSyncSkew() != 0) {
                                updateStableSyncStateForPulse(true, device);
                                device.setLastSyncSkew(0);
                            } else {
                                device.setLastSyncSkew(processedSkew);
                            }
                        }
                        delta = processedSkew;
                    }
                }

            } else {
                delta = skew;
            }

            // A delta of 0, including the filter's outlier result, sends nothing.
            final BluetoothGatt gatt = mGatts.get(address);
            if (gatt != null && delta != 0) {
                queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), buildIEEE754DataWithFloat(delta)));
            }
        }
    }

    /**
     * Sets the device's flag when a device is given, then re-evaluates the sync interval.
     */
    private void updateStableSyncStateForPulse(boolean isMeetingStableSyncCriteria, @Nullable PulseDevice incomingPulseDevice) {
        PulseDevice device;
        if (incomingPulseDevice != null) {
            device = incomingPulseDevice;
            device.setStableSyncStateFlag(isMeetingStableSyncCriteria);
        }

        updateSBPSyncIntervalForPulse(isMeetingStableSyncCriteria, incomingPulseDevice);
    }

    /**
     * Losing stability always reports the unstable interval. Stability reports the stable interval
     * only when every connected device is in newSyncDevices, supports dynamic intervals and is
     * flagged stable. Otherwise nothing is sent.
     */
    private void updateSBPSyncIntervalForPulse(boolean isStable, PulseDevice device) {
        boolean isMuteIntervalFlagUpdateNeeded = true;

        if (isStable) {
            Object[] gatts = mGatts.values().toArray();
            for (Object gatt : gatts) {
                String address = ((BluetoothGatt) gatt).getDevice().getAddress();
                PulseDevice attachedDevice = newSyncDevices.get(address);
                if (attachedDevice == null || !attachedDevice.supportsDynamicSyncInterval() || !attachedDevice.getStableSyncStateFlag()) {
                    isMuteIntervalFlagUpdateNeeded = false;
                    break;
                }
            }
        }

        if (isMuteIntervalFlagUpdateNeeded && mListener != null) {
            mListener.setSBPSyncInterval(isStable ? SB_SYNC_INTERVAL_STABLE : SB_SYNC_INTERVAL_UNSTABLE);
        }
    }

    /**
     * Checks the candidate skew for outliers, then, when the queue average is large enough,
     * updates the device's delta_skew and polarity scalar. It returns the candidate, or 0 for an
     * outlier.
     */
    private float peripheralSyncProcessQueueCustomFilter(float[] skewQueue, PulseDevice device) {
        float skewCandidate = skewQueue[0];
        float resultDelta;
        float sumOfSyncSkews = 0;
        float sumOfAbsSyncSkews = 0;

        // Records whether the candidate skew is negative.
        if (skewQueue[0] < 0) {
            device.setSkewPolarity(false);
        } else {
            device.setSkewPolarity(true);
        }

        /*===== Outlier testing against queue average =====*/
        for (int i = 0; i < device.getSyncSkewCounter(); i++) {
            // Sums only the first getSyncSkewCounter entries, so unfilled queue slots are ignored.
            sumOfSyncSkews += skewQueue[i];
            sumOfAbsSyncSkews += Math.abs(skewQueue[i]);
        }
        // The candidate is measured against the mean absolute skew of the earlier samples.
        float tapAvg = (sumOfAbsSyncSkews - Math.abs(skewCandidate)) / (device.getSyncSkewCounter() - 1);
        // Signed mean over the filled slots, used for the convergence test below.
        float skewQueueAverage = sumOfSyncSkews / (device.getSyncSkewCounter());

        //Tests if candidate skew is far off from skew queue average
        if (Math.abs(skewCandidate)/tapAvg > SYNC_SKEW_ACCEPTANCE_THRESHOLD) {
            // An outlier is a candidate more than SYNC_SKEW_ACCEPTANCE_THRESHOLD (5) times the
            // earlier samples' mean absolute skew. With a mean of 0.02, a candidate of 0.15 gives a
            // ratio of 7.5 and is rejected. A rejection clears every device's queue, not only this one's.
            updateStableStateAndSyncParameters();
            return 0;
        }

        resultDelta = skewCandidate; // if reached here, candidate is valid

        /*===== Convergence Testing and skew polarity scalar addition =====*/
        if (Math.abs(skewQueueAverage) > SYNC_SKEW_CONVERGENCE_THRESHOLD) {
            // The previous delta_skew, scalar and scalar derivative, kept to judge the direction
            // of change.
            float offOne = device.getDelta_skew();
            float offTwo = device.getSkewPolarityScalar();
            float offThree = device.getSyncScalarDerivative();
            // For example, with a divisor of 10 and a scalar of 2, an average of 0.04 gives
            // delta_skew 0.04 / 8 = 0.005. If the previous value was 0.003, the new one is farther
            // from zero, so the scalar drops by step × throttle.
            device.setDelta_skew(skewQueueAverage / (device.getDeltaSkewDivisor() - device.getSkewPolarityScalar()));

            if (device.getDelta_skew() < 0) {

                if (device.getDelta_skew() < offOne) {
                    // skew is more negative than previous average skew
                    device.setSkewPolarityScalar(device.getSkewPolarityScalar() - (device.getSkewPolarityScalarStepSize()*device.getSyncScalarStepThrottle()));

                } else {
                    // skew is tending toward 0 of previous sync skew
                    device.setSkewPolarityScalar(device.getSkewPolarityScalar() + (device.getSkewPolarityScalarStepSize()*device.getSyncScalarStepThrottle()));
                }

            } else if (device.getDelta_skew() > 0) {

                if (device.getDelta_skew() > offOne) {
                    // skew is more positive than previous average skew
                    device.setSkewPolarityScalar(device.getSkewPolarityScalar() - (device.getSkewPolarityScalarStepSize()*device.getSyncScalarStepThrottle()));

                } else {
                    // skew is tending toward 0 from previous sync skew
                    device.setSkewPolarityScalar(device.getSkewPolarityScalar() + (device.getSkewPolarityScalarStepSize()*device.getSyncScalarStepThrottle()));
                }

            }


            // The derivative is this round's change in the scalar.
            device.setSyncScalarDerivative(device.getSkewPolarityScalar() - offTwo);

            // The throttle returns to 1 when the scalar did not move or its change differs from
            // the previous change. It grows by 1 when the same change repeats in the direction the
            // condition checks.
            if (device.getSyncScalarDerivative() == 0 || device.getSyncScalarDerivative() != offThree) {
                // the throttle is reset to default of 1
                device.setSyncScalarStepThrottle(1);

            } else if ( (offThree < device.getSkewPolarityScalar() && device.getSyncScalarDerivative() > 0) || (offThree > device.getSkewPolarityScalar() && device.getSyncScalarDerivative() < 0) ) {

                // repeated derivative in the same direction, the step throttle grows
                device.setSyncScalarStepThrottle(device.getSyncScalarStepThrottle() + 1);
            }

            // Keep skewPolarityScalar between deltaSkewDivisor / 10 and deltaSkewDivisor
            if (device.getSkewPolarityScalar() >= device.getDeltaSkewDivisor()) {
                // With a divisor of 10 and a step of 0.5, a scalar of 10.2 becomes 9.5 and one of
                // 0.8 becomes 1.
                device.setSkewPolarityScalar(device.getDeltaSkewDivisor() - device.getSkewPolarityScalarStepSize());

            } else if (device.getSkewPolarityScalar() < device.getDeltaSkewDivisor()/10) {
                device.setSkewPolarityScalar(device.getDeltaSkewDivisor()/10);
            }

            SbLog.log("SBP", "SBP skewPolarityScalar = " +device.getSkewPolarityScalar());


        } else {
            // Within the convergence threshold, no correction is accumulated.
            device.setDelta_skew(0);
        }

        return resultDelta;
    }

    /**
     * Clears every connected device's skew queue and marks it unstable, which also reports the
     * unstable sync interval once per device. Tempo, time signature, pattern and play-state
     * changes call it so the filter starts over.
     */
    public void updateStableStateAndSyncParameters() {
        Object[] pulses = mGatts.values().toArray();
        for (Object pulse : pulses) {
            final BluetoothGatt gatt = (BluetoothGatt) pulse;
            PulseDevice device = newSyncDevices.get(gatt.getDevice().toString());
            if (device != null) {
                device.clearSyncQueue();
            }
            updateStableSyncStateForPulse(false, device);
        }

    }

    /**
     * Only devices in newSyncDevices are sent notifications.
     */
    public void sendUserNotification(String address, byte type) {
        PulseDevice device = newSyncDevices.get(address);
        if (device != null) {
            final BluetoothGatt gatt = mGatts.get(address);
            if (gatt != null) {
                queue(new GattCharacteristicWriteOperation(gatt.getDevice(), UUID.fromString(PULSE_SERVICE), UUID.fromString(TX_WRITE_WITHOUT_RESPONSE_CHARACTERISTIC), buildUserNotificationValue(type)));
            }
        }
    }

    /**
     * Turns a device's timestamp reply into a sync correction. It measures latency from the shared
     * oldTime, decodes the device's IEEE 754 timestamp from bytes 3 to 6, adds the latency offset,
     * and passes the phone's timestamp to sendNewSyncMessage.
     */
    public void parseRoundTripFromData(String address, byte[] data) {
        PulseDevice device = newSyncDevices.get(address);
        if (device != null) {
            //Latency is half of the round trip time minus the fixed SBP processing time
            float latency = ((float) (System.currentTimeMillis() - oldTime) - FIXED_SBP_PROCESSING_TIME) / 2;
            // For example, a 62 ms round trip gives (62 - 2) / 2 = 30 ms. At 120 bpm and numerator
            // 4 that adds 30 × 120 / 240000 = 0.015. Latencies of 100 ms or more are discarded.
            if (latency < 100) {

                device.setLatency(latency);

                //Skew in beats caused by the latency
                float beatTimeOff = ((latency - DEFAULT_PREDELAY) * bpm) / (numerator * 60000.0f);

                // Reconstructs the time stamp from the IEEE754 32 bit data sent from Pulse
                int byte2 = (data[3] & 0xff);
                // Byte 3 holds the sign and the top seven exponent bits. Byte 4 holds the lowest
                // exponent bit and the top seven mantissa bits. Bytes 3 to 6 = 3F 40 00 00 decode
                // to exponent 126 - 127 = -1 and mantissa 0.5, giving 1.5 × 0.5 = 0.75.
                int byte1 = (data[4] & 0xff);
                int byte0 = (data[5] & 0xff);
                int lowByte = (data[6] & 0xff);

                //Bit shifting ints for each byte, unrolled
                byte1 &= 0b01111111;
                byte1 <<= 16;
                byte0 <<= 8;
                int mantissa = byte0 | byte1 | lowByte;
                byte2 &= 0b01111111;
                byte2 <<= 1;
                //lowest exponent bit is the MSB of the second data byte
                int expByte = (data[4] & 0xff);
                expByte >>= 7;
                expByte &= 0b01;
                expByte |= byte2;
                int exponent = (expByte & 0xff) - 127;

                int sign = (int) data[3]; // bit MSB is IEEE754 sign bit
                sign >>= 7;
                sign &= 0b01;

                // Each set mantissa bit i counted from the top adds 2^-(i+1), rebuilding the
                // fraction that the implicit leading 1 is added to below.
                float mantissaFP = 0;
                for (int i = 0; i < 23; i++) {
                    if (((mantissa >> (22 - i)) & 0b01) == 1) {
                        mantissaFP += Math.pow(2, -(i + 1));
                    }
                }

                //Assembly of standard 32 bit IEEE 754 floating point numbers
                double s = Math.pow(-1, sign);
                double ml = 1 + mantissaFP;
                double e = Math.pow(2, exponent);
                float timeStamp = (float) (s * ml * e);

                SbLog.log("SBP", "received timestamp " +timeStamp);

                // The stored corrected timestamp is what sendNewSyncMessage compares the phone
                // timestamp against.
                device.setCorrectedTimeStamp(timeStamp + beatTimeOff + SB_DEVICE_FIXED_OFFSET);

                float phoneTimeStamp;

                // Requires a listener; the message is sent only when the metronome is not
                // adjusting its phase.
                phoneTimeStamp = mListener.onPhoneTimeStampRequested();
                SbLog.log("SBP", "phoneTimeStamp " + phoneTimeStamp);

                if (mListener != null && !mListener.isMetronomePhaseAdjusting()) {
                    sendNewSyncMessage(address, phoneTimeStamp);
                }

            } else {
                // A long round trip also clears the device's stable flag and reports the unstable
                // interval.
                SbLog.log("SBP", "ignoring long latency: " + latency);
                updateStableSyncStateForPulse(false, device);
            }
        }
    }

    /**
     * Replaces the stored device with the given object and notifies the listener.
     */
    public void broadcastDevicesUpdatedFromGattFramer(PulseDevice pulseDevice) {
        devices.put(pulseDevice.getAddress(), pulseDevice);
        if (mListener != null) {
            mListener.onDevicesUpdate();
        }
    }

    /**
     * Header 01 00 03, then numerator<<4 | denominator, tempo as a 16-bit big-endian integer, and
     * one byte per beat of accent<<6 | subdivision. For 4/4 at 120 bpm, bytes 3 to 5 are 44 00 78,
     * and a beat with accent 2 and subdivision 3 is 0x83.
     */
    private byte[] buildPattern(Rhythm rhythm) {
        bpm = rhythm.getBpm();
        numerator = rhythm.getNumerator();
        int denominator = rhythm.getDenominator();
        int[] accentValues = rhythm.getAccents();
        int[] subdivisionValues = rhythm.getSubdivisions();

        byte[] mData = new byte[6 + rhythm.getNumerator()];

        mData[0] = (byte) 0x01;
        mData[1] = (byte) 0x00;
        mData[2] = (byte) 0x03;
        mData[3] = (byte) ((numerator << 4) | (denominator & 0x0f));
        mData[4] = (byte) (((int) bpm & 0xff00) >> 8);
        mData[5] = (byte) ((int) bpm & 0xff & 0xff);

        for (int i = 0; i < numerator; i++) {
            mData[6 + i] = (byte) ((accentValues[i] << 6) | (subdivisionValues[i] & 0x3f));
        }
        return mData;

    }

    /**
     * Encodes delta as an IEEE 754 single in bytes 3 to 6 after the 01 00 5f header. For example,
     * 0.75 becomes 3F 40 00 00 and -0.75 becomes BF 40 00 00. A delta of 0 never normalises and
     * the loop would not end, so both callers skip zero.
     */
    private byte[] buildIEEE754DataWithFloat(float delta) {
        int mantissa = 0;
        int sign = 0;
        int exponent = 0;

        //genericByte is reused to move bits around in given variables
        int genericByte = 0;
        float remainder;
        float iterator = Math.abs(delta);

        //extracting exponent from number to be normalized for IEEE754 Single Precision Spec
        do {
            // Values below 1 lower the exponent and values of 1 or more raise it, until the
            // remainder lies in [1, 2). For 0.75 that is exponent -1 with remainder 1.5.
            remainder = iterator / ((float) Math.pow(2, exponent));
            if (remainder < 1.0f || remainder >= 2.0f) {
                if (Math.abs(delta) < 1.0f) {
                    exponent--;
                    exponent = (byte) (exponent & 0xff);
                } else {
                    exponent++;
                    exponent = (byte) (exponent & 0xff);
                }
            }
        } while ((remainder < 1.0f || remainder >= 2.0f));

        //use remaining fractional portion to set ieee 754 bits
        float fractionalMantissa = 0;
        // Each doubling of the fraction yields the next mantissa bit from the top; 0.5 sets only
        // bit 22, giving 0x400000.
        fractionalMantissa = remainder - (int) remainder;

        for (int i = 0; i < 23; i++) {
            fractionalMantissa *= 2;
            if (fractionalMantissa >= 1.0) {
                fractionalMantissa -= 1;
                mantissa |= (1 << (22 - i)); // to set bits we use bitwise OR
            }
        }

        if (mantissa > 0x7fffff) {
            return null;
        }

        if (delta < 0) {
            sign = 0b01;
        }

        //Bit packing for IEEE 754

        //header and command
        byte[] mData = new byte[7];
        mData[0] = (byte) 0x01;
        mData[1] = (byte) 0x00;
        mData[2] = (byte) 0x5f;

        //sign bit and the upper 7 bits of the biased exponent
        sign &= 0b01;
        genericByte = exponent + 127;
        genericByte >>= 1;
        genericByte &= 0x7f;
        // Byte 3 is the sign bit over the top seven bits of exponent + 127; for 0.75 that is 126
        // >> 1 = 0x3F.
        mData[3] = (byte) (sign << 7 | genericByte);

        genericByte = exponent + 127;
        genericByte <<= 7;
        genericByte |= ((mantissa >> 16) & 0x7f);
        // Byte 4 carries the lowest biased exponent bit in bit 7 and mantissa bits 22 to 16; for
        // 0.75, 126 << 7 with 0x40 leaves 0x40.
        mData[4] = (byte) genericByte;
        genericByte = (mantissa >> 8) & 0xff;
        mData[5] = (byte) genericByte;
        genericByte = mantissa & 0xff;
        mData[6] = (byte) genericByte;

        return mData;
    }

    /**
     * Four bytes: 01 00 01, then 1 to play or 0 to stop.
     */
    private byte[] buildOnOffValue(boolean status) {
        byte[] mData = new byte[4];
        mData[0] = (byte) 0x01;
        mData[1] = (byte) 0x00;
        mData[2] = (byte) 0x01;
        if (status) {
            mData[3] = (byte) 0x01;
        } else {
            mData[3] = (byte) 0x00;
        }
        return mData;
    }

    /**
     * The length is multiplied by 1000 and truncated to 16 bits, sent big-endian; 20 gives 20000 =
     * 0x4E20, sent as 4E 20.
     */
    private byte[] buildWaveformTriggerDataWithWaveformID(int waveFormID, int lengthInMs, int accentIndex) {
        long msLength = Math.round(lengthInMs * 1000.0);
        short shortMsLength = (short) msLength;
        return new byte[]{
                (byte) 0x01, (byte) 0x00, // Header
                (byte) 0x1F, (byte) waveFormID, (byte) accentIndex, // Data
                (byte) ((shortMsLength >> 8) & 0xFF), (byte) (shortMsLength & 0xFF) // Length
        };
    }

    /**
     * Four bytes: 01 00 1A, then 1 or 0 for the tapping flag.
     */
    private byte[] buildTapTimerActive(boolean isTappingFlagActive) {
        byte[] mData = new byte[4];
        mData[0] = (byte) 0x01;
        mData[1] = (byte) 0x00;
        mData[2] = (byte) 0x1A;
        if (isTappingFlagActive) {
            mData[3] = (byte) 0x01;
        } else {
            mData[3] = (byte) 0x00;
        }
        return mData;
    }

    /**
     * true gives 01 00 18 01 mode. false gives the four bytes 01 00 18 00.
     */
    private byte[] buildMetronomeMuteModalityData(boolean tappingFlag, int mode) {
        if (tappingFlag) {
            byte[] data = new byte[5];
            data[0] = (byte) 0x01;
            data[1] = (byte) 0x00;
            data[2] = 0x18;

            data[3] = (byte) 0x01;
            data[4] = (byte) mode;
            return data;
        } else {
            byte[] data = new byte[4];
            data[0] = (byte) 0x01;
            data[1] = (byte) 0x00;
            data[2] = 0x18;

            data[1] = (byte) 0x00;
            return data;
        }
    }

    /**
     * The beat number follows as three little-endian bytes; beat 300 (0x12C) is sent as 2C 01 00.
     */
    private byte[] buildOnOffValueWithBeat(boolean status, int beatNumber) {
        byte[] mData = new byte[7];
        mData[0] = (byte) 0x01;
        mData[1] = (byte) 0x00;
        mData[2] = (byte) 0x01;
        if (status) {
            mData[3] = (byte) 0x01;
        } else {
            mData[3] = (byte) 0x00;
        }
        mData[4] = (byte) (beatNumber & 0Xff);
        mData[5] = (byte) ((beatNumber >> 8) & 0xff);
        mData[6] = (byte) ((beatNumber >> 16) & 0xff);
        return mData;
    }

    /**
     * The colour slot is sent as 3 + number, so ticks 0 to 2 map to identifiers 3 to 5. The last
     * byte is 0x00 while playing and 0x02 otherwise.
     */
    private byte[] buildRgbwValue(int number, int colorCode, boolean isMetronomePlaying, @Nullable RevisionString hardwareRevisionString) {
        byte[] colors = ColorUtilities.getPulseRgbwColors(colorCode, hardwareRevisionString);
        byte[] mData = new byte[10];
        mData[0] = (byte) 0x01;
        mData[1] = (byte) 0x00;
        mData[2] = (byte) 0xdf;
        mData[3] = (byte) 0x08;
        mData[4] = (byte) (3 + number);
        mData[5] = (byte) (colors[0] & 0xff); //R
        mData[6] = (byte) (colors[1] & 0xff); //G
        mData[7] = (byte) (colors[2] & 0xff); //B
        mData[8] = (byte) (colors[3] & 0xff); //W
        if (isMetronomePlaying) {
            mData[9] = (byte) 0x00;
        } else {
            mData[9] = (byte) 0x02;
        }
        return mData;
    }

    /**
     * The identifier is sent as given, and the last-byte choice is the reverse of
     * buildRgbwValue's: 0x02 when the flag is true.
     */
    private byte[] buildRgbwValueWithColorArray(int number, int[] rgbw, boolean isMetronomePlaying) {
        byte[] mData = new byte[10];
        mData[0] = (byte) 0x01;
        mData[1] = (byte) 0x00;
        mData[2] = (byte) 0xdf;
        mData[3] = (byte) 0x08;
        mData[4] = (byte) (number);
        mData[5] = (byte) (rgbw[0] & 0xff); //R
        mData[6] = (byte) (rgbw[1] & 0xff); //G
        mData[7] = (byte) (rgbw[2] & 0xff); //B
        mData[8] = (byte) (rgbw[3] & 0xff); //W
        if (!isMetronomePlaying) {
            mData[9] = (byte) 0x00;
        } else {
            mData[9] = (byte) 0x02;
        }
        return mData;
    }

    /**
     * Returns null for an address not in devices. Integer firmware gets a 16-bit big-endian tempo,
     * so 120 with reset is 01 00 02 00 78 01. Floating-point firmware gets tempo × 10000 as 24
     * bits little-endian plus 0xFC, so 120.5 is 01 00 02 08 63 12 FC then the reset byte.
     */
    private byte[] buildBPMValue(float bpm, boolean reset, String address) {
        if (devices.get(address) == null) {
            return null;
        }

        if (!devices.get(address).hasFloatingPointBPM()) {
            int florBPM = (int) bpm;
            byte[] mData = new byte[6];
            mData[0] = (byte) 0x01;
            mData[1] = (byte) 0x00;
            mData[2] = (byte) 0x02;
            mData[3] = (byte) ((florBPM & 0xff00) >> 8);
            mData[4] = (byte) (florBPM & 0xff & 0xff);

            if (reset) {
                mData[5] = (byte) 0x01;
            } else {
                mData[5] = (byte) 0x00;
            }
            return mData;
        } else {
            float newBPM = bpm;
            // 400 is sent as 399.999, i.e. 3999990.
            if (bpm == 400) {
                newBPM = 399.999f;
            }
            int bpmValue = (int) (newBPM * 10000);

            byte[] mData = new byte[8];
            mData[0] = (byte) 0x01;
            mData[1] = (byte) 0x00;
            mData[2] = (byte) 0x02;
            mData[3] = (byte) (bpmValue & 0xff);
            mData[4] = (byte) ((bpmValue >> 8) & 0xff);
            mData[5] = (byte) ((bpmValue >> 16) & 0xff);
            mData[6] = (byte) (0xfc);

            if (reset) {
                mData[7] = (byte) 0x01;
            } else {
                mData[7] = (byte) 0x00;
            }
            return mData;
        }
    }

    /**
     * Shares the 01 00 df 6f prefix with buildModality; here the last byte is 1 or 0.
     */
    private byte[] buildDiscreetModeValue(boolean isDiscreet) {
        byte[] mData = new byte[5];
        mData[0] = (byte) 0x01;
        mData[1] = (byte) 0x00;
        mData[2] = (byte) 0xdf;
        mData[3] = (byte) 0x6f;
        if (isDiscreet) {
            mData[4] = (byte) 0x01;
        } else {
            mData[4] = (byte) 0x00;
        }
        return mData;
    }

    /**
     * Returns null unless there are exactly three waveforms. Bytes 3 to 5 hold them and byte 6
     * repeats the first.
     */
    private byte[] buildWaveformsValues(int[] waveforms) {
        byte[] mData;
        if (waveforms.length != 3) {
            SbLog.log(TAG, "wrong waveforms size");
            return null;
        } else {
            mData = new byte[7];
        }
        mData[0] = (byte) 0x01;
        mData[1] = (byte) 0x00;
        mData[2] = (byte) 0x07;

        for (int i = 0; i < waveforms.length; i++) {
            mData[3 + i] = (byte) waveforms[i];
        }
        mData[6] = (byte) waveforms[0];
        return mData;
    }

    /**
     * Five bytes: 01 00 df 17, then 1 or 0.
     */
    private byte[] buildTapInsteadBPMTempoTap(boolean doTempoTapInsteadBPM) {
        byte[] mData;
        mData = new byte[5];
        mData[0] = (byte) 0x01;
        mData[1] = (byte) 0x00;
        mData[2] = (byte) 0xdf;
        mData[3] = (byte) 0x17;

        if (doTempoTapInsteadBPM) {
            mData[4] = (byte) 0x01;
        } else {
            mData[4] = (byte) 0x00;
        }

        return mData;
    }

    /**
     * Encodes with the platform default charset, while onCharacteristicWrite decodes the echoed
     * name as UTF-8.
     */
    private byte[] buildNameValues(String newName) {
        byte[] name = newName.getBytes();
        byte[] mData = new byte[name.length + 3];
        mData[0] = (byte) 0x01;
        mData[1] = (byte) 0x00;
        mData[2] = (byte) 0x9f;
        System.arraycopy(name, 0, mData, 3, name.length);
        return mData;
    }

    /**
     * index is a position in Constants.waveformCodes, and the code found there is the byte sent.
     */
    private byte[] buildPlayWaveform(int index) {
        byte[] mData = new byte[4];
        mData[0] = (byte) 0x01;
        mData[1] = (byte) 0x00;
        mData[2] = (byte) 0x1f;
        mData[3] = (byte) Constants.waveformCodes.get(index).intValue();
        return mData;
    }

    /**
     * Five bytes: 01 00 df 0A, then the mode as one byte.
     */
    private byte[] buildModeChange(int mode) {
        byte[] mData = new byte[5];
        mData[0] = (byte) 0x01;
        mData[1] = (byte) 0x00;
        mData[2] = (byte) 0xdf;
        mData[3] = (byte) 0x0A;
        mData[4] = (byte) mode;
        return mData;
    }

    /**
     * Five bytes: 01 00 df 06, then 1 or 0.
     */
    private byte[] buildLedFollowSetting(boolean ledFollow) {
        byte[] data = new byte[5];
        data[0] = 0x01;
        data[1] = 0x00;
        data[2] = (byte) 0xdf;
        data[3] = 0x06;

        if (ledFollow) {
            data[4] = 0x01;
        } else {
            data[4] = 0x00;
        }

        return data;
    }

    /**
     * Enabled is sent as 0x02, disabled as 0x00.
     */
    private byte[] buildTapFeedback(boolean isEnabled) {
        byte[] data = new byte[5];
        data[0] = 0x01;
        data[1] = 0x00;
        data[2] = (byte) 0xdf;
        data[3] = (byte) 0x8f;

        if (isEnabled) {
            data[4] = (byte) 0x02;
        } else {
            data[4] = (byte) 0x00;
        }
        return data;
    }

    /**
     * Stores numerator - 1 in the high nibble, so 4/4 is 0x34 and 7/8 is 0x68.
     */
    private byte[] buildTimeSignatureChange(int numerator, int denominator) {
        byte[] data = new byte[4];
        data[0] = (byte) 0x01;
        data[1] = (byte) 0x00;
        data[2] = (byte) 0xcf;
        data[3] = (byte) ((((numerator - 1) & 0x0f) << 4) | (denominator & 0x0f));
        return data;
    }

    /**
     * Four bytes: 01 00 0f, then the low byte of command.
     */
    private byte[] buildDebugMessage(int command) {
        byte[] data = new byte[4];
        data[0] = (byte) 0x01;
        data[1] = (byte) 0x00;
        data[2] = (byte) 0x0f;
        data[3] = (byte) (command & 0xff);
        return data;
    }

    /**
     * Same time-signature byte as buildTimeSignatureChange, followed by the latency as an IEEE 754
     * single in bytes 4 to 7. For 4/4 with 30 ms the packet is 01 00 CF 34 41 F0 00 00. A latency
     * of 0 would not normalise, so sendTimeSignatureToAll passes only non-zero latencies.
     */
    private byte[] buildTimeSignatureChangeWithLatency(int numerator, int denominator, float latency) {

        int mantissa = 0;
        int sign = 0;
        int exponent = 0;
        int genericByte = 0;

        float remainder;
        int serialNumerator = numerator - 1;
        byte[] mData = new byte[8];
        mData[0] = (byte) 0x01;
        mData[1] = (byte) 0x00;
        mData[2] = (byte) 0xcf;
        mData[3] = (byte) ((((serialNumerator) & 0x0f) << 4) | (denominator & 0x0f));

        float boi = Math.abs(latency);

        //extracting exponent from number to be normalized for IEEE754 Single Precision Spec
        do {
            remainder = boi / ((float) Math.pow(2, exponent));
            if (remainder < 1.0f || remainder >= 2.0f) {
                if (Math.abs(latency) < 1.0f) {
                    exponent--;
                    exponent = (byte) (exponent & 0xff);
                } else {
                    exponent++;
                    exponent = (byte) (exponent & 0xff);
                }
            }
        } while ((remainder < 1.0f || remainder >= 2.0f));


        //Scalarfloat to mantissa
        float fractionalMantissa = remainder - (int) remainder;

        // For SBP 23bit magnitude, 1 bit sign
        for (int i = 0; i < 23; i++) {
            fractionalMantissa *= 2;
            if (fractionalMantissa >= 1.0) {
                fractionalMantissa -= 1;
                mantissa |= (1 << (22 - i));
            }
        }

        if (mantissa > 0x7fffff) {
            SbLog.logw("WARNING: Mantissa out of range!");
            return null;
        }
        if (latency < 0) {
            sign = 0b01;
        }

        // SBP 1b sign - 8b exp - 23b mantissa
        exponent += 127;
        // sign is first and exponent is pushed left, mantissa is pushed right to line up with bytes
        genericByte = (sign << 7) | ((exponent >>> 1) & 0x7f); //map exp to next right 7 bits
        // After the bias, 30 ms has exponent 131; its top seven bits give 0x41 here, and its low
        // bit joins the top mantissa bits as 0xF0 in the next byte.
        mData[4] = (byte) (genericByte & 0xff);

        //build from biggest overall byte to smallest
        genericByte = exponent;
        genericByte <<= 7;
        //mantissa shifted to line up with remaining 7 bits
        genericByte |= ((mantissa >> 16) & 0x7f);
        mData[5] = (byte) (genericByte & 0xff);
        //mantissa reduced to fit next 8 bits
        genericByte = (mantissa >> 8) & 0xff;
        mData[6] = (byte) genericByte;
        //mantissa reduced to fit final 8 bits
        genericByte = mantissa & 0xff;
        mData[7] = (byte) genericByte;

        return mData;
    }

    /**
     * Three bytes 01 00 2f with no payload; the reply is handled by parseRoundTripFromData.
     */
    private byte[] buildSynchronisationRequestWithTimeStamp() {
        byte[] mData = new byte[3];
        mData[0] = (byte) 0x01;
        mData[1] = (byte) 0x00;
        mData[2] = (byte) 0x2f;

        return mData;
    }

    /**
     * Same opcode as the timestamp request plus one byte, so the beat number keeps only its low
     * eight bits.
     */
    private byte[] buildSyncWithBeat(int beatNumber) {

        byte[] mData = new byte[4];
        mData[0] = (byte) 0x01;
        mData[1] = (byte) 0x00;
        mData[2] = (byte) 0x2f;
        mData[3] = (byte) beatNumber;
        return mData;
    }

    /**
     * For numerator 3 with subdivisions {1,2,3} the packet is 6 bytes, with byte 4 = 0x12 and byte
     * 5 = 0x30.
     */
    private byte[] buildSubdivisionChangeData(int numerator, int denominator, int[] subdivisions) {
        //two subdivisions of 4 bits per byte after the header
        byte[] mData = new byte[4 + (int) Math.ceil((((float) numerator) / 2))];

        mData[0] = (byte) 0x01;
        mData[1] = (byte) 0x00;
        mData[2] = (byte) 0xbf;
        mData[3] = (byte) (((numerator - 1 & 0x0f) << 4) | (denominator & 0x0f));


        for (int i = 0; i < numerator; i++) {

            int index = 4 + (i / 2);
            int shiftmod = i % 2 == 0 ? 0 : 1;
            mData[index] |= (byte) ((subdivisions[i]) << 4 - (shiftmod * 4));

        }
        return mData;
    }

    /**
     * Accents are packed from the top bits down. For numerator 4 with {2,0,1,0}, the 7-byte packet
     * has byte 5 = 0x84 and byte 6 stays 0. A shorter accent array is logged and leaves the
     * missing beats' bits at zero.
     */
    private byte[] buildAccentsChangeDataWithArray(int numerator, int denominator, int[] accents) {
        //four accents of 2 bits per byte after the header
        byte[] mData = new byte[5 + (int) Math.ceil((((float) numerator) / 2))];

        mData[0] = (byte) 0x01;
        mData[1] = (byte) 0x00;
        mData[2] = (byte) 0xaf;
        mData[3] = (byte) 0x00;
        mData[4] = (byte) (((numerator - 1 & 0x0f) << 4) | (denominator & 0x0f));

        for (int i = 0; i < numerator; i++) {
            try {
                int index = 5 + (int) (i / 4);
                int shiftmod = i % 4;
                mData[index] |= (byte) ((accents[i]) << 6 - (shiftmod * 2));
            } catch (ArrayIndexOutOfBoundsException e) {
                SbLog.logToCloudNonFatalIssue(TAG, "buildAccentsChangeDataWithArray() " + e.getMessage() + " numerator: "+ numerator + " accents: " + Arrays.toString(accents));
            }
        }

        return mData;
    }

    /**
     * The low nibble holds the position, bits 4 and 5 the accent type, and bit 6 is set; position
     * 3 with accent 2 gives 0x63.
     */
    private byte[] buildAccentChange(int position, int accentType) {
        //build data packet
        byte[] mData = new byte[4];

        mData[0] = (byte) 0x01;

        mData[1] = (byte) 0x00;

        mData[2] = (byte) 0xaf;

        mData[3] = (byte) (position & 0x0f & 0xff);


        //bitmask, sets the accent type bits and the 0x40 flag in the final byte
        mData[3] |= ((accentType & 0x03) << 4) | 0x40;
        return mData;
    }

    /**
     * Four bytes: 01 00 ef, then the identifier of the value the device should report.
     */
    private byte[] buildReadRequestwithBLEIdentifier(int dataID) {
        //build data packet
        byte[] data = new byte[4];

        data[0] = (byte) 0x01;

        data[1] = (byte) 0x00;

        data[2] = (byte) 0xef;

        data[3] = (byte) dataID;

        return data;
    }

    /**
     * Uses the read opcode with identifier 8 followed by the colour identifier.
     */
    private byte[] buildReadRequestDataWithColorIdentifier(int colorIdentifier) {
        //build data packet
        byte[] data = new byte[5];

        data[0] = (byte) 0x01;

        data[1] = (byte) 0x00;

        data[2] = (byte) 0xef;

        data[3] = 8;

        data[4] = (byte) colorIdentifier;

        return data;
    }

    // Create Data Package for unplug message to SBP
    private byte[] buildBeforeDisconnection() {
        //build data packet
        byte[] mData = new byte[4];

        // Sent by disconnect; powerOff sends the same opcode with a final 1 instead of 0.
        mData[0] = (byte) 0x01;

        mData[1] = (byte) 0x00;

        mData[2] = (byte) 0x04;

        mData[3] = (byte) 0;

        return mData;
    }

    /**
     * Four bytes: 01 00 04 01.
     */
    private byte[] buildPowerOffData() {
        //build data packet
        byte[] mData = new byte[4];

        mData[0] = (byte) 0x01;

        mData[1] = (byte) 0x00;

        mData[2] = (byte) 0x04;

        mData[3] = (byte) 1;

        return mData;
    }

    /**
     * An unlocked tap sets 0x0F << 2 = 0x3C, and an unlocked wheel sets 0x01. Both unlocked give
     * 0x3D, and both locked give 0x00.
     */
    private byte[] buildUIAccess(boolean tapLockModeIsActive, boolean touchWheelLockModeIsActive) {
        byte[] mData = new byte[5];

        byte uiAccessData = (byte) (((tapLockModeIsActive ? 0b00000000 : 0b00001111) << 2) | (touchWheelLockModeIsActive ? 0b00000000 : 0b00000001));

        mData[0] = 0x01;
        mData[1] = 0x00;
        mData[2] = (byte) 0xdf;
        mData[3] = 0x09;
        mData[4] = uiAccessData;

        return mData;
    }

    /**
     * The mode byte follows the same 01 00 df 6f prefix as discreet mode.
     */
    private byte[] buildModality(int mode) {
        byte[] mData = new byte[5];

        mData[0] = 0x01;
        mData[1] = 0x00;
        mData[2] = (byte) 0xdf;
        mData[3] = 0x6f;

        mData[4] = (byte) mode;

        return mData;
    }

    /**
     * Four bytes: 01 00 05, then the notification type.
     */
    private byte[] buildUserNotificationValue(byte notificationType) {
        byte[] data = new byte[4];

        data[0] = (byte) 0x01;
        data[1] = (byte) 0x00;
        data[2] = (byte) 0x05;
        data[3] = (byte) notificationType;

        return data;
    }

    /**
     * Five bytes: 01 00 df 14, then 1 or 0.
     */
    private byte[] buildRetainPulseMetronomeSettings(boolean retainSettings) {
        byte[] data = new byte[5];

        data[0] = (byte) 0x01;
        data[1] = (byte) 0x00;
        data[2] = (byte) 0xdf;
        data[3] = (byte) 0x14;
        if (retainSettings) {
            data[4] = (byte) 0x01;
        } else {
            data[4] = (byte) 0x00;
        }
        return data;
    }

    /**
     * Runs only if the operation is still current. An operation without a completion callback is
     * treated as finished at once, and the next one is driven immediately.
     */
    private void execute(BluetoothGatt gatt, GattOperation operation) {
        if (operation != mCurrentOperation) {
            return;
        }
        operation.execute(gatt);
        if (!operation.hasAvailableCompletionCallback()) {
            setCurrentOperation(null);
            drive();
        }
    }

    /**
     * On a timeout, removes the rest of the current operation's bundle from the queue, then clears
     * the current operation and drives the next one. A standalone operation is simply dropped.
     */
    private synchronized void cancelCurrentOperationBundle() {
        if (mCurrentOperation != null
                && mCurrentOperation.getBundle() != null) {
            for (GattOperation operation : mCurrentOperation.getBundle().getOperations()) {
                mQueue.remove(operation);
            }
        }
        mCurrentOperation = null;
        drive();
    }

    /**
     * Adds the bundle's operations one by one; each add may start execution at once if nothing is
     * current.
     */
    public void queue(GattOperationBundle bundle) {
        for (GattOperation operation : bundle.getOperations()) {
            queue(operation);
        }
    }

    /**
     * Safe to call from callbacks and from the main thread alike, since drive() does nothing while
     * an operation is running.
     */
    public synchronized void queue(GattOperation data) {
        mQueue.add(data);
        drive();
    }

    /**
     * Takes the next operation, arms its watchdog, and runs it if its device is in mGatts. If the
     * device is not there, the operation stays current until the watchdog clears it.
     */
    private synchronized void drive() {
        if (mCurrentOperation != null) {
            return;
        }
        if (mQueue.size() == 0) {
            mCurrentOperation = null;
            return;
        }

        final GattOperation operation = mQueue.poll();
        setCurrentOperation(operation);

        // The watchdog of the operation just finished is cancelled, so it cannot cancel its
        // successor.
        if (mCurrentOperationTimeout != null) {
            mCurrentOperationTimeout.cancel(true);
        }

        // Waits the operation's timeout on a background thread. If the watchdog was not cancelled
        // in that time, the current bundle is cancelled. Cancelling with interrupt, or notify() in
        // onCancelled, ends the wait early, and isCancelled() then stops the cancellation.
        mCurrentOperationTimeout = new AsyncTask<Void, Void, Void>() {
            @Override
            protected synchronized Void doInBackground(Void... voids) {
                try {
                    wait(operation.getTimoutInMillis());
                } catch (InterruptedException e) {
                    // We were cancelled
                }
                if (isCancelled()) {
                    return null;
                }
                cancelCurrentOperationBundle();
                return null;
            }

            @Override
            protected synchronized void onCancelled() {
                super.onCancelled();
                notify();
            }
        };
        mCurrentOperationTimeout.execute();

        BluetoothDevice dev = operation.getDevice();
        if (mGatts.containsKey(dev.getAddress())) {
            execute(mGatts.get(dev.getAddress()), operation);

        }
    }

    /**
     * Creates the list for a UUID on first use; listeners are kept in the order added, duplicates
     * included.
     */
    public void addCharacteristicChangeListener(UUID characteristic, CharacteristicChangeListener listener) {
        if (!mCharacteristicChangeListeners.containsKey(characteristic)) {
            mCharacteristicChangeListeners.put(characteristic, new ArrayList<CharacteristicChangeListener>());
        }

        mCharacteristicChangeListeners.get(characteristic).add(listener);
    }

    /**
     * True from service discovery until disconnection or a status-133 failure, because it checks
     * mGatts only.
     */
    public boolean isDeviceConnected(String deviceAddress) {
        if (mGatts.containsKey(deviceAddress)){
            return true;
        }else{
            return false;
        }
    }

    private void sendSessionEndToMixPanel() {
    }
}
