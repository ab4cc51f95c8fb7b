/*
 * Shows an animated instruction image, with firmware-specific description and instruction texts,
 * during a firmware step for one Pulse device. The device and from-settings flag come through the
 * argument bundle built by newInstance. onCreateView loads the image from a fixed path in external
 * storage, then queries FirmwareGetter and fills the labels and action-bar title from the returned
 * row. The done button either moves onboarding on to the play/pause setup step or, when opened
 * from settings, just closes the activity.
 */
package com.fendebex.pulse.ui.fota;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.parse.ParseObject;
import com.fendebex.commons.util.SbLog;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.onboarding.OnboardingActivity;
import com.fendebex.pulse.utilities.sbpulse.PulseDevice;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DeviceFirmwareGifFragment extends Fragment {
    /**
     * Same bundle key as the check fragment uses for the device.
     */
    private static final String PULSE_DEVICE = "pulse";

    TextView descriptionTextView;

    TextView instructionTextView;

    GifImageView gifImageView;

    Button doneButton;

    String descriptionText;
    String instructionText;

    boolean fromSettings;

    /**
     * onCreateView reads its hardware revision without a null check, so the fragment needs a
     * device in its arguments.
     */
    private PulseDevice mDevice;
    String firmwareVersion;


    public static DeviceFirmwareGifFragment newInstance(PulseDevice device, boolean fromSettings) {
        DeviceFirmwareGifFragment fragment = new DeviceFirmwareGifFragment();
        Bundle args = new Bundle();
        args.putParcelable(PULSE_DEVICE, device);
        args.putBoolean("FROM_SETTINGS", fromSettings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            mDevice = getArguments().getParcelable(PULSE_DEVICE);
            fromSettings = getArguments().getBoolean("FROM_SETTINGS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_firmware_gif, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");

        descriptionTextView = rootView.findViewById(R.id.descriptionTextView);

        instructionTextView = rootView.findViewById(R.id.instructionTextView);

        gifImageView = rootView.findViewById(R.id.gifImageView);

        doneButton = rootView.findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside settings the onboarding flow continues instead of closing.
                if(!fromSettings) {
                    Intent intent = new Intent(getActivity(), OnboardingActivity.class);
                    // With CLEAR_TOP, an OnboardingActivity already in the task is brought forward
                    // and the activities above it are finished, instead of another instance being
                    // stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction("com.fendebex.pulse.ACTION_SETUP_PLAY_PAUSE");
                    intent.putExtra("com.fendebex.pulse.DEVICES", mDevice);
                    // The flag is taken from the host activity's intent, defaulting to false, not
                    // from this fragment's fromSettings field.
                    intent.putExtra("from_settings", getActivity().getIntent().getBooleanExtra("from_settings", false));
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    // Opened from settings, the flow ends here and the user returns to the
                    // previous screen.
                    getActivity().finish();
                }
            }
        });

        try {
            // A fixed file, "Fendebex/firmware.gif" under the external storage root.
            InputStream stream = new FileInputStream(Environment.getExternalStorageDirectory().toString() + "/Fendebex/firmware.gif");
            // The buffer is sized from available() and filled by one read call.
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            gifImageView.setFramesDisplayDuration(10);

            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();

        } catch (IOException e) {
            // A missing or unreadable file is logged, the image stays empty, and the rest of the
            // screen still loads.
            SbLog.logToCloud(e);
        }

        List<String> newNames = new ArrayList<>();
        newNames.add(mDevice.getHardwareRevisionString().toString());

        FirmwareGetter firmwareQuery = new FirmwareGetter();

        firmwareQuery.setQueryListener(new FirmwareGetter.FirmwareQueryListener() {
            @Override
            public void onFirmwareQueried(ParseObject theFirmware, int comparison) {
                // A null row, sent when nothing newer matched or there was no device, leaves the
                // labels as inflated.
                if (DeviceFirmwareGifFragment.this.isAdded() && theFirmware != null) {

                    firmwareVersion = theFirmware.getString("firmwareRevision");

                    descriptionText = theFirmware.getString("descriptionText");
                    instructionText = theFirmware.getString("instructionText");
                    //set labels
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(instructionText);

                    descriptionTextView.setText(descriptionText);

                    instructionTextView.setText(instructionText);
                }
            }

            @Override
            public void onInternetError() {
                // Connection errors change nothing on screen.
                if (DeviceFirmwareGifFragment.this.isAdded()) {
                }
            }
        });

        firmwareQuery.query(mDevice);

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

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        // Ends the animation started in onCreateView, since its view is going away.
        gifImageView.stopAnimation();
    }
}
