/*
 * Lists Pulse devices found during setup in a RecyclerView, with a single info row in place of the
 * list while no device is known. setDevicesFound appends newly seen devices, and the setDevice
 * methods change a listed device's name or state by address and redraw its row. updateDevices
 * reconciles the list with a map keyed by address and tells the host once two devices are
 * connected. onBindViewHolder turns each device's integer state into a holder state, and a tap on
 * an offline row sets that device to connecting and calls onDeviceConnect. The device list and the
 * state codes stored on each PulseDevice are shared by all of these steps.
 */
package com.fendebex.pulse.ui.retail;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.SBPulseStatusView;
import com.fendebex.pulse.utilities.sbpulse.PulseDevice;

import java.util.ArrayList;
import java.util.HashMap;

public class RetailSetupDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * The host fragment, cast in the constructor; it receives connect requests and the two-device
     * callback.
     */
    private AdapterListener mListener;
    private ArrayList<PulseDevice> mDevices = new ArrayList<>();
    int connectedDevicesCount = 0;
    private int tintColor;
    private Context context;
    /**
     * The info row is used only while the list is empty; all other rows are device rows.
     */
    private static final int noDeviceType = 1;
    private static final int deviceType = 2;


    public interface AdapterListener {
        void onDeviceConnect(PulseDevice device);
        void onDeviceConnected(PulseDevice device);
        void onDevicesConnected(PulseDevice leftDevice, PulseDevice rightDevice);
    }

    public RetailSetupDeviceAdapter(Fragment fragment) {
        // The fragment must implement AdapterListener, otherwise this cast throws
        // ClassCastException.
        this.mListener = (AdapterListener) fragment;
        this.context = fragment.getContext();
        this.inflater = LayoutInflater.from(this.context);
        // Reads SBPrimaryColor from the fragment's theme, with opaque black as the fallback, and
        // recycles the TypedArray right away.
        TypedArray ta = this.context.obtainStyledAttributes(new int[]{R.attr.SBPrimaryColor});
        this.tintColor = ta.getColor(0, 0xFF000000);
        ta.recycle();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns null for any other view type, but getItemViewType only ever yields these two.
        switch (viewType) {
            case noDeviceType:
                View noDeviceView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_setup_text, parent, false);
                return new RetailSetupDeviceAdapter.InfoViewHolder(noDeviceView);
            case deviceType:
                View deviceView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_setup_device, parent, false);
                return new RetailSetupDeviceAdapter.DeviceViewHolder(deviceView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The info row needs no binding, and since it only exists while the list is empty, a
        // device row's position indexes mDevices directly.
        if (holder instanceof RetailSetupDeviceAdapter.DeviceViewHolder) {
            final PulseDevice device = mDevices.get(position);
            RetailSetupDeviceAdapter.DeviceViewHolder deviceHolder = (RetailSetupDeviceAdapter.DeviceViewHolder) holder;
            deviceHolder.deviceNameView.setText(device.getName());

            //SET THE DEVICE COLOR
            int colorResource = R.drawable.ic_cell_device_white;
            // Codes 1 to 6 each pick their own icon; any other code, 0 included, falls back to the
            // white one.
            switch(device.getFirstColorCode()) {
                case 1:
                    colorResource = R.drawable.ic_cell_device_green;
                    break;
                case 2:
                    colorResource = R.drawable.ic_cell_device_blue;
                    break;
                case 3:
                    colorResource = R.drawable.ic_cell_device_pink;
                    break;
                case 4:
                    colorResource = R.drawable.ic_cell_device_no_color;
                    break;
                case 5:
                    colorResource = R.drawable.ic_cell_device_azure;
                    break;
                case 6:
                    colorResource = R.drawable.ic_cell_device_orange;
                    break;
                default:
                    colorResource = R.drawable.ic_cell_device_white;
            }
            deviceHolder.deviceImageView.setImageResource(colorResource);

            // device states: 0 disconnected, 1 searching, 2 connecting, 3 setting up, 4 connected
            int state = device.getState();
            // A state outside 0 to 4 matches no branch, so the row keeps the text and status it
            // showed before.
            if(state == 0) {
                deviceHolder.setConnected(false, 0);
            }
            else if(state == 4) {
                deviceHolder.setConnected(true, device.getBatteryPercentage());
            }
            else if (state == 1) {
                deviceHolder.setSearching();
            }
            else if(state == 2) {
                deviceHolder.setConnecting();
            }
            else if(state == 3) {
                deviceHolder.setSettingUp();
            }

            // Replaced on every bind so that a recycled holder acts on the device bound now; the
            // holder calls it only while its own state is OFFLINE.
            deviceHolder.setOnDeviceRowListener(new DeviceViewHolder.DeviceRowListener() {
                @Override
                public void onConnectPressed() {
                    // Setting state 2 before redrawing makes the rebind show connecting, after
                    // which the row ignores further taps.
                    device.setState(2);
                    mListener.onDeviceConnect(device);
                    notifyItemChanged(position);
                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list still has one row, the info row, matching getItemCount.
        if(mDevices.size() == 0) {
            return noDeviceType;
        }
        return deviceType;
    }

    @Override
    public int getItemCount() {
        // For example, no devices give 1 row (the info row) and 3 devices give 3 rows.
        if(mDevices.size() == 0) {
            return 1;
        }
        return mDevices.size();
    }

    public void setDevicesFound(ArrayList<PulseDevice> devices) {
        for (int i = 0; i < devices.size(); i++) {
            PulseDevice device = devices.get(i);
            // contains uses PulseDevice.equals, so devices already listed keep their entry and
            // state, and a duplicate within the argument is added only once.
            if (!mDevices.contains(device)) {
                mDevices.add(device);
                int position = mDevices.size() - 1;
                if (position == 0) {
                    // The first device takes the place of the info row.
                    notifyItemChanged(position);
                } else {
                    // Each later device is appended, e.g. a second device lands at index 1 and
                    // triggers notifyItemInserted(1).
                    notifyItemInserted(position);
                }
            }
        }
    }

    /**
     * Resets the counter and empties the list; the full refresh brings back the single info row.
     */
    public void clearDevices() {
        connectedDevicesCount = 0;
        mDevices.clear();
        notifyDataSetChanged();
    }

    public void setDeviceConnecting(String address) {
        // Updates every entry whose address matches, not only the first; an unknown address
        // changes nothing, and each listed device needs a non-null address for equals to be called
        // on it.
        for(int i = 0; i < mDevices.size(); i++) {
            PulseDevice device = mDevices.get(i);
            if(device.getAddress().equals(address)) {
                device.setState(2);
                notifyItemChanged(i);
            }
        }
    }

    public void setDeviceSettingUp(String address) {
        for(int i = 0; i < mDevices.size(); i++) {
            PulseDevice device = mDevices.get(i);
            if(device.getAddress().equals(address)) {
                // State 3 binds as setting up, which keeps the row's taps ignored.
                device.setState(3);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Linear search by address that returns the listed object itself, or null when none matches.
     */
    public PulseDevice getDevice(String address) {
        for(int i = 0; i < mDevices.size(); i++) {
            if(mDevices.get(i).getAddress().equals(address))
                return mDevices.get(i);
        }
        return null;
    }

    public void setDeviceConnected(String address, String colorName) {
        for(int i = 0; i < mDevices.size(); i++) {
            PulseDevice device = mDevices.get(i);
            if(device.getAddress().equals(address)) {
                // The shown name becomes colorName, and state 4 binds as connected with the
                // device's battery percentage.
                mDevices.get(i).setName(colorName);
                mDevices.get(i).setState(4);
                notifyItemChanged(i);
            }
        }
    }

    public void setDeviceDisconnected(String address, String colorName) {
        for(int i = 0; i < mDevices.size(); i++) {
            if(mDevices.get(i).getAddress().equals(address)) {
                // State 0 binds as offline with zero battery, which makes the row tappable again.
                mDevices.get(i).setName(colorName);
                mDevices.get(i).setState(0);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Devices present in the map but not listed are not added here; only existing entries are
     * refreshed.
     */
    public void updateDevices(HashMap<String, PulseDevice> devices) {
        final ArrayList<PulseDevice> connectedDevicesList = new ArrayList<PulseDevice>();
        for(int i = 0; i < mDevices.size(); i++) {
            PulseDevice originalDevice = mDevices.get(i);
            PulseDevice updatedDevice = devices.get(originalDevice.getAddress());
			// A differing entry is replaced by a PulseDevice built from the map's entry; an equal
			// one is left alone and not redrawn.
			if(updatedDevice != null && !updatedDevice.equals(originalDevice)) {
			    mDevices.set(i, new PulseDevice(updatedDevice));
				notifyItemChanged(i);
			}
			else if(updatedDevice == null) {
                // A listed device absent from the map is treated as disconnected.
                originalDevice.setState(0);
			    notifyItemChanged(i);
            }

            // Connected devices are collected in list order; once the second is reached the
            // listener gets those two after 300 ms, posted through a Handler on the calling
            // thread's looper.
            if(mDevices.get(i).getState() == 4) {
                connectedDevicesList.add(mDevices.get(i));
                // Only a count of exactly 2 fires, so a third connected device in the same pass
                // doesn't trigger another callback.
                if(connectedDevicesList.size() == 2) {
                    new Handler().postDelayed(new Runnable() {
                        public void run()
                        {
                            mListener.onDevicesConnected(connectedDevicesList.get(0), connectedDevicesList.get(1));
                        }
                    }, 300);
                }
            }

        }
    }


    /**
     * Holder for the placeholder row, keeping a reference to its titleView.
     */
    class InfoViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleView;

        public InfoViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.titleView);
        }

    }

    /**
     * Holds one device row together with its own coarse state, which decides whether taps request
     * a connection; status strings and theme colors are resolved once per holder.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        DeviceRowListener mListener;
        /**
         * These holder states are separate from the device's 0 to 4 codes: searching, connecting
         * and setting up all map to CONNECTING.
         */
        public static final int OFFLINE = 0;
        public static final int CONNECTED = 1;
        public static final int CONNECTING = 2;
        private int state;
        boolean isOpen = false;
        TextView deviceNameView;
        ImageView deviceImageView;
        TextView connectionStateView;
        View rowView;
        SBPulseStatusView statusView;
        int disabledColor;
        int enabledColor;
        String connected;
        String connecting;
        String settingUp;
        String searching;
        String offline;

        public interface DeviceRowListener {
            void onConnectPressed();
        }

        DeviceViewHolder(View view) {
            super(view);
            rowView = view.findViewById(R.id.SBSettingsRowView);
            deviceNameView = view.findViewById(R.id.titleTextView);
            deviceImageView = view.findViewById(R.id.deviceImageView);
            connectionStateView = view.findViewById(R.id.connectionTextView);
            statusView = view.findViewById(R.id.statusView);

            connected = view.getContext().getResources().getString(R.string.DEVICE_STATUS_CONNECTED);
            connecting = view.getContext().getResources().getString(R.string.DEVICE_STATUS_CONNECTING);
            searching = view.getContext().getResources().getString(R.string.DEVICE_STATUS_SEARCHING);
            settingUp = view.getContext().getResources().getString(R.string.DEVICE_STATUS_SETTING_UP);
            offline = view.getContext().getResources().getString(R.string.DEVICE_STATUS_DISCONNECTED);

            // Both colors fall back to opaque white when the theme lacks the attribute.
            TypedArray ta = view.getContext().obtainStyledAttributes(new int[]{R.attr.SBPrimaryColor, R.attr.SBInactiveColor});
            enabledColor = ta.getColor(0, 0xFFFFFFFF);
            disabledColor = ta.getColor(1, 0xFFFFFFFF);
            ta.recycle();

            // mListener must be set before the first tap, which onBindViewHolder does on every
            // bind.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(state == OFFLINE)
                        mListener.onConnectPressed();
                }
            });
        }

        public void setOnDeviceRowListener(DeviceRowListener listener) {
            mListener = listener;
        }

        /**
         * false shows offline with a battery value of 0 and re-enables taps; true shows the given
         * battery value.
         */
        void setConnected(boolean connected, int battery) {
            if(connected) {
                state = CONNECTED;
                connectionStateView.setText(this.connected);
                statusView.setConnected(true, false, battery);
            }
            else {
                state = OFFLINE;
                connectionStateView.setText(this.offline);
                statusView.setConnected(false, false, 0);
            }
        }

        void setConnecting() {
            state = CONNECTING;
            connectionStateView.setText(this.connecting);
            statusView.setConnecting();
        }

        void setSearching() {
            // Searching shares the CONNECTING state so taps are ignored, yet the status view is
            // drawn as disconnected rather than connecting.
            state = CONNECTING;
            connectionStateView.setText(this.searching);
            statusView.setConnected(false, false, 0);
        }

        void setSettingUp() {
            // Uses the same holder state and status graphic as setConnecting; only the text
            // differs.
            state = CONNECTING;
            connectionStateView.setText(this.settingUp);
            statusView.setConnecting();
        }
    }
}
