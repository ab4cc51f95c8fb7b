/*
 * Shows a live BPM readout while the user turns the device's wheel, as one step of device setup.
 * While resumed, the fragment listens for BPM_RECEIVED broadcasts. Each new value is written to
 * the screen, and the arrow that matches the direction of change lights for 100 ms. The first
 * broadcast also flips the view from the instruction page to the readout page. The Next button and
 * the Skip menu item both open SetupActivity's three-taps step, carrying the device passed to
 * newInstance.
 */
package com.fendebex.pulse.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fendebex.pulse.R;
import com.fendebex.pulse.activities.SetupActivity;
import com.fendebex.pulse.bluetooth.PulseDevice;

/**
 * Needs to be created through newInstance, because onCreate reads the device from the arguments
 * without a null check.
 */
public class DeviceSetupWheelFragment extends Fragment {

    Handler handler;

    int activeColor;
    int inactiveColor;

    /**
     * Starts at 120, the same default used when a broadcast has no value, so a first reading of
     * 120 lights no arrow but still flips the page.
     */
    int bpm = 120;
    ImageView leftArrow;
    ImageView rightArrow;
    TextView bpmView;

    ViewFlipper viewFlipper;

    Button nextButton;

    /**
     * The device being set up; it is only passed on to the next setup step.
     */
    PulseDevice device;

    public static DeviceSetupWheelFragment newInstance(PulseDevice device) {
        DeviceSetupWheelFragment fragment = new DeviceSetupWheelFragment();
        Bundle args = new Bundle();
        args.putParcelable("DEVICE", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.device = getArguments().getParcelable("DEVICE");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_device_setup_wheel, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.DEVICE_SETUP_NAVTITLE_WHEEL));

        activeColor = getResources().getColor(R.color.SBPrimaryColorLight);
        inactiveColor = getResources().getColor(R.color.SBInactiveColorLight);

        leftArrow = (ImageView) v.findViewById(R.id.leftArrowView);
        rightArrow = (ImageView) v.findViewById(R.id.rightArrowView);
        bpmView = (TextView) v.findViewById(R.id.bpmValueView);

        // Both arrows start dimmed and only light briefly when the BPM changes.
        leftArrow.setColorFilter(inactiveColor);
        rightArrow.setColorFilter(inactiveColor);

        // Created on the main thread in onCreateView; it runs the delayed reset that dims the
        // arrows again.
        handler = new Handler();

        viewFlipper = (ViewFlipper) v.findViewById(R.id.viewFlipper);

        nextButton = (Button) v.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToNext();
                    }
                });

        // allows overflow menu to be displayed
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();



        // Registered here and unregistered in onPause, so readings are only handled while the
        // fragment is in the foreground.
        getActivity().registerReceiver(bReceiver, makeIntentFilter());

    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(bReceiver);
    }

    private final BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if("com.fendebex.pulse.BPM_RECEIVED".equals(action)) {
                int temp = intent.getIntExtra("com.fendebex.pulse.BPM_CHANGE", 120);

                if (temp != bpm) {
                    // Drops a pending dim so that, during a fast series of changes, the current
                    // arrow stays lit for a full 100 ms after the latest change.
                    handler.removeCallbacksAndMessages(null);

                    // For example, bpm 120 and a reading of 124 lights the right arrow, while 118
                    // lights the left; equal values never reach here.
                    if (temp > bpm) {
                        rightArrow.setColorFilter(activeColor);
                        leftArrow.setColorFilter(inactiveColor);
                    } else if (temp < bpm) {
                        leftArrow.setColorFilter(activeColor);
                        rightArrow.setColorFilter(inactiveColor);

                    }
                    bpm = temp;
                    bpmView.setText(String.valueOf(bpm));
                    // After 100 ms both arrows go back to the inactive color.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rightArrow.setColorFilter(inactiveColor);
                            leftArrow.setColorFilter(inactiveColor);
                        }
                    }, 100);
                }
                // Runs for every broadcast, changed or not, but only moves off the first page
                // once.
                if (viewFlipper.getDisplayedChild() == 0) {
                    viewFlipper.setDisplayedChild(1);
                }
            }
        }
    };

    private static IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fendebex.pulse.BPM_RECEIVED");
        return intentFilter;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the skip action, which setHasOptionsMenu in onCreateView allows to appear.
        inflater.inflate(R.menu.menu_skip, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Skip takes the same path as Next; the super result is still returned, so other handlers
        // see the item.
        if (item.getItemId() == R.id.skipAction) {
            goToNext();
        }
        return super.onOptionsItemSelected(item);
    }

    private void goToNext() {
        Intent intent = new Intent(getActivity(), SetupActivity.class);
        // NEW_TASK with CLEAR_TOP brings an existing SetupActivity forward and removes the
        // activities above it, so that activity handles the three-taps action.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("com.fendebex.pulse.ACTION_SETUP_THREE_TAPS");
        intent.putExtra("com.fendebex.pulse.DEVICES", device);

        // Forwards the host activity's from_settings flag, defaulting to false, so the next step
        // knows how setup was entered.
        intent.putExtra("from_settings", getActivity().getIntent().getBooleanExtra("from_settings", false));

        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
