/*
 * Keeps a DevicesRowListener, a list of PulseDevice entries, row-type codes and two view holders
 * without their own views for a device list. It does not extend RecyclerView.Adapter, so nothing
 * here inflates, binds or counts rows.
 */
package com.fendebex.pulse.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fendebex.pulse.bluetooth.PulseDevice;

import java.util.ArrayList;

public class DevicesListAdapter {
    private DevicesRowListener mListener;
    private ArrayList<PulseDevice> devices;

    private static final int SEPARATOR_TYPE = 0;
    private static final int WHY_A_FENDEBEX_TYPE = 1;
    private static final int DEVICE_TYPE = 2;

    public DevicesListAdapter(DevicesRowListener listener, ArrayList<PulseDevice> myDevices) {
        mListener = listener;
        devices = myDevices;
    }

    /**
     * Replaces the list reference as passed, without copying it or sending any change
     * notification.
     */
    public void setData(ArrayList<PulseDevice> devices) {
        this.devices = devices;
    }

    public static class WhyAFendeBexViewHolder extends RecyclerView.ViewHolder {

        WhyAFendeBexViewHolder(final View itemView) {
            super(itemView);
        }
    }

    public static class SeparatorViewHolder extends RecyclerView.ViewHolder {

        SeparatorViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Row callbacks; connected and disconnected devices are reported through separate methods.
     */
    public interface DevicesRowListener {

        void onWhyAFendeBexPressed();

        void onConnectedDevicePressed(PulseDevice device);

        void onDisconnectedDevicePressed(PulseDevice device);

    }

}
