/*
 * Runs the onboarding customize step. It reads the device from its arguments, fills a RecyclerView
 * with the toggle adapter using a string array of labels, and serves as that adapter's listener.
 * Each toggle callback updates shared preferences or the device object and is passed on to the
 * host activity, which is cast to OnboardingCustomizeItListener when attached and again on resume.
 * The next button restarts OnboardingActivity with the setup-complete action and carries the
 * device as it stands at the moment of the click.
 */
package com.fendebex.pulse.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendebex.commons.util.SharedPreferencesUtils;
import com.fendebex.devices.SbDevice;
import com.fendebex.devices.constants.SbDeviceModality;
import com.fendebex.pulse.R;
import com.fendebex.pulse.utilities.datastore.ParseSbDeviceUtilities;

/**
 * In the last step of the onboarding workflow, the user can shortly preselect some settings.
 * Activities containing this fragment MUST implement the
 * {@link OnboardingCustomizeItListener} interface
 * to handle interaction events.
 * Use the {@link OnboardingCustomizeItFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OnboardingCustomizeItFragment extends Fragment implements OnboardingCustomizeItAdapter.OnboardingCustomizeItAdapterListener{
    /**
     * Argument key under which newInstance stores the device and onCreate reads it back.
     */
    private static final String PULSE_DEVICE = "pulse_device";
    /**
     * The host activity. It is set in onAttach and onResume and cleared in onDetach.
     */
    private OnboardingCustomizeItListener mListener;
    private Button nextButton;
    /**
     * Comes from the arguments. onDiscreetMode does nothing while it is null.
     */
    private SbDevice device;
    private RecyclerView recyclerView;
    private OnboardingCustomizeItAdapter adapter;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment OnboardingCustomizeItFragment.
     */
    public static OnboardingCustomizeItFragment newInstance(SbDevice device) {
        OnboardingCustomizeItFragment fragment = new OnboardingCustomizeItFragment();
        Bundle args = new Bundle();
        // Stored as a Parcelable argument so that a fragment recreated by the framework can read
        // it again in onCreate.
        args.putParcelable(PULSE_DEVICE, device);
        fragment.setArguments(args);
        return fragment;
    }

    public OnboardingCustomizeItFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used without a null check, so the fragment must be created through
        // newInstance.
        device = getArguments().getParcelable(PULSE_DEVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The action bar calls below cast the host to AppCompatActivity and expect it to have a
        // support action bar.
        View view = inflater.inflate(R.layout.fragment_onboarding_customize_it, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().
                getString(R.string.ONBOARDING_CUSTOMIZE_IT_TOP_TITLE));
        nextButton = (Button) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), OnboardingActivity.class);
                // NEW_TASK together with CLEAR_TOP restarts OnboardingActivity, removing the
                // activities above it in the task, and the action names the next screen.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setAction("com.fendebex.pulse.ACTION_SETUP_COMPLETE");
                // Passes the device on, with any visual setting changed here.
                i.putExtra("com.fendebex.pulse.DEVICES", device);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        });
        recyclerView  = (RecyclerView) view.findViewById(R.id.recycleView);
        // The row count depends only on the label array, so the list size does not change after
        // setup.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        // The length of this array decides how many rows the adapter shows.
        String[] labels = getResources().getStringArray(R.array.ONBOARDING_CUSTOMIZE_IT_LABELS);
        // Passes this fragment as the listener, which meets the adapter's need to cast it to
        // Fragment for preferences.
        adapter = new OnboardingCustomizeItAdapter(this, labels);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cast again on resume so callbacks reach the current activity.
        mListener = (OnboardingCustomizeItListener) getActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement OnboardingCustomizeItListener.
        mListener = (OnboardingCustomizeItListener) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to the activity.
        mListener = null;
    }

    @Override
    public void onDiscreetMode(Boolean discreetOn) {
        if(device != null) {
            // Discreet mode on means the visual output is turned off on the device object.
            device.setVisualEnabled(!discreetOn);
            // Devices that support the metronome modality report their modality, which now
            // reflects the visual change. Other devices report the discreet flag and are saved
            // locally.
            if(device.getSupportsMetronomeModality()){
                mListener.onModalitySet(device.getMacAddress(), device.getMetronomeModality());
            } else {
                mListener.onDiscreetModeSet(device.getMacAddress(), discreetOn);
                ParseSbDeviceUtilities.INSTANCE.saveDeviceLocally(device);
            }
        }

    }

    @Override
    public void onMute(Boolean mute) {
        // Written under the same key the adapter reads when it binds row 0, so a rebind shows the
        // new value.
        SharedPreferencesUtils.setBoolean(getContext(), "metronome_mute", mute);
        mListener.onMuteSet(mute);
    }

    @Override
    public void onInteractionLock(Boolean interactionLock) {
        // The single switch value is sent as both the locked and the interactionEnabled argument.
        // This needs device to be non-null.
        mListener.onInteractionLock(device.getMacAddress(), interactionLock, interactionLock);
    }

    /**
     * Must be implemented by the host activity. It receives the device's MAC address with each
     * device-level setting.
     */
    public interface OnboardingCustomizeItListener {
        void onDiscreetModeSet(String macAddress, boolean discreetModeOn);
        void onModalitySet(String macAddress, SbDeviceModality deviceModality);
        void onMuteSet(boolean muteSounds);
        void onInteractionLock(String macAddress, boolean locked, boolean interactionEnabled);
    }
}
