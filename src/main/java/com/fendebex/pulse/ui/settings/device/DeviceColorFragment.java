/*
 * Lets the user pick a metronome light color for each of up to three accents on a connected
 * device, and switch those lights on or off. Two controls stay in step through the shared selected
 * index: the accent wheel (accentView) and a row of color buttons that show a ticked icon for the
 * current choice. Each pick is sent to the host activity through the listener. A pick from a
 * button touch is also stored in SharedPreferences and in the device's local Parse row. The master
 * switch sets discreet mode and sends the matching device command. While resumed, the fragment
 * listens on EventBus and tells the activity when its device disappears.
 */
package com.fendebex.pulse.ui.settings.device;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.fendebex.pulse.R;
import com.fendebex.pulse.data.model.pojos.RevisionString;
import com.fendebex.pulse.ui.common.interfaces.OnFragmentInteractionListener;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;
import com.fendebex.pulse.utilities.Utils;
import com.fendebex.pulse.utilities.analytics.SBAnalyticsUtils;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;
import com.fendebex.pulse.utilities.sbpulse.PulseDevice;
import com.fendebex.pulse.utilities.sbpulse.eventbus.DevicesEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DeviceColorFragment extends Fragment implements View.OnTouchListener {
    /**
     * Key under which newInstance stores the device parcelable and onCreate reads it back.
     */
    private static final String PULSE_DEVICE = "pulse";
    /**
     * Color buttons indexed by color position; onCreateView sizes this to 4 or 6.
     */
    TextView[] images;
    DeviceColorView accentView;
    /**
     * Unticked icons, indexed by button position and parallel to tickedDrawableIds.
     */
    int[] drawableIds = {R.drawable.ic_white_wheel, R.drawable.ic_green_wheel, R.drawable.ic_blue_wheel, R.drawable.ic_pink_wheel, R.drawable.ic_no_color_wheel, R.drawable.ic_azure_wheel};
    int[] tickedDrawableIds = {R.drawable.ic_white_wheel_tick, R.drawable.ic_green_wheel_tick, R.drawable.ic_blue_wheel_tick, R.drawable.ic_pink_wheel_tick, R.drawable.ic_no_color_wheel_tick, R.drawable.ic_azure_wheel_tick};
    private OnFragmentInteractionListener mListener;

    private PulseDevice mDevice;

    /**
     * Ticked button position, shared by the wheel listener, the touch handler and the Parse
     * callback.
     */
    private int selected = 0;
    /**
     * Stays null until the local query finds a row; onTouch skips the Parse writes while it is
     * null.
     */
    private ParseObject parseDevice;
    /**
     * Maps a button position to the color code that is sent and stored; the mapping is identity,
     * so position 3 sends code 3.
     */
    int[] colors = {0, 1, 2, 3, 4, 5};
    /**
     * Removed from parentView while the lights are off and re-added when they are switched on.
     */
    ViewGroup collapsibleView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DeviceColorFragment.
     */

    public static DeviceColorFragment newInstance(PulseDevice device) {
        // onCreateView dereferences mDevice without a check, so create the fragment here with a
        // non-null device.
        DeviceColorFragment fragment = new DeviceColorFragment();
        Bundle args = new Bundle();
        args.putParcelable(PULSE_DEVICE, device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDevice = getArguments().getParcelable(PULSE_DEVICE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The subscriber is sticky, so registering here delivers the latest DevicesEvent at once.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v;
        int numButtons;
        // Devices with floating-point BPM get six color buttons; others get four, and positions 4
        // and 5 have no view.
        if(mDevice.hasFloatingPointBPM() == true){
            v = inflater.inflate(R.layout.fragment_device_color_six_options, container, false);
            numButtons = 6;
        } else {
            v = inflater.inflate(R.layout.fragment_device_color, container, false);
            numButtons = 4;
        }

        images = new TextView[numButtons];

        accentView = (DeviceColorView) v.findViewById(R.id.topView);
        TextView textView = (TextView) v.findViewById(R.id.textView);
        final TextView descriptionView = (TextView) v.findViewById(R.id.descriptionView);
        Resources res = getResources();
        String text = res.getString(R.string.ONBOARDING_CUSTOMIZE_IT_LIGHTS);

        textView.setText(text);

        final String activeDesc = res.getString(R.string.DEVICE_SETTINGS_MENU_ITEM_FOOTER_LED_METRONOME_ON_OFF_ENABLED);
        final String nonActiveDesc = res.getString(R.string.DEVICE_SETTINGS_MENU_ITEM_FOOTER_LED_METRONOME_ON_OFF_DISABLED);

        accentView.setDrawableIds(new int[]{R.drawable.ic_white_wheel,
                R.drawable.ic_green_wheel, R.drawable.ic_blue_wheel, R.drawable.ic_pink_wheel, R.drawable.ic_no_color_wheel, R.drawable.ic_azure_wheel});
        // Code 6 is clamped to 5, the last index of the six-entry drawable arrays.
        int select = mDevice.getFirstColorCode();
        if(select == 6){
            select = 5;
        }
        accentView.setValue(0, select);
        // Read back from the wheel so that selected matches what the wheel actually holds.
        selected = accentView.getValue(0);

        images[0] = (TextView) v.findViewById(R.id.textViewWhite);
        images[1] = (TextView) v.findViewById(R.id.textViewGreen);
        images[2] = (TextView) v.findViewById(R.id.textViewBlue);
        images[3] = (TextView) v.findViewById(R.id.textViewPink);
        if(numButtons > 4){
            images[4] = (TextView) v.findViewById(R.id.textViewNoColor);
            images[5] = (TextView) v.findViewById(R.id.textViewAzure);
        }
        // On the four-button layout a stored value of 4 or 5 ticks nothing, because setDrawable
        // checks the bounds.
        setDrawable(selected);
        for (int i = 0; i < images.length; i++) {
            images[i].setOnTouchListener(this);
        }

        // Wheel picks swap the tick and send the color for the wheel's current accent, but write
        // nothing to preferences or Parse.
        accentView.setOnAccentSelectionListener((new DeviceColorView.AccentSelectionListener() {
            @Override
            public void onAccentSelection(int position) {
                int prevSelected = selected;
                selected = position;
                if (selected != prevSelected) {
                    setDrawable(selected);
                    resetDrawable(prevSelected);
                }

                // Sent even when the position is unchanged, so the device gets the color again.
                mListener.onRGBSent(mDevice.getAddress(), accentView.getSelected(), colors[position], mDevice.getHardwareRevisionString());

            }
        }));

        // Looks up the device's row in the local datastore by its address; the callback later
        // replaces the values set above.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("devices");
        query.fromLocalDatastore();

        query.whereEqualTo("uuid", mDevice.getAddress());

        // Final copy of the button count for use inside the callback.
        final int hackNumButtons = numButtons;

        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject pulseDevice, ParseException e) {
                if (e == null && pulseDevice != null) {
                    parseDevice = pulseDevice;

                    // Stored codes of 6 or more fall back to 0 here, unlike the first color code
                    // above, which maps 6 to 5.
                    int i1 = pulseDevice.getInt("colorCodeOne");
                    if(i1 >= 6){
                        i1 = 0;
                    }
                    int i2 = pulseDevice.getInt("colorCodeTwo");
                    if(i2 >= 6){
                        i2 = 0;
                    }
                    int i3 = pulseDevice.getInt("colorCodeThree");
                    if(i3 >= 6){
                        i3 = 0;
                    }
                    accentView.setValue(0, i1);
                    accentView.setValue(1, i2);
                    accentView.setValue(2, i3);

                    // Every button is unticked because the previous tick could be at any position.
                    for(int i = 0; i < hackNumButtons; i++){
                        resetDrawable(i);
                    }

                    selected = accentView.getValue(0);

                    setDrawable(selected);


                }
            }
        });

        TealSwitchCompat master = v.findViewById(R.id.switchView);

        collapsibleView = v.findViewById(R.id.mainView);
        final ViewGroup parentView = v.findViewById(R.id.parentView);

        // Discreet mode means lights off: the switch is unchecked, the wheel is disabled and the
        // color section is removed.
        if (mDevice.getDiscreetMode() == false) {
            master.setChecked(true);
        } else {
            master.setChecked(false);
            accentView.disable();
            descriptionView.setText(nonActiveDesc);
            parentView.removeView(collapsibleView);
        }

        // The CHANGING transition animates the parent's resize when the color section is added or
        // removed.
        LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        parentView.setLayoutTransition(transition);

        master.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    parentView.removeView(collapsibleView);
                    descriptionView.setText(nonActiveDesc);
                    accentView.disable();
                    SBAnalyticsUtils.INSTANCE.setUserLightSwitch("Disabled");
                } else {
                    // Re-inserted at index 1 to restore its place inside parentView.
                    parentView.addView(collapsibleView, 1);
                    descriptionView.setText(activeDesc);
                    accentView.enable();
                    SBAnalyticsUtils.INSTANCE.setUserLightSwitch("Enabled");
                }

                boolean discreet = !isChecked;
                mDevice.setDiscreetMode(discreet);
                RevisionString firmwareRevision = new RevisionString("1.0.16");

                // Firmware older than 1.0.16 gets only the discreet flag. Newer firmware gets a
                // modality code that combines light and vibration: discreet and vibrating gives 1,
                // discreet only 3, vibrating only 0, neither 2.
                if (mDevice.getFirmwareString().compareTo(firmwareRevision) < 0) {
                    mListener.onDiscreetModeSet(mDevice.getAddress(), !isChecked);
                } else if (discreet && mDevice.isVibrating()) {
                    mListener.onModalitySet(mDevice.getAddress(), 1);
                } else if (discreet && !mDevice.isVibrating()) {
                    mListener.onModalitySet(mDevice.getAddress(), 3);
                } else if (!discreet && mDevice.isVibrating()) {
                    mListener.onModalitySet(mDevice.getAddress(), 0);
                } else if (!discreet && !mDevice.isVibrating()) {
                    mListener.onModalitySet(mDevice.getAddress(), 2);
                }
                // Persists the updated discreet flag after the command is sent.
                ParseUtilities.INSTANCE.saveDeviceLocally(mDevice);
            }
        });

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener; on a failed cast, the activity is
            // passed to Utils.throwClassCastException.
            mListener = (OnFragmentInteractionListener) getActivity();
        } catch (ClassCastException e) {
            Utils.throwClassCastException(getActivity(), "must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference once the fragment is detached.
        mListener = null;
    }


    /**
     * Positions past the button count are ignored, for example 5 on the four-button layout.
     */
    void setDrawable(int pos) {
        if (pos < images.length)
            images[pos].setCompoundDrawablesWithIntrinsicBounds(0, tickedDrawableIds[pos], 0, 0);
    }

    void resetDrawable(int pos) {
        if (pos < images.length)
            images[pos].setCompoundDrawablesWithIntrinsicBounds(0, drawableIds[pos], 0, 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Only ACTION_DOWN changes the selection; other touch actions return false.
        if (action == MotionEvent.ACTION_DOWN) {
            int prevSelected = selected;
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The touched view is matched by id; if nothing matches, selected keeps its old value.
            for (int i = 0; i < images.length; i++) {
                if (images[i].getId() == v.getId()) {
                    selected = i;
                }
            }
            if (selected != prevSelected) {
                setDrawable(selected);
                resetDrawable(prevSelected);
                accentView.setValue(selected);
            }

            // The wheel's current accent decides the storage slot. For example, accent 1 with
            // position 2 writes colorCodeTwo = 2 and metronome_light_accent_1 = 2. Other accent
            // values send the color but store nothing.
            int accentSel = accentView.getSelected();
            mListener.onRGBSent(mDevice.getAddress(), accentSel, colors[selected], mDevice.getHardwareRevisionString());

            switch (accentSel) {
                case 0:
                    if (parseDevice != null) parseDevice.put("colorCodeOne", colors[selected]);
                    editor.putInt("metronome_light_accent_0", colors[selected]);
                    break;
                case 1:
                    if (parseDevice != null) parseDevice.put("colorCodeTwo", colors[selected]);
                    editor.putInt("metronome_light_accent_1", colors[selected]);
                    break;
                case 2:
                    if (parseDevice != null) parseDevice.put("colorCodeThree", colors[selected]);
                    editor.putInt("metronome_light_accent_2", colors[selected]);
                    break;
            }
            // apply writes the preference asynchronously.
            editor.apply();
            SBAnalyticsUtils.INSTANCE.setUserLight(accentSel, colors[selected]);

            // Pins the change to the local datastore only when the query found a row.
            if (parseDevice != null) parseDevice.pinInBackground();
            return true;
        }

        return false;
    }

    @Subscribe(sticky = true)
    public void onEvent(DevicesEvent devices) {
        // A device missing from the event's map makes the fragment call onFragmentInteraction(0)
        // on the UI thread, since the event may arrive on another thread.
        if (devices.devices.get(mDevice.getAddress()) == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.onFragmentInteraction(0);
                }
            });
        }
    }
}
