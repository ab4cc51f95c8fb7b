/*
 * Lets the user pick a color code for each accent of one device. The screen shows four or six
 * color buttons, depending on whether the device has floating-point BPM, and marks the chosen
 * button with its ticked icon. A button touch or an accent change on the top view updates
 * `selected`, swaps the icons and reports the device address, accent index and color code through
 * the host listener. A local Parse datastore lookup by address loads the three stored color codes;
 * once it has found the record, touches also write the chosen code into it and pin it. While
 * resumed, the fragment listens on EventBus and tells the host, with 0, when the device is no
 * longer listed.
 */
package com.fendebex.pulse.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.fendebex.pulse.R;
import com.fendebex.pulse.bluetooth.PulseDevice;
import com.fendebex.pulse.eventbus.DevicesEvent;
import com.fendebex.pulse.interfaces.OnFragmentInteractionListener;
import com.fendebex.pulse.views.DeviceColorView;

import de.greenrobot.event.EventBus;

/**
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link DeviceColorFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DeviceColorFragment extends Fragment implements View.OnTouchListener {
    private static final String PULSE_DEVICE = "pulse";
    private PulseDevice mDevice;
    private OnFragmentInteractionListener mListener;
    DeviceColorView accentView;
    TextView images[];
    /**
     * Plain and ticked icon arrays are parallel and indexed by button position; they have six
     * entries, so the four-button layout uses only the first four.
     */
    int drawableIds[]= {R.drawable.ic_white_wheel,R.drawable.ic_green_wheel, R.drawable.ic_blue_wheel,R.drawable.ic_pink_wheel, R.drawable.ic_no_color_wheel, R.drawable.ic_orange_wheel};
    int tickedDrawableIds[]= {R.drawable.ic_white_wheel_tick,R.drawable.ic_green_wheel_tick, R.drawable.ic_blue_wheel_tick,R.drawable.ic_pink_wheel_tick, R.drawable.ic_no_color_wheel_tick, R.drawable.ic_orange_wheel_tick};
    /**
     * Index of the ticked button; it must stay below images.length because setDrawable and
     * resetDrawable index images with it.
     */
    private int selected = 0;
    /**
     * colors[i] equals i, so the code sent and stored is the button index itself.
     */
    int colors[]= {0,1,2,3,4,5};

    /**
     * Stays null until the local query returns a match.
     */
    private ParseObject parseDevice;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param device user's device instance
     * @return A new instance of fragment DeviceColorFragment.
     */
    public static DeviceColorFragment newInstance(PulseDevice device) {
        DeviceColorFragment fragment = new DeviceColorFragment();
        Bundle args = new Bundle();
        args.putParcelable(PULSE_DEVICE, device);
        fragment.setArguments(args);
        return fragment;
    }

    public DeviceColorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mDevice stays null and onCreateView dereferences it, so the fragment
        // has to be built through newInstance.
        if (getArguments() != null) {
            mDevice = getArguments().getParcelable(PULSE_DEVICE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // registerSticky also delivers the last posted sticky DevicesEvent at once, so a device
        // that disappeared while paused is still noticed on resume.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        int buttonsSize;
        // Inflate the layout for this fragment
        if (mDevice.hasFloatingPointBPM()) {
            view = inflater.inflate(R.layout.fragment_device_color_six_options, container, false);
            buttonsSize = 6;
        }else {
            view = inflater.inflate(R.layout.fragment_device_color, container, false);
            buttonsSize = 4;
        }

        images = new TextView[buttonsSize];

        // onAttach runs before onCreateView, so mListener is already set here; the drawer is
        // disabled while this screen is shown.
        mListener.onDrawerToggleEnable(false);

        accentView = (DeviceColorView)view.findViewById(R.id.topView);
        accentView.setDrawableIds(new int[]{R.drawable.ic_white_wheel, R.drawable.ic_green_wheel, R.drawable.ic_blue_wheel, R.drawable.ic_pink_wheel, R.drawable.ic_no_color_wheel, R.drawable.ic_orange_wheel});
        // The top view is seeded from the device's first color code, and that value picks the
        // first ticked button, so it must be below buttonsSize.
        accentView.setValue(0,mDevice.getFirstColorCode());
        selected = accentView.getValue(0);

        images[0] = (TextView) view.findViewById(R.id.textViewWhite);
        images[1] = (TextView) view.findViewById(R.id.textViewGreen);
        images[2] = (TextView) view.findViewById(R.id.textViewBlue);
        images[3] = (TextView) view.findViewById(R.id.textViewPink);
        // Only the six-option layout contains these two views.
        if (buttonsSize > 4) {
            images[4] = (TextView) view.findViewById(R.id.textViewNoColor);
            images[5] = (TextView) view.findViewById(R.id.textViewOrange);
        }

        setDrawable(selected);

        for(int i=0;i<images.length;i++){
            images[i].setOnTouchListener(this);
        }

        // Choosing another accent on the top view moves the tick and resends the color for it;
        // unlike onTouch, this path does not write to parseDevice.
        accentView.setOnAccentSelectionListener(new DeviceColorView.AccentSelectionListener() {
            @Override
            public void onAccentSelection(int accent) {

                int previous = selected;
                selected = accent;
                if (selected != previous) {
                    setDrawable(selected);
                    resetDrawable(previous);
                }
                // The color is sent even when the selection did not change.
                mListener.onRGBSent(mDevice.getAddress(), accentView.getSelected(), colors[selected]);
            }
        });

        ParseQuery<ParseObject> query = ParseQuery.getQuery("devices");
        query.fromLocalDatastore();
        query.whereEqualTo("uuid", mDevice.getAddress());
        // A final copy is needed so the anonymous callback can read the button count.
        final int finalButtonsSize = buttonsSize;
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                // On an error or no match parseDevice stays null, so later touches are sent but
                // not stored.
                if (e != null || parseObject == null) return;

                parseDevice = parseObject;
                accentView.setValue(0, parseObject.getInt("colorCodeOne"));
                accentView.setValue(1, parseObject.getInt("colorCodeTwo"));
                accentView.setValue(2, parseObject.getInt("colorCodeThree"));
                // All ticks are cleared first because the stored code for accent 0 may differ from
                // the one ticked from mDevice.
                for (int i = 0; i < finalButtonsSize; i++) {
                    resetDrawable(i);
                }

                selected = accentView.getValue(0);
                setDrawable(selected);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSettingsInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Puts the ticked icon in the top compound-drawable slot, above the button text.
     */
    void setDrawable(int i){
        images[i].setCompoundDrawablesWithIntrinsicBounds(0, tickedDrawableIds[i], 0, 0);
    }

    void resetDrawable(int i){
        images[i].setCompoundDrawablesWithIntrinsicBounds(0,drawableIds[i], 0, 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is consumed, returning true; every other action returns false and is
        // left to the view.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            int previous = selected;
            // The touched view is found by id; if none matches, selected keeps its previous value.
            for(int i=0;i<images.length;i++) {
                if(images[i].getId() == v.getId()) {
                    selected = i;
                }
            }

            if(selected != previous) {
                setDrawable(selected);
                resetDrawable(previous);
                accentView.setValue(selected);
            }


            // For example, touching blue (index 2) while accent 1 is selected sends colors[2] = 2
            // for accent 1 and puts colorCodeTwo = 2.
            int accentId = accentView.getSelected();
            mListener.onRGBSent(mDevice.getAddress(), accentId, colors[selected]);
            // The stored device is only available once the local query has found it
            if (parseDevice != null) {
                // Accent ids outside 0 to 2 skip the put, but the record is still pinned.
                switch (accentId){
                    case 0:
                        parseDevice.put("colorCodeOne", colors[selected]);
                        break;
                    case 1:
                        parseDevice.put("colorCodeTwo", colors[selected]);
                        break;
                    case 2:
                        parseDevice.put("colorCodeThree", colors[selected]);
                        break;
                    default:
                        break;
                }
                parseDevice.pinInBackground();
            }

            return true;
        }else{
            return false;
        }
    }

    public void onEvent(DevicesEvent devices) {
        // The event map is keyed by device address, so a missing entry means this device is gone;
        // EventBus calls onEvent on the posting thread, hence the hop to the UI thread.
        PulseDevice device = devices.devices.get(mDevice.getAddress());
        if (device == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.onFragmentInteraction(0);
                }
            });
        }
    }
}
