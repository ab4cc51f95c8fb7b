/*
 * Checks the device's firmware against the newest Firmware record in Parse and shows whether an
 * update exists. The record's revision and file size are displayed. An equal revision reports up
 * to date, and any other result flips to the second page after one second and fills the list with
 * the record's description rows. The Done button hands the device and the fromSettings flag to
 * SetupActivity and finishes the host activity.
 */
package com.fendebex.pulse.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.fendebex.pulse.R;
import com.fendebex.pulse.activities.SetupActivity;
import com.fendebex.pulse.adapters.FirmwareFeatureAdapter;
import com.fendebex.pulse.bluetooth.PulseDevice;

import java.util.List;

/**
 * Use the {@link DeviceFirmwareCheckFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DeviceFirmwareCheckFragment extends Fragment {
    private static final String PULSE_DEVICE = "pulse";
    private PulseDevice mDevice;
    RecyclerView recyclerView;
    String firmwareRevisionString;
    String firmwareFileSize;
    ViewFlipper viewFlipper;
    TextView infoTextView;
    ProgressBar progressBar;
    TextView versionTextView;
    TextView firmwareSizeTextView;
    Button doneButton;
    /**
     * Read from the arguments and forwarded to SetupActivity as the "from_settings" extra.
     */
    boolean fromSettings;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param device the device whose firmware is checked
     * @param fromDeviceSettings whether the check was opened from the device settings
     * @return A new instance of fragment DeviceFirmwareCheckFragment.
     */
    public static DeviceFirmwareCheckFragment newInstance(PulseDevice device, boolean fromDeviceSettings) {
        DeviceFirmwareCheckFragment fragment = new DeviceFirmwareCheckFragment();
        Bundle args = new Bundle();
        args.putParcelable(PULSE_DEVICE, device);
        // This key must match the one read in onCreate.
        args.putBoolean("FROM_SETTINGS", fromDeviceSettings);
        fragment.setArguments(args);
        return fragment;
    }

    public DeviceFirmwareCheckFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDevice  = getArguments().getParcelable(PULSE_DEVICE);
            fromSettings = getArguments().getBoolean("FROM_SETTINGS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_device_firmware_check, container, false);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle((getResources().getString(R.string.DEVICE_SETTINGS_FIRMWARE_UPDATE_NAVTITLE)));

        doneButton = (Button) view.findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries the action, the flag and the device; the host activity
                // finishes right after starting it, so Back does not return to this screen.
                Intent intent = new Intent(getActivity(), SetupActivity.class);
                intent.setAction("com.fendebex.pulse.ACTION_SETUP_FIRMWARE_KEEP_CLOSE");
                intent.putExtra("from_settings",fromSettings );
                intent.putExtra("com.fendebex.pulse.DEVICES",mDevice);
                startActivity(intent);
                // The transition has to be overridden right after startActivity for the slide
                // animations to apply.
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                getActivity().finish();
            }
        });

        viewFlipper = (ViewFlipper)view.findViewById(R.id.viewFlipper);
        // With auto start off the flipper never cycles on its own, so the page changes only
        // through setDisplayedChild.
        viewFlipper.setAutoStart(false);

        infoTextView = (TextView)view.findViewById(R.id.infoTextView);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        versionTextView = (TextView)view.findViewById(R.id.versionTextView);
        firmwareSizeTextView =(TextView)view.findViewById(R.id.sizeTextView);

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(llm);

        // Sorting by createdAt descending and taking the first result gives the newest record.
        ParseQuery<ParseObject> query = new ParseQuery<>("Firmware");
        query.orderByDescending("createdAt");
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(final ParseObject object, ParseException e) {
                // The callback can arrive after the fragment has left its activity, and
                // getResources would then throw, so results are applied only while added.
                if (isAdded()) {
                    if (e != null) {
                        // A connection failure shows the no-internet message; other errors show their own message.
                        progressBar.setVisibility(View.GONE);
                        if (e.getCode() == ParseException.CONNECTION_FAILED) {
                            infoTextView.setText(getResources().getString(R.string.GENERAL_POPUP_NO_INTERNET));
                        } else {
                            infoTextView.setText(e.getLocalizedMessage());
                        }
                    } else if (object != null) {
                        firmwareRevisionString = object.getString("firmwareRevision");
                        firmwareFileSize = object.getString("firmwareFileSize");
                        // Only a result of 0 counts as up to date; any other value, whether the
                        // device is newer or older, leads to the update page.
                        int comparison = mDevice.getFirmwareString().compareToAnotherFirmwareString(firmwareRevisionString);
                        versionTextView.setText(getResources().getString(R.string.sb_pulse) + " " + firmwareRevisionString);
                        firmwareSizeTextView.setText(firmwareFileSize);

                        if (comparison == 0) {
                            String text = getResources().getString(R.string.DEVICE_SETTINGS_FIRMWARE_UPDATE_IS_UP_TO_DATE);
                            // The up-to-date string is a format pattern that receives the
                            // revision.
                            infoTextView.setText(String.format(text, firmwareRevisionString));
                            progressBar.setVisibility(View.GONE);
                        } else {
                            // The Handler uses the looper of the thread running the callback;
                            // isAdded is checked again because the fragment may leave within the
                            // one-second delay.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        viewFlipper.setDisplayedChild(1);
                                    }
                                }
                            }, 1000);

                            // If the record has no description rows, the list keeps no adapter and
                            // stays empty.
                            final List firmwareDescription = object.getList("firmwareDescriptionRows");
                            if (firmwareDescription != null) {
                                FirmwareFeatureAdapter frimwareFeatureAdapter = new FirmwareFeatureAdapter(getActivity(), firmwareDescription);
                                recyclerView.setAdapter(frimwareFeatureAdapter);
                            }
                        }
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
