/*
 * Shows nine haptic waveform options in a 3x3 grid and lets the user assign one to each of the
 * three accent slots of a DeviceHapticsView. On creation it reads the device's record from the
 * Parse local datastore and turns its waveform_0..2 codes back into option indices, which drive
 * both the highlighted option and the accent view. A touch on an option updates the highlight, the
 * accent view, the waveforms array and the host listener, then stores the option's code in the
 * Parse field for the current accent slot. While resumed, it listens for sticky DevicesEvents and
 * asks the host to navigate away once this device is no longer listed.
 */
package com.fendebex.pulse.fragments;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.fendebex.pulse.R;
import com.fendebex.pulse.bluetooth.PulseDevice;
import com.fendebex.pulse.eventbus.DevicesEvent;
import com.fendebex.pulse.interfaces.OnFragmentInteractionListener;
import com.fendebex.pulse.views.DeviceHapticsView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import no.nordicsemi.puckcentral.bluetooth.gatt.GattManager;

public class DeviceHapticsFragment extends Fragment implements View.OnTouchListener {
    /**
     * Bundle key shared by newInstance and onCreate for the PulseDevice argument.
     */
    private static final String PULSE_DEVICE= "pulse";

    private OnFragmentInteractionListener mListener;
    /**
     * Maps a waveform code from GattManager.waveformCodes back to its position, which is also the
     * option index in the grid.
     */
    HashMap<Integer, Integer> waveformMap;
    TextView[] options;
    private int color;
    /**
     * Option index chosen for each accent slot; position n pairs with accent slot n and with the
     * Parse field waveform_n.
     */
    int[] waveforms;
    /**
     * Codes indexed by option; onTouch stores waveCodes[selected] in Parse, the reverse of
     * waveformMap.
     */
    int[] waveCodes;
    DeviceHapticsView accentView;

    private PulseDevice mDevice;
    ParseObject parseDevice;

    /**
     * The three drawable arrays share one order: entry i in each belongs to option i, so each
     * needs exactly nine entries to match options.
     */
    int[] drawableIds = {
            R.drawable.ic_haptic_one,
            R.drawable.ic_haptic_two,
            R.drawable.ic_haptic_three,
            R.drawable.ic_haptic_four,
            R.drawable.ic_haptic_five,
            R.drawable.ic_haptic_six,
            R.drawable.ic_haptic_seven,
            R.drawable.ic_haptic_eight,
            R.drawable.ic_haptic_nine
    };

    int[] tickedDrawableIds = {
            R.drawable.ic_haptic_one_sel,
            R.drawable.ic_haptic_two_sel,
            R.drawable.ic_haptic_three_sel,
            R.drawable.ic_haptic_four_sel,
            R.drawable.ic_haptic_five_sel,
            R.drawable.ic_haptic_six_sel,
            R.drawable.ic_haptic_seven_sel,
            R.drawable.ic_haptic_eight_sel,
            R.drawable.ic_haptic_nine_sel
    };

    int[] drawableTopIds = {
            R.drawable.ic_haptic_top_one,
            R.drawable.ic_haptic_top_two,
            R.drawable.ic_haptic_top_three,
            R.drawable.ic_haptic_top_four,
            R.drawable.ic_haptic_top_five,
            R.drawable.ic_haptic_top_six,
            R.drawable.ic_haptic_top_seven,
            R.drawable.ic_haptic_top_eight,
            R.drawable.ic_haptic_top_nine
    };

    LayerDrawable[] layerDrawables;
    LayerDrawable[] tickedLayerDrawables;

    /**
     * Index of the option currently drawn with its ticked icon, in the range 0 to 8.
     */
    private int selected;

    /**
     * Arrays are sized here: nine grid options and three accent slots.
     */
    public DeviceHapticsFragment() {
        // Required empty public constructor
        waveformMap = new HashMap<>();
        options = new TextView[9];
        waveforms = new int[3];
        layerDrawables = new LayerDrawable[9];
        tickedLayerDrawables = new LayerDrawable[9];
        selected = 0;
    }

    public static DeviceHapticsFragment newInstance(PulseDevice device) {
        DeviceHapticsFragment fragment = new DeviceHapticsFragment();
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

        waveCodes = GattManager.waveformCodes;

        /**
         * Mapping integer values to specific waveforms
         */
        for (int i = 0; i < waveCodes.length; i++) {
            // Each code is keyed to its position, so a code at position 4 of waveCodes maps back
            // to option 4; if a code appeared twice, the later position would win.
            waveformMap.put(new Integer(waveCodes[i]), new Integer(i));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_haptic, container, false);
        // mListener is set in onAttach, which runs before onCreateView, so it is non-null here.
        mListener.onDrawerToggleEnable(false);

        int[] arr = {R.attr.haptic_back};
        // Reads the theme's haptic_back color, used below as the background layer behind every
        // option icon.
        TypedArray ta = getContext().obtainStyledAttributes(arr);
        color = ta.getColor(0, 0);
        ta.recycle();

        accentView = (DeviceHapticsView) view.findViewById(R.id.topView);

        LinearLayout[] rows = {
                (LinearLayout) view.findViewById(R.id.row1),
                (LinearLayout) view.findViewById(R.id.row2),
                (LinearLayout) view.findViewById(R.id.row3)
        };

        // k advances by three per row, so row 0 fills options 0-2, row 1 fills 3-5 and row 2 fills
        // 6-8.
        for (int i = 0, k = 0; i < rows.length; i++, k += 3) {
            options[k] = (TextView) rows[i].findViewById(R.id.option1);
            options[k + 1] = (TextView) rows[i].findViewById(R.id.option2);
            options[k + 2] = (TextView) rows[i].findViewById(R.id.option3);
        }

        accentView.setDrawableIds(drawableTopIds);
        // Starting highlight before the stored record is loaded; the Parse callback below
        // overwrites it.
        selected = accentView.getValue(0);

        for (int i = 0; i < options.length; i++) {

            Drawable d = ContextCompat.getDrawable(getContext(), drawableIds[i]);
            Drawable dc = ContextCompat.getDrawable(getContext(), tickedDrawableIds[i]);

            // One colored shape serves as the bottom layer for both the plain and ticked versions
            // of this option.
            ShapeDrawable sd = new ShapeDrawable();
            sd.getPaint().setColor(color);

            Drawable[] drawables = {sd, d};
            Drawable[] drawableticked = {sd, dc};

            layerDrawables[i]       = new LayerDrawable(drawables);
            tickedLayerDrawables[i] = new LayerDrawable(drawableticked);

            resetDrawable(i);

            options[i].setOnTouchListener(this);
            // The tag holds the option index as a string; onTouch parses it back to find which
            // option was pressed.
            options[i].setTag(String.valueOf(i));
        }

        accentView.setOnAccentSelectionListener(new DeviceHapticsView.AccentSelectionListener() {
            @Override
            public void onAccentSelection(int accent) {
                // The value the accent view passes in is used as an option index: the new option
                // gets its ticked icon and the previous one is drawn plain.
                int index = selected;
                selected = accent;
                if (selected != index) {
                    setDrawable(selected);
                    resetDrawable(index);
                }
            }
        });

        ParseQuery<ParseObject> query = ParseQuery.getQuery("devices");
        query.fromLocalDatastore();
        // Looks up this device's record by its address in the local datastore only; mDevice must
        // have been supplied through newInstance.
        query.whereEqualTo("uuid", mDevice.getAddress());
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (object != null) {
                    parseDevice = object;

                    // A code that is not in waveformMap gives null, and that slot then falls back
                    // to option 0.
                    Integer waveformId0 = waveformMap.get(object.getInt("waveform_0"));
                    Integer waveformId1 = waveformMap.get(object.getInt("waveform_1"));
                    Integer waveformId2 = waveformMap.get(object.getInt("waveform_2"));

                    if (waveformId0 != null) {
                        selected = waveformId0;
                    } else {
                        selected = 0;
                    }

                    waveforms[0] = selected;

                    if (waveformId1 != null) {
                        waveforms[1] = waveformId1;
                    } else {
                        waveforms[1] = 0;
                    }

                    if (waveformId2 != null) {
                        waveforms[2] = waveformId2;
                    } else {
                        waveforms[2] = 0;
                    }

                    // Highlights slot 0's option and pushes all three stored options into the
                    // accent view.
                    setDrawable(selected);
                    accentView.setValue(0, waveforms[0]);
                    accentView.setValue(1, waveforms[1]);
                    accentView.setValue(2, waveforms[2]);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sticky registration delivers the last posted DevicesEvent right away, so a device that
        // already vanished is handled on resume.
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSettingsInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    void setDrawable(int id) {
        // The ticked layer drawable goes above the option's text.
        options[id].setCompoundDrawablesWithIntrinsicBounds(null, tickedLayerDrawables[id], null, null);
    }

    void resetDrawable(int id) {
        options[id].setCompoundDrawablesWithIntrinsicBounds(null, layerDrawables[id], null, null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;

        // Only ACTION_DOWN is consumed by returning true; every other action returns false.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                int index = selected;
                // Recovers the pressed option's index from the tag set in onCreateView.
                selected = Integer.valueOf((String)v.getTag());
                if (selected != index) {
                    setDrawable(selected);
                    resetDrawable(index);
                    accentView.setValue(selected);
                }

                // The option is stored for whichever accent slot the accent view currently has
                // selected, and the whole array goes to the host.
                int location = accentView.getSelected();
                waveforms[location] = selected;
                mListener.onWaveformSet(mDevice.getAddress(), waveforms, selected);

                if (parseDevice != null) {
                    // Slot 0, 1 or 2 chooses which Parse field receives the option's code; this
                    // part is skipped until the record has loaded.
                    switch (accentView.getSelected()) {
                        case 0:
                            parseDevice.put("waveform_0", waveCodes[selected]);
                            break;
                        case 1:
                            parseDevice.put("waveform_1", waveCodes[selected]);
                            break;
                        case 2:
                            parseDevice.put("waveform_2", waveCodes[selected]);
                            break;
                    }
                    // Saves the change to the local datastore in the background.
                    parseDevice.pinInBackground();
                }

                result = true;
            break;

            case MotionEvent.ACTION_UP:
                break;
        }

        return result;
    }

    public void onEvent(DevicesEvent event) {
        // The devices map is keyed by address; no entry means this device is no longer listed.
        if (event.devices.get(mDevice.getAddress()) == null) {
            // EventBus calls onEvent on the posting thread, so the navigation callback is moved to
            // the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.onFragmentInteraction(0);
                }
            });
        }
    }
}
