/*
 * Lists the settings for one Pulse device in a RecyclerView through DeviceSettingsAdapter, and
 * receives that adapter's callbacks. It sets the action bar title to the device name, loads the
 * device's discreet mode from the Parse local datastore, and compares the device firmware with the
 * newest revision on the Parse Firmware table to give the adapter a firmware state. Adapter
 * callbacks either pass navigation requests to the host listener, start SetupActivity or a help
 * article, or save discreet mode back to the local record. While resumed, sticky DevicesEvents
 * close the screen when the device disappears or refresh the title and power status when its data
 * changes.
 */
package com.fendebex.pulse.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.fendebex.pulse.R;
import com.fendebex.pulse.activities.MetronomeActivity;
import com.fendebex.pulse.activities.MyViewArticleActivity;
import com.fendebex.pulse.activities.SetupActivity;
import com.fendebex.pulse.adapters.DeviceSettingsAdapter;
import com.fendebex.pulse.bluetooth.PulseDevice;
import com.fendebex.pulse.eventbus.DevicesEvent;
import com.fendebex.pulse.interfaces.OnFragmentInteractionListener;
import com.fendebex.pulse.pojos.FirmwareRevisionString;
import com.zendesk.sdk.model.helpcenter.SimpleArticle;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceSettingsFragment2 extends Fragment implements DeviceSettingsAdapter.DeviceSettingsListener {
    private static final String PULSE_DEVICE= "pulse_device";

    RecyclerView recyclerView;
    OnFragmentInteractionListener mListener;
    DeviceSettingsAdapter adapter;
    PulseDevice device;
    ParseObject parseDevice;
    /**
     * Result of the firmware comparison; it stays -1 until the Firmware query succeeds and is set
     * back to -1 if that query fails.
     */
    int firmwareState = -1;

    public DeviceSettingsFragment2() {
        // Required empty public constructor
    }

    public static DeviceSettingsFragment2 newInstance(PulseDevice device) {
        DeviceSettingsFragment2 fragment = new DeviceSettingsFragment2();
        Bundle args = new Bundle();
        args.putParcelable(PULSE_DEVICE, device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_settings, container, false);
        // Requires onAttach to have set mListener first.
        mListener.onDrawerToggleEnable(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // The fragment must be created through newInstance, since getArguments() is used here
        // without a null check.
        device = (PulseDevice) getArguments().getParcelable(PULSE_DEVICE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        // The host must be an AppCompatActivity that has a support action bar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar bar = activity.getSupportActionBar();
        bar.setTitle(device.getName());

        String[]
        labelArray = getResources().getStringArray(R.array.device_titles);

        // The adapter is built before either query starts; the callbacks below update it once
        // their results arrive.
        adapter = new DeviceSettingsAdapter(this, device , labelArray);
        recyclerView.setLayoutManager(linearLayoutManager);


        ParseQuery<ParseObject> query = ParseQuery.getQuery("devices");
        query.fromLocalDatastore();
        // Finds this device's record by address in the local datastore; the record is kept so
        // onDiscreetMode can write to it later.
        query.whereEqualTo("uuid", device.getAddress());
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (object != null && e == null) {
                    parseDevice = object;
                    // The stored flag is copied onto the device and then into the adapter.
                    device.setDiscreetMode(parseDevice.getBoolean("discreetMode"));
                    adapter.setDiscreetMode(device.getDiscreetMode());
                }
            }
        });

        // Unlike the devices query, this one is not limited to the local datastore.
        ParseQuery<ParseObject>
                fQuery = ParseQuery.getQuery("Firmware");
        fQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> firmwares, ParseException e) {
                if (e == null) {

                    ArrayList<FirmwareRevisionString>
                            fStrings = new ArrayList<FirmwareRevisionString>();

                    for (int i = 0; i < firmwares.size(); i++) {
                        fStrings.add(new FirmwareRevisionString(firmwares.get(i).getString("firmwareRevision")));
                    }
                    // sorting our array of FirmwareRevisionStrings in ascending order
                    Collections.sort(fStrings);
                    // After the ascending sort, the last entry is the highest revision, so at
                    // least one Firmware row is needed here.
                    String serverFirmware = fStrings.get(fStrings.size() - 1).toString();
                    firmwareState = device.getFirmwareString().compareToAnotherFirmwareString(serverFirmware);
                    // The adapter receives whatever the comparison returns; onSoftwareUpdate
                    // checks the same value for 4.
                    adapter.setFirmwareState(firmwareState);
                } else {
                    adapter.setFirmwareState(-1);
                }
            }
        });

        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDeviceNameNavigation() {
        // Passes the device to the host with request code 29; the colour and haptic callbacks
        // below do the same with 27 and 28.
        mListener.onDeviceInteraction(29, device);
    }

    @Override
    public void onColorNavigation() {
        mListener.onDeviceInteraction(27, device);
    }

    @Override
    public void onHapticNavigation() {
        mListener.onDeviceInteraction(28, device);
    }

    @Override
    public void onDisconnect() {
        mListener.onDeviceDisconnect(device.getAddress());
        // The toast text is the device name followed by the lowercased disconnected status string.
        Toast toast = Toast.makeText(getActivity(), device.getName() + " " + getResources().getString(R.string.DEVICE_STATUS_DISCONNECTED).toLowerCase(), Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onSetupTutorial() {
        Intent intent = new Intent(getActivity(), SetupActivity.class);
        // The from_settings extra tells SetupActivity this tutorial was opened from settings.
        intent.setAction("com.fendebex.pulse.ACTION_SETUP_TWO_TAPS");
        intent.putExtra("from_settings", true);
        startActivity(intent);
    }

    @Override
    public void onSoftwareUpdate() {
        // State 4 opens a fixed help-centre article; any other state starts the firmware-check
        // setup flow for this device.
        if (firmwareState == 4) {
            SimpleArticle article = new SimpleArticle(217108838L, "");
            MyViewArticleActivity.startActivity(getActivity(), article);
        } else {
            Intent intent = new Intent(getActivity(), SetupActivity.class);
            intent.setAction("com.fendebex.pulse.ACTION_SETUP_FIRMWARE_CHECK");
            intent.putExtra("from_settings", true);
            intent.putExtra("com.fendebex.pulse.DEVICES", device);
            startActivity(intent);
        }
    }

    @Override
    public void onDiscreetMode(Boolean value) {
        // The host is always notified, but the value is saved locally only when the devices record
        // has already loaded.
        mListener.onDiscreetModeSet(device.getAddress(), value);
        if (parseDevice != null) {
            parseDevice.put("discreetMode", value);
            parseDevice.pinInBackground();
        }
    }

    public void onEvent(final DevicesEvent event) {

        // No entry for this address means the device is gone, so the host MetronomeActivity is
        // asked to go back.
        if (event.devices.get(device.getAddress()) == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MetronomeActivity)mListener).onBackPressed();
                }
            });
        } else if ( !event.devices.get(device.getAddress()).equals(device) ) {
            // A changed entry is copied into a new PulseDevice on the UI thread, and the title and
            // adapter power status are refreshed from it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    device = new PulseDevice(event.devices.get(device.getAddress()));
                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    ActionBar bar = activity.getSupportActionBar();
                    bar.setTitle(device.getName());
                    adapter.changePowerStatus(device);
                }
            });
        }
    }
}
