/*
 * Lists scanned devices in a RecyclerView for a connection step, showing a single info row when
 * the list is empty. Callers replace the list through setDevicesFound or its typed variants, then
 * feed live state through updateDevices, which matches displayed entries to a map keyed by MAC
 * address and refreshes changed rows. Row buttons change a device's connection state locally and
 * report it through the interaction listener, and updateDevices reports a switch into state 4
 * through the same listener after a short delay. The devices list is the shared state read by
 * getItemCount, getItemViewType and binding, and every change to it notifies the adapter so rows
 * redraw.
 */
package com.fendebex.pulse.ui.onboarding;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fendebex.commons.util.SbLog;
import com.fendebex.devices.CoreDevice;
import com.fendebex.devices.PulseDevice;
import com.fendebex.devices.SbDevice;
import com.fendebex.pulse.ui.devicerow.DeviceRowOnClickListener;
import com.fendebex.pulse.ui.devicerow.DeviceViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OnboardingConnectPulseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = "ConnectSbDeviceAdapter";

    private ArrayList<SbDevice> devices = new ArrayList<>();

    private OnboardingConnectPulseRowInteractionListener onboardingConnectPulseRowInteractionListener;
    /**
     * Passed through to each device row when binding.
     */
    private Boolean isFromOnboarding = false;

    /**
     * View types; getItemViewType picks noDeviceType only while the list is empty.
     */
    private static final int noDeviceType = 1;
    private static final int deviceType = 2;

    public OnboardingConnectPulseAdapter(Context context, OnboardingConnectPulseRowInteractionListener interactionListener, Boolean isOnboarding) {
        this.isFromOnboarding = isOnboarding;
        this.onboardingConnectPulseRowInteractionListener = interactionListener;

        int[] attrs = new int[]{com.fendebex.commons.R.attr.SBPrimaryColor};
        TypedArray ta = context.obtainStyledAttributes(attrs);
        ta.getColor(0, Color.BLACK);
        ta.recycle();

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Any type other than deviceType gets the info row, so the empty placeholder needs no
        // further case here.
        if(viewType != deviceType) {
            View nodevice = LayoutInflater.from(viewGroup.getContext()).inflate(com.fendebex.pulse.R.layout.row_setup_no_device, viewGroup, false);
            return new InfoViewHolder(nodevice);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(com.fendebex.pulse.R.layout.row_setup_device, viewGroup, false);
            return new DeviceViewHolder(view, true);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The info row holds fixed layout content and needs no binding.
        if(holder instanceof DeviceViewHolder) {
            // The position is read at bind time, while the click handlers below read the holder's
            // position again when clicked, since rows may have moved by then.
            final SbDevice device = devices.get(holder.getAbsoluteAdapterPosition());

            device.getName();
            DeviceRowOnClickListener deviceRowOnClickListener = new DeviceRowOnClickListener() {
                @Override
                public void onConnect() {
                    // The state is set on the displayed object before the listener runs, so the
                    // refreshed row shows it at once.
                    device.setConnectionState(2);
                    onboardingConnectPulseRowInteractionListener.onDeviceConnecting(device);

                    notifyItemChanged(holder.getAdapterPosition());
                }

                @Override
                public void onDisconnect() {
                    device.setConnectionState(0);
                    onboardingConnectPulseRowInteractionListener.onDeviceDisconnected(device);

                    notifyItemChanged(holder.getAdapterPosition());
                }

                @Override
                public void onCancelConnection() {
                    // Cancelling is handled the same as a disconnect: state 0 and an
                    // onDeviceDisconnected report.
                    onDisconnect();
                }

                @Override
                public void onDelete() {
                    // non used
                }

                @Override
                public void ignore() {
                    // non used
                }

                @Override
                public void onNavigation() {
                    // non used
                }

                @Override
                public void onPowerOff() {
                    // non used
                }
            };

            DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
            deviceViewHolder.bindView(device, deviceRowOnClickListener, isFromOnboarding);

        }

    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list getItemCount reports 1, and this makes that single row the info row.
        if(devices.size() == 0) {
            return noDeviceType;
        } else {
            return deviceType;
        }
    }

    @Override
    public int getItemCount() {
        if(this.devices.size() == 0) return 1;
        return devices.size();
    }

    /**
     * The list is cleared and refilled rather than replaced, so the adapter keeps its own list
     * instance; a full refresh follows.
     */
    public void setDevicesFound(ArrayList<SbDevice> foundDevices) {
        devices.clear();
        devices.addAll(foundDevices);

        this.notifyDataSetChanged();
    }

    public void setCoreDevicesFound(List<CoreDevice> coreDevices) {
        // A null list is ignored and leaves the current rows shown.
        if (coreDevices != null) {
            setDevicesFound(new ArrayList<>(coreDevices));
        }
    }

    public void setPulseDevicesFound(List<PulseDevice> pulseDevices) {
        if (pulseDevices != null) {
            setDevicesFound(new ArrayList<>(pulseDevices));
        }
    }

    public void clearDevices() {
        devices.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Matches on MAC ignoring letter case and stops at the first match. Returns true whenever the
     * device is listed, even if its state was not 2; only state 2 is reset to 0 and redrawn.
     * Returns false when no listed device matches.
     */
    public boolean resetConnectingDevice(String macAddress) {
        for (int i = 0; i < devices.size(); i++) {
            SbDevice device = devices.get(i);

            if (!device.getMacAddress().equalsIgnoreCase(macAddress)) continue;

            if (device.getConnectionState() == 2) {

                device.setConnectionState(0);
                notifyItemChanged(i);

            }
            return true;
        }

        return false;
    }


    /**
     * Devices present only in the map are not added; which devices are listed changes only through
     * the setters and clearDevices.
     */
    public void updateDevices(HashMap<String, SbDevice> activeBusDevices) {
        SbLog.log(TAG, "updateDevices called");

        for(int i = 0; i < devices.size(); i++) {
            SbDevice displayedDevice = devices.get(i);
            SbDevice activeBusDevice = findActiveDevice(activeBusDevices, displayedDevice.getMacAddress());

            if (activeBusDevice != null) {
                // Captured before the entry may be replaced, so the check below compares against
                // the state that was displayed.
                boolean wasConnected = (displayedDevice.getConnectionState() == 4) ? true : false;

                if (!activeBusDevice.equals(displayedDevice)) {
                    // something changed, update the existing device
                    if (activeBusDevice instanceof PulseDevice) {
                        // The bus device is wrapped in a new object of its own type; if it is
                        // neither type the entry stays as it was, but the row still refreshes.
                        devices.set(i, new PulseDevice(activeBusDevice));
                    } else if (activeBusDevice instanceof CoreDevice) {
                        devices.set(i, new CoreDevice(activeBusDevice));
                    }
                    notifyItemChanged(i);

                }

                // Fires only on a change into state 4, e.g. displayed 2 and bus 4; a device
                // already at 4 on both sides does not report again.
                if (!wasConnected && (activeBusDevice.getConnectionState() == 4)) {
                    SbLog.log(TAG, "Device is now connected!");
                    // The callback runs on the main thread 200 ms later and receives the map's
                    // device object, not the list entry.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(
                            () -> {
                                onboardingConnectPulseRowInteractionListener.onDeviceConnected(activeBusDevice);
                            },
                        200L
                    );

                }
            } else {
                // active device not on the active device list anymore, set to disconnected now
                if( displayedDevice.getConnectionState() != 0) {
                    // Devices already at 0 are skipped so their rows are not refreshed needlessly.
                    displayedDevice.setConnectionState(0);
                    notifyItemChanged(i);
                }

            }
        }
    }

    /**
     * Tries an exact key lookup first, then scans every entry for a key equal ignoring case, so
     * keys and addresses that differ only in letter case still match. Returns null when nothing
     * matches.
     */
    private SbDevice findActiveDevice(HashMap<String, SbDevice> activeBusDevices, String mac) {
        SbDevice result = activeBusDevices.get(mac);
        if (result != null) {
            return result;
        }

        Iterator<Map.Entry<String, SbDevice>> it = activeBusDevices.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, SbDevice> pair = it.next();
            if ( pair.getKey().equalsIgnoreCase(mac) ) {
                return pair.getValue();
            }
        }

        return null;
    }

    /**
     * Holds the placeholder row; its title view is looked up once and the adapter does not change
     * it.
     */
    class InfoViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        InfoViewHolder(View v) {
            super(v);
            this.titleView = v.findViewById(com.fendebex.pulse.R.id.titleView);
        }
    }
}
