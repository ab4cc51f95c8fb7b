/*
 * Shows whether a newer firmware exists for one Pulse device and, if so, its version, size and
 * description rows. The device and a from-settings flag arrive through the argument bundle built
 * by newInstance and are read back in onCreate. onCreateView binds the views and starts a
 * FirmwareGetter query whose listener fills in the result. A comparison of 0 shows an up-to-date
 * message, -1 a revision-not-found message, and any other value the update details, which are
 * flipped into view after one second. A connection error shows a no-internet message, and the done
 * button hands the device on to OnboardingActivity and closes the current activity.
 */
package com.fendebex.pulse.ui.fota;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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

import com.parse.ParseObject;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.appupdate.UpdateFeatureAdapter;
import com.fendebex.pulse.ui.onboarding.OnboardingActivity;
import com.fendebex.pulse.utilities.sbpulse.PulseDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceFirmwareCheckFragment extends Fragment {
    /**
     * Bundle key shared by newInstance and onCreate for the parcelable device.
     */
    private static final String PULSE_DEVICE = "pulse";

    ViewFlipper viewFlipper;

    TextView infoTextView;
    TextView versionTextView;
    TextView firmwareSizeTextView;

    ProgressBar progressBar;

    RecyclerView recyclerView;

    Button doneButton;

    /**
     * Null when the fragment was created without arguments; FirmwareGetter then answers -1 at once
     * and the up-to-date text gets an empty version.
     */
    @Nullable private PulseDevice deviceToUpgrade;
    /**
     * Set only on the update-available path, from the chosen firmware row, or to empty strings
     * when that row is null.
     */
    @Nullable String firmwareRevisionString;
    @Nullable String firmwareFileSize;

    /**
     * Passed on unchanged to OnboardingActivity under "from_settings" so the next screen knows
     * where the flow started.
     */
    boolean fromSettings;

    /**
     * Creating the fragment through this factory puts the device and flag in the arguments, which
     * survive fragment recreation and are read back in onCreate.
     */
    public static DeviceFirmwareCheckFragment newInstance(PulseDevice device, boolean fromSettings) {
        DeviceFirmwareCheckFragment fragment = new DeviceFirmwareCheckFragment();
        Bundle args = new Bundle();
        args.putParcelable(PULSE_DEVICE, device);
        args.putBoolean("FROM_SETTINGS", fromSettings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields keep their defaults: a null device and false.
        if (getArguments() != null) {
            deviceToUpgrade = getArguments().getParcelable(PULSE_DEVICE);
            fromSettings = getArguments().getBoolean("FROM_SETTINGS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_firmware_check, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.DEVICE_SETTINGS_FIRMWARE_UPDATE_NAVTITLE));

        doneButton = rootView.findViewById(R.id.doneButton);
        // Moves on with the keep-close action, carrying the device and origin flag, then finishes
        // this activity so that back does not return to the check screen.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),OnboardingActivity.class);
                intent.setAction("com.fendebex.pulse.ACTION_SETUP_FIRMWARE_KEEP_CLOSE");
                intent.putExtra("from_settings", fromSettings);
                intent.putExtra("com.fendebex.pulse.DEVICES", deviceToUpgrade);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                getActivity().finish();
            }
        });

        viewFlipper = rootView.findViewById(R.id.viewFlipper);
        // Only the delayed runnable below changes the displayed child, to index 1 once an update
        // is found.
        viewFlipper.setAutoStart(false);
        infoTextView = rootView.findViewById(R.id.infoTextView);
        progressBar = rootView.findViewById(R.id.progressBar);
        versionTextView = rootView.findViewById(R.id.versionTextView);
        firmwareSizeTextView = rootView.findViewById(R.id.sizeTextView);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        FirmwareGetter firmwareGetter = new FirmwareGetter();
        firmwareGetter.setQueryListener(new FirmwareGetter.FirmwareQueryListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onFirmwareQueried(@Nullable ParseObject theFirmware, int firmwareComparisonResult) {
                // The answer arrives asynchronously, so the fragment may already be detached, and
                // getResources() throws on a detached fragment.
                if(DeviceFirmwareCheckFragment.this.isAdded()) {
                    if (firmwareComparisonResult == 0) { //firmware up to date, show info
                        // The device's own firmware string is placed between the two resource
                        // parts, or nothing when there is no device.
                        String infoString = getResources().getString(R.string.DEVICE_SETTINGS_FIRMWARE_UPDATE_IS_UP_TO_DATE_PART_1)
                                + (deviceToUpgrade != null ? deviceToUpgrade.getFirmwareString() : "")
                                + getResources().getString(R.string.DEVICE_SETTINGS_FIRMWARE_UPDATE_IS_UP_TO_DATE_PART_2);
                        infoTextView.setText(infoString);
                        progressBar.setVisibility(View.GONE);
                    } else if(firmwareComparisonResult == -1) {
                        // FirmwareGetter sends -1 when it was given no device.
                        infoTextView.setText(getResources().getString(R.string.BLUETOOTH_ERROR_DIS_FIRMWARE_REVISION_NOT_FOUND_MESSAGE_PART_1));
                        progressBar.setVisibility(View.GONE);
                    } else { //firmware update available
                        //update info on the view
                        firmwareRevisionString = theFirmware != null ? theFirmware.getString("firmwareRevision") : "";
                        firmwareFileSize = theFirmware != null ? theFirmware.getString("firmwareFileSize") : "";

                        versionTextView.setText(getResources().getString(R.string.FENDEBEX_PULSE) + " " + firmwareRevisionString);
                        firmwareSizeTextView.setText(firmwareFileSize);

                        // The handler uses the looper of the thread running this callback; the
                        // flip waits 1000 ms and checks isAdded again because the fragment may
                        // leave in that window.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if(DeviceFirmwareCheckFragment.this.isAdded()) {
                                    viewFlipper.setDisplayedChild(1);
                                }
                            }
                        }, 1000);

                        //update the adapter with new information
                        List<String> items;
                        //clear the recycler view if there is no firmware object
                        if (theFirmware != null) {
                            // ParseObject.getList returns null when the field is absent, and the
                            // adapter is then left as it was.
                            items = theFirmware.getList("firmwareDescriptionRows");
                        } else {
                            // An empty list gives an adapter with no rows, which clears any
                            // earlier contents.
                            items = new ArrayList<>();
                        }
                        if (items != null) {
                            UpdateFeatureAdapter adapter = new UpdateFeatureAdapter(getActivity(), items, false, null);
                            recyclerView.setAdapter(adapter);
                        }
                    }
                }
            }

            @Override
            public void onInternetError() {
                // Reached for Parse code 100 and for any error code other than 101.
                if (DeviceFirmwareCheckFragment.this.isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    infoTextView.setText(getResources().getString(R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET));
                }
            }
        });

        // Runs on every onCreateView, so a recreated view queries again.
        firmwareGetter.query(deviceToUpgrade);

        return rootView;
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
