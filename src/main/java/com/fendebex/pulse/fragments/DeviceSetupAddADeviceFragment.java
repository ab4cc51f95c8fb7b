/*
 * Lists nearby Pulse devices so the user can pick one to connect, then hands the connected device
 * on. The host activity must implement OnSetupDeviceListener; it starts scans when asked and
 * receives connect requests. While the fragment is resumed, sticky EventBus events bring scan
 * results and scan state, and the results are filtered against any stored addresses before they
 * reach SetupDeviceAdapter. The adapter calls back onDeviceConnect, which freezes the list, and
 * later onDeviceConnected. That second call either opens SetupActivity with a success action when
 * launched from setup, or returns the device as this activity's result. A ViewFlipper of help
 * pages flips once, after 15 seconds, to a "Not Working?" page.
 */
package com.fendebex.pulse.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.felipecsl.gifimageview.library.GifImageView;
import com.parse.ParseUser;
import com.fendebex.pulse.R;
import com.fendebex.pulse.activities.SetupActivity;
import com.fendebex.pulse.adapters.SetupDeviceAdapter;
import com.fendebex.pulse.bluetooth.PulseDevice;
import com.fendebex.pulse.eventbus.DevicesEvent;
import com.fendebex.pulse.eventbus.ScanStateEvent;
import com.fendebex.pulse.eventbus.ScannedDevicesEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Receives row callbacks from SetupDeviceAdapter, so the adapter created in onCreateView drives
 * the connect flow.
 */
public class DeviceSetupAddADeviceFragment extends Fragment implements SetupDeviceAdapter.AdapterListener {

    GifImageView gifView;
    ViewFlipper viewFlipper;

    SetupDeviceAdapter adapter;

    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    private static final String FROM_SETUP = "from_setup";

    private OnSetupDeviceListener mListener;
    private RecyclerView recyclerView;

    private ProgressBar progressbar;
    private TextView progressTextView;

    private int count = 0;
    private ArrayList<BluetoothDevice> rows = new ArrayList<>();

    ImageButton refreshButton;

    /**
     * Read only from the arguments; it picks the help pages and the GIF, and decides where a
     * successful connection leads.
     */
    private Boolean fromSetup;

    /**
     * Set when a connect is requested and cleared by the refresh button; while true,
     * ScannedDevicesEvent results are dropped so the list does not change under a device that is
     * connecting.
     */
    private boolean connecting = false;

    /**
     * Addresses to hide from scan results, set through setStoredAddresses; null means every
     * scanned device is shown.
     */
    ArrayList<String> addresses;

    /**
     * Callbacks the host activity must provide; onAttach enforces this with a cast.
     */
    public interface OnSetupDeviceListener {
        void onStartScan();
        void onConnectRequested(PulseDevice pulseDevice);
    }

    public DeviceSetupAddADeviceFragment() {
        count = 0;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static DeviceSetupAddADeviceFragment newInstance(boolean fromSetup) {
        DeviceSetupAddADeviceFragment fragment = new DeviceSetupAddADeviceFragment();
        Bundle args = new Bundle();
        args.putBoolean(FROM_SETUP, fromSetup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fromSetup = getArguments().getBoolean(FROM_SETUP);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_device_setup_add_a_device, container, false);

        viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);

        // Both branches add two pages; only the first page differs, and the setup variant carries
        // the GIF view loaded below.
        if (!fromSetup) {
            viewFlipper.addView(inflater.inflate(R.layout.setup_flipper_one, null));
            viewFlipper.addView(inflater.inflate(R.layout.setup_flipper_two, null));
        } else {
            viewFlipper.addView(inflater.inflate(R.layout.setup_flipper_one_from_setup_gif , null));
            viewFlipper.addView(inflater.inflate(R.layout.setup_flipper_two, null));

            try {
                InputStream is = getActivity().getAssets().open("turn_on_off_example.gif");
                // The buffer is sized from available() and filled with one read; the bytes are
                // then given to GifImageView, which decodes them itself.
                byte[] bytes = new byte[is.available()];
                is.read(bytes);
                is.close();
                gifView = (GifImageView) view.findViewById(R.id.gifImageView);
                // Each GIF frame is shown for 10 ms.
                gifView.setFramesDisplayDuration(10);
                gifView.setBytes(bytes);
                gifView.startAnimation();
            } catch (IOException e) {
                // A missing or unreadable asset only logs the error, and the page is shown without
                // an animation.
                e.printStackTrace();
            }
        }

        // Set toolbar
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.MAIN_SETTINGS_MENU_ITEM_ADD_DEVICE));

        progressbar = (ProgressBar) view.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);

        progressTextView = (TextView) view.findViewById(R.id.progressTextView);
        adapter = new SetupDeviceAdapter(this);
        recyclerView.setAdapter(adapter);

        // Combined with setAnimateFirstView(false) and setAutoStart(true), the first page appears
        // without animation and the flip to the second page happens after 15000 ms (15 s).
        viewFlipper.setFlipInterval(15000);
        viewFlipper.setAnimateFirstView(false);

        refreshButton = (ImageButton) view.findViewById(R.id.refreshButton);

        refreshButton.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refreshing clears the connecting flag so new scan results are shown
                        // again, asks the host to scan, and empties the current list.
                        connecting = false;
                        mListener.onStartScan();

                        if (adapter != null) {
                            adapter.clearDevices();
                        }
                    }
                }
        );

        Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in);
        Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out);

        viewFlipper.setInAnimation(inAnimation);
        viewFlipper.setOutAnimation(outAnimation);
        viewFlipper.setAutoStart(true);
        // The in-animation first runs on the flip to page two; its start renames the toolbar and
        // stops flipping, so the flipper advances only once.
        viewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Not Working?");
                viewFlipper.stopFlipping();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // registerSticky also delivers the last event of each type posted earlier, so the list and
        // progress bar catch up with scanning that happened while the fragment was paused.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guarded so a pause without a matching registration does not make EventBus complain.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time if the activity does not implement OnSetupDeviceListener,
            // instead of failing later on the first scan or connect.
            mListener = (OnSetupDeviceListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity.
        mListener = null;
    }

    @Override
    public void onDeviceConnect(PulseDevice pulseDevice) {
        // Marks the connect as under way before handing the device to the host, so scan events
        // that arrive meanwhile are already ignored.
        connecting = true;
        mListener.onConnectRequested(pulseDevice);
    }

    @Override
    public void onDeviceConnected(PulseDevice pulseDevice) {
        //Update Parse userLevel
        ParseUser user = ParseUser.getCurrentUser();
        // Raises a userLevel below 3 to 2: for example, 0 or 1 becomes 2, while 3 or more is left
        // alone; saveEventually queues the save to Parse until it can be sent.
        if(user != null && ParseUser.getCurrentUser().getInt("userLevel") < 3) {
            user.put("userLevel", 2);
            user.saveEventually();
        }

        if (fromSetup) {
            Intent intent = new Intent(getActivity(), SetupActivity.class);
            // With NEW_TASK and CLEAR_TOP, an existing SetupActivity in the stack is brought
            // forward with the activities above it removed, and it gets the success action and the
            // device.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("com.fendebex.pulse.ACTION_SETUP_CONNECTION_SUCCESFUL");
            intent.putExtra("com.fendebex.pulse.DEVICES", pulseDevice);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        } else {
            // Outside setup, the device goes back to whichever activity started this one, and the
            // host activity closes.
            Intent intent = new Intent();
            intent.putExtra("com.fendebex.pulse.DEVICES", pulseDevice);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }

    }

    /**
     * Maps connection broadcasts to adapter updates keyed by device address; a connected broadcast
     * returns the device, with its battery level, as the activity result.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals("com.fendebex.pulse.ACTION_GATT_DEVICES_SCANNED")) {
                ArrayList<PulseDevice> devicesArray = intent.getParcelableArrayListExtra("com.fendebex.pulse.DEVICES");
                adapter.setDevicesFound(devicesArray);

            } else if (action.equals("com.fendebex.pulse.ACTION_GATT_DEVICE_CONNECTING")) {
                String address = intent.getStringExtra("com.fendebex.pulse.DEVICE_ADDRESS");
                adapter.setDeviceConnecting(address);

            } else if (action.equals("com.fendebex.pulse.ACTION_GATT_SETTING_UP")) {
                String address = intent.getStringExtra("com.fendebex.pulse.DEVICE_ADDRESS");
                adapter.setDeviceSettingUp(address);

            } else if (action.equals("com.fendebex.pulse.ACTION_GATT_CONNECTED")) {

                Intent intent1 = new Intent();
                String address = intent.getStringExtra("com.fendebex.pulse.DEVICE_ADDRESS");
                // The battery level defaults to 0 when the broadcast carries no value.
                int batterylevel = intent.getIntExtra("com.fendebex.pulse.BATTERY_LEVEL", 0);
                // The PulseDevice comes from the adapter's own list, matched by the broadcast
                // address.
                PulseDevice pd = adapter.getDevice(address);
                pd.setBatteryLevel(batterylevel);
                intent1.putExtra("com.fendebex.pulse.DEVICES", pd);
                getActivity().setResult(Activity.RESULT_OK, intent1);
                getActivity().finish();

            } else if (action.equals("com.fendebex.pulse.ACTION_GATT_DISCONNECTED")) {

            }
        }
    };


    /**
     * Builds a filter for the five actions that mGattUpdateReceiver checks.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_DEVICES_SCANNED");
        intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_SETTING_UP");
        intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_DEVICE_CONNECTING");
        intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_DISCONNECTED");
        return intentFilter;
    }

    /**
     * Addresses given here take effect on the next ScannedDevicesEvent; the list already shown is
     * not refiltered.
     */
    public void setStoredAddresses(ArrayList<String> addresses) {
        this.addresses = addresses;
    }

    /**
     * EventBus calls onEvent on the posting thread, so adapter updates are moved onto the UI
     * thread.
     */
    public void onEvent(final DevicesEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.updateDevices(event.devices);
            }
        });
    }

    public void onEvent(final ScannedDevicesEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Results are dropped while connecting, so the list shown during a connect stays
                // as it was.
                if (!connecting) {
                    ArrayList<PulseDevice> allDevices = event.scannedDevices;
                    ArrayList<PulseDevice> leftDevices = new ArrayList<>();

                    if (addresses == null) {
                        adapter.setDevicesFound(allDevices);
                    } else {
                        // Keeps only devices whose address is not stored; for example, scanned A,
                        // B, C with stored [B] sends A and C to the adapter.
                        for (int i = 0; i < allDevices.size(); i++) {
                            if ((addresses.contains(allDevices.get(i).getAddress()))) {
                                // in stored addresses, do nothing
                            } else{
                                leftDevices.add(allDevices.get(i));
                            }
                        }
                        adapter.setDevicesFound(leftDevices);
                    }
                }
            }
        });
    }

    /**
     * Shows the spinner while scanning and hides it without removing it from the layout, so the
     * layout does not shift.
     */
    public void onEvent(final ScanStateEvent event) {
        if (event.scanning) {
            progressbar.setVisibility(View.VISIBLE);
        } else {
            progressbar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // gifView is only set in the from-setup branch, so the null check covers the other launch.
        if(gifView != null) {
            gifView.stopAnimation();
        }
    }

    public void updateBluetoothDevices(BluetoothDevice device) {
    }

    public void updateBluetoothDevices(ArrayList<BluetoothDevice> devices) {
    }

}
