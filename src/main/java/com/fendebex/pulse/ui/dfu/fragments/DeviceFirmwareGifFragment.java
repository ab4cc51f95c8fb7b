/*
 * Shows a firmware-update instruction screen for one device: an animated GIF read from external
 * storage, plus description and instruction texts taken from the Parse firmware entry queried for
 * that device. newInstance packs the device and a from-settings flag into the arguments, onCreate
 * unpacks them, and onCreateView builds the views, loads the GIF and starts the query whose
 * listener fills the texts and the action bar title. The Done button either sends the device back
 * into onboarding or, when opened from settings, just closes the activity. onDestroyView stops the
 * animation that onCreateView started.
 */
package com.fendebex.pulse.ui.dfu.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.felipecsl.gifimageview.library.GifImageView;
import com.parse.ParseObject;
import com.fendebex.commons.util.SbLog;
import com.fendebex.devices.SbDevice;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.onboarding.OnboardingActivity;
import com.fendebex.pulse.utilities.FirmwareDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DeviceFirmwareGifFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the device and onCreate reads it back; both must
     * use the same key.
     */
    private static final String PULSE_DEVICE = "pulse";
    /**
     * Read from the FROM_SETTINGS argument; decides whether Done returns to onboarding or only
     * finishes the current activity.
     */
    boolean fromSettings;
    /**
     * These three stay null until the firmware query listener receives a non-null entry.
     */
    String firmwareVersion;
    String descriptionText;
    String instructionText;
    TextView descriptionTextView;
    TextView instructionTextView;
    GifImageView gifImageView;
    Button doneButton;
    /**
     * Read from the arguments in onCreate; onCreateView dereferences it, so the fragment has to be
     * created through newInstance with a non-null device.
     */
    private SbDevice mDevice;

    public DeviceFirmwareGifFragment() {
    }

    /**
     * Arguments survive fragment recreation, so onCreate can read the device and flag again after
     * the system rebuilds the fragment.
     */
    public static DeviceFirmwareGifFragment newInstance(SbDevice device, boolean fromSettings) {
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
            // API 33 (TIRAMISU) added the typed getParcelable overload; older releases only offer
            // the untyped one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mDevice = (SbDevice) getArguments().getParcelable(PULSE_DEVICE, SbDevice.class);
            } else {
                mDevice = getArguments().getParcelable(PULSE_DEVICE);
            }
            fromSettings = getArguments().getBoolean("FROM_SETTINGS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_firmware_gif, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("");

        descriptionTextView = (TextView) rootView.findViewById(R.id.descriptionTextView);
        instructionTextView = (TextView) rootView.findViewById(R.id.instructionTextView);
        gifImageView = (GifImageView)rootView.findViewById(R.id.gifImageView);
        doneButton = rootView.findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK together with CLEAR_TOP brings OnboardingActivity to the top with the
                // play/pause setup action, the device, and the host activity's own from_settings
                // extra passed along.
                if (!fromSettings) {
                    Intent onboardingIntent = new Intent(getActivity(), OnboardingActivity.class);
                    onboardingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    onboardingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    onboardingIntent.setAction("com.fendebex.pulse.ACTION_SETUP_PLAY_PAUSE");
                    onboardingIntent.putExtra("com.fendebex.pulse.DEVICES", mDevice);
                    onboardingIntent.putExtra("from_settings", getActivity().getIntent().getBooleanExtra("from_settings", false));
                    startActivity(onboardingIntent);
                } else {
                    getActivity().finish();
                }
            }
        });
        // The GIF comes from a fixed path under external storage; if it is missing or unreadable,
        // the IOException is logged and the screen stays up without animation.
        try {
            File file = new File(Environment.getExternalStorageDirectory().toString() + "/Fendebex/firmware.gif");
            InputStream is = new FileInputStream(file);
            // Read the entire file into a byte array
            byte[] bytes = new byte[is.available()];
            is.read(bytes);
            is.close();
            gifImageView.setFramesDisplayDuration(10);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            SbLog.logToCloud(e);
        }
        ArrayList<String> devices = new ArrayList<String>();
        String currentDevice = mDevice.getHardwareRevision().toString();
        devices.add(currentDevice);
        FirmwareDownloader downloader = new FirmwareDownloader();

        // Show the texts of the queried firmware entry
        downloader.setQueryListener(new FirmwareDownloader.FirmwareQueryListener() {
            @Override
            public void onFirmwareQueried(ParseObject firmwareObject, int numberOfFound) {
                // isAdded keeps the listener from touching the activity or views once the fragment
                // is detached; a null entry leaves the layout's texts and the empty title in
                // place.
                if (isAdded() && firmwareObject != null) {
                    firmwareVersion = firmwareObject.getString("firmwareRevision");
                    descriptionText = firmwareObject.getString("descriptionText");
                    instructionText = firmwareObject.getString("instructionText");
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(instructionText);
                    descriptionTextView.setText(descriptionText);
                    instructionTextView.setText(instructionText);
                }
            }

            @Override
            public void onInternetError(Exception e) {
                SbLog.log(e);
            }
        });

        // Starts the lookup for this device; texts appear only when the listener above is called
        // back.
        downloader.query(mDevice);

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the animation started in onCreateView so it does not keep running after the view
        // is torn down.
        gifImageView.stopAnimation();
    }
}
