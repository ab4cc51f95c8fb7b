/*
 * Lists discovered Pulse devices for setup, showing one info row while the list is empty and one
 * row per device otherwise. Callers add devices through setDevicesFound and move them between
 * states by address with the setDevice* methods or updateDevices. Each of these changes the stored
 * PulseDevice and then notifies only that device's row. onBindViewHolder turns the device's
 * integer state (0 offline, 1 searching, 2 connecting, 3 setting up, 4 connected) into a
 * DeviceViewHolder display, and a row tap reaches the adapter only while that row is offline. The
 * hosting fragment must implement AdapterListener, which hears connect requests and, after a short
 * delay, devices that updateDevices finds newly connected.
 */
package com.fendebex.pulse.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendebex.pulse.R;
import com.fendebex.pulse.bluetooth.PulseDevice;
import com.fendebex.pulse.views.SBPulseStatusView;

import java.util.ArrayList;
import java.util.HashMap;

public class SetupDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * noDeviceType is returned for every position while mDevices is empty, and deviceType for
     * every position otherwise, so both kinds of row never appear together.
     */
    private static final int noDeviceType = 1;
    private static final int deviceType = 2;

    private AdapterListener mListener;
    /**
     * List order is adapter position order, since a device row's position is its index here.
     * setDevicesFound keeps entries unique by equals().
     */
    private ArrayList<PulseDevice> mDevices = new ArrayList<PulseDevice>();
    private int tintColor;
    private Context context;
    private LayoutInflater inflater;

    public SetupDeviceAdapter(Fragment fragment) {
        // The cast throws ClassCastException unless the fragment implements AdapterListener.
        mListener = (AdapterListener) fragment;
        context = fragment.getContext();
        inflater = LayoutInflater.from(context);


        int[] attrs = {R.attr.SBPrimaryColor};
        TypedArray a = context.obtainStyledAttributes(attrs);
        tintColor = a.getColor(0, Color.BLACK);
        a.recycle();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // holder is left null only for a view type other than the two that getItemViewType
        // returns.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case deviceType:
                View deviceView = LayoutInflater.from(parent.getContext()).inflate(R.layout.setup_device_row, parent, false);
                holder = new DeviceViewHolder(deviceView);
                break;

            case noDeviceType:
                View titleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_setup_text, parent, false);
                holder = new InfoViewHolder(titleView);
                break;

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DeviceViewHolder) {

            // Only a non-empty list produces DeviceViewHolders, so position indexes mDevices
            // directly with no info-row offset.
            final PulseDevice device = mDevices.get(position);
            DeviceViewHolder deviceViewHolder = ((DeviceViewHolder) holder);
            deviceViewHolder.deviceNameView.setText(device.getName());

            int deviceIconResource;

            // Icon by the device's first color code
            switch (device.getFirstColorCode()) {
                // Color codes 1, 2, 3 and 5 get coloured icons and 4 gets the no-colour icon; any
                // other code, such as 0 or 7, falls through to the white icon.
                case 1:
                    deviceIconResource = R.drawable.ic_cell_device_green;
                    break;
                case 2:
                    deviceIconResource = R.drawable.ic_cell_device_blue;
                    break;
                case 3:
                    deviceIconResource = R.drawable.ic_cell_device_pink;
                    break;
                case 5:
                    deviceIconResource = R.drawable.ic_cell_device_orange;
                    break;
                case 4:
                    deviceIconResource = R.drawable.ic_cell_device_no_color;
                    break;
                default:
                    deviceIconResource = R.drawable.ic_cell_device_white;
                    break;
            }

            deviceViewHolder.deviceImageView.setImageResource(deviceIconResource);


            // A state outside 0 to 4 calls none of the setters, so a recycled holder keeps
            // whatever status text it showed last.
            int state = device.getState();


            // 0 offline, 4 connected, 1 searching, 2 connecting, 3 setting up
            if (state == 0) {
                deviceViewHolder.setConnected(false, 0);
            } else if (state == 4) {
                // Battery level reaches the status view only in the connected state; offline
                // always passes 0.
                deviceViewHolder.setConnected(true, device.getBatteryLevel());
            } else if (state == 1) {
                deviceViewHolder.setSearching();
            } else if (state == 2) {
                deviceViewHolder.setConnecting();
            } else if (state == 3) {
                deviceViewHolder.setSettingUp();
            }


            ((DeviceViewHolder) holder).setOnDeviceRowListener(new DeviceViewHolder.DeviceRowListener() {
                @Override
                public void onConnectPressed() {
                    // The device is marked connecting before the listener runs, and the row is
                    // rebound. The holder's own state then becomes CONNECTING, so further taps on
                    // this row are ignored.
                    device.setState(2);
                    mListener.onDeviceConnect(device);
                    notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (mDevices.size() == 0) ? noDeviceType : deviceType;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item, the info row.
        return (mDevices.size() == 0) ? 1 : mDevices.size();
    }


    /**
     * Appends each device not already present (by equals) and leaves existing entries untouched;
     * nothing is removed and an empty input does nothing.
     */
    public void setDevicesFound(ArrayList<PulseDevice> devices) {

        for (int i = 0; i < devices.size(); i++) {
            PulseDevice dev = devices.get(i);

            if (!mDevices.contains(dev)) {

                mDevices.add(dev);

                int position = mDevices.size() - 1;

                // When the first device arrives, the item count stays at 1 (info row before,
                // device row after). Position 0 is therefore changed rather than inserted; later
                // devices are inserted at the end.
                if (position == 0) {
                    // The first device takes the place of the info row.
                    notifyItemChanged(position);
                } else {
                    notifyItemInserted(position);
                }

            }
        }

    }

    public void clearDevices() {
        mDevices.clear();
        // Row count drops back to 1, so the info row returns.
        notifyDataSetChanged();
    }


    // Try to connect another device
    public void setDeviceConnecting(String deviceID) {
        // Matches on getAddress().equals(deviceID), so the stored address must not be null. Every
        // matching device is updated, and an unknown ID changes nothing.
        for (int i = 0; i < mDevices.size(); i++) {
            PulseDevice mDevice = mDevices.get(i);

            if (mDevice.getAddress().equals(deviceID)) {
                // State 2 is connecting in the numbering used by onBindViewHolder.
                mDevice.setState(2);
                notifyItemChanged(i);
            }
        }
    }

    public void setDeviceSettingUp(String deviceID) {
        for (int i = 0; i < mDevices.size(); i++) {
            PulseDevice mDevice = mDevices.get(i);

            if (mDevice.getAddress().equals(deviceID)) {
                // State 3 shows the setting-up text and keeps the row unclickable.
                mDevice.setState(3);
                notifyItemChanged(i);
            }
        }
    }


    /**
     * Returns the first device whose address matches, or null when none does.
     */
    public PulseDevice getDevice(String deviceID) {

        for (int i = 0; i < mDevices.size(); i++) {
            if (mDevices.get(i).getAddress().equals(deviceID)) {
                return mDevices.get(i);
            }
        }

        return null;
    }

    // Successfully connected
    public void setDeviceConnected(String deviceID, String deviceName) {

        for (int i = 0; i < mDevices.size(); i++) {

            // The name reported on connection replaces the stored name before the state becomes 4
            // (connected).
            if (mDevices.get(i).getAddress().equals(deviceID)) {
                mDevices.get(i).setName(deviceName);
                mDevices.get(i).setState(4);
                notifyItemChanged(i);
            }
        }
    }

    // Device dropped connection
    public void setDeviceDisconnected(String deviceID, String deviceName) {
        for (int i = 0; i < mDevices.size(); i++) {
            if (mDevices.get(i).getAddress().equals(deviceID)) {
                // The row keeps its place and becomes tappable again, because state 0 sets the
                // holder OFFLINE.
                mDevices.get(i).setName(deviceName);
                mDevices.get(i).setState(0);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Reconciles the list against a map keyed by address. A device found in the map that differs
     * from the stored one is replaced, an equal one is left alone, and one missing from the map is
     * marked offline. Map entries with no stored device are not added.
     */
    public void updateDevices(HashMap<String, PulseDevice> connectedDevices) {

        for (int i = 0; i < mDevices.size(); i++) {

            final PulseDevice storedDevice = mDevices.get(i);
            final PulseDevice connectedDevice = connectedDevices.get(storedDevice.getAddress());


            if (connectedDevice != null && !connectedDevice.equals(storedDevice)) {

                // The stored slot gets a new PulseDevice built from the map entry, not the map
                // entry itself.
                mDevices.set(i, new PulseDevice(connectedDevice));
                notifyItemChanged(i);

                // Only a changed device that is now connected triggers the callback. Re-sending an
                // unchanged connected device does not repeat it.
                if (connectedDevice.getState() == 4) {
                    // new Handler() binds to the calling thread's Looper, so updateDevices must
                    // run on a thread that has one. The callback then runs on that thread 300 ms
                    // later.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The listener receives the map's instance, not the copy stored in
                            // mDevices.
                            mListener.onDeviceConnected(connectedDevice);

                        }
                    }, 300);
                }
            } else if (connectedDevice == null) {
                // A device missing from the map is set offline in place rather than removed, so
                // positions stay stable.
                storedDevice.setState(0);
                notifyItemChanged(i);
            }
        }
    }


    /**
     * The hosting fragment implements this: one call when a row asks to connect, and one when
     * updateDevices sees a device reach state 4.
     */
    public interface AdapterListener {

        void onDeviceConnect(PulseDevice device);

        void onDeviceConnected(PulseDevice deviceConnected);
    }


    // Info row shown while no device is listed
    class InfoViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public InfoViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.titleView);
        }
    }

    /**
     * Keeps a coarse three-value state of its own. Searching, connecting and setting up all map to
     * CONNECTING, and only OFFLINE lets a tap through.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder {

        /**
         * These values are not the PulseDevice state numbers: CONNECTED is 1 here but 4 on the
         * device.
         */
        public static final int OFFLINE = 0;
        public static final int CONNECTED = 1;
        public static final int CONNECTING = 2;

        DeviceRowListener mListener;


        boolean isOpen = false;

        View rowView;
        TextView deviceNameView;
        ImageView deviceImageView;
        TextView connectionStateView;
        SBPulseStatusView statusView;

        /**
         * Status labels are resolved from resources once per holder and reused on every bind.
         */
        String connected, offline, connecting, searching, settingUp;
        int enabledColor;
        int disabledColor;
        private int state;


        DeviceViewHolder(View itemView) {
            super(itemView);
            rowView = itemView.findViewById(R.id.rowView);

            deviceNameView = (TextView) itemView.findViewById(R.id.deviceNameView);
            deviceImageView = (ImageView) itemView.findViewById(R.id.deviceImageView);
            connectionStateView = (TextView) itemView.findViewById(R.id.connectionTextView);
            statusView = (SBPulseStatusView) itemView.findViewById(R.id.statusView);

            connected = itemView.getContext().getResources().getString(R.string.DEVICE_STATUS_CONNECTED);
            connecting = itemView.getContext().getResources().getString(R.string.DEVICE_STATUS_CONNECTING);
            searching = itemView.getContext().getResources().getString(R.string.DEVICE_STATUS_SEARCHING);
            settingUp = itemView.getContext().getResources().getString(R.string.DEVICE_STATUS_SETTING_UP);
            offline = itemView.getContext().getResources().getString(R.string.DEVICE_STATUS_DISCONNECTED);

            // Reads the theme's primary and inactive colours, falling back to white. The
            // TypedArray is recycled right after.
            TypedArray a = itemView.getContext().obtainStyledAttributes(new int[]{R.attr.SBPrimaryColor, R.attr.SBInactiveColor});
            enabledColor = a.getColor(0, Color.WHITE);
            disabledColor = a.getColor(1, Color.WHITE);
            a.recycle();


            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Taps on rows that are connected, connecting, searching or setting up do
                    // nothing.
                    if (state == OFFLINE){
                        mListener.onConnectPressed();
                    }


                }
            });
        }


        public void setOnDeviceRowListener(DeviceRowListener theListener) {
            mListener = theListener;
        }


        void setConnected(boolean isConnected, int batteryLevel) {

            // Connected shows the battery level; offline resets the status view with a level of 0.
            if (isConnected == true) {
                state = CONNECTED;
                connectionStateView.setText(connected);

                statusView.setConnected(true, false, batteryLevel);


            } else {
                state = OFFLINE;
                connectionStateView.setText(offline);

                statusView.setConnected(false, false, 0);

            }


        }

        void setConnecting() {
            state = CONNECTING;
            connectionStateView.setText(connecting);
            statusView.setConnecting(true);

        }

        /**
         * Searching blocks taps like connecting, but the status view is drawn as disconnected
         * rather than connecting.
         */
        void setSearching() {
            state = CONNECTING;
            connectionStateView.setText(searching);
            statusView.setConnected(false, false, 0);


        }

        /**
         * Same display as connecting except for the label.
         */
        void setSettingUp() {
            state = CONNECTING;
            connectionStateView.setText(settingUp);
            statusView.setConnecting(true);

        }


        /**
         * Scales by the logical density. For example, with a density of 2, 10 dp becomes 20 px.
         */
        public int dpToPx(int dp) {
            DisplayMetrics dm = itemView.getContext().getResources().getDisplayMetrics();
            int px = Math.round(dp * dm.density);
            return px;
        }


        /**
         * Set per bind by the adapter, which marks the device connecting and forwards it to
         * AdapterListener.
         */
        public interface DeviceRowListener {

            void onConnectPressed();
        }


    }
}
